/*
 * Exposes the "EnableApps" table of the database opened by BrightnessDbHelper through the
 * appmaster path, in two forms: a URI for the whole table and a URI for one row, ending in a
 * numeric id. Each operation maps the URI through URI_MATCHER and runs the matching SQLite call.
 * Delete, insert and update then notify observers of that URI, and query registers its cursor for
 * those notifications. onCreate must run first, because every operation goes through dbHelper.
 */
package com.draritro.simpleapplocker.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.brightness.BrightnessDbHelper;

public class DBAppsContentProvider extends ContentProvider {
    /**
     * Addresses the whole table; appending a numeric id addresses a single row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.draritro.simpleapplocker.data.DBAppsContentProvider/appmaster");
    /**
     * Match codes returned by URI_MATCHER: 800 for the table and 850 for a single row.
     */
    private static final int LOCKED_APPS = 800;
    private static final int LOCKED_APPS_ID = 850;
    /**
     * match() returns NO_MATCH for paths not registered below.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public BrightnessDbHelper dbHelper;

    static {
        URI_MATCHER.addURI("com.draritro.simpleapplocker.data.DBAppsContentProvider", "appmaster", LOCKED_APPS);
        // "#" matches only a numeric segment, so a path such as appmaster/abc yields NO_MATCH.
        URI_MATCHER.addURI("com.draritro.simpleapplocker.data.DBAppsContentProvider", "appmaster/#", LOCKED_APPS_ID);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = this.dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (URI_MATCHER.match(uri)) {
            case LOCKED_APPS /*800*/:
                // With a null selection, SQLiteDatabase.delete removes every row in the table.
                rowsDeleted = sqlDB.delete("EnableApps", selection, selectionArgs);
                break;
            case LOCKED_APPS_ID /*850*/:
                String entryID = uri.getLastPathSegment();
                // With no caller selection, only the id filter applies. Otherwise the caller's
                // clause is wrapped and ANDed with the id, as in "(pkg=?) and _id=7".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("EnableApps", "_id=" + entryID, null);
                    break;
                } else {
                    rowsDeleted = sqlDB.delete("EnableApps", "(" + selection + ") and _id=" + entryID, selectionArgs);
                    break;
                }
            default:
                throw new IllegalArgumentException("Error: Invalid URI from DBAppsContentProvider" + uri);
        }
        // Observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case LOCKED_APPS /*800*/:
                // An unmatched URI yields null here instead of an exception.
                return "vnd.android.cursor.dir/nu-apps";
            case LOCKED_APPS_ID /*850*/:
                return "vnd.android.cursor.item/nu-app";
            default:
                return null;
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        long id;
        // Only the table URI inserts. Any other URI leaves id at 0, and insert() returns -1 on
        // failure; both fail the id > 0 check and reach the SQLException.
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = this.dbHelper.getWritableDatabase();
        switch (match) {
            case LOCKED_APPS /*800*/:
                id = sqlDB.insert("EnableApps", null, values);
                break;
            default:
                id = 0;
                break;
        }
        if (id > 0) {
            // For example, a new row 5 inserted through .../appmaster returns .../appmaster/5.
            Uri returnURI = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(uri, null);
            return returnURI;
        }
        throw new SQLException("Error on inserting row " + uri);
    }

    public boolean onCreate() {
        this.dbHelper = new BrightnessDbHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case LOCKED_APPS /*800*/:
                queryBuilder.setTables("EnableApps");
                break;
            case LOCKED_APPS_ID /*850*/:
                queryBuilder.setTables("EnableApps");
                // SQLiteQueryBuilder ANDs this id condition with the caller's selection.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Error on unknown uri");
        }
        // No grouping or having clause is applied; only the projection, selection and sort order
        // come from the caller.
        Cursor cursor = queryBuilder.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches this URI, so the notifyChange calls in the other operations reach
        // anyone observing it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = this.dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case LOCKED_APPS /*800*/:
                // With a null selection, every row in the table is updated.
                rowsUpdated = sqlDB.update("EnableApps", values, selection, selectionArgs);
                break;
            case LOCKED_APPS_ID /*850*/:
                String entryID = uri.getLastPathSegment();
                // The id clause comes first, for example "_id=3 AND (locked=1)".
                StringBuilder stringBuilder = new StringBuilder("_id=" + entryID);
                if (!TextUtils.isEmpty(selection)) {
                    stringBuilder.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update("EnableApps", values, stringBuilder.toString(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Error for unknown uri");
        }
        // Observers are notified even when no rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
