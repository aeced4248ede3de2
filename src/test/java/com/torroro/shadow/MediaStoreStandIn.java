/*
 * Serves the media authority from files in a temporary folder, keyed by Uri in a static map.
 * install clears the map and registers the provider, whose onCreate makes the folder. insert mints
 * a Uri and names a file, and add or the app then writes bytes to it, either directly or through
 * openFile. query, getType and delete read the same map, so install must run before anything else
 * in a test.
 */
package com.torroro.shadow;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's media store, which Robolectric lacks: a small file-backed provider for the "media"
 * authority, so that what the app saves into the gallery really lands and can be read back.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Static, so the tests and the provider instance that Robolectric creates share one table; a
     * Uri missing from it has no file.
     */
    static final Map<Uri, File> entries = new HashMap<>();
    /**
     * Replaced by onCreate on each install, giving each install a new temporary directory.
     */
    private static File folder;

    public static void install() {
        // The map is static and would otherwise carry entries, and so the id count, over from
        // earlier tests.
        entries.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture as the user's gallery would hold it. */
    public static Uri add(String name, byte[] bytes) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Going through the resolver makes the insert reach this provider the way the app's own
        // inserts do; the Uri it returns keys the file to fill.
        Uri uri = AppTest.application().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Files.write(entries.get(uri).toPath(), bytes);
        return uri;
    }

    @Override
    public boolean onCreate() {
        try {
            folder = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Uri insert(Uri collection, ContentValues values) {
        // Ids are the table size plus one: the first insert gets id 1, the second id 2.
        Uri uri = ContentUris.withAppendedId(collection, entries.size() + 1);
        // The arguments are evaluated before put runs, so the prefix is the size before this
        // insert: id 1 gets "0-a.jpg" and id 2 gets "1-a.jpg", which keeps same-named pictures
        // apart.
        entries.put(uri, new File(folder, entries.size() + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return uri;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = entries.get(uri);
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = entries.get(uri).getName();
        // Only the stored name's suffix decides the type: .mp4 is video, .png is PNG, and anything
        // else is JPEG.
        return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE});
        File file = entries.get(uri);
        // Returns one row of name and current byte length, or no rows for an unknown Uri; the
        // projection, selection and sort order are ignored.
        if (file != null) cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the mapping is removed and the file stays on disk; the result is 1 when a row
        // existed, else 0.
        return entries.remove(uri) == null ? 0 : 1;
    }
}
