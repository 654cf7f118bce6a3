package alterel.main.endpoint;

import android.view.View;

import f0.utils.AbstractDetailRow;

import alterel.main.main.MainActivity;

/**
 * One registered host. Clicking its end icon opens the unregister confirmation for this host/cn
 * pair.
 */
public final class EndPointRegisteredListRow extends AbstractDetailRow implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        MainActivity.controller.showDialog(new DialogUnregisterHostBuilder(host, cn)); 
    }

    private final String host;
    private final String cn;

    public EndPointRegisteredListRow(String host, String cn) {
        this.host = host;
        this.cn = cn;
    }
}
