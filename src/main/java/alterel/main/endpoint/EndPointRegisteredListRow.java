package alterel.main.endpoint;

import android.view.View;

import f0.utils.AbstractDetailRow;

import alterel.main.main.MainActivity;

/**
 * One registered host. Clicking its end icon opens the unregister confirmation for this host/port
 * pair.
 */
public final class EndPointRegisteredListRow extends AbstractDetailRow implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        MainActivity.controller.showDialog(new DialogUnregisterHostBuilder(host, port)); 
    }

    private final String host;
    private final String port;

    public EndPointRegisteredListRow(String host, String port) {
        this.host = host;
        this.port = port;
    }
}
