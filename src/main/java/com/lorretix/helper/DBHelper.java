/*
 * Creates and upgrades the SQLite file named in AppProviderMetaData, which AppProvider reads and
 * writes. onCreate builds the search, recent and favorites tables, and onUpgrade rebuilds only the
 * recent table. Every create statement uses "if not exists", so running it against existing tables
 * leaves them unchanged.
 */
package com.lorretix.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorretix.helper.AppProviderMetaData.UserTableMetaData;

public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		super(context, AppProviderMetaData.DATABASE_NAME, null, AppProviderMetaData.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists search(_id INTEGER primary key autoincrement ,name varchar);");
		createRecentTable(db);
		createFaveTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  // For example, an upgrade from version 3 to 4 drops recent with all its rows and recreates
	  // it empty, while search is untouched and favorites keeps its rows.
	  db.execSQL("drop table if exists " + UserTableMetaData.TB_NAME_RESENT);
	  createRecentTable(db);
	  createFaveTable(db);
	}

	// 创建浏览记录表
	private void createRecentTable(SQLiteDatabase db) {
	  // The table name is written into the SQL, while the column names come from
	  // UserTableMetaData, so renaming a constant changes the column but not the table.
	  db.execSQL("create table if not exists  recent(_id INTEGER primary key autoincrement ," 
			  	+UserTableMetaData.RESENT_ID+" char(20),"
			  	+UserTableMetaData.RESENT_URL+" varchar,"
			  	+UserTableMetaData.RESENT_TIME+" varchar,"
			  	+UserTableMetaData.RESENT_TYPE+" char(20),"
			  	+UserTableMetaData.RESENT_IMAGE_URL+" varchar,"
			  	+UserTableMetaData.RESENT_TITLE+" varchar);");
	}

	// 创建收藏表（升级时保留已有的收藏）
	private void createFaveTable(SQLiteDatabase db) {
	  db.execSQL("create table if not exists  favorites(_id INTEGER primary key autoincrement ,"
			  	+UserTableMetaData.FAVE_COLUMN_NAME_ID+" char(20),"
			  	+UserTableMetaData.FAVE_COLUMN_NAME_ADDRESS+" varchar);");
	}
}
