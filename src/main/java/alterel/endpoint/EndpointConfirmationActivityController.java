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
		this.launch();
		return requestId;
	}

	@Override
	protected final boolean shouldStartActivity() {
		return Endpoint.isUserReady();
	}
}
