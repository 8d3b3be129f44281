// Small working replacement for com.esafirm.imagepicker (not served here), written from this app's calls.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the system image picker (image/*, one or several images) and turns its result into
 * {@link Image}s with a name and a readable path; content the picker gives without a file path is
 * copied into the app's cache folder.
 */
public class ImagePicker {

    /**
     * Unlike the library, which opens its own gallery screen with folder browsing and a styled
     * toolbar, this stub hands picking to the system content chooser (ACTION_GET_CONTENT). Content
     * the chooser gives without a readable file path is copied into the app's cache folder so that
     * each returned Image still has a path.
     */
    private static final int RC_IMAGE_PICKER = 553;
    private static Context appContext;

    private final Activity activity;
    private ReturnMode returnMode = ReturnMode.ALL;
    private boolean folderMode;
    private String title;
    private int arrowColor;
    private boolean single;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker returnMode(ReturnMode mode) {
        this.returnMode = mode;
        return this;
    }

    /** Kept for the caller; the system picker arranges its own folders. */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    /** Used as the title of the app chooser. */
    public ImagePicker toolbarImageTitle(String title) {
        this.title = title;
        return this;
    }

    /** Kept for the caller; the system picker draws its own toolbar. */
    public ImagePicker toolbarArrowColor(int color) {
        this.arrowColor = color;
        return this;
    }

    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        Intent chooser = Intent.createChooser(intent, title);
        activity.startActivityForResult(chooser, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) return images;
        Context context = appContext;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            Image image = toImage(context, uri);
            if (image != null) images.add(image);
        }
        return images;
    }

    private static Image toImage(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return new Image(file.getName(), file.getAbsolutePath());
        }
        if (context == null) return null;
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        String path = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) name = cursor.getString(nameIndex);
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) path = cursor.getString(dataIndex);
            }
        } catch (RuntimeException e) {
            // the provider gives no columns: the content is copied below
        } finally {
            if (cursor != null) cursor.close();
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment() == null ? "image" : new File(uri.getLastPathSegment()).getName();
        }
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return new Image(name, path);
        }

        File dir = new File(context.getCacheDir(), "imagepicker");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File target = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) return null;
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return new Image(name, target.getAbsolutePath());
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
