package alterel.start;

import android.os.Bundle;

import f0.android.AbstractActivity;

/**
 * Launcher activity. It shows nothing of its own: the start steps appear as dialogs run by
 * StartActivityController, which opens the main screen once they are done.
 */
public final class StartActivity extends AbstractActivity {
	public static final StartActivityController controller = new StartActivityController();

	public static StartActivity instance;


	public StartActivity () {
		super(controller);
	}

	@Override
	protected final void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		controller.attachActivity(this);
	}

	@Override
	protected final void onDestroy () {
		controller.detachActivity(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	final StartActivityControllerExtra getController () {
		return controller.getControllerExtra();
	}

	/**
	 * Without the bundled files the start cannot go on; the screen closes and the caller shows
	 * the error.
	 */
	final void onTarballFailed () {
		finish();
	}
}
