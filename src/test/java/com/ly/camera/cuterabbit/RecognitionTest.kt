/*
 * Runs MTPhotoPreviewActivity on generated PNG pages with contentType 0 and 2. It checks the text
 * dialog, the saved database row, the wine result screen, and the failure toasts. picture()
 * renders text into a cache PNG, and its paths feed the Photo that preview() passes in.
 * Recognition answers arrive asynchronously, so each test polls with idleUntil rather than
 * draining the looper once. The last two tests build MTPhotoResultActivity directly, from a
 * started intent or from a Gson-built licence result.
 */
package com.ly.camera.cuterabbit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.ly.camera.cuterabbit.bean.ResultsResponse
import com.ly.camera.cuterabbit.dao.AppDatabase
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.ui.camera.MTPhotoPreviewActivity
import com.ly.camera.cuterabbit.ui.camera.MTPhotoResultActivity
import java.io.File
import java.time.Duration
import kotlinx.android.synthetic.main.activity_mtphoto_result.tv_photo_result_message
import kotlinx.android.synthetic.main.activity_mtphoto_result.tv_title
import kotlinx.android.synthetic.main.activity_photo_preview.ly_complte
import kotlinx.android.synthetic.main.activity_photo_preview.tv_immediate_verification
import kotlinx.android.synthetic.main.activity_photo_preview.tv_to_left
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The preview's recognition jobs against the stand-in server: OCR (contentType 0) and red wine (2). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecognitionTest : TestSupport() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One second of main looper time, used after each rotation tap.
     */
    private fun nextSecond() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** A PNG of big black text on white. */
    private fun picture(text: String): String {
        // A 1000x240 canvas; text at size 90 with its baseline at y=150 fits inside it.
        val bitmap = Bitmap.createBitmap(1000, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE) }
            .drawText(text, 40f, 150f, Paint().apply { textSize = 90f; color = Color.BLACK })
        // Named by the text's hash, so the same text always maps to the same path and overwrites
        // the earlier file.
        val file = File(app.cacheDir, "${text.hashCode()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun preview(contentType: Int, vararg paths: String): MTPhotoPreviewActivity {
        // The document is named 文档 and its pages are the given paths, in order.
        val photos = Photo("文档", null, paths.toMutableList(), null, 0, 0, null)
        val intent = Intent(app, MTPhotoPreviewActivity::class.java).putExtra("contentType", contentType).putExtra("photos", photos)
        return Robolectric.buildActivity(MTPhotoPreviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun ocrShowsTheTextAndSaveStoresTheDocument() {
        startServer()
        val activity = preview(0, picture("HELLO RABBIT 2024"), picture("SECOND PAGE 77"))
        fun recognize(): View {
            activity.ly_complte.performClick()
            // Waits until the dialog fragment tagged IdentifyTextDialogMT has created its view.
            idleUntil { activity.supportFragmentManager.findFragmentByTag("IdentifyTextDialogMT")?.view != null }
            return activity.supportFragmentManager.findFragmentByTag("IdentifyTextDialogMT")!!.requireView()
        }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        // Each page's text, in the order the answers came back.
        val first = recognize()
        // Two pictures give the counter 1/2 on the first page.
        assertEquals("1/2", first.text(R.id.tv_page))
        val firstPage = first.text(R.id.tv_content)
        first.findViewById<View>(R.id.tv_next).performClick()
        // Compared as a set because the two answers may come back in either order.
        assertEquals(setOf("HELLO RABBIT 2024", "SECOND PAGE 77"), setOf(firstPage, first.text(R.id.tv_content)))

        // Cancelled, the page turned upside down and recognised again: the dialog shows the new result.
        first.findViewById<View>(R.id.tv_cancle).performClick()
        // The second of looper time after each tap lets one rotation settle before the next.
        repeat(2) { activity.tv_to_left.performClick(); nextSecond() }
        val second = recognize()
        // identifyText[0] holds the fresh result for the first page, and the dialog shows that
        // one.
        assertEquals(activity.identifyText[0].words, second.text(R.id.tv_content))

        second.findViewById<View>(R.id.tv_save).performClick()
        idleUntil { activity.isFinishing }
        // Saving finishes the preview with result code 999.
        assertEquals(999, shadowOf(activity).resultCode)
        // Exactly one row is stored; single() throws on zero or several.
        val row = runBlocking { AppDatabase.instance!!.fileDao().getAll() }.single()
        // The images column holds the page paths as a bracketed, comma-separated list of quoted
        // strings, for example ["a","b"].
        val images = activity.photos!!.images!!.joinToString(",", "[", "]") { "\"$it\"" }
        assertEquals("文档" to images, row.name to row.images)
    }

    @Test
    fun redWineLabelOpensItsResultAndAnUnknownOneToasts() {
        startServer()
        val activity = preview(2, picture("Penfolds Grange"))
        activity.tv_immediate_verification.performClick()
        // Waits for the result screen started for a result.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(777, started.requestCode)
        val result = Robolectric.buildActivity(MTPhotoResultActivity::class.java, started.intent).setup().get()
        assertTrue(result.tv_photo_result_message.text.startsWith("红酒名称：奔富葛兰许\n国家：澳大利亚\n"))
        // Code 779 coming back from the result screen makes the preview finish with 999.
        shadowOf(activity).receiveResult(started.intent, 779, null)
        assertEquals(999, shadowOf(activity).resultCode)

        preview(2, picture("Nothing to see")).tv_immediate_verification.performClick()
        // An unrecognised label shows 无识别结果 instead of opening a result screen.
        idleUntil { ShadowToast.getTextOfLatestToast() == "无识别结果" }
    }

    @Test
    fun withoutATokenBothRecognitionsCloseTheProgressAndSaySo() {
        // The server is stopped right after it starts, so no token can be fetched.
        startServer().stop()
        val ocr = preview(0, picture("HELLO RABBIT 2024"))
        ocr.ly_complte.performClick()
        // Both conditions are required: the failure toast and the progress dialog removed.
        idleUntil { ShadowToast.getTextOfLatestToast() == "网络千奇百怪，识别多种失败" && !ocr.dialog!!.isAdded }
        // Reset so that the second wait cannot pass on the first test's toast.
        ShadowToast.reset()
        val wine = preview(2, picture("Penfolds Grange"))
        wine.tv_immediate_verification.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "网络千奇百怪，识别多种失败" && !wine.dialog!!.isAdded }
    }

    @Test
    fun licenceResultShowsItsLines() {
        val licence = Gson().fromJson("""{"单位名称":{"words":"兔子相机"},"法人":{"words":"张三"}}""", ResultsResponse::class.java)
        val intent = Intent(app, MTPhotoResultActivity::class.java).putExtra("typeResult", 1)
            .putExtra("businessLicenseResult", licence)
        val result = Robolectric.buildActivity(MTPhotoResultActivity::class.java, intent).setup().get()
        assertEquals("营业执照识别", result.tv_title.text.toString())
        // The lines come out as 法人 first and then 单位名称, unlike the JSON order, each ending with a
        // newline.
        assertEquals("法人：张三\n单位名称：兔子相机\n", result.tv_photo_result_message.text.toString())
    }
}
