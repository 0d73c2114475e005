package u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u7c72u8836u9c45u77e1.u8836u9c45u9f15

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.ly.camera.cuterabbit.util.StatusBarUtil

/**
 * Styles an activity's status bar: 鼕爩簾 starts the builder from the activity's current status
 * bar, 鬚蠶矡糴 asks for dark status bar icons, 龘鱅籲糴貜鱅 sets the bar colour from a colour
 * resource, 籲蠶鱅矡 applies it.
 */
class u9b1au98b1_2 private constructor(private val activity: Activity) {
    private var darkFont = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0
    private var color = activity.window.statusBarColor

    fun 鬚蠶矡糴(isDarkFont: Boolean, alpha: Float): u9b1au98b1_2 {
        darkFont = isDarkFont
        return this
    }

    fun 龘鱅籲糴貜鱅(colorRes: Int): u9b1au98b1_2 {
        color = ContextCompat.getColor(activity, colorRes)
        return this
    }

    fun 籲蠶鱅矡() {
        activity.window.statusBarColor = color
        StatusBarUtil.darkMode(activity, darkFont)
    }

    companion object {
        fun 鼕爩簾(activity: Activity) = u9b1au98b1_2(activity)
    }
}
