/*
 * Plain list type for the registered-host rows the adapter displays.
 */
package alterel.main.endpoint;

import java.util.ArrayList;

public final class EndPointRegisteredList extends ArrayList<EndPointRegisteredListRow> {

}
