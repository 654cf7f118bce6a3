/*
 * Confirmation dialog for removing one registered host/port pair. On confirm it unregisters the
 * pair and also calls NativeEndpoint.unregisterServer when the pair matches slot 0. It then
 * schedules a main screen reset so the host list rebuilds.
 */
package alterel.main.endpoint;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

import alterel.app.NativeEndpoint;
import alterel.endpoint.Endpoint;
import alterel.main.MainScreen;

/**
 * Asks to confirm unregistering one host/port pair. There is only a positive button, so dismissing
 * changes nothing. The message resource needs a placeholder for the host.
 */
final class DialogUnregisterHostBuilder extends AbstractDialogBuilder {
    /**
     * Read by the confirm listener when the user confirms.
     */
    final String host;
    final String port;
    @Override
    public final Dialog createDialog(AbstractActivity abstractactivity, AbstractDialogFragment abstractdialogfragment)
    {
        AlertBuilder alertbuilder = new AlertBuilder(abstractdialogfragment);
        final AbstractDialogFragment fragment = abstractdialogfragment;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                fragment.close();
                // Slot 0 is read before unregistering, so the match check uses the pair as it
                // stood. Example: slot 0 holds h with port 443 and the row is h:443, so the native
                // server is unregistered too; for h:8443 only the registration goes.
                String currentHost = Endpoint.host(0);
                String currentPort = Endpoint.port(0);
                Endpoint.unregister(host, port);
                if(currentHost != null && currentPort != null && currentHost.equals(host) && currentPort.equals(port))
                    NativeEndpoint.unregisterServer();
                MainScreen.scheduleReset();
            }
        };
        alertbuilder.setTitle(R.string.endpoint_unregister_title);
        // Only the host fills the message placeholder; the port is not shown.
        alertbuilder.setMessage(String.format(Android.resources.getString(R.string.endpoint_unregister_confirm), new Object[] {
            host
        }));
        alertbuilder.setPositiveButton(android.R.string.yes, listener);
        return alertbuilder.create();
    }
    
    public DialogUnregisterHostBuilder(final String host, final String port) {
        this.host = host;
        this.port = port;
    }
}
