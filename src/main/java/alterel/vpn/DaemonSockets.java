package alterel.vpn;

import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import f0.android.Android;
import f0.utils.AbstractRunnable;
import f0.utils.Processes;
import f0.utils.Strings;
import f0.utils.WorkerThread;

import alterel.app.AlteRelApplication;
import alterel.app.NativeUtils;
import alterel.vpn.profile.VpnProfile;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Passes file descriptors and text lines over the local socket "alterel.descriptors". Accepted
 * sockets wait in a queue, and each call borrows one, uses it, and puts it back.
 */
public final class DaemonSockets {
    private static final Object LOCK = new Object();
    private static boolean serviceEnabled;

    static final int appUid = Android.context.getApplicationInfo().uid;
    /**
     * Holds at most three accepted sockets. Once it is full, put blocks.
     */
    private static final ArrayBlockingQueue socketQueue = new ArrayBlockingQueue(3);
    /**
     * Bound once when the class loads. An IOException during binding leaves this null.
     */
    static final LocalServerSocket serverSocket = createServerSocket();

    /**
     * The descriptor travels as ancillary data together with the next write, so one zero byte is
     * written to carry it. Nothing is sent while serving is off. The socket is put back in the
     * queue afterwards, or closed when the write fails.
     */
    public static void sendDescriptor(final ParcelFileDescriptor pfd) throws IOException {
        if (isServing()) {
            final LocalSocket socket = takeSocket();

            if (socket != null) {
                synchronized (socket) {
                    try {
                        socket.setFileDescriptorsForSend(new FileDescriptor[] { pfd.getFileDescriptor() });
                        final OutputStream os = socket.getOutputStream();
                        os.write((byte) 0);
                        os.flush();
                    } catch (final IOException e) {
                        closeSocket(socket);
                        throw e;
                    }
                }
            }

            offerSocket(socket);
        }
    }

    /**
     * Puts the socket back in the queue, retrying after interrupts as long as serving stays on. If
     * serving stops, the socket is closed and false is returned. A null socket also returns false.
     */
    private static boolean offerSocket(LocalSocket socket) {
        boolean offered = false;

        while (isServing()) {
            if (socket == null) {
                break;
            }

            try {
                socketQueue.put(socket);
                offered = true;
                return offered;
            } catch (final InterruptedException ignored) {
                //  ignore error
            }
        }
        closeSocket(socket);
        return offered;
    }

    /**
     * Never returns. Each round triggers a VPN reconnect and waits 5 s. It then accepts sockets
     * until one from this app's uid has been queued. Sockets from other uids, and sockets whose
     * handling throws, are closed and accepting goes on.
     */
    private static void acceptLoop() {
        while (true) {
            VpnSystem.reconnect();

            Processes.sleepQuietly(5000L);

            final LocalServerSocket accept = serverSocket;

            LocalSocket socket = null;
            while (isServing()) {
                try {
                    synchronized (accept) {
                        socket = accept.accept();
                    }
                    final Credentials peer = socket.getPeerCredentials();
                    // only sockets opened by this application are handed out
                    if (peer.getUid() == appUid) {
                        if (offerSocket(socket)) {
                            break;
                        }
                    }
                } catch (final Throwable ignored) {
                    //ignore error
                }

                // closeSocket always returns null, so this also clears the reference before the
                // next accept.
                socket = closeSocket(socket);
            }
        }
    }

    /**
     * Closes without raising errors, and always returns null so callers can clear their reference
     * in the same statement.
     */
    static LocalSocket closeSocket(final LocalSocket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (final IOException ignored) {
            //close quietly
        }
        return null;
    }

    private static LocalServerSocket createServerSocket() {
        LocalServerSocket serverSocket = null;

        try {
            serverSocket = new LocalServerSocket("alterel.descriptors");
        } catch (final IOException e) {
            // ignore it
        }

        return serverSocket;
    }

    /**
     * Always false once the application is exiting, whatever serviceEnabled holds.
     */
    static boolean isServing() {
        boolean serving = false;
        if (!AlteRelApplication.isExiting()) {
            synchronized (LOCK) {
                serving = serviceEnabled;
            }
        }
        return serving;
    }

