package alterel.endpoint;

import f0.android.AbstractRestartableActivityController;

public final class EndpointConfirmationActivityController extends
		AbstractRestartableActivityController {
	protected int requestId;
	protected String hostName;
	protected String port;
	protected String message;
	protected boolean showRegistrationKey;
	protected int endpointId;
	protected String site;
	protected String secret;
	protected String emsName;
	protected int errorCode;
	protected String authHost;
	protected String authPath;
	protected int authType;
	protected boolean browserLoginStarted;
	private boolean pending;

	public EndpointConfirmationActivityController() {
		super(EndpointConfirmationActivity.class);
	}

	/**
	 * Clears earlier fields, stores the new request and launches it. Returns the new request id.
	 */
	public final int configure(String hostName, String port, String message,
			boolean showRegistrationKey, int endpointId) {
		final int requestId = nextRequestId();

		this.clear();
		this.requestId = requestId;

		this.hostName = hostName;
		this.port = port;
		this.message = message;
		this.showRegistrationKey = showRegistrationKey;
		this.endpointId = endpointId;
		this.browserLoginStarted = false;
		this.pending = true;
		this.launch();
		return requestId;
	}

	/**
	 * What the server answered to the last registration; all empty for a plain prompt. Set before
	 * configure.
	 */
	final void setServerReply(String site, String secret, String emsName, int errorCode,
			String authHost, String authPath, int authType) {
		this.site = site;
		this.secret = secret;
		this.emsName = emsName;
		this.errorCode = errorCode;
		this.authHost = authHost;
		this.authPath = authPath;
		this.authType = authType;
	}

	/** Launches the request again if it has not been answered and is not showing. */
	public final void showIfPending() {
		if (pending && getActivity() == null)
			launch();
	}

	/** The request was answered: its activity is closed. */
	final void finishRequest(int requestId) {
		if (requestId == this.requestId) {
			pending = false;
			clear();
		}
	}

	@Override
	protected final boolean shouldStartActivity() {
		return Endpoint.isUserReady();
	}
}
