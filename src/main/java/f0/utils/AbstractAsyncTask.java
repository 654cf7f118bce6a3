package f0.utils;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks.
 */
public abstract class AbstractAsyncTask extends AsyncTask<Object, Object, Object> {
}
