package alterel.start;

import java.util.ArrayList;

/**
 * List of legacy profiles, with room for ten entries before it grows.
 */
final class UpgradeProfileList extends ArrayList<UpgradeProfile> {

	UpgradeProfileList () {
		super(10);
	}
}
