package com.lenovo.livestorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The phone's media store in tests (authority "media"): one in-memory table per kind
 * ("images", "audio", "video", "file" as in content://media/external/KIND/...). Queried through
 * SQLiteQueryBuilder, which wraps the caller's selection in parentheses as the real provider does.
 */
public class TestMediaProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	public static TestMediaProvider register() {
		return Robolectric.setupContentProvider(TestMediaProvider.class, "media");
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		for (String t : new String[] { "images", "audio", "video", "file" })
			mDb.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
					+ " bucket_display_name TEXT, mime_type TEXT, title TEXT, album TEXT, artist TEXT,"
					+ " duration INTEGER, album_id INTEGER)");
		return true;
	}

	/** Adds a file of a kind; name, folder (bucket) and title come from the path. */
	public void add(String kind, String path, long size, String mimeType) {
		File f = new File(path);
		ContentValues v = new ContentValues();
		v.put("_data", path);
		v.put("_size", size);
		v.put("_display_name", f.getName());
		v.put("bucket_display_name", f.getParentFile().getName());
		v.put("mime_type", mimeType);
		v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
		mDb.insert(kind, null, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(uri.getPathSegments().get(1));
		return qb.query(mDb, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(uri.getPathSegments().get(1), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return mDb.delete(uri.getPathSegments().get(1), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update(uri.getPathSegments().get(1), values, selection, args);
	}
}
