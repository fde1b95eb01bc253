/*
 * Wraps the app's SQLite database, which holds a favourite table of saved terms and a paid_product
 * table of purchase flags. The constructor opens it through OpenHelper, which creates both tables
 * on first use and sets SharedClass.first_load. Lookups go by the stored term id, and retrieval
 * and search rebuild full Term objects through SharedClass.retrivalTerm and add them to a
 * TermListAdapter, newest first. Paid rows are inserted once per product and then switched between
 * 1 and 0.
 */
package com.ixnevex.bravolang.finance;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataHelper {

	private static final String DATABASE_NAME = "chinafinanceLite.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * upgraded and created are static, so they describe the most recent DataHelper built. The
	 * constructor clears them before opening, so that OpenHelper callbacks run during
	 * getWritableDatabase can set them.
	 */
	private static boolean upgraded = false;
	private static final String TABLE_NAME_FAVOURITE = "favourite";
	private static final String TABLE_NAME_PAID = "paid_product";
	public static final String KEY_WORD = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String KEY_DEFINITION = SearchManager.SUGGEST_COLUMN_TEXT_2;
	public static final String DATA = SearchManager.SUGGEST_COLUMN_INTENT_DATA;
	private static boolean created = false;
	private boolean close = false;
	private Context context;
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt_fav;
	private static final String INSERT_FAV = "insert into favourite(tid, sentence, translate, pinyin, sound, insert_date) values (?,?,?,?,?,?)";

	/**
	 * The database is opened here, so every method can use db at once; the favourite insert
	 * statement is compiled once.
	 */
	public DataHelper(Context context) {
		this.context = context;
		upgraded = false;
		close = false;
		created = false;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		insertStmt_fav = db.compileStatement(INSERT_FAV);
		Log.w("Debug", "Inserted");
	}

	public boolean getUpgraded() {
		return upgraded;
	}

	/**
	 * All other methods use db, so none of them can be called after this.
	 */
	public void closeDB() {
		this.db.close();
		this.close = true;
	}

	/**
	 * tid is the primary key, so adding a term that is already saved fails and insert returns -1;
	 * otherwise the new row id is returned. insert_date is written as zero-padded text, so sorting
	 * it as text gives newest first.
	 */
	public long addFav(Term term) {
		long result;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  //get current date time with Date()
		  Date date = new Date();		
		ContentValues newValue = new ContentValues();
		newValue.put("tid", term.getId());
		newValue.put("sentence", term.getTerm());
		newValue.put("translate", term.getTranslate());
		newValue.put("pinyin", term.getTranslatePinYin());
		newValue.put("sound", term.getSoundFile());
		newValue.put("insert_date", dateFormat.format(date));
			
		result = db.insert(TABLE_NAME_FAVOURITE, null, newValue);
		return result;
	}

	public void deleteFav(String tid) {
		db.delete(TABLE_NAME_FAVOURITE, "tid=?", new String[] { tid });
	}

	/**
	 * The query already filters on tid, and the key allows at most one matching row; the
	 * case-insensitive compare only confirms it. No row gives false.
	 */
	public boolean isFavourite(String tid) {
		boolean result = false;
		Cursor cur = this.db.query(TABLE_NAME_FAVOURITE,
				new String[] { "tid" }, "tid=?", new String[] { String.valueOf(tid) }, null, null,
				null);

		if (cur.moveToFirst()) {
			do {

				if (cur.getString(0).equalsIgnoreCase(tid)) {
					result = true;
				}
			} while (cur.moveToNext());
		}

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return result;
	}

	public void deleteAllFav() {
		db.delete(TABLE_NAME_FAVOURITE, null, null);
	}

	/**
	 * Apostrophes in key are doubled so the key stays inside the SQL string literal, but % and _
	 * still act as LIKE wildcards. At most SharedClass.max_search_no of the newest rows are read,
	 * and each Term found is added as a duplicate.
	 */
	public void searchFavourite(String key, TermListAdapter adapter) {
		Cursor cur = this.db.query(TABLE_NAME_FAVOURITE, new String[] { "tid",
				"sentence", "translate", "pinyin", "sound" }, "sentence like '%"
				+ key.replace("'", "''") + "%'", null, null, null,
				"insert_date desc", ""+SharedClass.max_search_no);
		for (boolean hasItem = cur.moveToFirst(); hasItem; hasItem = cur
				.moveToNext()) {

			Term new_term = SharedClass.retrivalTerm(cur.getString(0));
			if (new_term != null)
				adapter.addTerm(new_term.duplicate());

		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}

	/**
	 * Favourites whose term can no longer be retrieved are deleted while the cursor is still being
	 * read, so they are not returned again.
	 */
	public void retrivalFavourite(TermListAdapter adapter) {
		Cursor cur = this.db.query(TABLE_NAME_FAVOURITE,
				new String[] { "tid" }, null, null, null, null,
				"insert_date desc");
		if (cur.moveToFirst()) {
			do {
				Term entry = SharedClass.retrivalTerm(cur.getString(0));
				if (entry != null) {
					adapter.addTerm(entry);
				} else {
					deleteFav(cur.getString(0));
				}
			} while (cur.moveToNext());
		}

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}

	/**
	 * Returns -1 if product_id already has a row; isExistProduct can be used to check first.
	 */
	public long insertPaidProduct(String product_id, int paid) {
		long result;

		ContentValues newValue = new ContentValues();
		newValue.put("product_id", product_id);
		newValue.put("paid", paid);
		result = db.insert(TABLE_NAME_PAID, null, newValue);
		return result;
	}

	/**
	 * Changes only an existing row; for an unknown product_id no row is added.
	 */
	public void updatePaidProduct(String product_id) {

		ContentValues newValue = new ContentValues();
		newValue.put("paid", 1);

		db.update(TABLE_NAME_PAID, newValue, "product_id=?",
				new String[] { String.valueOf(product_id) });

	}

	public void refundPaidProduct(String product_id) {
		ContentValues newValue = new ContentValues();
		newValue.put("paid", 0);

		db.update(TABLE_NAME_PAID, newValue, "product_id=?",
				new String[] { String.valueOf(product_id) });
	}

	/**
	 * A missing product counts as unpaid; only a paid value of 1 returns true.
	 */
	public boolean isPaid(String product_id) {
		boolean result = false;
		Cursor cur = this.db.query(TABLE_NAME_PAID,
				new String[] { "paid" }, "product_id=?", new String[] { String.valueOf(product_id) }, null, null,
				null);

		if (cur.moveToFirst()) {
			do {

				if (cur.getInt(0) == 1) {
					result = true;
				}
			} while (cur.moveToNext());
		}

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return result;
	}
	
	public boolean isExistProduct(String product_id){
		boolean result = false;
		Cursor cur = this.db.query(TABLE_NAME_PAID,
				new String[] { "product_id" }, "product_id=?", new String[] { String.valueOf(product_id) }, null, null,
				null);

		if (cur.moveToFirst()) {
			do {

				if (cur.getString(0) != null) {
					result = true;
				}
			} while (cur.moveToNext());
		}

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return result;
	}
	
	/**
	 * Returns the number of rows; the sort order has no effect on it.
	 */
	public int checkFavNum() {
		
		Cursor cur = this.db.query(TABLE_NAME_FAVOURITE,
				new String[] { "tid" }, null, null, null, null,
				"insert_date desc");
		int size = 0;
		if(cur!=null) size = cur.getCount();

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		
		
		return size;
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		/**
		 * Runs only when the database file does not exist yet, inside getWritableDatabase, which
		 * is why first_load is set here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table favourite (tid text primary key,  sentence text not null, translate text not null, pinyin text not null, sound text not null, insert_date date);");
			db.execSQL("create table paid_product (product_id text primary key,paid INTEGER);");
			created = true;

			SharedClass.first_load = true;
			SharedClass.appendLog("Debug Created Database");
		}

		/**
		 * The tables are left unchanged; only the upgraded flag is set, and getUpgraded reads it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (oldVersion < newVersion) {
				DataHelper.upgraded = true;
			}
		}

	}
}
