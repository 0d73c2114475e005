/*
 * Drives the home camera activity under Robolectric, with a geocoder shadow that returns one fixed
 * address. It checks four things: the permission tip shown when the camera is refused, timed
 * shutter shots and the picture each frame type saves, time and city marks, and how the location
 * listener turns results into a state and a code. Each activity comes from camera(), which grants
 * permissions before setup. The main looper is advanced by hand, so delays and clicks happen in a
 * known order. The static frame bitmap is cleared after every test so that no test sees another's
 * frame.
 */
package com.ly.camera.cuterabbit

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.amap.api.location.AMapLocation
import com.ly.camera.cuterabbit.dialogutils.MTMarkDialog
import com.ly.camera.cuterabbit.dialogutils.PermissionsTipDialogMT
import com.ly.camera.cuterabbit.ui.camera.HomeCameraActivityMT
import com.ly.camera.cuterabbit.util.WTLocationUtils
import java.io.File
import java.time.Duration
import java.util.Locale
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The system geocoder: 北京市 for any place (ShadowGeocoder answers per Geocoder object only). */
@Implements(Geocoder::class)
class BeijingGeocoder {
    /**
     * The coordinates and the count are ignored and the list always has exactly one Address, so
     * every lookup gives the same city and postal code 110105.
     */
    @Implementation
    fun getFromLocation(lat: Double, lon: Double, max: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { adminArea = "北京市"; locality = "北京市"; postalCode = "110105" })
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [BeijingGeocoder::class])
class HomeCameraTest : TestSupport() {
    /**
     * Shared application context; permissions granted or denied on its shadow apply to activities
     * built afterwards.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun plainFrame() {
        // frameBitmap is static, so without this reset a red frame set by one test would still be
        // there in the next.
        PreviewView.frameBitmap = null
    }

    /**
     * Permissions are granted before the activity is built so its setup sees them; called with no
     * arguments, nothing is granted.
     */
    private fun camera(vararg granted: String): HomeCameraActivityMT {
        shadowOf(app).grantPermissions(*granted)
        return Robolectric.buildActivity(HomeCameraActivityMT::class.java).setup().get()
    }

    /**
     * Compares red, green and blue separately (shifts 16, 8 and 0, masked to 0..255) and ignores
     * alpha; each channel must differ by less than 16. For example, 0xFFFF0000 and 0xFFF00808
     * differ by 15, 8 and 8, so they count as near.
     */
    private fun near(a: Int, b: Int) = listOf(16, 8, 0).all { abs((a shr it and 255) - (b shr it and 255)) < 16 }

