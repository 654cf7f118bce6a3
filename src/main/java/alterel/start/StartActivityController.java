package alterel.start;

import f0.android.AbstractActivity;
import f0.android.AbstractRestartableActivityController;

import alterel.start.bringtofront.BringToFrontStartActivity;

public final class StartActivityController extends AbstractRestartableActivityController {

	private boolean initialized;
	private StartActivityControllerExtra controllerExtra;


	public StartActivityController () {
		super(StartActivity.class);
	}

	/**
	 * The start sequence is initialized once per controller, even if the activity is recreated.
	 */
	public final void attachActivity (final StartActivity activity) {
		setActivity((AbstractActivity) activity);
		if (!initialized) {
			initialized = true;
			getControllerExtra().initialize();
		}
	}

	public final StartActivityControllerExtra getControllerExtra () {
		if (controllerExtra == null) {
			controllerExtra = new StartActivityControllerExtra();
		}
		return controllerExtra;
	}

	/**
	 * Step state is dropped only when the departing activity is the current one and is finishing,
	 * so the next launch starts the sequence anew. A late detach from an older instance, or a
	 * re-creation, keeps it.
	 */
	public final void detachActivity (final StartActivity activity) {
		if (getActivity() == activity && activity.isFinishing()) {
			controllerExtra = null;
			initialized = false;
		}
	}

	@Override
	protected final void onReady () {
		super.onReady();
		BringToFrontStartActivity.controller.bringToFront();
	}
}
