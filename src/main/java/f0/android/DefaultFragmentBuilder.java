package f0.android;

import android.app.Fragment;

/**
 * Builds a new fragment of one class.
 */
public class DefaultFragmentBuilder {
    private final Class<? extends Fragment> fragmentClass;

    public DefaultFragmentBuilder(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    /** A new instance, or null when it cannot be made. */
    public Fragment build() {
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
