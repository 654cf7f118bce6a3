/*
 * Drives the SSL tunnel daemon over a VpnSocket with pipe-separated text messages. Each outgoing
 * message starts with a numeric code and fills unused fields with "#". receive parses an incoming
 * line into readCount and lastMessage. buildHeartbeat then turns that code into the next reply or
 * state change through base-class handlers. The hello and token messages may write the client
 * certificate to cert.pfx under filesDir and pass its path to the daemon. recordEvent appends
 * user-facing error lines to userlog.txt.
 */
package alterel.vpn.ssl;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.net.Hostnames;
import f0.utils.Files;

import alterel.endpoint.Endpoint;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnReceivingStatus;
import alterel.vpn.service.VpnSocket;
import alterel.vpn.service.VpnThread;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

final class SslThread extends VpnThread {

    /**
     * Log file that logMessage appends to.
     */
    private static final String userLogPath = new StringBuilder(Android.filesDir).append("/fbin/userlog.txt").toString();
    /**
     * Sent as the final working-directory field of several messages; the trailing slash is part of
     * the value.
     */
    private static final String baseDir = new StringBuilder(Android.filesDir).append("/").toString();
    private final int port;
    private final String certPassword;
    private final byte[] certData;

    public SslThread(VpnConnection connection, VpnSocket socket, String host, int port, String user, String password, byte[] certData, String certPassword) {
        super(connection, socket, host, user, password);
        this.port = port;
        this.certData = certData;
        this.certPassword = certPassword;
        // Uses the user and host fields already set by the superclass constructor.
        Endpoint.setUsername(this.user, this.host);
    }

    private void logMessage(int messageId, int titleId) {
        // The message resource is formatted with the host as its argument, then paired with the
        // title line.
        String msg = String.format(Android.context.getString(messageId), host);
        msg = Files.formatLogLine(Android.context.getString(titleId), msg);
        Files.appendLine(userLogPath, msg);
    }

    private static String escapeString(String s) {
        // Slash is escaped first, so the slash introduced by "/e" is not escaped again. Example:
        // "a|b/c" becomes "a/eb/fc". No raw "|" can then break the field split.
        return s.replaceAll("/", "/f").replaceAll("\\|", "/e");
    }

    @Override
    protected final byte[] buildCertificateResponse(String input) {
        // Code 8 carries the input in the second field, followed by twelve "#" placeholders.
        StringBuilder mb = new StringBuilder(256);
        mb.append(String.valueOf(8));
        mb.append("|").append(escapeString(input));
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        return mb.toString().getBytes();
    }

    @Override
    protected final byte[] buildTokenResponse(String input) {
        String certFilePath;
        String certFilePassword;

        // The certificate file is written only when both bytes and password exist; otherwise both
        // fields are "#".
        if ((certData != null) && (certPassword != null)) {
            certFilePath = new StringBuilder(Android.filesDir).append("/cert.pfx").toString();
            certFilePassword = certPassword;
            Files.writeBytes(certFilePath, certData);
        } else {
            certFilePath = "#";
            certFilePassword = "#";
        }
        // Code 9 puts the input in the third field. Seven placeholders follow, then the
        // certificate path, its password, "0" and baseDir.
        StringBuilder mb = new StringBuilder(256);
        mb.append(String.valueOf(9));
        mb.append("|").append("#");
        mb.append("|").append(escapeString(input));
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append(escapeString(certFilePath));
        mb.append("|").append(escapeString(certFilePassword));
        mb.append("|0");
        mb.append("|").append(escapeString(baseDir));
        return mb.toString().getBytes();
    }

    @Override
    protected final byte[] buildChallengeResponse(String input) {
        // Code 10 puts the input in the sixth field, after four placeholders, and ends with eight
        // more.
        StringBuilder mb = new StringBuilder(256);
        mb.append(String.valueOf(10));
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append(escapeString(input));
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        return mb.toString().getBytes();
    }

    @Override
    protected final byte[] buildCloseMessage() {
        // The host and path are split out and rejoined as "host/path", the same form buildHello
        // sends.
        String webHost = new StringBuilder(Hostnames.extractHost(host)).append("/").append(Hostnames.extractPath(host)).toString();
        StringBuilder mb = new StringBuilder(256);
        // Code 1 has the same field layout as the hello message up to baseDir, minus its two
        // trailing numeric fields and with "#" in place of the certificate fields.
        mb.append(String.valueOf(1));
        mb.append("|").append("#");
        mb.append("|").append(escapeString(webHost));
        mb.append("|").append(String.valueOf(port));
        mb.append("|").append(escapeString(user));
        mb.append("|").append(escapeString(password));
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("#");
        mb.append("|").append("0");
        mb.append("|").append(escapeString(baseDir));
        return mb.toString().getBytes();
    }

    @Override
    protected final void recordEvent(String txt) {
        // A successful server connection is not logged. Each unrecognised event text is logged
        // with the generic connection-error message.
        if ("CONN2SRVOK".equals(txt)) {
            return;
        }
        if ("FAILCONN2SRV".equals(txt)) {
            logMessage(R.string.ssltunnel_connlog_connerrsrv_msg, R.string.ssltunnel_connlog_connerrsrv_title);
            return;
        }
        if ("SSLCONNFAILED".equals(txt)) {
            logMessage(R.string.ssltunnel_connlog_connerrssl_msg, R.string.ssltunnel_connlog_connerrssl_title);
            return;
        }
        logMessage(R.string.ssltunnel_connlog_connerr_msg, R.string.ssltunnel_connlog_connerr_title);
    }

