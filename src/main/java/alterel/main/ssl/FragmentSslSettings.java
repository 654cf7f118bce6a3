/*
 * A concrete SSL settings screen that, after base creation, registers a validator for each of four
 * field keys.
 */
package alterel.main.ssl;

import android.os.Bundle;

public final class FragmentSslSettings extends AbstractFragmentSslSettings {
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		validators.put("ssl.server", new Validate_SSL_SERVER());
		validators.put("ssl.port", new Validate_SSL_PORT());
		validators.put("ssl.user", new Validate_SSL_USER());
		validators.put("ssl.resu_x", new Validate_SSL_PASSWD());
	}
}
