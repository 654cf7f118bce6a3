/*
 * Connects the main activity to the VPN system. It turns connection changes and failures into
 * session flags, dialogs and status-fragment updates, and handles activity results for network
 * prepare (code 100), file picks, certificate install (code 103) and config import. Most methods
 * act on AlteRelAndroid.mainSession and ignore connections from any other session. The server
 * certificate name stored by onServerCertificateResult is what onCertificateInstallResult later
 * writes into the profile, so those two must run in that order.
 */
package alterel.main.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.security.KeyChain;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractRestartableActivityController;
import f0.android.Android;
import f0.utils.ByteArrays;
import f0.utils.Files;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelSession;
import alterel.endpoint.Endpoint;
import alterel.main.MainSession;
import alterel.main.bringtofront.BringToFrontActivity;
import alterel.main.statemachine.UiEvents;
import alterel.start.StartXmlConfigurator;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnStatusListener;
import alterel.vpn.statemachine.VpnEvents;

public final class MainActivityController extends AbstractRestartableActivityController {
    public MainActivityController() {
        super(MainActivity.class);
    }

    /**
     * Error flags are consumed: fatal becomes loginRequired, and non-fatal becomes passwordMissing
     * plus the connection's certificate info. Each flag is cleared so one error is not converted
     * twice. The update then reaches the fragment tagged "STATUS" only if it implements
     * VpnStatusListener and is visible.
     */
    public final void onConnectionChanged(VpnConnection vpnConnection) {
        if (vpnConnection.fatalError) {
            vpnConnection.fatalError = false;
            vpnConnection.session.loginRequired = true;
        }

        if (vpnConnection.nonFatalError) {
            vpnConnection.nonFatalError = false;
            vpnConnection.session.passwordMissing = true;
            vpnConnection.session.certificateInfo = vpnConnection.certificateInfo;
        }

        FragmentManager fragmentManager = this.getFragmentManager();
        if (AlteRelAndroid.mainSession == vpnConnection.session) {
            if (fragmentManager != null) {
                Fragment fragmentStatus = fragmentManager.findFragmentByTag("STATUS");
                if (fragmentStatus instanceof VpnStatusListener) {
                    VpnStatusListener vpnStatusListener = (VpnStatusListener) fragmentStatus;
                    if (fragmentStatus.isVisible()) {
                        vpnStatusListener.onConnectionChanged(vpnConnection);
                    }
                }
            }
        }
    }

    final void onClientCertificatePicked(int resultCode, Intent data) {
        VpnSystem.getConnection();
        AlteRelSession session = AlteRelAndroid.mainSession;
        Uri uri = data != null ? data.getData() : null;
        // Cancelled picks or missing data do nothing.
        if (Activity.RESULT_OK == resultCode && uri != null) {
            String workPath = uri.getPath();
            // Keeps the last path segment; with no slash, lastIndexOf gives -1, so the whole path
            // is kept. "/docs/me.p12" yields status text "me".
            String path = workPath.substring(workPath.lastIndexOf("/") + 1, workPath.length());
            session.statusText = path.replace(".p12", "");
            this.showDialog(new DialogPickClientCertificateBuilder(uri));
        }
    }

    /**
     * Startup is marked done before BACK is dispatched, so the state machine sees a ready user.
     */
    public static void markUserReadyAndGoBack() {
        setUserIsReady();
        UiEvents.BACK.dispatch(AlteRelAndroid.mainSession);
    }

    static void onServerCertificateResult(int resultCode, Intent data) {
        VpnSystem.getConnection();
        AlteRelSession session = AlteRelAndroid.mainSession;
        Uri uri = data != null ? data.getData() : null;
        if (Activity.RESULT_OK == resultCode && uri != null) {
            String workPath = uri.getPath();
            // "/x/server.cer" stores the name "server"; the install intent gets "server.cer" and
            // the file bytes, under request code 103.
            String path = workPath.substring(workPath.lastIndexOf("/") + 1, workPath.length());
            session.serverCertificateName = path.replace(".cer", "");
            byte[] cer = Files.readUri(uri);
            Intent intent = KeyChain.createInstallIntent();
            intent.putExtra("CERT", cer);
            intent.putExtra("name", path);
            MainActivity.controller.startForResult(intent, 103, R.string.notification_could_not_install_server_certificate_msg);
        }
    }

    @Override
    protected final void onReady() {
        super.onReady();
        BringToFrontActivity.controller.launch();
    }

    public static void requestNetworkPrepare(Intent intent) {
        MainActivity.controller.startForResult(intent, 100, R.string.notification_could_not_prepare_network_msg);
    }

