/*
 * Supplies objects for Guava's Striped: discriminator 0 returns whatever Striped.c() yields, and
 * any other value returns a new ReentrantReadWriteLock on each get() call.
 */
package unnamed;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Striped;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LockSupplier implements Supplier {
    public final int discriminator;
    public LockSupplier(int discriminator) {
        this.discriminator = discriminator;
    }
    @Override
    public final Object get() {
        switch (discriminator) {
            case 0:
                return Striped.c();
            default:
                return new ReentrantReadWriteLock();
        }
    }
}
