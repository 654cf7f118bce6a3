/*
 * Shows the welcome layout, whose single button asks the shared main session to start adding a
 * tunnel.
 */
package alterel.main.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;

import alterel.app.AlteRelAndroid;

public final class FragmentHello extends AbstractFragment {

    /**
     * Created once per fragment and attached on every onCreateView, so a recreated view reuses the
     * same listener.
     */
    private final View.OnClickListener addVpnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            AlteRelAndroid.mainSession.addTunnel();
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_hello, container, false);

        View addVpnButton = v.findViewById(R.id.hello_add_vpn_button);
        addVpnButton.setOnClickListener(addVpnClickListener);

        return v;
    }
}
