/*
 * An AlertDialog.Builder tied to one AbstractDialogFragment, so that its buttons close the
 * fragment rather than only the dialog. Closing the fragment tells the controller that the builder
 * is done.
 */
package f0.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * An AlertDialog builder for a dialog fragment.
 */
public class AlertBuilder extends AlertDialog.Builder {
    private final AbstractDialogFragment fragment;

    public AlertBuilder(AbstractDialogFragment fragment) {
        // Uses the fragment's activity as context, so the fragment must already be attached, as it
        // is inside onCreateDialog.
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    /** title, when not null, is set as the dialog's title. */
    public AlertBuilder(AbstractDialogFragment fragment, CharSequence title) {
        this(fragment);
        if (title != null) {
            setTitle(title);
        }
    }

    /** The fragment overrides the dialog's flag, so both are set. */
    public AlertBuilder applyCancelable(boolean cancelable) {
        setCancelable(cancelable);
        fragment.setCancelable(cancelable);
        return this;
    }

    public DialogInterface.OnClickListener getCancelListener() {
        // fragment.close both dismisses the dialog and tells the controller, which a plain dialog
        // dismiss would not.
        return (dialog, which) -> fragment.close();
    }

    public Dialog buildWithPositive(CharSequence title, View view, CharSequence positiveLabel, DialogInterface.OnClickListener listener) {
        setTitle(title);
        setView(view);
        setPositiveButton(positiveLabel, listener);
        // Cancel closes the fragment, so the controller will not show this builder again.
        setNegativeButton(android.R.string.cancel, getCancelListener());
        return create();
    }

    public Dialog buildWithButtons(CharSequence message, View view, CharSequence secondLabel,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener secondListener) {
        setMessage(message);
        setView(view);
        setPositiveButton(android.R.string.ok, okListener);
        setNeutralButton(secondLabel, secondListener);
        return create();
    }
}
