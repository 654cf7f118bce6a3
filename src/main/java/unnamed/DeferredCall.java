/*
 * Stores a deferred call as a Thunk. The constructor keeps a target instance, a discriminator and
 * two arguments, and invoke() later dispatches on the discriminator to one of two static helpers,
 * passing them the stored values cast to the types each helper expects.
 */
package unnamed;

import androidx.room.BaseRoomConnectionManager;
import androidx.work.Data;
import androidx.work.impl.utils.WorkProgressUpdater;

import java.util.UUID;

public final class DeferredCall implements Thunk {
    public final int discriminator;
    public final Object instance;
    public final Object arg1;
    public final Object arg2;
    public DeferredCall(Object instance, int discriminator, Object arg1, Object arg2) {
        this.discriminator = discriminator;
        this.instance = instance;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
    @Override
    public final Object invoke() {
        switch (discriminator) {
            case 0:
                BaseRoomConnectionManager.DriverWrapper wrapper = (BaseRoomConnectionManager.DriverWrapper) arg1;
                String name = (String) arg2;
                return BaseRoomConnectionManager.DriverWrapper.a((BaseRoomConnectionManager) instance, wrapper, name);
            // Every discriminator other than 0 takes this path, so these casts throw
            // ClassCastException when the stored objects are of other types.
            default:
                WorkProgressUpdater updater = (WorkProgressUpdater) instance;
                UUID id = (UUID) arg1;
                Data data = (Data) arg2;
                return WorkProgressUpdater.a(updater, id, data);
        }
    }
}