    /**
     * Opens the file picker for 101 (client certificate) or 102 (server certificate); the result
     * comes back to MainActivity.onActivityResult under the same code.
     */
    public final void requestAction(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startForResult(intent, requestCode, R.string.notification_could_not_perform_step_msg);
    }

    static void onConfigFileResult(int resultCode, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (Activity.RESULT_OK == resultCode && uri != null) {
            byte[] content = Files.readUri(uri);
            // Content that is not valid UTF-8 is replaced by an empty string before import, tagged
            // with source "USER".
            String xml = ByteArrays.isValidUtf8(content) ? new String(content, Android.UTF_8) : "";
            StartXmlConfigurator parser = new StartXmlConfigurator();
            parser.setSource("USER");
            parser.importXmlConfig(xml, false);
        }
    }

    public final void onProfileUpdated(VpnConnection vpnConnection) {
        if (AlteRelAndroid.mainSession == vpnConnection.session) {
            // Credentials are stored only when the user chose to save them. Each is written only
            // if its was-empty flag is false. The connection's own are written: connect reloads
            // the session's from storage before it starts.
            Endpoint.setUserIsReady();
            super.refreshView();
            if (vpnConnection.hasSavePassword) {
                if (!vpnConnection.profile.userWasEmpty) {
                    vpnConnection.profile.setUser(vpnConnection.user);
                }
                if (!vpnConnection.profile.passwordWasEmpty) {
                    vpnConnection.profile.setPassword(vpnConnection.password);
                }
            }
        }
    }

    public static void onConnectionEvent(VpnConnection vpnConnection) {
        MainSession mainSession = AlteRelAndroid.mainSession;
        AlteRelSession alteRelSession = vpnConnection.session;
    }

    /**
     * The session is reset first, reloading stored credentials; the host, user and password passed
     * to the start come from the connection.
     */
    static void connectVpn(VpnConnection vpnConnection) {
        resetSession(vpnConnection);
        VpnSystem.startConnection(vpnConnection.session, vpnConnection.profile, vpnConnection.host, vpnConnection.user, vpnConnection.password);
    }

    static void onPrepareResult(int resultCode) {
        VpnConnection connection = VpnSystem.getConnection();
        // RESULT_OK starts the connection. RESULT_CANCELED aborts it, as the user declined. Any
        // other value is reported as an error.
        if (Activity.RESULT_OK == resultCode) {
            connection.handleEvent(VpnEvents.STARTED);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            VpnSystem.abortConnection(connection);
        } else {
            connection.reportError(R.string.notification_prepare_failed_msg);
        }
    }

    private static void resetSession(VpnConnection vpnConnection) {
        vpnConnection.session.loadCredentials();
        vpnConnection.session.onDisconnected();
    }

    /**
     * Only main-session failures are handled, checked in order: aborted only resets; loginRequired
     * sets the wrong-credentials message and notifies; passwordMissing shows the failure dialog
     * with network availability; anything else resets. The last two then call
     * onConnectionEstablished. Because loginRequired is tested first, it wins when both flags were
     * set.
     */
    public static void handleConnectionFailure(final VpnConnection vpnConnection) {
        boolean available = VpnSystem.isNetworkAvailable();
        if (AlteRelAndroid.mainSession == vpnConnection.session) {
            Endpoint.setUserIsReady();
            if (vpnConnection.aborted) {
                resetSession(vpnConnection);
            } else if (vpnConnection.session.loginRequired) {
                vpnConnection.session.loginMessageId = R.string.alterel_wrong_user_or_password_message;
                vpnConnection.session.onSessionChanged();
            } else if (vpnConnection.session.passwordMissing) {
                MainActivity.controller.showDialog(new DialogConnectionFailureBuilder(vpnConnection, available));
                VpnSystem.onConnectionEstablished(vpnConnection);
            } else {
                resetSession(vpnConnection);
                VpnSystem.onConnectionEstablished(vpnConnection);
            }
        }
    }

    static void onCertificateInstallResult(int resultCode) {
        VpnSystem.getConnection();
        AlteRelSession session = AlteRelAndroid.mainSession;
        // Any result other than RESULT_OK leaves the profile's server certificate check unchanged.
        if (Activity.RESULT_OK == resultCode) {
            session.getProfile().setServerCertCheck(session.serverCertificateName);
        }
    }

    /**
     * Guarded by startupDone, so only the first call per session stops the controller and notifies
     * Endpoint; later calls do nothing.
     */
    public static void setUserIsReady() {
        if (!AlteRelAndroid.mainSession.startupDone) {
            AlteRelAndroid.mainSession.startupDone = true;
            MainActivity.controller.stop();
            Endpoint.setUserIsReady();
        }
    }
}
