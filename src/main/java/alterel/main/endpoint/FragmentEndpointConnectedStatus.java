/*
 * Reuses the endpoint settings fragment unchanged, adding no behavior.
 */
package alterel.main.endpoint;

public final class FragmentEndpointConnectedStatus extends FragmentEndpointSettings {

}
