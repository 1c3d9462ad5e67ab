/*
 * Manages the app's SQLite database. The SQLiteOpenHelper callbacks create or upgrade a bookmarks
 * table, whose columns come from BookmarksTable, and a subscription table. Other helper methods
 * insert and read subscriptions or count matching rows. open() opens the file at DB_PATH directly,
 * not through the helper, and does not create it, so on a fresh install create_db() must first
 * copy the bundled asset there. DB_PATH is static and set by the constructor, so a helper must be
 * built before either method is called.
 */
package tv.calsabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.calsabex.models.Subscription;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Points into the app's files directory and is reassigned on every constructor call.
	 */
	private static String DB_PATH;

	private static String DB_NAME = "calsabex.db";

	private final Context myContext;

	/**
	 * Schema version passed to the superclass; raising it above the version stored in the file
	 * makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static final int SCHEMA = 6;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, SCHEMA);
		myContext = context;
		DB_PATH =  myContext.getFilesDir().getPath() + File.separator + DB_NAME;
		Log.d("Database", "Created  complete");
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		// Both use CREATE TABLE IF NOT EXISTS, so running them when a table is already present
		// leaves it unchanged.
		createBookmarksTable(sqLiteDatabase);
		createSubscriptionTable(sqLiteDatabase);
		Log.d("Database", "Created table complete");
	}

	public static boolean columnExistsInTable(SQLiteDatabase db, String table, String column)
	{
		try {
			// LIMIT 0 returns no rows but still exposes the column names, so the column index
			// answers the question. A missing table throws SQLiteException and yields false.
			Cursor cursor = db.rawQuery("SELECT * FROM " + table +" LIMIT 0", null);
			try {
				return cursor.getColumnIndex(column) != -1;
			} finally {
				cursor.close();
			}
		} catch (SQLiteException e) {
			// probably the table doesn't exist either, return false
			return false;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		// Each bookmark column is checked on its own before it is added, because SQLite rejects
		// adding a column that already exists. This lets the same steps bring a table from any
		// older layout up to the current one.
		if  (i1 > i) {
			if   (!DatabaseHelper.columnExistsInTable(sqLiteDatabase, BookmarksTable.TABLE, BookmarksTable.COLUMN_CHANNEL_NAME)) {
				sqLiteDatabase.execSQL("ALTER TABLE "+BookmarksTable.TABLE+" ADD COLUMN "+BookmarksTable.COLUMN_CHANNEL_NAME+" VARCHAR(100)");
			}
			if   (!DatabaseHelper.columnExistsInTable(sqLiteDatabase, BookmarksTable.TABLE, BookmarksTable.COLUMN_OWNER_ID)) {
				sqLiteDatabase.execSQL("ALTER TABLE "+BookmarksTable.TABLE+" ADD COLUMN "+BookmarksTable.COLUMN_OWNER_ID+" INTEGER");
			}
			if   (!DatabaseHelper.columnExistsInTable(sqLiteDatabase, BookmarksTable.TABLE, BookmarksTable.COLUMN_PROTECTED)) {
				sqLiteDatabase.execSQL("ALTER TABLE "+BookmarksTable.TABLE+" ADD COLUMN "+BookmarksTable.COLUMN_PROTECTED+" BOOLEAN");
			}
			if   (!DatabaseHelper.columnExistsInTable(sqLiteDatabase, BookmarksTable.TABLE, BookmarksTable.COLUMN_TITLE)) {
				sqLiteDatabase.execSQL("ALTER TABLE "+BookmarksTable.TABLE+" ADD COLUMN "+BookmarksTable.COLUMN_TITLE+" VARCHAR(100)");
			}
		}
		// Runs on every upgrade; IF NOT EXISTS makes it a no-op when the subscription table
		// already exists.
		createSubscriptionTable(sqLiteDatabase);
		Log.d("Database", "Database updated");
	}

	void create_db() {

		try {
			File dbFile = new File(DB_PATH);
			if (!dbFile.exists()) {

				// Opening through the helper creates the helper's own database, running onCreate,
				// if it does not exist yet.
				this.getReadableDatabase();
				InputStream input = myContext.getAssets().open(DB_NAME);

				// путь к новой бд
				String outFileName = DB_PATH;

				// Открываем пустую базу данных
				OutputStream output = new FileOutputStream(outFileName);

				// побайтовое копирование данных
				byte[] buffer = new byte[1024];
				int length;
				// Copies in chunks of up to 1024 bytes until read signals end of stream.
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
				output.close();
				input.close();
			}
		} catch (IOException ex) {
			// Any IOException, including a missing asset, is only logged, and the method returns
			// normally.
			Log.d("DatabaseHelper", ex.getMessage());
		}
	}

	public SQLiteDatabase open() throws SQLException {

		String myPath = DB_PATH;
		// The caller owns the returned database and must close it.
		return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * The format arguments must follow the placeholder order. SQLite treats INT(11) and
	 * VARCHAR(100) as type affinities and does not enforce the sizes.
	 */
	private void createBookmarksTable(SQLiteDatabase db) {
		// SQL-запрос на создание таблицы закладок.
		String sql_create_bookmarks = "CREATE TABLE IF NOT EXISTS %s (\n" +
				"\t%s\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
				"\t%s\tINT(11),\n" +
				"\t%s\tVARCHAR(100),\n" +
				"\t%s\tVARCHAR(100),\n" +
				"\t%s\tVARCHAR(100),\n" +
				"\t%s\tVARCHAR(15),\n" +
				"\t%s\tINT(11),\n" +
				"\t%s\tINT(11),\n" +
				"\t%s\tINT(11),\n" +
				"\t%s\tINT(11),\n" +
				"\t%s\tINTEGER,\n" +
				"\t%s\tBOOLEAN\n" +
				")";

		// Выполнение запроса
		db.execSQL(String.format(sql_create_bookmarks,
				BookmarksTable.TABLE,
				BookmarksTable.COLUMN_ID,
				BookmarksTable.COLUMN_INSIDE_ID,
				BookmarksTable.COLUMN_NAME,
				BookmarksTable.COLUMN_CHANNEL_NAME,
				BookmarksTable.COLUMN_TITLE,
				BookmarksTable.COLUMN_TYPE,
				BookmarksTable.COLUMN_MARK_TIME,
				BookmarksTable.COLUMN_DT_CREATE,
				BookmarksTable.COLUMN_DT_START,
				BookmarksTable.COLUMN_DT_END,
				BookmarksTable.COLUMN_OWNER_ID,
				BookmarksTable.COLUMN_PROTECTED
		));
	}

	/**
	 * The table and column names are string literals repeated in addSubscription and
	 * getSubscription, so a rename has to be made in all three places.
	 */
	private void createSubscriptionTable(SQLiteDatabase db) {
		// SQL-запрос на создание таблицы подписок.
		String sql_create_subscription = "CREATE TABLE IF NOT EXISTS %s (\n" +
				"\t%s\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
				"\t%s\tVARCHAR(100),\n" +
				"\t%s\tVARCHAR(100),\n" +
				"\t%s\tVARCHAR(255),\n" +
				"\t%s\tVARCHAR(255),\n" +
				"\t%s\tINT(11)\n" +
				")";

		// Выполнение запроса
		db.execSQL(String.format(sql_create_subscription,
				"subscription",
				"id",
				"login",
				"password",
				"type_subscription",
				"subscription_term",
				"createOn"
		));
	}

	public void addSubscription(SQLiteDatabase db, Subscription subscription) {

		Date date = new Date();

		// createOn is the current time in milliseconds since the epoch. The id is omitted so
		// AUTOINCREMENT assigns it.
		long createOn = date.getTime();
		ContentValues contentValues = new ContentValues();
		contentValues.put("login", subscription.getLogin());
		contentValues.put("password", subscription.getPassword());
		contentValues.put("type_subscription", subscription.getTypeSubscription());
		contentValues.put("subscription_term", subscription.getSubscriptionTerm());
		contentValues.put("createOn", createOn);
		db.insert("subscription", null, contentValues);
	}

	public List<Subscription> getSubscription(SQLiteDatabase db) {

		List<Subscription> subscriptions = new ArrayList<>();
		Subscription subscription;

		// Sorting by id DESC puts the newest rows first, since AUTOINCREMENT ids only grow.
		Cursor cursor = db.query("subscription",  new String[] { "id",
						"login", "password", "type_subscription",
						"subscription_term",  "createOn" },
				null, null, null, null, "id DESC");
		// Moves once per counted row, so each pass reads the next row, and an empty table yields
		// an empty list.
		for(int i = 0; i < cursor.getCount(); i++){
			cursor.moveToNext();
			subscription = new Subscription();
			subscription.setId(
					cursor.getInt(cursor.getColumnIndex("id"))
			);
			subscription.setLogin(
					cursor.getString(cursor.getColumnIndex("login"))
			);
			subscription.setPassword(
					cursor.getString(cursor.getColumnIndex("password"))
			);
			subscription.setTypeSubscription(
					cursor.getString(cursor.getColumnIndex("type_subscription"))
			);
			subscription.setSubscriptionTerm(
					cursor.getLong(cursor.getColumnIndex("subscription_term"))
			);

			subscriptions.add(subscription);
		}
		cursor.close();

		return subscriptions;
	}

	public static boolean valueExistsInDb(SQLiteDatabase db, String table, String column, String input) {
		boolean result = false;
		// The table and column are formatted into the SQL text, while the value is bound as a ?
		// argument. COUNT(*) always returns exactly one row, which the first move lands on.
		final Cursor mcursor = db.rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", table, column), new String[]{input});
		if(mcursor != null) {
			mcursor.moveToNext();
			try {
				int num_rows_inside_category = mcursor.getInt(0);
				if (num_rows_inside_category > 0) {
					result = true;
				}
			} finally {
				mcursor.close();
			}
		}

		return result;
	}
}
