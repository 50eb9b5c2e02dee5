/*
 * Exposes the search, favorites and recent tables of the DBHelper database through content URIs.
 * The static UriMatcher turns a path under AppProviderMetaData.AUTHORIY into one of three codes.
 * Each operation uses that code to pick a table before calling SQLiteDatabase. onCreate only
 * builds the helper, so the database is opened on the first operation that asks for it.
 */
package com.lorretix.helper;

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

import com.lorretix.helper.AppProviderMetaData.UserTableMetaData;

public class AppProvider extends ContentProvider {
       public static final UriMatcher uriMatcher;
       public static final int USER_SEARCH = 1;
       public static final int USER_FAVE = 2;
       public static final int USER_RECENT = 3;
       static
       {
    	   // With NO_MATCH, any other path makes match return -1, which reaches no case below.
    	   uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	   uriMatcher.addURI(AppProviderMetaData.AUTHORIY,"search",USER_SEARCH);
    	   uriMatcher.addURI(AppProviderMetaData.AUTHORIY,"favorites",USER_FAVE);
    	   uriMatcher.addURI(AppProviderMetaData.AUTHORIY,"recent",USER_RECENT);
       }
	private DBHelper sqliteHelper;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		int count = 0;
		// Only search and recent rows are deleted here; a favorites or unknown uri leaves count at
		// 0 and removes nothing.
		switch(uriMatcher.match(uri))
		{
		case USER_SEARCH:
			count = db.delete(UserTableMetaData.TB_NAME_SEARCH, selection, selectionArgs);
			break;
		case USER_RECENT:
			count = db.delete(UserTableMetaData.TB_NAME_RESENT, selection, selectionArgs);
			break;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		long rowId;
		// Unlike delete and query, an unknown uri here throws SQLException instead of falling
		// through, which also ensures rowId is set before it is read below.
		switch(uriMatcher.match(uri))
		{
		case USER_SEARCH:
			 rowId = db.insert(UserTableMetaData.TB_NAME_SEARCH, null, values);
			break;
		case USER_FAVE:
			rowId = db.insert(UserTableMetaData.TB_NAME_FAVE, null, values);
			break;
		case USER_RECENT:
			rowId = db.insert(UserTableMetaData.TB_NAME_RESENT, null, values);
			break;
		    default :
		    	throw new SQLException("failed insert row into "+uri);
		}
		// The new row's uri, or null when the row could not be inserted.
		return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public boolean onCreate() {
		sqliteHelper =  new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case USER_SEARCH:
			sqlBuilder.setTables(UserTableMetaData.TB_NAME_SEARCH);
			break;
		case USER_FAVE:
			sqlBuilder.setTables(UserTableMetaData.TB_NAME_FAVE);
			break;
		case USER_RECENT:
			sqlBuilder.setTables(UserTableMetaData.TB_NAME_RESENT);
			break;
		}
		String orderBy;
		// A null or empty sortOrder falls back to "_id desc", so the most recently inserted rows
		// come first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = UserTableMetaData.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Registers the cursor on the requested uri, so a notifyChange on that uri reaches the
		// cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Every update targets the recent table whatever the uri, so only the selection decides
		// which rows change; a null selection updates all of them.
		int count = db.update(UserTableMetaData.TB_NAME_RESENT, values, selection, selectionArgs);
		return count;
	}

}
