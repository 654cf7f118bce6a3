/*
 * A DialogFragment that takes its dialog from one builder and tells its ActivityController when
 * the user cancels it or code closes it, so that the controller drops the builder. attach must be
 * called before show. A fragment the system re-creates has no builder and removes itself at once.
 */
package f0.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows one builder's dialog for a controller.
 */
public class AbstractDialogFragment extends DialogFragment {
    private ActivityController controller;
    private AbstractDialogBuilder builder;
    /**
     * The activity it was shown on; showDialogs compares it with the current activity and shows a
     * new fragment when they differ.
     */
    AbstractActivity host;
    private View focusView;

    void attach(ActivityController controller, AbstractDialogBuilder builder, AbstractActivity host) {
        this.controller = controller;
        this.builder = builder;
        this.host = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) { // re-created by the system: the controller shows the builder anew
            setShowsDialog(false);
            // Turning showsDialog off first keeps onCreateDialog, which would use the null
            // builder, from being reached.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = builder.createDialog((AbstractActivity) getActivity(), this);
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            // A placeholder is returned because a dialog is required; close runs later on the UI
            // thread and also makes the controller forget the builder.
            Android.handler.post(this::close);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (focusView != null && getDialog() != null) {
            focusView.requestFocus();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        forget();
    }

    private void forget() {
        if (controller != null) {
            // The controller removes the builder only if this fragment is still mapped to it, so a
            // stale fragment cannot drop a builder that was reshown.
            controller.onDialogClosed(builder, this);
        }
    }

    /** Dismisses the dialog; its builder is not shown again. */
    public void close() {
        forget();
        // Without a fragment manager the fragment is not added, so only the controller is told.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    public void closeDialog() {
        close();
    }

    public void dismissDialog() {
        close();
    }

    /** The view gets the focus and the soft keyboard when the dialog shows. */
    public void setInitialFocus(View view) {
        focusView = view;
    }

    public void focusInput(View view) {
        setInitialFocus(view);
    }
}
