/*
 * Saves PNG bytes into the shared Pictures/Elite Auto Brasil folder on a background thread and
 * reports the outcome through a static status code that callers poll. begin sets the status to 0
 * (running) and starts a thread that runs save. On Android 10 and later, save writes through a
 * pending MediaStore entry; on older versions it writes a file and asks the media scanner to index
 * it. Success sets 1 and failure sets -2.
 */
package com.weldatia.eab.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PhotoExporter {
    /**
     * -2 is both the starting value and the failure value, 0 means running, 1 means saved;
     * volatile lets polling threads see writes from the worker and scan threads.
     */
    private static volatile int result = -2;

    public static int status() {
        return result;
    }

    /**
     * synchronized makes the check and the set of 0 one step, so two callers cannot both start an
     * export; a second call while running throws.
     */
    public static synchronized void begin(Context context, byte[] pngBytes, String suggestedName) {
        if (result == 0) {
            throw new IllegalStateException("Photo export already active");
        }
        result = 0;
        final Context appContext = context.getApplicationContext();
        // getName keeps only the last path segment, so "a/b/car.png" is saved as "car.png".
        new Thread(() -> save(appContext, pngBytes, new File(suggestedName).getName()), "EabPhotoExport").start();
    }

    private static void save(Context context, byte[] pngBytes, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = null;
        File imageFile = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/Elite Auto Brasil");
                // IS_PENDING=1 keeps the entry hidden until the bytes are written; it is cleared
                // at the update below.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (imageUri == null) {
                    throw new IOException("MediaStore insert failed");
                }

                try (OutputStream output = resolver.openOutputStream(imageUri, "w")) {
                    if (output == null) {
                        throw new IOException("MediaStore stream unavailable");
                    }
                    output.write(pngBytes);
                }

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // An update that changes no rows counts as a failure, and the catch block then
                // deletes the inserted row.
                if (resolver.update(imageUri, values, null, null) < 1) {
                    throw new IOException("MediaStore publish failed");
                }
                result = 1;
                return;
            }

            @SuppressWarnings("deprecation")
            final File picturesDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Elite Auto Brasil");
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists.
            if (!picturesDir.isDirectory() && !picturesDir.mkdirs()) {
                throw new IOException("Pictures directory unavailable");
            }
            imageFile = new File(picturesDir, fileName);
            try (OutputStream output = new FileOutputStream(imageFile)) {
                output.write(pngBytes);
            }
            final File scannedFile = imageFile;
            // The scan callback decides the final status; an unindexed file is removed.
            MediaScannerConnection.scanFile(context, new String[] { imageFile.getAbsolutePath() },
                    new String[] { "image/png" },
                    (path, uri) -> {
                        if (uri == null) {
                            scannedFile.delete();
                        }
                        // On this path the status stays 0 after save returns and is set only when
                        // the scan finishes.
                        result = uri == null ? -2 : 1;
                    });
        } catch (Exception error) {
            // Removes a partly written entry or file; errors while deleting are ignored so the
            // status still becomes -2.
            if (imageUri != null) {
                try {
                    resolver.delete(imageUri, null, null);
                } catch (Exception ignored) {
                }
            }
            if (imageFile != null) {
                imageFile.delete();
            }
            result = -2;
        }
    }
}
