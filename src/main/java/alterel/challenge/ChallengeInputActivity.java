/*
 * Activity that shows the text stored by the static setMessage in a dialog, through one controller
 * shared by every instance; setMessage has to run before the launch for the text to appear.
 */
package alterel.challenge;

import android.os.Bundle;

import f0.android.AbstractActivity;

/**
 * Shows the gateway's challenge, set by setMessage before the launch, and takes the answer.
 */
public final class ChallengeInputActivity extends AbstractActivity {
	public static final ChallengeInputActivityController controller = new ChallengeInputActivityController();

	/**
	 * Static and volatile so a value set on another thread before the launch is seen by onCreate;
	 * it is read only when a dialog is built.
	 */
	private static volatile String message;

	public ChallengeInputActivity() {
		super(controller);
	}

	public static void setMessage(final String s) {
		message = s;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.setActivity(this);
		if (savedInstanceState == null) {
			controller.showDialog(new DialogChallengeInputBuilder(message));
		}
	}
}
