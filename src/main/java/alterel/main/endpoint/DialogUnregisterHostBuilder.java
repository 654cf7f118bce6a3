package alterel.main.endpoint;

import android.app.Dialog;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

/**
 * Asks to confirm unregistering one host/cn pair. There is only a positive button, so dismissing
 * changes nothing. The message resource needs a placeholder for the host.
 */
final class DialogUnregisterHostBuilder extends AbstractDialogBuilder {
    /**
     * Read by DialogUnregisterHostBuilder$1 when the user confirms.
     */
    final String host;
    final String cn;
    @Override
    public final Dialog createDialog(AbstractActivity abstractactivity, AbstractDialogFragment abstractdialogfragment)
    {
        AlertBuilder alertbuilder = new AlertBuilder(abstractdialogfragment);
        DialogUnregisterHostBuilder$1 listener = new DialogUnregisterHostBuilder$1(this, abstractdialogfragment);
        alertbuilder.setTitle(R.string.endpoint_unregister_title);
        alertbuilder.setMessage(String.format(Android.resources.getString(R.string.endpoint_unregister_confirm), new Object[] {
            host
        }));
        alertbuilder.setPositiveButton(android.R.string.yes, listener);
        return alertbuilder.create();
    }
    
    public DialogUnregisterHostBuilder(final String host, final String cn) {
        this.host = host;
        this.cn = cn;
    }
}
