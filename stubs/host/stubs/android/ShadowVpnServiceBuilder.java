/*
 * Stands in for the Android host's VpnService.Builder.establish() under Robolectric: once the user
 * has consented it gives a real descriptor (a file in the app's cache dir in place of the tun
 * device), otherwise null, as Android does for an app not prepared.
 */
package stubs.android;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
	@Implementation
	protected ParcelFileDescriptor establish() throws FileNotFoundException {
		if (!ShadowVpnService2.consented) {
			return null;
		}
		return ParcelFileDescriptor.open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun0"),
				ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}
}
