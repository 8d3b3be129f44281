package com.ixrolia.reader.smartoffice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.MimeTypeUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri a viewer was started with into a file path. A content Uri whose file cannot be
 * read directly is copied into the app's cache folder under its display name; the viewers treat
 * such copies (paths inside the app's own folder) as temporary.
 */
public class ContentPathFinder {
    private static final String COPY_FOLDER = "content";

    public static String getFilePath(Context context, Uri uri) throws IOException {
        if (ObjectUtil.isAnyNull(context, uri)) {
            return null;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            // a path handed on as Uri.parse(path): getPath() would cut it at a '#' or '?'
            return uri.toString();
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }

        String dataPath = queryString(context, uri, MediaStore.MediaColumns.DATA);
        if (ObjectUtil.isNotEmpty(dataPath) && new File(dataPath).canRead()) {
            return dataPath;
        }

        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) throws IOException {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (ObjectUtil.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        name = ObjectUtil.isEmpty(name) ? "" : FileUtil.getFileName(new File(name).getName());
        if (ObjectUtil.isEmpty(name)) {
            name = "document";
        }
        // the viewers choose by extension, so a name without one gets it from the mime type
        if (!FileExtUtil.hasExtension(name)) {
            String ext = MimeTypeUtil.getFileExtension(context.getContentResolver().getType(uri));
            if (ObjectUtil.isNotEmpty(ext)) {
                name = name + "." + ext;
            }
        }

        File dir = new File(context.getCacheDir(), COPY_FOLDER);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            CloseUtil.close(out);
            out = null;
            file.delete();
            throw e;
        } finally {
            CloseUtil.close(in, out);
        }
        return file.getAbsolutePath();
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider does not know this column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
