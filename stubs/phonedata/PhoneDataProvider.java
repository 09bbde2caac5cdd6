// Stand-in for the phone's own contacts and call log, which Robolectric, the app's host here,
// does not have. Register it with Robolectric.setupContentProvider for ContactsContract.AUTHORITY
// and CallLog.AUTHORITY, give it rows with addContact and addCall, and it answers the activities'
// queries for real (projection, selection and sort order) from an in-memory SQLite database.
package phonedata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class PhoneDataProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, "
				+ Contacts.DISPLAY_NAME + " TEXT, " + Contacts.IN_VISIBLE_GROUP + " INTEGER)");
		db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, "
				+ Phone.CONTACT_ID + " INTEGER, " + Phone.DATA + " TEXT, "
				+ Phone.IS_SUPER_PRIMARY + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE calls (" + Calls._ID + " INTEGER PRIMARY KEY, "
				+ Calls.NUMBER + " TEXT, " + Calls.CACHED_NAME + " TEXT, "
				+ Calls.DATE + " INTEGER, " + Calls.TYPE + " INTEGER)");
		return true;
	}

	/** A contact with its phone numbers, as written (dashes and '+' kept); returns its id. */
	public long addContact(String name, boolean visible, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		contact.put(Contacts.IN_VISIBLE_GROUP, visible ? 1 : 0);
		long id = db.insert("contacts", null, contact);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.DATA, number);
			db.insert("phones", null, phone);
		}
		return id;
	}

	/** A call; cachedName is null when the caller is not in the contacts. */
	public void addCall(String number, String cachedName, long date, int type) {
		ContentValues call = new ContentValues();
		call.put(Calls.NUMBER, number);
		call.put(Calls.CACHED_NAME, cachedName);
		call.put(Calls.DATE, date);
		call.put(Calls.TYPE, type);
		db.insert("calls", null, call);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Unlike the real providers, an id or path added to the URI narrows nothing, and phone
		// rows carry no contact columns such as the display name.
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	private String table(Uri uri) {
		if (uri.toString().startsWith(Calls.CONTENT_URI.toString())) {
			return "calls";
		}
		if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			return "phones";
		}
		if (uri.toString().startsWith(Contacts.CONTENT_URI.toString())) {
			return "contacts";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// The real providers return MIME types here; this stub always returns null.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Unlike the real providers, writes through a resolver throw here.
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
