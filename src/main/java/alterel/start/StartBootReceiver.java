package alterel.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import f0.android.Android;

/**
 * Runs PerformStartBoot when the device has booted. Its wake lock is taken here, before the
 * decision runs off the main thread.
 */
public final class StartBootReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive (final Context context, final Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Android.executor.execute(new PerformStartBoot());
		}
	}
}
