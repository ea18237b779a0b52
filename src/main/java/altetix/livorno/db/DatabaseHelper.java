/*
 * Opens agenzia.db at version 1. On first creation only, it builds anagrafica and inserts one row
 * that holds just its _id, with every other column null. get_anagrafica returns a cursor over all
 * rows, which the caller must close; an empty table gives an empty cursor.
 */
package altetix.livorno.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The agency's registry, table anagrafica. The screens read its first row: column 3 the mobile
 * number, 14 the phone, 15 the web site. It is created holding that one row, all of it empty, so
 * the screens use the string resources until the row holds the agency's values.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "agenzia.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE anagrafica (_id INTEGER PRIMARY KEY, nome TEXT, indirizzo TEXT, cellulare TEXT,"
				+ " comune TEXT, riferimento TEXT, mail TEXT, logo TEXT, twitter TEXT, facebook TEXT, youtube TEXT,"
				+ " latitudine REAL, longitudine REAL, descrizione TEXT, telefono TEXT, web TEXT)");
		// DEFAULT VALUES gives _id 1 and null in every other column.
		db.execSQL("INSERT INTO anagrafica DEFAULT VALUES");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor get_anagrafica() {
		// SELECT * keeps the declared column order, so index 3 is cellulare, 14 telefono and 15
		// web.
		return getReadableDatabase().rawQuery("SELECT * FROM anagrafica", null);
	}

}
