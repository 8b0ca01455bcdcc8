/*
 * Opens one shared SQLite database holding the phrase table (key_id, text, voice) and offers
 * single-row helpers: updateColumn writes one column of a row found by key_id, and getFileNames
 * reads that row's voice value.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;
	public SQLiteDatabase database;

	private DatabaseHelper(Context context) {
		super(context, "language.db", null, 1);
		// Opening here makes onCreate build the table on the first getInstance call.
		database = getWritableDatabase();
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		// The application context keeps the singleton from holding on to an activity.
		if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE phrase (key_id INTEGER PRIMARY KEY, text TEXT, voice TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void updateColumn(String table, String keyId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Only value and keyId are bound, while table and column go into the SQL as given; if no
		// row matches, nothing changes.
		database.update(table, values, "key_id = ?", new String[]{keyId});
	}

	//voice file names stored on the entity's row
	public ArrayList<String> getFileNames(String table, String keyId) {
		ArrayList<String> names = new ArrayList<String>();
		// key_id is the primary key, so at most one name comes back, and the list is empty when
		// the row is missing or its voice is null.
		Cursor cursor = database.query(table, new String[]{"voice"}, "key_id = ?", new String[]{keyId}, null, null, null);
		while (cursor.moveToNext()) {
			if (cursor.getString(0) != null) names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}
}
