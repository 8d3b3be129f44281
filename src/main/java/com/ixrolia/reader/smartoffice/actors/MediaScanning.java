/*
 * Scans one file into the media store: start connects, the connected callback asks for the scan,
 * and the completion callback disconnects. A null file makes start do nothing.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Tells the media store about a saved file, so that the document lists find it.
 */
public class MediaScanning implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection mConnection;
    private final File mFile;

    public MediaScanning(Context context, File file) {
        mFile = file;
        // The application context keeps the connection from holding on to an activity.
        mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void start() {
        if (mFile == null) {
            return;
        }
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
    }
}
