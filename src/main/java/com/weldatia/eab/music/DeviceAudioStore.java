/*
 * Lists device audio files as pages of JSON and copies one chosen file to a path. page() asks
 * MediaStore for rows whose id is above a cursor and keeps only names with an accepted extension.
 * It returns the last kept id, so the caller can pass that id back to get the next page. copy()
 * takes one of those ids and streams its content to disk. Both methods depend on the private
 * extension check, which matches the SQL FORMATS filter.
 */
package com.weldatia.eab.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pages through MediaStore audio and copies a chosen track to a file. */
public final class DeviceAudioStore {
  private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  private static final String ID = MediaStore.Audio.Media._ID;
  private static final String NAME = MediaStore.Audio.Media.DISPLAY_NAME;
  /**
   * Matches the display name without regard to case; it must list the same extensions as
   * extension(), or a row could pass one filter and fail the other.
   */
  private static final String FORMATS =
      "(LOWER(" + NAME + ") LIKE '%.mp3' OR LOWER(" + NAME + ") LIKE '%.wav' OR " +
          "LOWER(" + NAME + ") LIKE '%.ogg' OR LOWER(" + NAME + ") LIKE '%.aif' OR " +
          "LOWER(" + NAME + ") LIKE '%.aiff')";
  private static final int PAGE_SIZE = 32;

  private DeviceAudioStore() {}

  /**
   * Negative afterId values are clamped to 0 in the query, so -5 lists from the start, but "next"
   * still returns -5 when no row is kept.
   */
  public static String page(Context context, long afterId) throws Exception {
    ContentResolver resolver = context.getContentResolver();
    String[] args = {Long.toString(Math.max(0L, afterId))};
    Cursor cursor;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Bundle query = new Bundle();
      query.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, ID + " > ? AND " + FORMATS);
      query.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
      query.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, ID + " ASC");
      // One extra row tells whether another page follows.
      query.putInt(ContentResolver.QUERY_ARG_LIMIT, PAGE_SIZE + 1);
      cursor = resolver.query(AUDIO, new String[] {ID, NAME}, query, null);
    } else {
      // Before API 26 there is no limit argument, so every matching row comes back and only the
      // PAGE_SIZE check in the loop ends the page.
      cursor = resolver.query(AUDIO, new String[] {ID, NAME},
          ID + " > ? AND " + FORMATS, args, ID + " ASC");
    }
    if (cursor == null) throw new IOException("Media provider unavailable");
    try {
      JSONArray items = new JSONArray();
      boolean more = false;
      long next = afterId;
      while (cursor.moveToNext()) {
        // A row that arrives after 32 kept items means more exist; that row is left for the next
        // call, which starts after "next".
        if (items.length() == PAGE_SIZE) { more = true; break; }
        long id = cursor.getLong(0);
        String name = cursor.getString(1);
        String extension = extension(name);
        // Skipped rows do not move next forward.
        if (extension == null) continue;
        next = id;
        items.put(new JSONObject().put("id", id).put("name", name)
            .put("extension", extension));
      }
      return new JSONObject().put("items", items).put("next", next).put("more", more)
          .toString();
    } finally {
      cursor.close();
    }
  }

  /** Copies the track to the destination through a ".part" file. Returns byte count. */
  public static long copy(Context context, long id, String destinationPath) throws Exception {
    if (id <= 0L) throw new IOException("Invalid audio id");
    File destination = new File(destinationPath);
    File partial = new File(destinationPath + ".part");
    // Refuses to overwrite an existing file or reuse a leftover .part file, and requires the
    // destination name to end in an accepted extension.
    if (destination.exists() || partial.exists() || extension(destination.getName()) == null)
      throw new IOException("Invalid destination");
    Uri uri = ContentUris.withAppendedId(AUDIO, id);
    long total = 0;
    try {
      try (InputStream input = context.getContentResolver().openInputStream(uri)) {
        if (input == null) throw new IOException("Audio no longer available");
        try (FileOutputStream output = new FileOutputStream(partial)) {
          byte[] buffer = new byte[64 * 1024];
          int read;
          while ((read = input.read(buffer)) != -1) {
            // Interrupting the thread stops the copy between 64 KiB chunks; the catch below then
            // deletes the partial file.
            if (Thread.currentThread().isInterrupted()) throw new IOException("Cancelled");
            output.write(buffer, 0, read);
            total += read;
          }
          // Forces the data to storage before the rename shows the file under its final name.
          output.getFD().sync();
        }
      }
      // An empty stream counts as a failure, so a zero-byte track never appears at the
      // destination.
      if (total == 0 || !partial.renameTo(destination))
        throw new IOException("Could not finish audio copy");
      return total;
    } catch (Throwable error) {
      // Removes the .part file on every failure, including cancel and a failed rename, then
      // rethrows the same error.
      partial.delete();
      throw error;
    }
  }

  /**
   * Returns the lower-cased suffix from the last dot: "Song.MP3" gives ".mp3", and "a.b.flac"
   * gives null.
   */
  private static String extension(String name) {
    if (name == null) return null;
    int dot = name.lastIndexOf('.');
    if (dot < 0) return null;
    String e = name.substring(dot).toLowerCase(Locale.ROOT);
    return e.equals(".mp3") || e.equals(".wav") || e.equals(".ogg") ||
        e.equals(".aif") || e.equals(".aiff") ? e : null;
  }
}
