package jni_alterel;

/*
 * Stands in for the native endpoint library's entry point of the same name; the Java stand-in of
 * the library lives in alterel.app.NativeEndpoint.
 */
public final class NativeEndpoint {
	public static boolean sendRingCmdOnRegister() {
		return alterel.app.NativeEndpoint.sendRingCmdOnRegister();
	}
}
