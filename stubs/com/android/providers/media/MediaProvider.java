// Plain stand-in for the host's MediaStore provider (authority "media"), which Robolectric lacks: it answers
// each query from an in-memory SQLite table of the files under shared storage, so the app's own selections and
// sort orders run. Registered by the start runner and the tests; the app does not know it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
                + " mime_type TEXT, media_type INTEGER, date_modified INTEGER, _size INTEGER)");
        return true;
    }

    private void scan() {
        db.delete("files", null, null);
        add(Environment.getExternalStorageDirectory());
    }

    private void add(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                add(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
            Long id = ids.get(file.getAbsolutePath());
            if (id == null) {
                id = (long) ids.size() + 1;
                ids.put(file.getAbsolutePath(), id);
            }
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("title", dot < 0 ? name : name.substring(0, dot));
            values.put("_display_name", name);
            values.put("_data", file.getAbsolutePath());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            values.put("mime_type", mimeType);
            values.put("media_type", mediaType(mimeType));
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_size", file.length());
            db.insert("files", null, values);
        }
    }

    private static int mediaType(String mimeType) {
        if (mimeType == null) return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mimeType.startsWith("image/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (mimeType.startsWith("audio/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (mimeType.startsWith("video/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        // The uri is ignored, so any MediaStore collection lists every file under shared storage,
        // with images, audio, video and other files alike, whereas Android's provider limits each
        // collection to its own media kind.
        Cursor cursor = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        // the app queries from several threads at once: read the rows before another query's scan empties the table
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        // Only the matching rows go, and because the files stay on disk the next scan puts them
        // back; Android's provider deletes the files as well.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
