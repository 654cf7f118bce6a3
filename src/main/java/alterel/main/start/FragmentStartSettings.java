/*
 * Registers the non-empty check under the "auto-start" key once the base onCreate has run, which
 * Android runs before onCreateView.
 */
package alterel.main.start;

import android.os.Bundle;

public final class FragmentStartSettings extends AbstractFragmentStartSettings
{
	@Override
	public final void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		validators.put( "auto-start", new Validate_AUTO_START() );
	}
}