    @Override
    protected final VpnReceivingStatus receive() throws IOException {
        // A null read means the stream ended or the socket closed, and the caller is told the
        // channel is closed.
        byte[] data = readFromSocket();
        if (data == null) {
            return VpnReceivingStatus.RECEIVING_CLOSED;
        }
        String seg = new String(data).trim();
        try {
            StringTokenizer tokenizer = new StringTokenizer(seg, "|");
            // Reset before parsing, so an empty line leaves code 0, for which buildHeartbeat
            // returns null. A failed parse also leaves code 0 and an empty message.
            readCount = 0;
            lastMessage = "";
            if (tokenizer.hasMoreTokens()) {
                // Example: "105|ok" sets readCount 105 and lastMessage "ok". StringTokenizer skips
                // empty tokens, so "105||ok" gives the same result.
                readCount = Integer.parseInt(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens()) {
                lastMessage = tokenizer.nextToken();
                // receivedData is only replaced when a second token exists; a code-only line keeps
                // the previous bytes.
                receivedData = lastMessage.getBytes(Charset.forName("UTF-8"));
            }
        } catch (final NumberFormatException exception) {
            // Any parse failure makes the caller skip this line rather than fail.
            return VpnReceivingStatus.RECEIVING_IGNORE;
        } catch (final Throwable exception) {
            return VpnReceivingStatus.RECEIVING_IGNORE;
        }
        return VpnReceivingStatus.RECEIVING_OKAY;
    }

    @Override
    protected final byte[] buildHello() {
        // Host and path are rebuilt as "host/path" for the second data field.
        String webHost = Hostnames.extractPath(host);
        webHost = new StringBuilder(Hostnames.extractHost(host)).append("/").append(webHost).toString();
        String certFilePath;
        String certFilePassword;
        if ((certData != null) && (certPassword != null)) {
            certFilePath = new StringBuilder(Android.filesDir).append("/cert.pfx").toString();
            certFilePassword = certPassword;
            Files.writeBytes(certFilePath, certData);
        } else {
            certFilePath = "#";
            certFilePassword = "#";
        }
        StringBuilder builder = new StringBuilder(256);
        // Code 0 layout: placeholder, "host/path", port, user, password, four placeholders,
        // certificate path and password, "0", baseDir, then "30" and "2".
        builder.append(String.valueOf(0));
        builder.append("|").append("#");
        builder.append("|").append(escapeString(webHost));
        builder.append("|").append(String.valueOf(port));
        builder.append("|").append(escapeString(user));
        builder.append("|").append(escapeString(password));
        builder.append("|").append("#");
        builder.append("|").append("#");
        builder.append("|").append("#");
        builder.append("|").append("#");
        builder.append("|").append(escapeString(certFilePath));
        builder.append("|").append(escapeString(certFilePassword));
        builder.append("|").append("0");
        builder.append("|").append(escapeString(baseDir));
        builder.append("|").append("30").append("|").append("2");
        return builder.toString().getBytes();
    }

    // the SSL tunnel has no message of this kind
    @Override
    protected final byte[] buildOptionalMessage() {
        return null;
    }

    @Override
    protected final byte[] buildHeartbeat() {
        byte[] msg = null;
        // readCount is the code from the latest receive, so this must run after receive. A null
        // result means no reply for that code, which includes every code not listed here.
        switch (readCount) {
            case 103:
                msg = reportFailure(R.string.ssltunnel_failconn2srv);
                break;
            case 104:
                msg = notifyEvent("CONN2SRVOK");
                break;
            case 101:
                msg = notifyEvent("CONN2SRV");
                break;
            case 120:
                msg = notifyEvent("INITTUNNEL");
                break;
            case 113:
                msg = notifyEvent("STARTPPD");
                break;
            case 118:
                msg = reportFailure(R.string.ssltunnel_setuptunnelfaild);
                break;
            case 105:
                msg = onConnected();
                break;
            case 107:
                msg = notifyEvent("TUNNELRUNNING");
                break;
            case 108:
                // Codes 108 and 114 both end in the disconnected handler.
                msg = onDisconnected();
                break;
            case 114:
                msg = onDisconnected();
                break;
            case 106:
                msg = reportFailure(R.string.ssltunnel_sslconnfailed);
                break;
            case 131:
                msg = super.onExiting();
                break;
            case 130:
                msg = super.onEstablishing();
                break;
            case 124:
                {
                    // Code 124 is answered directly with a code-2 message: eleven placeholders,
                    // "0" and baseDir.
                    StringBuilder mb = new StringBuilder(256);
                    mb.append(String.valueOf(2));
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|").append("#");
                    mb.append("|0");
                    mb.append("|").append(escapeString(baseDir));
                    msg = mb.toString().getBytes();
                    break;
                }
            case 125:
                msg = onTokenNeeded();
                break;
            case 126:
                msg = onTokenFailed();
                break;
            case 127:
                msg = onTokenAgain();
                break;
            case 134:
                msg = handleChallenge(false);
                break;
            case 128:
                msg = onCertificateCheck();
                break;
            case 112:
                msg = notifyEvent("LOGINOK");
                break;
            case 132:
                msg = onLicenseFailed();
                break;
            case 122:
                // Codes 122 and 133 are both treated as bad credentials.
                msg = onBadCredentials();
                break;
            case 133:
                msg = onBadCredentials();
                break;
            default:
                break;

        }
        return msg;
    }

}
