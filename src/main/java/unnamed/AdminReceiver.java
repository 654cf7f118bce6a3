/*
 * Starts StartActivity when the device-admin framework reports that managed profile provisioning
 * has finished, using the context it was given.
 */
package unnamed;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import f0.android.Android;

import alterel.start.StartActivity;

public final class AdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        Android.startActivity(new Intent(context, StartActivity.class));
    }
}
