package f0.android;

import android.app.Dialog;

/**
 * Makes one dialog; kept by the controller until its fragment closes.
 */
public abstract class AbstractDialogBuilder {
    /** Called by the fragment; may return null when there is nothing to show. */
    public abstract Dialog createDialog(AbstractActivity activity, AbstractDialogFragment fragment);
}
