/*
 * Shows the connecting screen for the main session's current profile: a title built from a string
 * resource plus the profile title, a cancel button that disconnects that profile, and a progress
 * animation chosen by profile type. The profile is captured once in onCreateView and read later by
 * the cancel listener.
 */
package alterel.main.main;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.vpn.profile.VpnProfile;

public final class FragmentTunnelConnecting extends AbstractFragment {
    VpnProfile profile;
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        public final void onClick(View view) {
            AlteRelAndroid.mainSession.disconnect(FragmentTunnelConnecting.this.profile);
        }
    };

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SSL animation is the default: WEBFILTER, ENDPOINT and SSL keep it, IPSEC switches to
        // its own, and any other type yields -1, meaning no animation.
        int animationId = R.drawable.anim_ssl_connecting;
        profile = AlteRelAndroid.mainSession.getProfile();
        View view = inflater.inflate(R.layout.frag_tunnel_connecting, container, false);
        TextView textView = (TextView) view.findViewById(R.id.tunnel_conntecting_user_label);
        // The resource text and the title are joined directly, so any separating space must come
        // from the string; the profile must be non-null here.
        textView.setText(Android.context.getString(R.string.connect_tun_connecting_to) + profile.title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
        View cancel = view.findViewById(R.id.progress_cancel_button);
        Drawable drawable = view.findViewById(R.id.tunnel_connecting_setting_button).getBackground();
        cancel.setOnClickListener(this.cancelListener);
        drawable.setAlpha(80);
        ImageView imageView = (ImageView) view.findViewById(R.id.progress_li_anim);
        switch (profile.types) {
            case WEBFILTER:
            case ENDPOINT:
            case SSL:
                break;
            case IPSEC:
                animationId = R.drawable.anim_ipsec_connecting;
                break;
            default:
                animationId = -1;
                break;
        }
        if (-1 != animationId) {
            imageView.setBackgroundResource(animationId);
            Drawable background = imageView.getBackground();
            // Only an AnimationDrawable background is started; any other drawable stays static.
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) background).start();
            }
        }
        return view;
    }
}
