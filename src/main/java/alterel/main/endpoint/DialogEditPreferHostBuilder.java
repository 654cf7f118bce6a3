/*
 * Builds the dialog for editing the preferred endpoint host and port. Its fields start with the
 * stored values. OK reads both fields, closes the dialog, stores the values through
 * Endpoint.prefer and schedules a main screen reset, so the endpoint settings pane rebuilds
 * showing the new host.
 */
package alterel.main.endpoint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

import alterel.endpoint.Endpoint;
import alterel.main.MainScreen;

final class DialogEditPreferHostBuilder extends AbstractDialogBuilder {

    @Override
    public final Dialog createDialog(AbstractActivity abstractactivity, 
            AbstractDialogFragment abstractdialogfragment)
    {
        View preferHostDialog = Android.inflater.inflate(R.layout.dlg_endpoint_prefer_host, null);
        EditText host = (EditText)preferHostDialog.findViewById(R.id.edit_host_value);
        final EditText port = (EditText)preferHostDialog.findViewById(R.id.edit_port_value);
        // index 10 holds the preferred host
        host.setText(Endpoint.host(10));
        port.setText(Endpoint.port(10));
        Editable ed = host.getText();
        // The cursor goes to the end of each prefilled field so typing appends to it.
        Selection.setSelection(ed, ed.length());
        ed = port.getText();
        Selection.setSelection(ed, ed.length());
        AlertBuilder alertbuilder = new AlertBuilder(abstractdialogfragment);
        // Final copies for the click listener, which reads the fields only when OK is pressed.
        final AbstractDialogFragment fragment = abstractdialogfragment;
        final EditText hosttxt = host;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                String host = hosttxt.getText().toString();
                String portValue = port.getText().toString();
                fragment.close();
                Endpoint.prefer(host, portValue);
                MainScreen.scheduleReset();
            }
        };
        return alertbuilder.buildWithPositive(Android.resources.getString(R.string.endpoint_enter_host_port), preferHostDialog, Android.resources.getString(android.R.string.ok), listener);
    }

}
