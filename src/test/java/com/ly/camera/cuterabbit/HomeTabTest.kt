/*
 * Tests the home fragment of MainActivity. Its buttons start the settings, camera and nine-grid
 * screens; the nine-grid screen splits a picked image into tiles. Effect buttons either open an
 * unlock dialog or go straight to the effect camera, depending on a per-effect unlock stamp and on
 * the camera permission. home() builds the activity and stores it in main, which click() and the
 * assertions read, so home() must run first in each test. click() waits one second of looper time,
 * taps, drains the looper and returns the next started intent, or null when the tap only showed a
 * dialog.
 */
package com.ly.camera.cuterabbit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.ly.camera.cuterabbit.dialogutils.MTUseSpecialEffectDialog
import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.ui.MainActivity
import com.ly.camera.cuterabbit.ui.camera.HomeCameraActivityMT
import com.ly.camera.cuterabbit.ui.camera.SelectPictureMTBaseVMActivity
import com.ly.camera.cuterabbit.ui.camera.TakeCamMTBaseActivity
import com.ly.camera.cuterabbit.ui.home.HomeFragmentMT
import com.ly.camera.cuterabbit.ui.mine.SettingMTBaseVMActivity
import com.ly.camera.cuterabbit.util.MmkvUtil
import com.ly.camera.cuterabbit.util.SharedPreUtils
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTabTest : TestSupport() {
    /**
     * Set by home(); click() and the started-intent checks depend on it.
     */
    private lateinit var main: MainActivity
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun plainFrame() {
        PreviewView.frameBitmap = null
    }

    private fun home(): HomeFragmentMT {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first HomeFragmentMT among the activity's fragments; indexing throws if there is
        // none.
        return main.supportFragmentManager.fragments.filterIsInstance<HomeFragmentMT>()[0]
    }

    private fun click(id: Int): Intent? {
        looper.idleFor(Duration.ofSeconds(1))
        main.findViewById<View>(id).performClick()
        looper.idle()
        // Taking the intent removes it from the queue, so each call sees only what its own tap
        // started.
        return shadowOf(main).nextStartedActivity
    }

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Fails with an exception if no activity was started, and asserts the target class is A;
     * returns the intent for further checks.
     */
    private inline fun <reified A : Activity> Intent?.starts(): Intent {
        assertEquals(A::class.java.name, this!!.component!!.className)
        return this
    }

    @Test
    fun settingsCamerasAndNineGrid() {
        home()
        click(R.id.home_camera_image_mine).starts<SettingMTBaseVMActivity>()
        click(R.id.tv_camera).starts<HomeCameraActivityMT>()
        click(R.id.iv_camera).starts<HomeCameraActivityMT>()
        val grid = click(R.id.ll_9gg).starts<SelectPictureMTBaseVMActivity>()
        // The nine-grid button sends type 12.
        assertEquals(12, grid.getIntExtra("type", 0))

        // The selection screen is built from the exact intent the home tab sent.
        val select = Robolectric.buildActivity(SelectPictureMTBaseVMActivity::class.java, grid).setup().get()
        select.findViewById<View>(R.id.select_picture_pick).performClick()
        val pick = shadowOf(select).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Nine distinct colours. For index i, red is i*30, green is 255-i*25, and blue is 40 for
        // even i and 200 for odd; index 5 gives rgb(150,130,200).
        val colors = IntArray(9) { Color.rgb(it * 30, 255 - it * 25, if (it % 2 == 0) 40 else 200) }
        val picture = Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888)
        // The 60x45 picture is painted as a 3x3 grid of 20x15 blocks, with colour index
        // row*3+column; pixel (25,20) is row 1, column 1, so it gets colors[4].
        for (x in 0 until 60) for (y in 0 until 45) picture.setPixel(x, y, colors[y / 15 * 3 + x / 20])
        val file = File(select.cacheDir, "pick.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val album = File(select.getExternalFilesDir(null), select.getString(R.string.app_name))
        val tileGrid = select.findViewById<GridLayout>(R.id.select_picture_grid)
        // A cancelled pick changes nothing.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, tileGrid.childCount)
        // After a cancelled pick the album folder was never created, so listFiles() returns null.
        assertEquals(null, album.listFiles())
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Tiles sorted by file name must come out in row-major order; (10,7) is near the middle of
        // each 20x15 tile.
        val tiles = album.listFiles()!!.sortedBy { it.name }.map { BitmapFactory.decodeFile(it.path) }
        assertEquals(colors.toList(), tiles.map { it.getPixel(10, 7) })
        // Each tile is exactly one block: 20x15 and the same colour from corner to corner, which
        // is exact because the PNG is lossless.
        assertTrue(tiles.all { it.width == 20 && it.height == 15 && it.getPixel(0, 0) == it.getPixel(19, 14) })
        assertEquals(9, tileGrid.childCount)
        // The grid shows the tiles in the same order, so child 5 carries colors[5].
        assertEquals(colors[5], ((tileGrid.getChildAt(5) as ImageView).drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun effectButtonsUnlockTryAndPermission() {
        val app = RuntimeEnvironment.getApplication()
        home()
        // Not unlocked: the dialog; 试用 counts and asks for the camera, which is refused.
        assertEquals(null, click(R.id.home_camera_image_rxmh))
        (ShadowDialog.getLatestDialog() as MTUseSpecialEffectDialog).click(R.id.tv_try)
        // Tapping 试用 raises tryCount in SharedPreUtils from 0 to 1.
        assertEquals(1, SharedPreUtils.getInstance().getParam("tryCount", 0))
        val tip = ShadowDialog.getLatestDialog() as PermissionsTipDialogMT
        assertEquals("无法使用相机", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        tip.click(R.id.bt_cancle)
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent points at this app's own package.
        assertEquals("package:" + app.packageName, settings.dataString)

        // Granted: 看视频解锁 goes on to the effect camera and stamps today's unlock.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Still null: the effect is not unlocked yet, so the dialog appears first.
        assertEquals(null, click(R.id.home_camera_image_hbtx))
        val unlock = ShadowDialog.getLatestDialog() as MTUseSpecialEffectDialog
        unlock.click(R.id.tv_unlock)
        val take = shadowOf(main).nextStartedActivity.starts<TakeCamMTBaseActivity>()
        // This effect button sends type 4 with isTake set.
        assertEquals(4, take.getIntExtra("type", 0))
        assertTrue(take.getBooleanExtra("isTake", false))
        // The unlock stamp is stored under home_func_unlock_4 as a positive time.
        assertTrue(MmkvUtil.getLong("home_func_unlock_4") > 0)
        // Unlocked today: no dialog the next time.
        click(R.id.home_camera_image_hbtx).starts<TakeCamMTBaseActivity>()
        // The latest dialog is still the earlier unlock dialog, which shows no new dialog
        // appeared.
        assertSame(unlock, ShadowDialog.getLatestDialog())

        // The effect camera takes the stand-in camera's frame and keeps it as a picture.
        PreviewView.frameBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The effect camera is built from the intent the home tab sent.
        val cam = Robolectric.buildActivity(TakeCamMTBaseActivity::class.java, take).setup().get()
        // Type 4 gives this title.
        assertEquals("黑白上色", cam.findViewById<TextView>(R.id.tv_title).text)
        cam.findViewById<View>(R.id.take_cam_shutter).performClick()
        val shown = cam.findViewById<ImageView>(R.id.take_cam_result)
        // The shown result keeps the red frame colour exactly.
        assertEquals(Color.RED, (shown.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        // Exactly one file is written to the app's Pictures folder.
        assertEquals(1, cam.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.size)
    }

    @Test
    fun unlockDayRuleAndTryCount() {
        val h = home()
        // tryCount starts at 5 so the two taps below can be counted.
        SharedPreUtils.getInstance().setParam("tryCount", 5)
        // The same day of the year, four years earlier.
        val otherYear = Calendar.getInstance().apply { val d = get(Calendar.DAY_OF_YEAR); add(Calendar.YEAR, -4); set(Calendar.DAY_OF_YEAR, d) }
        // Neither yesterday's stamp nor one from the same day of another year counts as today, so
        // the dialog shows both times, and each 试用 tap adds one to tryCount (5 to 7).
        for (stamp in listOf(System.currentTimeMillis() - 24 * 3600 * 1000L, otherYear.timeInMillis)) {
            MmkvUtil.set("home_func_unlock_2", stamp)
            h.showPopup(2)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            ShadowDialog.getLatestDialog().click(R.id.tv_try)
        }
        assertEquals(7, SharedPreUtils.getInstance().getParam("tryCount", 0))
        // A stamp from now counts as unlocked today, so showPopup skips the dialog; the camera is
        // not granted, so the permission tip appears instead.
        MmkvUtil.set("home_func_unlock_2", System.currentTimeMillis())
        h.showPopup(2)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionsTipDialogMT)
    }
}
