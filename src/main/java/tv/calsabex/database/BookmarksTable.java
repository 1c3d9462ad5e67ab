/*
 * Holds the bookmarks table name and column names. DatabaseHelper uses them in both its CREATE
 * TABLE and its ALTER TABLE statements, so both always name the same identifiers.
 */
package tv.calsabex.database;

/**
 * Constants for bookmarks table
 */

public class BookmarksTable {


    public static final String TABLE = "bookmarks";

    /**
     * In the created schema this is the integer AUTOINCREMENT primary key.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_INSIDE_ID = "inside_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CHANNEL_NAME = "channel_name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    /**
     * The SQL name is time_mark, which differs from the constant's name, so SQL text should always
     * go through this constant.
     */
    public static final String COLUMN_MARK_TIME = "time_mark";
    public static final String COLUMN_DT_CREATE = "dt_create";
    public static final String COLUMN_DT_START = "dt_start";
    public static final String COLUMN_DT_END = "dt_end";
    public static final String COLUMN_OWNER_ID = "owner_id";
    public static final String COLUMN_PROTECTED = "protected";

}
