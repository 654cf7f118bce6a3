/*
 * Controller whose only configuration is the ChallengeInputActivity class it hands to its base.
 */
package alterel.challenge;

import f0.android.AbstractRestartableActivityController;

public class ChallengeInputActivityController
		extends AbstractRestartableActivityController {

	public ChallengeInputActivityController() {
		super(ChallengeInputActivity.class);
	}
}
