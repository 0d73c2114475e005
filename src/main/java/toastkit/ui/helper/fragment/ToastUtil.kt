/*
 * Shows a toast in the fragment's context; requireContext throws if the fragment is not attached.
 */
package toastkit.ui.helper.fragment

import android.widget.Toast
import androidx.fragment.app.Fragment

object ToastUtil {
    fun show(fragment: Fragment, message: String, duration: Int) =
        Toast.makeText(fragment.requireContext(), message, duration).show()
}
