package alterel.endpoint;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jni_alterel.NativeEndpoint;

import unnamed.NativeLibrary;

public class EndpointSendRingCommand$SendRingCmdWorkerOnRegister extends Worker {

    public EndpointSendRingCommand$SendRingCmdWorkerOnRegister(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final ListenableWorker.Result doWork() {

        if(NativeLibrary.loaded) {
            if (NativeEndpoint.sendRingCmdOnRegister()) {
                return ListenableWorker.Result.success();
            } else if (this.getRunAttemptCount() > 3) {
                return ListenableWorker.Result.failure();
            }
        }
        return ListenableWorker.Result.retry();
    }
}
