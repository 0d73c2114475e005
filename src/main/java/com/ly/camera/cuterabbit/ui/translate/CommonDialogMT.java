/*
 * A dialog fragment whose content is inflated from the layout id a subclass supplies, after which
 * viewCreated hands the new views to the subclass. In onStart the dialog window is sized to a
 * share of the screen width, taken from setWidthScale, with its height wrapping the content.
 */
package com.ly.camera.cuterabbit.ui.translate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A dialog fragment built from one layout; subclasses set up its views in viewCreated. */
public abstract class CommonDialogMT extends DialogFragment {

    public abstract int getLayoutId();

    public abstract void viewCreated(View view, Bundle savedInstanceState);

    /** Width as a share of the screen, 0-1. */
    public float setWidthScale() {
        return 1f;
    }

    public void showDialog(FragmentManager manager) {
        // Without this check, showing a fragment that is already added would add it a second time;
        // showNow commits right away, under the class's simple name as tag.
        if (!isAdded()) {
            showNow(manager, getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here because the dialog is shown during super.onStart; a fragment
        // without a dialog has no window, and nothing is changed then.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // For example, a 1080 px wide screen with a scale of 0.8 gives 864 px; the int cast
            // drops any fraction.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * setWidthScale()),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
