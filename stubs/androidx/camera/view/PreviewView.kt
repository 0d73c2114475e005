// Stand-in for the CameraX PreviewView (camera device): shows a frame taken from the companion setting frameBitmap (else a grey 640x480 frame) instead of a live camera feed.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        /** Bitmap used as the camera frame. */
        @JvmStatic
        var frameBitmap: Bitmap? = null

        private fun currentFrame(): Bitmap = frameBitmap
            ?: Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(128, 128, 128)) }
    }

    private val frameView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(frameView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frameView.setImageBitmap(currentFrame())
    }

    /** Returns a copy of the current frame and shows it. */
    fun getBitmap(): Bitmap? {
        val frame = currentFrame()
        frameView.setImageBitmap(frame)
        return frame.copy(frame.config ?: Bitmap.Config.ARGB_8888, true)
    }
}
