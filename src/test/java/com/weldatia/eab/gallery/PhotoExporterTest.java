package com.weldatia.eab.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.weldatia.eab.stubs.MediaStoreProvider;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoExporterTest {
    @Test
    public void exportPublishesTheImageInTheAlbum() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The path part "a/" is expected to be dropped, since the row below must be named b.png.
        PhotoExporter.begin(context, png, "a/b.png");
        // Up to 500 sleeps of 10 ms, about five seconds, while status stays 0; if it never reaches
        // 1, the assert below fails.
        for (int i = 0; i < 500 && PhotoExporter.status() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, PhotoExporter.status());

        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The projection order fixes the column indexes 0 to 3 read below.
        try (Cursor row = resolver.query(images, new String[] {"_id", "_display_name",
                "relative_path", "is_pending"}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("b.png", row.getString(1));
            assertEquals("Pictures/Elite Auto Brasil", row.getString(2));
            // A pending flag of 0 means the row was published, not left half-written.
            assertEquals(0, row.getInt(3));
            // The item uri is the collection uri plus the row's _id, which is the form the stub's
            // openFile looks up.
            try (InputStream input = resolver.openInputStream(Uri.withAppendedPath(images, row.getString(0)))) {
                assertArrayEquals(png, input.readAllBytes());
            }
        }
    }
}