    @Test
    fun refusedCameraSendsToSettings() {
        // With no camera permission, setup shows the permission tip dialog at once.
        val a = camera()
        val tip = ShadowDialog.getLatestDialog() as PermissionsTipDialogMT
        assertEquals("无法使用相机", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        // bt_cancle on this tip leads to the app details settings screen rather than just closing
        // it.
        tip.findViewById<View>(R.id.bt_cancle).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }

    @Test
    fun shutterTakesShotsASecondApartAndSavesEachType() {
        // A solid red 64x48 frame, so the centre of any saved picture should be red whatever
        // scaling is applied.
        PreviewView.frameBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val a = camera(Manifest.permission.CAMERA)
        // Pictures are saved in a folder named after the app under the external files directory;
        // saved() sorts them by file name and decodes each one.
        val dir = File(a.getExternalFilesDir(null), a.getString(R.string.app_name))
        fun saved() = dir.listFiles().orEmpty().sortedBy { it.name }.map { it.readBytes().let { b -> BitmapFactory.decodeByteArray(b, 0, b.size) } }
        // After one click on the times button, one shutter press yields two pictures.
        a.findViewById<View>(R.id.home_camera_times).performClick()
        a.findViewById<View>(R.id.home_camera_shutter).performClick()
        // The first shot lands at exactly 1000 ms: none at 999, one at 1000 and the second at
        // 2000.
        looper.idleFor(Duration.ofMillis(999))
        assertEquals(0, saved().size)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(1, saved().size)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(2, saved().size)
        // Each one is registered with MediaStore too.
        assertEquals(2, shadowOf(a.contentResolver).insertStatements.size)
        // Type 0 saves the shown frame itself.
        saved().forEach { assertTrue(near(Color.RED, it.getPixel(it.width / 2, it.height / 2))) }
        // Both shots are in, and a single toast confirms the save.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // The camera cache folder must exist (listFiles()!! would throw otherwise) and is emptied
        // once the pictures are saved.
        assertEquals(0, File(a.cacheDir, "camera").listFiles()!!.size)
        looper.idleFor(Duration.ofMillis(500))
        // Half a second later the result preview image is hidden again.
        assertEquals(View.GONE, a.findViewById<View>(R.id.home_camera_model_previewimg).visibility)

        // Types 1-6 save their frame layout: its border colour around the picture.
        repeat(2) { a.findViewById<View>(R.id.home_camera_times).performClick() }
        // One border colour per type from 1 to 6, in the order that each home_camera_type click
        // steps through them.
        val borders = listOf("#FF8FAB", "#8FB8FF", "#E57373", "#FFB74D", "#FFF3E0", "#81C784")
        for (border in borders) {
            a.findViewById<View>(R.id.home_camera_type).performClick()
            a.findViewById<View>(R.id.home_camera_shutter).performClick()
            // Two seconds covers the one-second shot delay; the two earlier clicks on the times
            // button mean each press now saves just one picture.
            looper.idleFor(Duration.ofSeconds(2))
            val picture = saved().last()
            // Pixel (2,2) lies in the frame border, while the centre still shows the red camera
            // frame.
            assertTrue(border, near(Color.parseColor(border), picture.getPixel(2, 2)))
            assertTrue(near(Color.RED, picture.getPixel(picture.width / 2, picture.height / 2)))
        }
        // Two pictures from type 0 plus one for each of the six types gives eight.
        assertEquals(8, saved().size)
    }

    @Test
    fun marksShowTimeAndCityAndAreRemoved() {
        // Both camera and fine location are granted, so the city mark can look up a place.
        val a = camera(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // A GPS fix stored as the last known location, which the geocoder shadow turns into the
        // fixed address.
        val place = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place)
        val mark = a.findViewById<FrameLayout>(R.id.home_camera_mark)
        // choose() lets one second of looper time pass before each tap on the mark button, picks
        // the option in the mark dialog, then drains the looper.
        fun choose(id: Int) {
            looper.idleFor(Duration.ofSeconds(1))
            a.findViewById<View>(R.id.home_camera_mark_btn).performClick()
            (ShadowDialog.getLatestDialog() as MTMarkDialog).findViewById<View>(id).performClick()
            looper.idle()
        }
        // A date and time to the minute, in yyyy-MM-dd HH:mm form.
        val time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"
        choose(R.id.tv_mode_time)
        assertTrue((mark.getChildAt(0) as TextView).text.matches(Regex(time)))
        // With location denied, choosing the city option shows the permission tip with code 3
        // instead of a mark.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        choose(R.id.tv_mode_city)
        assertEquals(3, (ShadowDialog.getLatestDialog() as PermissionsTipDialogMT).code)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        choose(R.id.tv_mode_city)
        // Once location is granted again, the city mark is the time, a space and the geocoded
        // locality.
        assertTrue((mark.getChildAt(0) as TextView).text.matches(Regex("$time 北京市")))
        choose(R.id.tv_mode_remove)
        // Removing the mark empties the mark container entirely.
        assertEquals(0, mark.childCount)
    }

    @Test
    fun locationBranches() {
        // The location helper is tested without an activity; feed() passes a built AMapLocation to
        // its listener and reads back state and code.
        val u = WTLocationUtils()
        fun feed(city: String, adCode: String, error: Int = 0): String {
            u.mLocationListener.onLocationChanged(AMapLocation().also { it.city = city; it.adCode = adCode; it.errorCode = error })
            return "${u.MTCity.state} ${u.MTCity.code}"
        }
        // 香港特别行政区 and 澳门特别行政区 give state 1 with codes 810000 and 820000, not the adCodes passed
        // in.
        assertEquals("1 810000", feed("香港特别行政区", "999077"))
        assertEquals("1 820000", feed("澳门特别行政区", "999078"))
        // An empty adCode gives state 0 and leaves the code from the previous call (820000)
        // unchanged.
        assertEquals("0 820000", feed("北京市", ""))
        assertEquals("1 110105", feed("北京市", "110105"))
        // A nonzero errorCode gives state 0, while the code 110105 from the call before is kept.
        assertEquals("0 110105", feed("北京市", "110105", 12))
    }
}
