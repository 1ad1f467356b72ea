/*
 * Creates and versions the SQLite database "BrightnessDB" with one table, EnableApps, that stores
 * brightness rules keyed by domain and app.
 */
package app.brightness;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite DB Helper class for Brightness Domain rules
 */
public class BrightnessDbHelper extends SQLiteOpenHelper {
	/**
	 * The order here differs from the CREATE TABLE order, but readers look each column up by name,
	 * so the order does not matter.
	 */
	public static final String[] columns = new String[] { "_id",
			"_domainname", "_appname", "_isautobrightness",
			"_brightnesslevel", "_statusflag" };

	public BrightnessDbHelper(Context context) {
		// This is version 1 with no cursor factory; raising the version number makes the platform
		// call onUpgrade.
		super(context, "BrightnessDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE EnableApps(_id INTEGER PRIMARY KEY,_domainname TEXT,_appname TEXT,_isautobrightness INTEGER,_statusflag TEXT,_brightnesslevel INTEGER)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// Upgrading discards every stored row: the table is dropped and then recreated empty with
		// the same schema.
		db.execSQL("DROP TABLE IF EXISTS EnableApps");
		db
				.execSQL("CREATE TABLE EnableApps(_id INTEGER PRIMARY KEY,_domainname TEXT,_appname TEXT,_isautobrightness INTEGER,_statusflag TEXT,_brightnesslevel INTEGER)");

	}
}
