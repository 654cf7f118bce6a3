/*
 * Stands in for the Android host's ParcelFileDescriptor.dup(FileDescriptor) under Robolectric,
 * whose own copy gives a descriptor without a number: the same open file is opened again.
 */
package stubs.android;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

@Implements(ParcelFileDescriptor.class)
public class ShadowParcelFileDescriptor2 extends ShadowParcelFileDescriptor {
	@Implementation
	protected static ParcelFileDescriptor dup(FileDescriptor fd) throws IOException {
		final int number = ReflectionHelpers.getField(fd, "fd");
		return ParcelFileDescriptor.open(new File("/proc/self/fd/" + number), ParcelFileDescriptor.MODE_READ_WRITE);
	}
}
