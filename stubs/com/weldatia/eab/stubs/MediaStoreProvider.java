/*
 * Stand-in for the device's MediaStore provider (content://media), registered in tests and the
 * example with Robolectric.setupContentProvider. Rows live in an in-memory SQLite database and
 * each row's bytes in a file of its own; only what PhotoExporter and DeviceAudioStore call.
 */
package com.weldatia.eab.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaStoreProvider extends ContentProvider {
  private SQLiteDatabase db;

  @Override public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, "
        + "_display_name TEXT, mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0)");
    return true;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    row.put("kind", uri.getPathSegments().get(1));
    long id = db.insert("files", null, row);
    return id < 0 ? null : ContentUris.withAppendedId(uri, id);
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
    List<String> where = new ArrayList<>();
    return db.update("files", values, where(uri, selection, args, where), where.toArray(new String[0]));
  }

  @Override public int delete(Uri uri, String selection, String[] args) {
    List<String> where = new ArrayList<>();
    int count = db.delete("files", where(uri, selection, args, where), where.toArray(new String[0]));
    if (count > 0 && uri.getPathSegments().size() > 3) file(uri).delete();
    return count;
  }

  @Override public Cursor query(Uri uri, String[] projection, Bundle queryArgs,
      CancellationSignal signal) {
    int limit = queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT, 0);
    return select(uri, projection,
        queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
        queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
        queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
        limit > 0 ? Integer.toString(limit) : null);
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args,
      String sortOrder) {
    return select(uri, projection, selection, args, sortOrder, null);
  }

  @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
      throws FileNotFoundException {
    List<String> where = new ArrayList<>();
    if (DatabaseUtils.queryNumEntries(db, "files", where(uri, null, null, where),
        where.toArray(new String[0])) == 0) throw new FileNotFoundException(uri.toString());
    return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override public String getType(Uri uri) {
    // Every uri gets null in this stub, unlike the device's MediaStore, which answers with a MIME
    // type for its media uris.
    return null;
  }

  private Cursor select(Uri uri, String[] projection, String selection, String[] args,
      String sortOrder, String limit) {
    List<String> where = new ArrayList<>();
    return db.query("files", projection, where(uri, selection, args, where),
        where.toArray(new String[0]), null, null, sortOrder, limit);
  }

  /** The row's kind (and id, for a row's uri) as parameters, then the caller's selection. */
  private static String where(Uri uri, String selection, String[] args, List<String> values) {
    List<String> segments = uri.getPathSegments();
    String where = "kind = ?";
    values.add(segments.get(1));
    if (segments.size() > 3) {
      where += " AND _id = ?";
      values.add(segments.get(3));
    }
    if (args != null) values.addAll(Arrays.asList(args));
    return selection == null ? where : where + " AND (" + selection + ")";
  }

  private File file(Uri uri) {
    return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
  }
}
