/*
 * Starts a VPN connection for a profile, asking for credentials first when needed. connectProfile
 * either stores the profile's user and password on the main session and connects at once, or shows
 * a dialog prefilled with them. The OK button reads the edited fields, dismisses the dialog and
 * takes the same setCredentialsAndConnect path. A second button dismisses the dialog and calls the
 * session's loadCredentials. The dialog message combines the session's login message with the
 * profile title.
 */
package alterel.main.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;
import f0.utils.Strings;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelSession;
import alterel.vpn.profile.VpnProfile;

final class DialogLoginCredentialsBuilder extends AbstractDialogBuilder {

    private final String password;
    private final String username;
    final VpnProfile profile;

    /**
     * The constructor is private, so instances come only from connectProfile, which passes in the
     * prefilled values.
     */
    private DialogLoginCredentialsBuilder(VpnProfile profile, String username, String password) {
        this.profile = profile;
        this.username = username;
        this.password = password;
    }

    /**
     * Credentials are written to the main session before connect is called on that same session.
     */
    static void setCredentialsAndConnect(VpnProfile profile, String username, String password) {
        AlteRelAndroid.mainSession.user = username;
        AlteRelAndroid.mainSession.password = password;
        AlteRelAndroid.mainSession.connect(profile);
    }

    public static void connectProfile(VpnProfile profile) {

        // User and password go through nullToEmpty before they fill the form and feed the
        // TextUtils.isEmpty check below.
        String username = Strings.nullToEmpty(profile.getUser());
        String password = Strings.nullToEmpty(profile.getPassword());

        // ask for credentials only when the profile cannot start on its own
        if (AlteRelSession.isReadyToStart(profile)) {
            setCredentialsAndConnect(profile, username, password);
        } else {
            // The dialog is shown on the static MainActivity.instance, so this branch needs that
            // activity to exist.
            MainActivity.instance.showDialog(new DialogLoginCredentialsBuilder(profile, username, password));
        }
    }

    @Override
    public Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {

        View form = Android.inflater.inflate(R.layout.dlg_login_credentials, null);
        final EditText usernameField = (EditText) form.findViewById(R.id.username_value);
        final EditText passwordField = (EditText) form.findViewById(R.id.password_value);
        usernameField.setText(username);
        passwordField.setText(password);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Focus goes to the username when it is empty and otherwise straight to the password. For
        // example, a profile with a saved user name opens with the cursor in the password field.
        if (TextUtils.isEmpty(username)) {
            fragment.setInitialFocus(usernameField);
        } else {
            fragment.setInitialFocus(passwordField);
        }

        final AlertBuilder builder = new AlertBuilder(fragment, null);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed values are used here, not the prefilled ones, so edits made in the
                // dialog take effect.
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                fragment.dismissDialog();
                setCredentialsAndConnect(profile, username, password);
            }
        };

        DialogInterface.OnClickListener loadListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.dismissDialog();
                AlteRelAndroid.mainSession.loadCredentials();
            }
        };

        String vpnTitle = profile.title;
        // The login message is resolved from the session's loadCredentials-independent
        // loginMessageId and may be empty, which the branches below handle.
        String loginMessage = Android.context.getString(AlteRelAndroid.mainSession.loginMessageId);

        String message;
        // Both empty gives the generic this-VPN string, and a missing title gives the login
        // message alone. A missing login message gives the title alone. With both present, the
        // message is the login message, a newline, then the title: a login message and a title of
        // Office yield two lines ending in Office.
        if (TextUtils.isEmpty(vpnTitle) && TextUtils.isEmpty(loginMessage)) {
            message = Android.context.getString(R.string.tunnel_this_vpn);
        } else if (TextUtils.isEmpty(vpnTitle)) {
            message = loginMessage;
        } else {
            if (TextUtils.isEmpty(loginMessage)) {
                message = vpnTitle;
            } else {
                message = loginMessage + '\n' + vpnTitle;
            }
        }

        // The arguments go in this order: message, form view, default login text, OK listener,
        // load listener.
        return builder.buildWithButtons(
                message,
                form,
                Android.context.getString(R.string.tunnel_login_default_message),
                okListener,
                loadListener
                );
    }
}
