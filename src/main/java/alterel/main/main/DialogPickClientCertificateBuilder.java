/*
 * Asks for the password of a client certificate file given by a URI and imports it into the
 * current profile. On confirmation the file is read and its alias and subject are extracted with
 * that password. The subject becomes the main session's connection name. The certificate is then
 * saved in the profile's shared preferences under ipsec.cert or ssl.cert, depending on profile
 * type, and a main screen reset is scheduled.
 */
package alterel.main.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;
import f0.utils.ClientCertificates;
import f0.utils.Files;

import alterel.app.AlteRelAndroid;
import alterel.main.MainScreen;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileTypes;

final class DialogPickClientCertificateBuilder extends AbstractDialogBuilder {

    final Uri certificateUri;

    public DialogPickClientCertificateBuilder(Uri certificateUri) {
        this.certificateUri = certificateUri;
    }

    @Override
    public Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {

        // A plain EditText built on the activity serves as the password input and receives initial
        // focus.
        final EditText passwordField = new EditText(activity);
        fragment.setInitialFocus(passwordField);

        AlertBuilder builder = new AlertBuilder(fragment);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passwordField.getText().toString();
                fragment.dismissDialog();
                // The file bytes are read from the URI and then parsed together with the typed
                // password.
                byte[] pkcs12 = Files.readUri(certificateUri);
                String[] aliasAndSubject = ClientCertificates.getAliasAndSubject(pkcs12, password);
                if (pkcs12 == null || aliasAndSubject == null) {
                    // A failed read or parse shows the wrong-password toast only when a password
                    // was typed; with an empty password it fails without a message.
                    if (password.length() != 0) {
                        Android.showToast(R.string.importcert_wrong_password);
                    }
                } else {
                    // The extracted array holds the alias at index 0 and the subject at index 1.
                    String alias = aliasAndSubject[0];
                    String subject = aliasAndSubject[1];
                    AlteRelAndroid.mainSession.connectionName = subject;
                    VpnProfile profile = AlteRelAndroid.mainSession.getProfile();
                    String preferenceKey = null;
                    // Only IPSEC and SSL profiles map to a certificate key. For any other type
                    // preferenceKey stays null and nothing is saved or reset, although
                    // connectionName has already been set.
                    if (profile.types == VpnProfileTypes.IPSEC) {
                        preferenceKey = "ipsec.cert";
                    } else if (profile.types == VpnProfileTypes.SSL) {
                        preferenceKey = "ssl.cert";
                    }
                    if (preferenceKey != null) {
                        ClientCertificates.save(profile.getSharedPreferences(), preferenceKey, pkcs12, password, alias, subject);
                        MainScreen.scheduleReset();
                    }
                }
            }
        };

        // The arguments go in this order: label, password input, button text, then the import
        // listener.
        return builder.buildWithPositive(
                Android.context.getString(R.string.tunnel_login_password_label),
                passwordField,
                Android.context.getString(android.R.string.yes),
                listener
                );

    }

}
