/*
 * Validates only the host that Hostnames.extractHost pulls out of the realm.
 */
package alterel.settings.validator;

import f0.net.Hostnames;

public class ValidateHostnameRealm extends ValidateHostname {
	@Override
	public final String validate(String realm) {
		String hostname = Hostnames.extractHost(realm);
		return super.validate(hostname);
	}
}
