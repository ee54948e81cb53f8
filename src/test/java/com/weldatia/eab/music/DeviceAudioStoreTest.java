package com.weldatia.eab.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.weldatia.eab.stubs.MediaStoreProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceAudioStoreTest {
  /**
   * Each test gets a fresh directory, deleted after it runs.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Context context;

  @Before public void setUp() {
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    context = RuntimeEnvironment.getApplication();
  }

  /**
   * Inserts an audio row carrying only a display name, writes the bytes through the stub's per-row
   * file and returns the id parsed from the new uri; ids count up from 1 because the stub's key is
   * AUTOINCREMENT.
   */
  private long track(String name, byte[] bytes) throws IOException {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
    Uri uri = context.getContentResolver()
        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    try (OutputStream output = context.getContentResolver().openOutputStream(uri, "w")) {
      output.write(bytes);
    }
    return ContentUris.parseId(uri);
  }

  /** 40 tracks with 4 non-audio names among them page as 32, then the other 4. */
  private void assertPages() throws Exception {
    List<Long> kept = new ArrayList<>();
    // Only i = 3, 13, 23 and 33 satisfy i % 10 == 3: 3 and 13 become 3.txt and 13.txt, and 23 and
    // 33 become 23.b.flac and 33.b.flac. The other 36 alternate between .mp3 for even i and .AIFF
    // for odd i, and only those ids are kept.
    for (int i = 0; i < 40; i++) {
      if (i % 10 == 3) track(i + (i < 20 ? ".txt" : ".b.flac"), new byte[] {1});
      else kept.add(track(i + (i % 2 == 0 ? ".mp3" : ".AIFF"), new byte[] {1}));
    }
    JSONObject first = new JSONObject(DeviceAudioStore.page(context, 0));
    JSONArray items = first.getJSONArray("items");
    // The skipped rows sit among the kept ones, so the first 32 listed tracks span more than 32
    // table rows. That is why next must equal the id of the 32nd kept track, kept.get(31), rather
    // than 32.
    assertEquals(32, items.length());
    assertTrue(first.getBoolean("more"));
    assertEquals((long) kept.get(31), first.getLong("next"));
    // Item 0 is 0.mp3 and item 1 is 1.AIFF, whose extension must come back lower-cased.
    assertEquals(".aiff", items.getJSONObject(1).getString("extension"));
    // Passing the previous next value continues after that id; the remaining 4 tracks end the
    // listing, so next is the last kept id, kept.get(35), and more is false.
    JSONObject rest = new JSONObject(DeviceAudioStore.page(context, first.getLong("next")));
    assertEquals(4, rest.getJSONArray("items").length());
    assertFalse(rest.getBoolean("more"));
    assertEquals((long) kept.get(35), rest.getLong("next"));
    // Both pages' JSON is joined so a single search covers every listed item for the excluded
    // suffixes.
    String listed = items.toString() + rest.getJSONArray("items");
    assertFalse(listed.contains(".txt") || listed.contains(".flac"));
  }

  @Test public void pagesSkipNonAudioNames() throws Exception {
    assertPages();
  }

  @Test public void pagesBeforeSdk26UseTheFiveArgumentQuery() throws Exception {
    int sdk = Build.VERSION.SDK_INT;
    // N_MR1 is API 25, so version checks take their pre-26 path, which reaches the stub's
    // five-argument query with no limit. The finally block restores the real value so later tests
    // are unaffected.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
    try {
      assertPages();
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test public void copyWritesTheTrack() throws Exception {
    // A nonzero last byte makes a copy that is cut short or zero-filled at the end differ from the
    // source.
    byte[] bytes = new byte[100_000];
    bytes[99_999] = 7;
    File destination = new File(folder.getRoot(), "song.mp3");
    // copy returns the number of bytes it wrote.
    assertEquals(100_000, DeviceAudioStore.copy(context, track("song.mp3", bytes),
        destination.getPath()));
    assertArrayEquals(bytes, Files.readAllBytes(destination.toPath()));
    // After success, the temporary .part file beside the destination must be gone.
    assertFalse(new File(destination.getPath() + ".part").exists());
  }

  @Test public void copyRefuses() throws Exception {
    long id = track("song.mp3", new byte[] {1, 2});
    File root = folder.getRoot();
    folder.newFile("there.mp3");
    folder.newFile("left.mp3.part");
    // The refusals are, in order: id 0, which no row has since ids start at 1; a destination that
    // already exists; a destination whose .part sibling exists; a .txt destination; and a track
    // with no bytes.
    refused(0, new File(root, "zero.mp3"));
    refused(id, new File(root, "there.mp3"));
    refused(id, new File(root, "left.mp3"));
    refused(id, new File(root, "song.txt"));
    File empty = new File(root, "empty.mp3");
    refused(track("empty.mp3", new byte[0]), empty);
    // A refused empty track must leave neither the destination nor its .part file behind.
    assertFalse(empty.exists() || new File(empty.getPath() + ".part").exists());
  }

  /**
   * Passes only when copy throws IOException; a normal return hits fail, and any other exception
   * propagates and fails the test.
   */
  private void refused(long id, File destination) throws Exception {
    try {
      DeviceAudioStore.copy(context, id, destination.getPath());
      fail("copied to " + destination);
    } catch (IOException expected) {
    }
  }
}
