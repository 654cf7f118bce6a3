/*
 * Holds sign-in handlers in a class that cannot be instantiated; its nested handler ignores every
 * call and reports each login activity result as not handled by returning false.
 */
package alterel.main.auth;

import android.content.Intent;

import f0.android.AbstractActivity;

/**
 * Holder of the sign-in handlers.
 */
public final class SignInHandler {
    /**
     * The private constructor stops the holder class from being instantiated.
     */
    private SignInHandler() {
    }

    /**
     * Sign-in handler that does nothing.
     */
    public static class NoOpSignInHandler {
        public boolean handleSignInResultFromLoginActivity(AbstractActivity activity, Intent data) { return false; }
        public void handleSignInResultFromMainActivity(AbstractActivity activity, Intent data) {}
        public void startGoogleSignIn(AbstractActivity activity) {}
    }
}
