/*
 * Reads brightness rules through the content resolver and turns each cursor row into a
 * BrightnessRule with public fields. Both loaders query the same URI with
 * BrightnessDbHelper.columns, newest first by descending _id. They copy each column by name and
 * close the cursor before returning. loadAll leaves out rows whose domain is "default", while
 * loadForDomain keeps every row that matches.
 */
package app.brightness;

import android.content.Context;
import android.database.Cursor;

import com.draritro.simpleapplocker.data.DBAppsContentProvider;

import java.util.ArrayList;
import java.util.List;

public class BrightnessRule {
	public String appName;
	public String domainName;
	/**
	 * This holds the raw _isautobrightness integer as read, and is 0 until a row is loaded into
	 * it.
	 */
	public int autoBrightness = 0;
	public int brightnessLevel;
	public String statusFlag;
	public int rowId;

	/**
	 * Loads all brightness rules from the database, except the "default" one.
	 * 
	 * @param context
	 *            The context.
	 * @return A list of brightness rules.
	 */
	public static List<BrightnessRule> loadAll(final Context context) {
		// The list is created up front, so a query that finds nothing still returns an empty list
		// rather than null.
		final List<BrightnessRule> listRule = new ArrayList<BrightnessRule>();
		final Cursor cursor = context.getContentResolver()
				.query(DBAppsContentProvider.CONTENT_URI,
						BrightnessDbHelper.columns, null, null, "_id desc");
		// A null cursor, zero rows or a failed move to the first row all skip the loop; the else
		// branch still closes a non-null empty cursor.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				final BrightnessRule tempbean = new BrightnessRule();
				tempbean.statusFlag = cursor.getString(cursor.getColumnIndex("_statusflag"));
				tempbean.domainName = cursor.getString(cursor.getColumnIndex("_domainname"));
				tempbean.appName = cursor.getString(cursor.getColumnIndex("_appname"));
				tempbean.autoBrightness = cursor.getInt(cursor.getColumnIndex("_isautobrightness"));
				tempbean.brightnessLevel = cursor.getInt(cursor
						.getColumnIndex("_brightnesslevel"));
				tempbean.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				// The comparison ignores case, so rows named "Default" or "DEFAULT" are also left
				// out.
				if (!tempbean.domainName.equalsIgnoreCase("default")) {
					listRule.add(tempbean);
				}
			} while (cursor.moveToNext());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return listRule;
	}

	/**
	 * Loads brightness rules for a specific domain.
	 * 
	 * @param context
	 *            The context.
	 * @param domain
	 *            The domain name.
	 * @return A list of brightness rules for the given domain.
	 */
	public static List<BrightnessRule> loadForDomain(final Context context,
			String domain) {
		final List<BrightnessRule> listRule = new ArrayList<BrightnessRule>();
		final Cursor cursor = context.getContentResolver()
				.query(DBAppsContentProvider.CONTENT_URI,
						BrightnessDbHelper.columns,
						"_domainname =?",
						new String[] { String.valueOf(domain) }, "_id desc");
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				final BrightnessRule tempbean = new BrightnessRule();
				tempbean.statusFlag = cursor.getString(cursor.getColumnIndex("_statusflag"));
				tempbean.domainName = cursor.getString(cursor.getColumnIndex("_domainname"));
				tempbean.appName = cursor.getString(cursor.getColumnIndex("_appname"));
				tempbean.autoBrightness = cursor.getInt(cursor.getColumnIndex("_isautobrightness"));
				tempbean.brightnessLevel = cursor.getInt(cursor
						.getColumnIndex("_brightnesslevel"));
				tempbean.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				listRule.add(tempbean);
			} while (cursor.moveToNext());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return listRule;
	}
}
