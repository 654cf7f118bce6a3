package alterel.main.endpoint;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;

import alterel.app.NativeEndpoint;
import alterel.endpoint.Endpoint;
import alterel.main.MainScreen;

class DialogUnregisterHostBuilder$1 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.close();
        // Captured before unregister, so the comparison uses the index 0 entry as it was when the
        // user confirmed.
        String currentHost = Endpoint.host(0);
        String currentCn = Endpoint.port(0);
        Endpoint.unregister(dialogBuilder.host, dialogBuilder.cn);
        // The native server unregistration runs only when the removed pair matches index 0. A null
        // entry never matches.
        if(currentHost != null && currentCn != null && currentHost.equals(dialogBuilder.host) && currentCn.equals(dialogBuilder.cn))
            NativeEndpoint.unregisterServer();
        MainScreen.scheduleReset();
    }

    private final AbstractDialogFragment fragment;
    private final DialogUnregisterHostBuilder dialogBuilder;

    DialogUnregisterHostBuilder$1(DialogUnregisterHostBuilder dialogBuilder, AbstractDialogFragment abstractdialogfragment) {
        this.dialogBuilder = dialogBuilder;
        fragment = abstractdialogfragment;
    }
}
