/*
 * Loading-style dialog fragment that shows a message chosen by resource ID. show first removes any
 * earlier attachment of this instance, then adds it under a fixed tag. An isShown flag, guarded by
 * a lock, makes repeated show calls add the fragment only once. dismiss and onDismiss both reset
 * the flag, so a later show can display the dialog again.
 */
package com.ly.camera.cuterabbit.ui.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ly.camera.cuterabbit.R

class MTDiaFragment: DialogFragment() {

    /**
     * Each instance has its own lock. It serialises show and dismiss so their checks and updates
     * of isShown do not interleave.
     */
    private val DIALOG_LOCK: Any = Any();
    private var messageResId: Int? = null
    private var isShown = false

    /**
     * The message ID is stored before the fragment is added, because onViewCreated reads it later.
     */
    fun show(manager: FragmentManager, messageId: Int, cancelable: Boolean = false) {
        messageResId = messageId;
        isCancelable=cancelable
        synchronized(DIALOG_LOCK) {
            val transaction: FragmentTransaction = manager.beginTransaction()
            // While isShown is true the call does nothing. Two show calls in a row therefore add
            // the fragment once.
            if (!isShown) {
                try {
                    // Removes any stale attachment before the fresh add transaction.
                    transaction.remove(this);
                    transaction.commit();
                    if (isAdded) dismiss()
                    val transaction: FragmentTransaction = manager.beginTransaction()
                    if (!isAdded) {
                        transaction.add(this, "progressDialogFragment")
                        transaction.commit()
                        isShown = true
                    }
                } catch (e: Exception) {
                    // A failed add leaves the flag false, so the next show tries again.
                    isShown = false
                }
            }
        }
    }

    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            try {
                // Uses dismissAllowingStateLoss, so closing does not throw when the host state is
                // already saved.
                super.dismissAllowingStateLoss();
                isShown = false;
            } catch (e: Exception) {
                // If dismissing throws, the dialog is treated as still visible.
                isShown = true;
            }
        }
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A back press or outside tap closes a cancelable dialog without dismiss().
        isShown = false
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dia, container,false);
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // Falls back to R.string.loading when show was never called with a message ID.
         requireView().findViewById<TextView>(R.id.tvMessage).text = getString(messageResId ?: R.string.loading)
    }

    companion object {
         fun newInstance(): MTDiaFragment = MTDiaFragment()
    }
}
