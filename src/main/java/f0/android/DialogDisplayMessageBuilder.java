/*
 * Shows a fixed message in an alert dialog whose only button is OK; the text is given directly or
 * read from a string resource when the builder is made.
 */
package f0.android;

import android.app.Dialog;

/**
 * A message with an OK button.
 */
public class DialogDisplayMessageBuilder extends AbstractDialogBuilder {
    private final CharSequence message;

    public DialogDisplayMessageBuilder(CharSequence message) {
        this.message = message;
    }

    public DialogDisplayMessageBuilder(int messageResId) {
        this(Android.resources.getText(messageResId));
    }

    @Override
    public Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment) {
        final AlertBuilder builder = new AlertBuilder(fragment);
        builder.setMessage(message);
        // The OK button uses the builder's own cancel listener, not a separate handler.
        builder.setPositiveButton(android.R.string.ok, builder.getCancelListener());
        return builder.create();
    }
}
