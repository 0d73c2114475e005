/*
 * Launches MainActivity through the app's launcher intent on a 360x640 dp screen. It checks the
 * home tab and status bar at start, switching to the utils tab and back, and exiting on a double
 * back press. The first test also starts the server from TestSupport, waits until AuthService
 * holds a token, and saves a drawing of the window as a PNG under target/screens.
 */
package com.ly.camera.cuterabbit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.Fragment
import com.ly.camera.cuterabbit.ui.MainActivity
import com.ly.camera.cuterabbit.ui.home.HomeFragmentMT
import com.ly.camera.cuterabbit.ui.home.MTUtilsFragment
import com.ly.camera.cuterabbit.util.AuthService
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class MainActivityTest : TestSupport() {

    /**
     * Uses the package's launch intent, so the manifest must declare a launcher entry (the !!
     * throws otherwise).
     */
    private fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
    }

    /**
     * The first attached fragment of type T, or null if there is none.
     */
    private inline fun <reified T : Fragment> MainActivity.fragment(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** The start: the launcher shows the home tab, fetches the token, and its first screen is saved. */
    @Test
    fun startShowsHomeTabAndSavesScreenshot() {
        // The server is started before launch so that the token request made at start can be
        // answered.
        startServer()
        val activity = launch()
        assertTrue(activity.fragment<HomeFragmentMT>()!!.isVisible)
        assertTrue(activity.ll_one.isSelected)
        assertEquals(activity.getColor(R.color.white_bac_1), activity.window.statusBarColor)
        // The light status bar flag is set on the decor view, matching the white status bar colour
        // checked above.
        assertTrue(activity.window.decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        // Polls until the token request has completed.
        idleUntil { AuthService.token != null }

        val view = activity.window.decorView
        // Sized from the laid-out decor view, whose size the qualifier fixes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path, resolved against the test run's working directory; missing folders are
        // created first.
        val file = File("target/screens/main.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }

    @Test
    fun utilsTabHidesHomeAndSecondTapDoesNothing() {
        val activity = launch()
        activity.ll_two.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val utils = activity.fragment<MTUtilsFragment>()!!
        assertTrue(utils.isVisible)
        assertTrue(activity.fragment<HomeFragmentMT>()!!.isHidden)
        // A second tap on the tab already selected must not add another MTUtilsFragment.
        activity.ll_two.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<MTUtilsFragment>().size)
        activity.ll_one.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(utils.isHidden)
        assertTrue(activity.fragment<HomeFragmentMT>()!!.isVisible)
    }

    @Test
    fun backTwiceWithinTwoSecondsFinishes() {
        val activity = launch()
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A real 2.1 s sleep puts the next press outside the two-second window, so it counts as a
        // first press again and does not finish.
        Thread.sleep(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