    public static WorkerThread newAcceptThread() {
        return new WorkerThread(new PerformAcceptSocketLoop());
    }

    /**
     * Reads one line from a borrowed socket and returns that socket to the queue, or closes it when
     * reading fails. The result always passes through trimToEmpty, including when no socket is
     * available.
     */
    public static String receiveLine() throws IOException {
        String line = null;
        if (isServing()) {
            final LocalSocket socket = takeSocket();
            if (socket != null) {
                synchronized (socket) {
                    try {
                        line = readLine(socket);
                    } catch (final IOException e) {
                        closeSocket(socket);
                        throw e;
                    }
                }
            }
            offerSocket(socket);
        }
        return Strings.trimToEmpty(line);
    }

    /**
     * Blocks until a queued socket is available, retrying after interrupts. Returns null only once
     * serving stops; the wait looks at that every second.
     */
    private static LocalSocket takeSocket() {
        LocalSocket socket = null;

        while (isServing()) {
            if (socket == null) {
                try {
                    socket = (LocalSocket) socketQueue.poll(1, TimeUnit.SECONDS);
                } catch (final InterruptedException e) {
                    //ignore error
                }
            } else {
                return socket;
            }
        }

        closeSocket(socket);

        return null;
    }

    /**
     * Reads the line that carries the descriptor, then takes the descriptor that arrived with it.
     * The socket is returned to the queue, or closed when reading it fails.
     */
    public static ParcelFileDescriptor receiveDescriptor() throws IOException {
        ParcelFileDescriptor descriptor = null;

        if (isServing()) {
            final LocalSocket socket = takeSocket();
            if (socket != null) {
                synchronized (socket) {
                    try {
                        readLine(socket);
                        descriptor = receiveDescriptor(socket);
                    } catch (final IOException e) {
                        closeSocket(socket);
                        throw e;
                    }
                }
            }
            offerSocket(socket);
        }

        return descriptor;
    }

    private static void drainSockets() {
        while (socketQueue.size() > 0) {
            try {
                closeSocket((LocalSocket) socketQueue.take());
            } catch (final InterruptedException ignored) {
                //ignore
            }
        }
    }

    /**
     * Turns serving off and closes every queued socket while holding LOCK.
     */
    public static void stop() {
        synchronized (LOCK) {
            serviceEnabled = false;
            drainSockets();
        }
    }

    /**
     * Reads byte by byte up to the newline, so nothing after the line is consumed and lost.
     */
    private static String readLine(final LocalSocket socket) throws IOException {
        final InputStream is = socket.getInputStream();
        final StringBuilder line = new StringBuilder();
        int c;
        while ((c = is.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    /**
     * Accepts exactly one descriptor and returns null otherwise. It keeps a dup and closes the
     * received original, so only the dup stays open.
     */
    private static ParcelFileDescriptor receiveDescriptor(final LocalSocket socket) throws IOException {
        ParcelFileDescriptor descriptor = null;
        final FileDescriptor[] descriptors = socket.getAncillaryFileDescriptors();
        if (descriptors != null && 1 == descriptors.length) {
            final FileDescriptor fd = descriptors[0];
            if (fd != null) {
                descriptor = ParcelFileDescriptor.dup(fd);
                NativeUtils.closeFileDescriptor(fd);
            }
        }
        return descriptor;
    }

    /**
     * For IPsec and SSL profiles, queued sockets are dropped before serving is turned back on, so
     * later calls use newly accepted sockets. For any other type, serving stays off.
     */
    public static void onProfileChanged(final VpnProfile profile) {
        synchronized (LOCK) {
            switch (profile.types) {
                case IPSEC:
                case SSL:
                    serviceEnabled = false;

                    drainSockets();

                    serviceEnabled = true;
                    break;
                case ENDPOINT:
                case WEBFILTER:
                case UNKNOWN:
                case DELETED:
                    serviceEnabled = false;
                    drainSockets();
                    break;
            }
        }
    }

    private static final class PerformAcceptSocketLoop extends AbstractRunnable {
        @Override
        public final void run() {
            acceptLoop();
        }
    }
}
