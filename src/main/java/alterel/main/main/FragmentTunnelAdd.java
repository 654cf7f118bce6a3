/*
 * Provides a form for naming a new tunnel and choosing SSL or IPsec. The name field switches
 * between an editable state and a locked state. saveAndLockName copies the raw text into the
 * static AlteRelSession.loginError, and onCreateView reads it back, so a typed name survives the
 * view being recreated. The create button checks the input and runs PerformAddProfile on
 * Android.executor.
 */
package alterel.main.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;
import f0.utils.Strings;

import alterel.app.AlteRelSession;
import alterel.vpn.profile.VpnProfileTypes;

public final class FragmentTunnelAdd extends AbstractFragment {

    EditText nameField;
    RadioButton sslRadio;
    RadioButton ipsecRadio;
    private final View.OnKeyListener nameKeyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; returning true consumes Enter and Back, while
            // every other key and every key-up falls through to the field's default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        saveAndLockName();
                        return true;

                    case KeyEvent.KEYCODE_BACK:
                        // Back saves the name before navigating away so the text is restored the
                        // next time this view is built.
                        saveAndLockName();
                        MainActivityController.markUserReadyAndGoBack();
                        return true;
                }
            }
            return false;
        }
    };
    private final View.OnClickListener nameClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            enableNameEditing();
        }
    };
    private final View.OnClickListener createClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            String name;

            // Trimming makes a name of only whitespace count as empty.
            name = Strings.trimToEmpty(nameField.getText().toString());

            VpnProfileTypes type = null;
            // Checks run in order: an empty name first, then IPsec before SSL. If no radio button
            // is checked, type stays null and nothing is launched.
            if (TextUtils.isEmpty(name)) {
                Android.showMessage(R.string.new_tun_enter_name);
            } else if (ipsecRadio.isChecked()) {
                saveAndLockName();
                type = VpnProfileTypes.IPSEC;
            } else if (sslRadio.isChecked()) {
                saveAndLockName();
                type = VpnProfileTypes.SSL;
            } else {
                Android.showMessage(R.string.new_tun_select_type);
            }

            if (type != null) {
                // Receives the trimmed name, whereas saveAndLockName stored the untrimmed text.
                PerformAddProfile add = new PerformAddProfile(name, type);
                Android.executor.execute(add, new Void[0]);
            }
        }
    };

    final void saveAndLockName() {
        AlteRelSession.loginError = nameField.getText().toString();
        MainActivity.instance.hideKeyboard();
        // Locking works by removing focusability and the cursor; enableNameEditing reverses
        // exactly these three settings.
        nameField.setCursorVisible(false);
        nameField.setFocusable(false);
        nameField.setFocusableInTouchMode(false);
    }

    final void enableNameEditing() {
        nameField.setFocusable(true);
        nameField.setFocusableInTouchMode(true);
        nameField.setCursorVisible(true);
        Editable text = nameField.getText();
        // Places the caret at the end of any existing text before the keyboard opens.
        Selection.setSelection(text, text.length());

        showKeyboard(nameField);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_tunnel_add, container, false);

        nameField = (EditText) v.findViewById(R.id.new_tun_vpn_name_value);
        nameField.setOnKeyListener(nameKeyListener);
        nameField.setText(AlteRelSession.loginError);
        nameField.setOnClickListener(nameClickListener);

        sslRadio = (RadioButton) v.findViewById(R.id.new_tun_ssl_radio);

        ipsecRadio = (RadioButton) v.findViewById(R.id.new_tun_ipsec_radio);

        Button b = (Button) v.findViewById(R.id.new_tun_create);
        b.setOnClickListener(createClickListener);

        // The field starts editable with the keyboard requested, even when restored text is
        // present.
        enableNameEditing();
        return v;
    }
}
