/*
 * Names shared by AppProvider and DBHelper: the provider authority, the database file and version,
 * and the tables, columns and content URIs of the search, favorites and recent stores. Each
 * content URI is the authority plus a table name, which matches a path that AppProvider's
 * UriMatcher registers.
 */
package com.lorretix.helper;

import android.net.Uri;
import android.provider.BaseColumns;

public class AppProviderMetaData {
	public static final String AUTHORIY = "com.fenmevik.helper.AppProvider";
    public static final String DATABASE_NAME = "lorretix.db";
    /**
     * DBHelper passes this to SQLiteOpenHelper, and raising it makes an existing database run
     * onUpgrade when it is next opened.
     */
    public static final int DATABASE_VERSION = 4;
    
    /**
     * Extending BaseColumns supplies the _id column name, which each table uses as its
     * autoincrement key and the default sort order uses.
     */
    public static final class UserTableMetaData implements BaseColumns {
     
     public static final String TABLE_NAME="users";
     public static final String TB_NAME_SEARCH = "search";
     public static final String SRARCH_COLUMN_NAME = "name";
     /**
      * Resolves to AppProvider's USER_SEARCH code, because its path, search, is one of the
      * registered ones.
      */
     public static final Uri SEARCH_SEARCH_URI = Uri.parse("content://"+AUTHORIY+"/"+"search");
     /*-------- favo table ----------*/
     public static final String FAVE_COLUMN_NAME_ID ="id";
     public static final String FAVE_COLUMN_NAME_ADDRESS="url";
     public static final String TB_NAME_FAVE = "favorites";
     public static final String ACCESSLIB_TABLE = "accessinfo";
     public static final Uri FAVO_CONTENT_URI = Uri
				.parse("content://" + AUTHORIY + "/" + "favorites");
    /*---------- end favo table -----------*/
     public static final String DEFAULT_SORT_ORDER ="_id desc";
     /*------ history table -----*/
     public static final String TB_NAME_RESENT = "recent";
     public static final String RESENT_ID="id";
     public static final String RESENT_URL="url";
     public static final String RESENT_TIME="time";
     public static final String RESENT_TYPE="type";
     public static final String RESENT_IMAGE_URL="image";
     public static final String RESENT_TITLE="title";
     /**
      * Lists the six recent-table columns other than _id, in the order DBHelper creates them, for
      * use as a query projection.
      */
     public static final String[] RESENT_PROJECT={RESENT_ID,RESENT_URL,RESENT_TIME,RESENT_TYPE,RESENT_IMAGE_URL,RESENT_TITLE};
     
     /**
      * Values for the type column of recent rows.
      */
     public static final String RESENT_TYPE_LIVE = "live";
     public static final String RESENT_TYPE_DEMAND = "demand";
     
     public static final String CONTENT_TYPE_SEARCH = "vnd.android.cursor.dir/vnd.fave";
     public static final Uri RECENT_CONTENT_URI = Uri.parse("content://"+AUTHORIY+"/"+"recent");
     public static final String CONTENT_TYPE_FAVE = "vnd.android.cursor.dir/vnd.search";

    }
}
