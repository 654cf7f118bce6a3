/*
 * Stands in for the token app (another program on the device): its content provider, under the
 * authority the app's OtpQuery reads, content://AUTHORITY/token/[NAME or SERIAL]?pin=PIN.
 * Rows: result, error_message, token_name, token_sn, otp. Its tokens, their serial numbers and
 * secrets and its PIN come from stubs/otp/tokens.properties; each code is the TOTP (Totp) of the
 * token's secret at the time of the query. A wrong PIN or an unknown token gives one row with only the
 * result and the error message.
 * The host installs it: AppStart.start() registers it with Robolectric.setupContentProvider.
 */
package stubs.otp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;

public final class TokenProvider extends ContentProvider {
	public static final String AUTHORITY = "com.fortinet.android.ftm.contentprovider";
	private static final File dataFile = new File("stubs/otp/tokens.properties");
	private static final String[] COLUMNS = {"result", "error_message", "token_name", "token_sn", "otp"};

	private static Properties data() {
		final Properties data = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final Properties data = data();
		final MatrixCursor cursor = new MatrixCursor(COLUMNS);
		if (!data.getProperty("pin").equals(uri.getQueryParameter("pin"))) {
			cursor.addRow(new Object[] {"1", data.getProperty("error.pin"), null, null, null});
			return cursor;
		}
		final String wanted = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
		final long now = System.currentTimeMillis();
		for (String key : new TreeSet<>(data.stringPropertyNames())) {
			if (key.startsWith("token.")) {
				final String name = key.substring(6);
				final String[] token = data.getProperty(key).split(",");
				if (wanted.isEmpty() || wanted.equalsIgnoreCase(name) || wanted.equalsIgnoreCase(token[0])) {
					cursor.addRow(new Object[] {"0", null, name, token[0], Totp.code(token[1].trim(), now)});
				}
			}
		}
		if (cursor.getCount() == 0) {
			cursor.addRow(new Object[] {"2", data.getProperty("error.name"), null, null, null});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
