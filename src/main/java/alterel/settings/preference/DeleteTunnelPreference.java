package alterel.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import alterel.app.AlteRelAndroid;

/**
 * The delete.tunnel row: asks to delete the tunnel whose settings are shown.
 */
public final class DeleteTunnelPreference extends AbstractClickablePreference {
	public DeleteTunnelPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void onClick() {
		AlteRelAndroid.mainSession.requestDeleteProfile(AlteRelAndroid.mainSession.getProfile());
	}
}
