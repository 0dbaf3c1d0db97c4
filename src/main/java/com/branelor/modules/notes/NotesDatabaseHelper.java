/*
 * Wraps a SQLite file holding a single notes table, created by SQLiteOpenHelper on first open. The
 * fragment, dialog and list use it to insert, update, read and delete notes by _id. Only text and
 * a millisecond date are ever written; title and extra are created but never set here.
 */
package com.branelor.modules.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class NotesDatabaseHelper extends SQLiteOpenHelper
{

	private static final int DATABASE_VERSION = 1;

	public NotesDatabaseHelper(Context context, String databaseName)
	{
		super(context, databaseName, null, DATABASE_VERSION);

		Log.v("DatabaseHelper", "Using notes database: " + databaseName);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE notes ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT,text TEXT NOT NULL," + "date INTEGER NOT NULL,"
				+ "extra TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	/**
	 * The date is stored as epoch milliseconds from Date.getTime and read back through new
	 * Date(long).
	 */
	private ContentValues buildValues(String s, Date date)
	{
		ContentValues cv = new ContentValues();
		cv.put("text", s);
		cv.put("date", date.getTime());

		return cv;
	}

	public int updateNote(long id, String s, Date date)
	{
		ContentValues cv = buildValues(s, date);

		SQLiteDatabase db = getWritableDatabase();
		// Returns the number of rows changed, 0 when the id no longer exists.
		return db.update("notes", cv,
				"_id=" + id, null);
	}

	/**
	 * Inserts a new note, returning the ID of the newly inserted note.
	 */
	public long insertNote(String s, Date date)
	{
		ContentValues cv = buildValues(s, date);

		SQLiteDatabase db = getWritableDatabase();
		return db.insert("notes", null, cv);
	}
	
	public Cursor queryAllNotes()
	{
		SQLiteDatabase db = getReadableDatabase();
		// Sorted newest first by modification time.
		Cursor cursor = db.query("notes", new String[] {
				"_id", "text",
				"date" }, null, null, null, null,
				"date DESC");
		return cursor;
	}
	
	public Cursor queryNote(long noteId)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor mCursor = db.query("notes", new String[] {
				"_id", "text",
				"date" }, "_id = " + noteId,
				null, null, null, null);
		if (mCursor != null)
		{
			// Moves to the first row so callers can read columns right after checking getCount.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public boolean deleteNote(long id)
	{
		SQLiteDatabase db = getWritableDatabase();
		// True only if at least one row was removed.
		return db.delete("notes", "_id=" + id, null) > 0;
	}
}
