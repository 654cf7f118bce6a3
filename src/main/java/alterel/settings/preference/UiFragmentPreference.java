/*
 * Clickable preference that records a target screen on the main session when tapped, then
 * dispatches the tunnel-settings UI event. The target comes from a custom XML attribute, read once
 * in either constructor and mapped through MainScreen.fromTag. Both constructors also set the icon
 * widget layout.
 */
package alterel.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.fortinet.alterel_vpn.R;

import alterel.app.AlteRelAndroid;
import alterel.main.MainFragments;
import alterel.main.MainScreen;
import alterel.main.statemachine.UiEvents;

public final class UiFragmentPreference extends AbstractClickablePreference {
	private static final String NAMESPACE = "http://fortinet.com/alterel";

	private static final String TAG_FIELD = "targetFragmentType";

	private final MainFragments fragmentType;

	public UiFragmentPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		fragmentType = findFragmentType(attrs);
		initializePreferenceWidget();
	}

	public UiFragmentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		fragmentType = findFragmentType(attrs);
		initializePreferenceWidget();
	}

	private static MainFragments findFragmentType(AttributeSet attrs) {
		// Without an attribute set the type is null, and onClick then does nothing.
		return (attrs != null) ? MainScreen.fromTag(attrs.getAttributeValue(NAMESPACE, TAG_FIELD)) : null;
	}

	private void initializePreferenceWidget() {
		setWidgetLayoutResource(R.layout.prefs_icon);
	}

	@Override
	public final void onClick() {
		if (fragmentType != null) {
			// Stored before dispatching so the session passed to the event already names the
			// target screen.
			AlteRelAndroid.mainSession.lastFragment = fragmentType;
			UiEvents.TUNNEL_SETTINGS.dispatch(AlteRelAndroid.mainSession);
		}
	}
}
