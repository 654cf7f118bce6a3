/*
 * Queues a one-time WorkManager job after a registration, which calls the native ring command and
 * lets WorkManager run it again until the call succeeds or the attempts run out.
 */
package alterel.endpoint;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import f0.android.Android;

import alterel.app.JNI;

import jni_alterel.NativeEndpoint;

/**
 * Sends the ring command to the management server once a registration has succeeded.
 */
public final class EndpointSendRingCommand {

    static void enqueue() {
        WorkManager.getInstance(Android.context).enqueue(OneTimeWorkRequest.from(SendRingCmdWorkerOnRegister.class));
    }

    public static class SendRingCmdWorkerOnRegister extends Worker {

        public SendRingCmdWorkerOnRegister(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override
        public final ListenableWorker.Result doWork() {

            // Without the native library the work is retried, not failed, so it runs again later;
            // the attempt limit applies only after a native call returns false.
            if(JNI.loaded) {
                if (NativeEndpoint.sendRingCmdOnRegister()) {
                    return ListenableWorker.Result.success();
                } else if (this.getRunAttemptCount() > 3) {
                    return ListenableWorker.Result.failure();
                }
            }
            return ListenableWorker.Result.retry();
        }
    }
}
