/*
 * The game's part, as one short example: fills the MediaStore stand-in with the files of the
 * folder -Daudio, pages through them, copies each listed track into -Dout and exports the PNG
 * -Dphoto. mvn -q test -Dtest=HostExample -Dphoto=<png file> -Daudio=<folder> -Dout=<folder>
 */
package com.weldatia.eab.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.weldatia.eab.gallery.PhotoExporter;
import com.weldatia.eab.music.DeviceAudioStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
  @Test public void run() throws Exception {
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    Context context = RuntimeEnvironment.getApplication();
    ContentResolver resolver = context.getContentResolver();
    File[] files = new File(System.getProperty("audio")).listFiles(File::isFile);
    Arrays.sort(files);
    for (File file : files) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
      Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      try (OutputStream output = resolver.openOutputStream(uri, "w")) {
        output.write(Files.readAllBytes(file.toPath()));
      }
    }

    File out = new File(System.getProperty("out"));
    long after = 0;
    boolean more = true;
    while (more) {
      JSONObject page = new JSONObject(DeviceAudioStore.page(context, after));
      System.out.println("page after " + after + ": " + page);
      JSONArray items = page.getJSONArray("items");
      for (int i = 0; i < items.length(); i++) {
        String name = items.getJSONObject(i).getString("name");
        try {
          long bytes = DeviceAudioStore.copy(context, items.getJSONObject(i).getLong("id"),
              new File(out, name).getPath());
          System.out.println("copied " + name + ": " + bytes + " bytes");
        } catch (Exception error) {
          System.out.println("copy of " + name + " refused: " + error.getMessage());
        }
      }
      after = page.getLong("next");
      more = page.getBoolean("more");
    }

    File photo = new File(System.getProperty("photo"));
    PhotoExporter.begin(context, Files.readAllBytes(photo.toPath()), photo.getName());
    for (int i = 0; i < 500 && PhotoExporter.status() == 0; i++) Thread.sleep(10);
    System.out.println("export status: " + PhotoExporter.status());
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    try (Cursor row = resolver.query(images, new String[] {MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH,
        MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
      while (row.moveToNext()) {
        try (InputStream input =
            resolver.openInputStream(Uri.withAppendedPath(images, row.getString(0)))) {
          System.out.println("published: " + row.getString(1) + " in " + row.getString(2)
              + ", pending " + row.getInt(3) + ", " + input.readAllBytes().length + " bytes");
        }
      }
    }
  }
}
