package alterel.main.endpoint;

import android.content.DialogInterface;
import android.widget.EditText;

import f0.android.AbstractDialogFragment;

import alterel.endpoint.Endpoint;
import alterel.main.MainScreen;

class DialogEditPreferHostBuilder$1 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Both fields are read before the dialog closes. The values go to Endpoint.prefer as
        // typed, empty ones included. scheduleReset then rebuilds the screen so the settings
        // subtitle shows the new host.
        String host = hosttxt.getText().toString();
        String portValue = port.getText().toString();
        fragment.close();
        Endpoint.prefer(host, portValue);
        MainScreen.scheduleReset();
    }

    private final AbstractDialogFragment fragment;
    private final DialogEditPreferHostBuilder dialogBuilder;
    private final EditText hosttxt;
    private final EditText port;


    DialogEditPreferHostBuilder$1(DialogEditPreferHostBuilder dialogBuilder, AbstractDialogFragment abstractdialogfragment, EditText edittext, EditText edittext1) {
        this.dialogBuilder = dialogBuilder;
        fragment = abstractdialogfragment;
        hosttxt = edittext;
        port = edittext1;
    }
}
