// Stand-in for the CameraX PreviewView (camera device): shows a frame taken from the companion settings frameFile / frameBitmap (else a grey 640x480 frame) instead of a live camera feed.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        /** Path of an image file used as the camera frame; decoded on every getBitmap() call. */
        @JvmStatic
        var frameFile: String? = null

        /** Bitmap used as the camera frame when frameFile is not set. */
        @JvmStatic
        var frameBitmap: Bitmap? = null

        private fun currentFrame(): Bitmap? {
            val file = frameFile
            if (file != null) return BitmapFactory.decodeFile(file)
            frameBitmap?.let { return it }
            val grey = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            grey.eraseColor(Color.rgb(128, 128, 128))
            return grey
        }
    }

    private val frameView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(frameView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frameView.setImageBitmap(currentFrame())
    }

    /** Returns a copy of the current frame (null if frameFile can't be decoded) and shows it. */
    fun getBitmap(): Bitmap? {
        val frame = currentFrame() ?: return null
        frameView.setImageBitmap(frame)
        return frame.copy(frame.config ?: Bitmap.Config.ARGB_8888, true)
    }
}
