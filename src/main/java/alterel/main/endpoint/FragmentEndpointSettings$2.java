package alterel.main.endpoint;

import android.view.View;

import alterel.main.main.MainActivity;

/**
 * Opens the preferred host editor. Attached only when settings are unlocked.
 */
class FragmentEndpointSettings$2 implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        MainActivity.controller.showDialog(new DialogEditPreferHostBuilder());
    }

    FragmentEndpointSettings$2(FragmentEndpointSettings fragmentendpointsettings) {
    }
}
