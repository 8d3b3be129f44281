/*
 * Turns one picked image into a single-page PDF in the public Documents folder. createPdf reads
 * the EXIF orientation with GetExifOrientation, then decodes the bitmap and rotates it when
 * needed. It draws the bitmap on a page exactly the bitmap's size and writes the document to the
 * chosen name plus ".pdf". After a successful write, the file is scanned into the media store, the
 * cached file list is reloaded in the background and a toast shows the path. On an IO failure, the
 * partial file is deleted and an error toast is shown.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.tasks.LoadCacheFilesTask;
import com.ixrolia.reader.smartoffice.utils.BitmapUtils;
import com.ixrolia.reader.smartoffice.utils.MediaStoreUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;
import com.esafirm.imagepicker.model.Image;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

/**
 * actor class for converting an image to a PDF file
 */

public class ImageToPdfActor extends AbsActor {

    private Context mContext;
    /**
     * Picked image; only its path is used.
     */
    private Image mImage;
    private String mName;

    // ==========================================================
    // Constructors
    // ==========================================================

    public ImageToPdfActor(Context context, Image image, String name) {
        mContext = context;

        mImage = image;
        mName = name;
    }

    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {

        if (ObjectUtil.isNull(mImage)) {
            return;
        }

        createPdf();
    }

    // ==========================================================
    // Private
    // ==========================================================

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createPdf() {
        int orientation;
        // Orientation is read from the original file before decoding, because the decoded bitmap
        // carries no EXIF data.
        orientation = GetExifOrientation(mImage.getPath());

        // 1920 by 1920 is passed to BitmapUtils as the decode bounds for the file.
        Bitmap bitmap = BitmapUtils.decode(new File(mImage.getPath()), 1920, 1920);

        // Zero means no rotation is needed or the tag could not be read, so the bitmap is used as
        // decoded.
        if (orientation > 0) {
            bitmap = BitmapUtils.rotate(bitmap, orientation);
        }

        PdfDocument document = new PdfDocument();
        // Page size in PDF points equals the bitmap size in pixels, e.g. a 1920 by 1080 bitmap
        // gives a 1920 by 1080 page that the image fills at scale 1; the page number is 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();

        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);

        // draw something on the page
        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        // The page is filled white first, so any area the bitmap leaves transparent comes out
        // white.
        canvas.drawPaint(paint);
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

        paint.setColor(Color.BLUE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        // finish the page
        document.finishPage(page);

        // create a file to save the document

        String filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                + "/" + mName + ".pdf";

        // Output goes to the public Documents folder as the name typed in the dialog plus ".pdf". An
        // existing file with that name is overwritten.
        File file = new File(filePath);

        try {
            // try-with-resources closes the stream before the media scan, so the scanner sees the
            // complete file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }

            // media store
            MediaStoreUtil.scan(mContext, file);

            // notify update cache files
            AdvancedAsyncTaskCompat.executeParallel(new LoadCacheFilesTask(mContext, true, null));

            // make message
            String message = String.format(mContext.getString(R.string.msg_create_file_success), filePath);

            ToastFactory.successLong(mContext, message);

        } catch (IOException e) {
            Logger.e(Log.getStackTraceString(e));
            // Removes the partly written file so that no broken PDF stays in Documents.
            file.delete();
            ToastFactory.error(mContext, R.string.msg_err_convert);
        } finally {
            // The document is closed on both success and failure, releasing its page data.
            document.close();
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Missing, normal, mirrored or transposed values give 0, as does any
     * read error, which is only logged.
     */
    public static int GetExifOrientation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);


            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }

        } catch (Exception ex) {
            Logger.e(Log.getStackTraceString(ex));
        }

        return degree;
    }

}
