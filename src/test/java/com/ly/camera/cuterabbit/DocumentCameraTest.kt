/*
 * Robolectric tests of the document camera flow. Each shot takes its picture from the bitmap
 * placed in PreviewView.frameBitmap. When the camera starts the preview for a result, open builds
 * that screen from the recorded intent and stores the request in started. answer then hands the
 * finished screen's result back. Clicks idle the main looper so that posted work runs before the
 * assertions. Solid colour frames let each saved page be traced back through pixel.
 */
package com.ly.camera.cuterabbit

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ly.camera.cuterabbit.bean.RedWineResponse
import com.ly.camera.cuterabbit.bean.ResultResponse
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.ProgressDialogCS
import com.ly.camera.cuterabbit.ui.camera.MTCameraNewActivity
import com.ly.camera.cuterabbit.ui.camera.MTPhotoPreviewActivity
import com.ly.camera.cuterabbit.ui.camera.MTPhotoResultActivity
import com.ly.camera.cuterabbit.ui.camera.MTScanSaveActivity
import java.io.File
import java.time.Duration
import kotlinx.android.synthetic.main.activity_camera_new.ly_tabs
import kotlinx.android.synthetic.main.activity_camera_new.tv_complete
import kotlinx.android.synthetic.main.activity_camera_new.tv_number
import kotlinx.android.synthetic.main.activity_camera_new.tv_shoot
import kotlinx.android.synthetic.main.activity_photo_preview.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentCameraTest : TestSupport() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by open and read by answer and the request-code checks, so each answer has to
     * follow the open of the same screen.
     */
    private lateinit var started: ShadowActivity.IntentForResult

    private fun click(view: View) {
        view.performClick()
        // Idling for a second runs main-thread work posted after the click, including work delayed
        // by up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun frame(color: Int) = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * On the solid frames, one pixel is enough to tell which shot a page came from.
     */
    private fun pixel(path: String) = BitmapFactory.decodeFile(path).getPixel(1, 1)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun camera(type: Int, max: Int, vararg frames: Bitmap): MTCameraNewActivity {
        // "contentType" chooses the mode and "isSelectorqNumber" the page limit; setup runs the
        // activity through create, start and resume before the shots.
        val intent = Intent(app, MTCameraNewActivity::class.java).putExtra("contentType", type).putExtra("isSelectorqNumber", max)
        return Robolectric.buildActivity(MTCameraNewActivity::class.java, intent).setup().get().also { shoot(it, *frames) }
    }

    private fun shoot(camera: MTCameraNewActivity, vararg frames: Bitmap) = frames.forEach {
        // Set before each click, so that click captures this frame.
        PreviewView.frameBitmap = it
        click(camera.tv_shoot)
    }

    private fun tabs(camera: MTCameraNewActivity) = (0 until camera.ly_tabs.childCount).map { (camera.ly_tabs.getChildAt(it) as TextView).text.toString() }

    /** Runs the screen that `from` started for a result, from the intent it was started with. */
    private fun <T : Activity> open(from: Activity, type: Class<T>, edit: Boolean = false): T {
        // Reading the next started activity uses it up, so a second open needs a fresh start.
        started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        // A copy of the intent carries "isEdit", which lets the same preview intent run in either
        // mode.
        return Robolectric.buildActivity(type, Intent(started.intent).putExtra("isEdit", edit)).setup().get()
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private fun answer(from: Activity, done: Activity) {
        assertTrue(done.isFinishing)
        // The original request intent is used to match the result to the request that caused it.
        shadowOf(from).receiveResult(started.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
    }

    /** Confirms the dialog on top, first typing text into it when given; returns its message. */
    private fun confirm(text: String? = null): String {
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        // Typing only works on dialogs whose content is an EditText.
        text?.let { (content as EditText).setText(it) }
        // The message is read before confirming, since confirming closes the dialog.
        val message = content.text.toString()
        click(dialog.findViewById(R.id.tv_confirm))
        return message
    }

    private fun resultPages(activity: Activity) = shadowOf(activity).resultIntent.getParcelableExtra<Photo>("photos")!!.images

    @After
    fun clearFrame() {
        // frameBitmap is static, so it is cleared to stop one test's frame reaching the next.
        PreviewView.frameBitmap = null
    }

    /** The document camera: tabs, pictures up to the limit, the preview for a result; 789 retakes, 999 opens the save screen. */
    @Test
    fun cameraShootsUpToTheLimitAndHandsThePagesOn() {
        val camera = camera(1, 2, frame(Color.RED))
        assertEquals(listOf("拍照识字", "添加水印"), tabs(camera))
        // One of two shots taken, so no preview has opened yet.
        assertEquals("1/2", camera.tv_number.text.toString())
        assertNull(shadowOf(camera).peekNextStartedActivityForResult())
        // The second shot reaches the limit and opens the preview without a tap on complete.
        shoot(camera, frame(Color.BLUE))
        var preview = open(camera, MTPhotoPreviewActivity::class.java)
        assertEquals(listOf(Color.RED, Color.BLUE), preview.photos!!.images!!.map { pixel(it) })
        click(preview.tv_agin_shoot)
        // A retake first asks; confirming it answers 789, and the camera then drops its pages.
        confirm()
        answer(camera, preview)
        assertEquals(789, shadowOf(preview).resultCode)
        assertEquals("0/2", camera.tv_number.text.toString())
        shoot(camera, frame(Color.GREEN))
        // Complete opens the preview with fewer pages than the limit.
        click(camera.tv_complete)
        preview = open(camera, MTPhotoPreviewActivity::class.java)
        assertEquals(1, preview.photos!!.images!!.size)
        click(preview.ly_complte)
        assertEquals(999, shadowOf(preview).resultCode)
        answer(camera, preview)
        val save = shadowOf(camera).nextStartedActivity
        assertEquals(MTScanSaveActivity::class.java.name, save.component!!.className)
        // The save screen gets the preview's page paths unchanged, and the camera finishes.
        assertEquals(preview.photos!!.images, save.getParcelableExtra<Photo>("photos")!!.images)
        assertTrue(camera.isFinishing)
    }

    /** QR codes: a picture without one stays in the camera; the decoded text is shown, copied and exported. */
    @Test
    fun qrCodeIsDecodedShownCopiedAndExported() {
        val camera = camera(3, 1, frame(Color.GRAY))
        // A frame with no code only shows a toast and stays in the camera.
        assertEquals("未识别到二维码", toast())
        assertNull(shadowOf(camera).peekNextStartedActivityForResult())
        val code = "https://example.org/qr?id=42"
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200)
        val qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Paints the encoded matrix pixel by pixel, so a real QR picture goes through the decoder.
        for (x in 0 until 200) for (y in 0 until 200) qr.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        shoot(camera, qr)
        val preview = open(camera, MTPhotoPreviewActivity::class.java)
        assertEquals(code, preview.tv_qr_text.text.toString())
        click(preview.tv_copy)
        assertEquals("复制成功", toast())
        assertEquals(code, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        click(preview.tv_export)
        // The export dialog shows the decoded text before saving it.
        assertEquals(code, confirm())
        assertEquals("导出成功!", toast())
        // The chooser wraps an ACTION_VIEW intent whose content URI reads back the exported text.
        val view = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(code, app.contentResolver.openInputStream(view.data!!)!!.reader().readText())
        click(preview.iv_back)
        assertTrue(preview.isFinishing)
    }

    /** Paging: the arrows stop at the ends and the counter follows; deleting the only page closes the screen. */
    @Test
    fun pagesTurnAndDeleteUntilTheScreenCloses() {
        // Three shots reach a limit of three, which opens the preview on page one.
        val camera = camera(0, 3, frame(Color.RED), frame(Color.GREEN), frame(Color.BLUE))
        val preview = open(camera, MTPhotoPreviewActivity::class.java)
        assertEquals("1/3", preview.tv_photo_number.text.toString())
        assertFalse(preview.iv_back_photo.isEnabled)
        click(preview.iv_next_photo)
        click(preview.iv_next_photo)
        assertEquals("3/3", preview.tv_photo_number.text.toString())
        assertFalse(preview.iv_next_photo.isEnabled)
        assertTrue(preview.iv_back_photo.isEnabled)
        click(preview.iv_back_photo)
        // Back to page 2, then delete removes the green page; the counter stays on the page that
        // moved into its place.
        click(preview.iv_delete)
        assertEquals(listOf(Color.RED, Color.BLUE), preview.photos!!.images!!.map { pixel(it) })
        assertEquals("2/2", preview.tv_photo_number.text.toString())
        click(preview.iv_delete)
        assertEquals("1/1", preview.tv_photo_number.text.toString())
        assertFalse(preview.isFinishing)
        // Deleting the only page left closes the screen.
        click(preview.iv_delete)
        assertTrue(preview.isFinishing)
    }

    /** The 拍照识字 tab switches the mode; crop saves the framed part as a new, smaller page; rotate left swaps its sides; back asks first. */
    @Test
    fun cropRotateAndBackTip() {
        val camera = camera(1, 1)
        // Tab 0 switches modes before any shot, which is why the preview title changes.
        click(camera.ly_tabs.getChildAt(0))
        shoot(camera, frame(Color.RED))
        val preview = open(camera, MTPhotoPreviewActivity::class.java)
        assertEquals("拍图识字", preview.tv_title.text.toString())
        val original = preview.photos!!.images!![0]
        click(preview.tv_corp_photo)
        assertEquals(View.VISIBLE, preview.fl_crop.visibility)
        // The crop view shows the whole 120 px wide frame.
        assertEquals(120, preview.crop_view.drawable.intrinsicWidth)
        click(preview.iv_corp_complate)
        assertEquals(View.GONE, preview.fl_crop.visibility)
        val cropped = BitmapFactory.decodeFile(preview.photos!!.images!![0])
        assertNotEquals(original, preview.photos!!.images!![0])
        // The frame is inset from every side, so the cropped page is smaller than 120×200 and
        // saved under a new path.
        assertTrue(cropped.width * cropped.height < 120 * 200)
        click(preview.tv_to_left)
        val rotated = BitmapFactory.decodeFile(preview.photos!!.images!![0])
        // A quarter turn swaps width and height.
        assertEquals(listOf(cropped.height, cropped.width), listOf(rotated.width, rotated.height))
        click(preview.iv_back)
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", confirm())
        assertTrue(preview.isFinishing)
    }

    /** Watermark: empty and 30+ characters are refused; else every page is drawn and 完成 returns the marked pages. */
    @Test
    fun watermarkIsCheckedThenDrawnOnEveryPage() {
        val camera = camera(1, 2, frame(Color.RED), frame(Color.BLUE))
        val preview = open(camera, MTPhotoPreviewActivity::class.java)
        click(preview.tv_wate_matermark)
        confirm("")
        assertEquals("请填写正确的水印内容", toast())
        click(preview.tv_wate_matermark)
        // 31 characters is one over the limit.
        confirm("字".repeat(31))
        assertEquals("识别文本不可超过30字", toast())
        // Both refused texts leave no marked pages.
        assertNull(preview.marketPhotos)
        click(preview.tv_wate_matermark)
        confirm("仅供办理业务使用")
        val marked = preview.marketPhotos!!.images!!
        assertEquals(marked, preview.mAdapter.data)
        for (i in 0..1) {
            val page = BitmapFactory.decodeFile(marked[i])
            val plain = pixel(preview.photos!!.images!![i])
            // Some pixel on each marked page differs from the plain page's single colour.
            assertTrue((0 until 200).any { y -> (0 until 120).any { page.getPixel(it, y) != plain } })
        }
        click(preview.iv_left_colse)
        // Complete returns the marked pages, not the plain ones.
        click(preview.ly_complte)
        assertEquals(999, shadowOf(preview).resultCode)
        assertEquals(marked, resultPages(preview))
    }

    /** A page that can't be decoded gets no mark and a toast, and the progress still closes. */
    @Test
    fun watermarkPassWithABrokenPageClosesItsProgress() {
        val camera = camera(1, 2, frame(Color.RED), frame(Color.BLUE))
        val preview = open(camera, MTPhotoPreviewActivity::class.java)
        // The first page is replaced by text, so it cannot be decoded.
        File(preview.photos!!.images!![0]).writeText("not a picture")
        click(preview.tv_wate_matermark)
        confirm("仅供办理业务使用")
        assertEquals("色彩空间不匹配", toast())
        // The progress dialog closes even though a page failed.
        assertTrue(preview.supportFragmentManager.fragments.none { it is ProgressDialogCS })
    }

    /** Edit mode: no delete; a retake replaces the current page (600/601) in both lists; 完成 answers 1009. */
    @Test
    fun editModeRetakeReplacesTheCurrentPage() {
        val camera = camera(1, 2, frame(Color.RED), frame(Color.BLUE))
        val preview = open(camera, MTPhotoPreviewActivity::class.java, edit = true)
        assertEquals(View.GONE, preview.iv_delete.visibility)
        // Moves to page 2, the page that the retake will replace.
        click(preview.iv_next_photo)
        click(preview.tv_wate_matermark)
        confirm("水印")
        click(preview.iv_left_colse)
        click(preview.tv_agin_shoot)
        confirm()
        val retake = open(preview, MTCameraNewActivity::class.java)
        assertEquals(600, started.requestCode)
        // The retake camera started with 600 offers only the watermark tab.
        assertEquals(listOf("添加水印"), tabs(retake))
        shoot(retake, frame(Color.GREEN))
        // A single shot ends the retake at once with 601.
        assertEquals(601, shadowOf(retake).resultCode)
        answer(preview, retake)
        val page = resultPages(retake)!!.single()
        assertEquals(Color.GREEN, pixel(page))
        // Only page 2 is replaced, in the plain list and in the marked list alike.
        assertEquals(listOf(Color.RED, page), listOf(pixel(preview.photos!!.images!![0]), preview.photos!!.images!![1]))
        assertEquals(page, preview.marketPhotos!!.images!![1])
        click(preview.ly_complte)
        // In edit mode, complete answers 1009 with the marked pages.
        assertEquals(1009, shadowOf(preview).resultCode)
        assertEquals(preview.marketPhotos!!.images, resultPages(preview))
    }

    /** Red wine: 重拍 answers 123 and the camera starts over; 779 from the result page closes the preview with 999. */
    @Test
    fun redWineRetakeAndResultPageAnswer() {
        val camera = camera(2, 1, frame(Color.RED))
        var preview = open(camera, MTPhotoPreviewActivity::class.java)
        click(preview.tv_right)
        confirm()
        // The retake answers 123, and the camera clears its count.
        assertEquals(123, shadowOf(preview).resultCode)
        answer(camera, preview)
        assertEquals("0/1", camera.tv_number.text.toString())
        shoot(camera, frame(Color.BLUE))
        preview = open(camera, MTPhotoPreviewActivity::class.java)
        // Posting a result to the view model starts the result screen with request 777.
        preview.mViewModel.redWineResult.value = RedWineResponse(1, Gson().fromJson("{\"wineNameCn\":\"A\"}", ResultResponse::class.java))
        val result = open(preview, MTPhotoResultActivity::class.java)
        assertEquals(777, started.requestCode)
        click(result.findViewById(R.id.iv_back))
        answer(preview, result)
        // Back on the result screen passes 779 up, which makes the preview finish with 999.
        assertEquals(999, shadowOf(preview).resultCode)
    }
}
