/*
 * Queries an external content provider for one-time-password tokens and fills a reusable list with
 * each row's name, serial number and code. A static lock serializes loads across all instances.
 * Each load clears tokens and errorMessage before refilling them, so both should be read only
 * after loadTokens returns. isAvailable probes the provider with a placeholder PIN, only to see
 * whether a cursor comes back.
 */
package alterel.fortitoken;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import f0.android.Android;

import java.util.Locale;

final class OtpQuery {
	private static final Object LOCK = new Object();

	private static final String[] TOKEN_COLUMNS = {"token_name", "token_sn", "otp"};
	private static final String[] RESPONSE_COLUMNS = {"result", "error_message"};
	
	public final OtpTokenList tokens = new OtpTokenList();
	public String errorMessage;

	/**
	 * A column the cursor lacks gets -1 from getColumnIndex, and loadTokens then reads null for it
	 * instead of calling getString.
	 */
	private static int[] indexArray(Cursor cursor, String[] columns) {
		final int[] indexArray = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			indexArray[i] = cursor.getColumnIndex(columns[i]);
		}
		return indexArray;
	}
	
	/**
	 * Any throwable from the query is swallowed, so null stands both for "no such provider" and
	 * for "query failed".
	 */
	private static Cursor queryProvider(Uri tokenUri) {
		Cursor cursor = null;
		try {
			cursor = Android.contentResolver.query(tokenUri, null, null, null, null);
		} catch (Throwable e) {
			// pass
		}
		return cursor;
	}
	
	public static boolean isAvailable() {
		final Uri csUri = Uri.parse("content://com.fortinet.android.ftm.contentprovider/token/?pin=X");
		final Cursor csCursor = queryProvider(csUri);
		boolean isAvailable = csCursor != null;
		if (csCursor != null) {
			csCursor.close();
		}
		return isAvailable;
	}
	
    public final void loadTokens(final OtpPIN pin, final String tokenName) {
    	synchronized (LOCK) {
	    	errorMessage = null;
	    	tokens.clear();
	    	
	    	// A null or empty name queries every token. Otherwise the name is upper-cased with the
	    	// English locale so the path does not depend on the device locale; for example, "abc"
	    	// becomes "ABC".
	    	final String tokenNameParam = TextUtils.isEmpty(tokenName) ? "" : tokenName.toUpperCase(Locale.ENGLISH);
	        final Uri tokenUri = Uri.parse("content://com.fortinet.android.ftm.contentprovider/token/" + tokenNameParam + "?pin=" + pin.value);
	        final Cursor cursor = queryProvider(tokenUri);
	        if (cursor == null) {
	        	errorMessage = "No available tokens"; // This means that there are none, just no need to iterate
	        	return;
	        }
	        // An empty cursor is closed here, because the early return skips the close at the end.
	        if (!cursor.moveToFirst()) {
	        	cursor.close();
	        	errorMessage = "No available tokens"; // This means that there are none, just no need to iterate
	        	return;
	        }

	        // Error message column first, then the token columns
	        int[] indexArray = indexArray(cursor, RESPONSE_COLUMNS);
	    	if (indexArray[1] >= 0) {
	    		errorMessage = cursor.getString(indexArray[1]);
	    	}
	        indexArray = indexArray(cursor, TOKEN_COLUMNS);
	        do {
	        	String name = indexArray[0] < 0 ? null : cursor.getString(indexArray[0]);
	        	String serialNumber = indexArray[1] < 0 ? null : cursor.getString(indexArray[1]);
	        	String otp = indexArray[2] < 0 ? null : cursor.getString(indexArray[2]);

	        	// Rows without a name are skipped, so a row that carries only a result or an error
	        	// adds no token.
	        	if (!TextUtils.isEmpty(name)) {
	        		tokens.add(new OtpToken(name.toUpperCase(Locale.ENGLISH), serialNumber, otp));
	        	}
	        } while (cursor.moveToNext());

	        cursor.close();
    	}
    }

	@Override
	public final String toString() {
		return super.toString();
	}
}
