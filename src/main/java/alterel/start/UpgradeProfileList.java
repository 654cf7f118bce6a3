package alterel.start;

import java.util.ArrayList;

/**
 * Untyped list with room for ten entries before it grows.
 */
final class UpgradeProfileList extends ArrayList{

	UpgradeProfileList () {
		super(10);
	}
}
