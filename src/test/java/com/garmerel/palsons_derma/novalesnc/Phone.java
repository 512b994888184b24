/*
 * Test helper that stands in for the phone's camera and gallery apps. After a screen starts an
 * activity for result, takePhoto or pickFromGallery takes that request from the Robolectric
 * shadow, checks its action, writes a real JPEG and sends RESULT_OK back to the same activity. For
 * the gallery, the photo's path is kept in the static Gallery.path. Gallery is then registered
 * under MediaStore's authority, and its query returns that path in the DATA column for any Uri.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: plays the phone's camera and gallery for the screen that asked for them. */
public class Phone {

    /** Writes a small real JPEG photo to the file. */
    static File photo(File file) throws Exception {
        // Creates the parent folders of the camera's output path or the cache directory. The
        // boolean result is ignored, since the folders may already exist.
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap filled with blue is written as JPEG at quality 90, and
        // try-with-resources closes the stream.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Takes the photo that the screen's camera request asked for, where it asked for it. */
    static void takePhoto(Activity activity) throws Exception {
        // Takes the most recent start-for-result from the shadow. If the screen made no request
        // this is null, and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to the path in EXTRA_OUTPUT, which must be a file-path Uri, because only
        // getPath() is used.
        photo(new File(output.getPath()));
        // The result intent is null, as it is for a camera given EXTRA_OUTPUT, so the screen has
        // to read the file it named.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Picks a photo in the gallery that the screen opened. */
    static void pickFromGallery(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The path is set before the result is delivered, because the screen's query reads it at
        // that moment.
        Gallery.path = photo(new File(activity.getCacheDir(), "gallery.jpg")).getAbsolutePath();
        // Registering under MediaStore.AUTHORITY makes the images content Uri below resolve to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    /** The phone's media store, holding the one picked photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the helper and the provider instance that Robolectric creates share the same
         * value.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the Uri, projection, selection and sort order, and always returns one row
            // with one DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
