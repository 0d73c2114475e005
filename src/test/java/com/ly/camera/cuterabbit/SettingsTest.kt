/*
 * Drives SettingMTBaseVMActivity against a local HTTP server whose address startServer stores as
 * api_base_url: the update check, feedback sending, and the loading dialog the base activity shows
 * under the tag "progressDialogFragment". Each test builds the activity through one controller, so
 * recreating or pausing it acts on the same activity. The looper is advanced a second at a time
 * for UI work and polled with idleUntil while network answers arrive.
 */
package com.ly.camera.cuterabbit

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.rpc.callback.RequestCallback
import com.ly.camera.cuterabbit.bean.MTFeedback
import com.ly.camera.cuterabbit.bean.MTUpdateBean
import com.ly.camera.cuterabbit.model.FeedbackViewModel
import com.ly.camera.cuterabbit.ui.home.MTDiaFragment
import com.ly.camera.cuterabbit.ui.mine.SettingMTBaseVMActivity
import java.io.IOException
import java.time.Duration
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings against the stand-in server, and the base activity's loading dialog. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : TestSupport() {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own controller and
     * activity.
     */
    private val controller = Robolectric.buildActivity(SettingMTBaseVMActivity::class.java)
    private fun nextSecond() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun updateCheckShowsTheNewVersionElseToastsLatest() {
        val server = startServer()
        val activity = controller.setup().get()
        activity.tv_check_update.performClick()
        // The info text fills in only after the server has answered, so the test polls for it.
        idleUntil { activity.tv_update_info.text.isNotEmpty() }
        val update = activity.mViewModel.mainUpdate.value as MTUpdateBean
        assertEquals("1.1.0", update.version)
        // The text is built from the version twice plus the download URL the server returned.
        assertEquals("发现新版本 1.1.0\n新版本 1.1.0\n${update.url}", activity.tv_update_info.text.toString())

        // With the server reporting the current version, the second check shows a toast instead of
        // the update text.
        server.latestVersion = "1.0.0"
        nextSecond()
        activity.tv_check_update.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }

    @Test
    fun feedbackIsPublishedOnlyWithText() {
        startServer()
        val activity = controller.setup().get()
        // Fetched through the activity's ViewModelStore, so the test reads the instance that store
        // holds.
        val model = ViewModelProvider(activity)[FeedbackViewModel::class.java]
        activity.tv_feedback_send.performClick()
        // Waits until every coroutine launched in the model's scope has ended, so a null value
        // afterwards means nothing was published rather than still pending.
        idleUntil { model.viewModelScope.coroutineContext.job.children.none() }
        assertNull(model.feedbackLiveData.value)

        activity.et_feedback.setText(" 拍照识字很好用 ")
        nextSecond()
        activity.tv_feedback_send.performClick()
        idleUntil { model.feedbackLiveData.value != null }
        // The spaces around the typed text are trimmed before it is sent.
        assertEquals("拍照识字很好用", (model.feedbackLiveData.value as MTFeedback).content)
        assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast())
        // A sent feedback clears the input field.
        assertEquals("", activity.et_feedback.text.toString())
    }

    @Test
    fun loadingDialogFollowsRequestCallbackAndFallsBackAfterRecreation() {
        val activity = controller.setup().get()
        val manager = activity.supportFragmentManager
        // Null when the fragment is absent or has no view, which is how a hidden dialog is told
        // apart.
        fun message() = manager.findFragmentByTag("progressDialogFragment")?.view?.findViewById<TextView>(R.id.tvMessage)?.text
        activity.showLoading(R.string.app_name)
        nextSecond()
        assertEquals(activity.getString(R.string.app_name), message())
        // onSuccess on a RequestCallback built with the activity closes the dialog the activity
        // showed.
        RequestCallback(activity, activity).onSuccess(null)
        nextSecond()
        assertNull(message())

        activity.showLoading(R.string.app_name)
        nextSecond()
        // onFailure closes the dialog as well and toasts the exception's message.
        RequestCallback(activity, activity).onFailure(IOException("网络不可用"))
        nextSecond()
        assertNull(message())
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast())

        activity.showLoading(R.string.app_name)
        val again = controller.recreate().get().supportFragmentManager
        nextSecond()
        // The dialog is restored by the fragment manager after recreation but shows the default
        // loading text, not the string passed to showLoading.
        assertEquals("加载中…", again.findFragmentByTag("progressDialogFragment")!!.requireView().findViewById<TextView>(R.id.tvMessage).text)
    }

    /** A second show keeps the dialog, a cancelled one shows again, a show after the state is saved is dropped. */
    @Test
    fun loadingDialogSecondShowCancelAndSavedState() {
        val activity = controller.setup().get()
        fun shown() = activity.supportFragmentManager.findFragmentByTag("progressDialogFragment")
        // Two shows in a row leave a dialog present rather than failing or removing it.
        repeat(2) { activity.showLoading(R.string.app_name); nextSecond() }
        assertNotNull(shown())
        activity.hideLoading()
        val cancelable = MTDiaFragment.newInstance()
        cancelable.show(activity.supportFragmentManager, R.string.app_name, true)
        nextSecond()
        // Cancelling a cancelable dialog removes the fragment, so the lookup by tag returns null.
        cancelable.requireDialog().cancel()
        nextSecond()
        assertNull(shown())
        cancelable.show(activity.supportFragmentManager, R.string.app_name, true)
        nextSecond()
        assertNotNull(shown())
        // After pause and stop the state is saved, so this show is dropped; the test passes as
        // long as it does not throw.
        controller.pause().stop()
        activity.showLoading(R.string.app_name)
    }
}
