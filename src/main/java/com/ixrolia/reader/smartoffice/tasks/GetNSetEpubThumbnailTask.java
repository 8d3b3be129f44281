/*
 * Loads an EPUB cover thumbnail and shows it in an ImageView. In the background it decodes the
 * cached thumbnail if one exists. Otherwise it parses the book with epublib, decodes the cover
 * resource, saves it via ThumbNailUtil and decodes the saved file. On the main thread,
 * onPostExecute deletes cache files under 100 bytes, registers the mapping, and loads the file,
 * not the returned bitmap, into the view through GlideUtil.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.GlideUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class GetNSetEpubThumbnailTask extends AdvancedAsyncTask<String, Void, Bitmap> {

    /**
     * Held strongly, unlike the other tasks, and used again on the main thread in onPostExecute.
     */
    private Context mContext;
    private String mFullFilePath;
    private String mThumbnailFullPath;
    private ImageView mImageView;

    public GetNSetEpubThumbnailTask(Context context, String fullFilePath, ImageView imageView) {
        this.mContext = context;
        this.mFullFilePath = fullFilePath;
        this.mImageView = imageView;
        this.mThumbnailFullPath = ThumbNailUtil.getCacheFilePath(context, mFullFilePath);
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        if (ObjectUtil.isEmpty(mFullFilePath)) return null;

        try {
            if (ThumbNailUtil.isCacheFileExist(mThumbnailFullPath)) {
                // decodeFile returns null for an undecodable file, which onPostExecute treats as
                // failure.
                return BitmapFactory.decodeFile(mThumbnailFullPath);
            }

            // The fresh file is decoded only when saving reports success.
            if (createCoverImage(mFullFilePath)) {
                return BitmapFactory.decodeFile(mThumbnailFullPath);
            }

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        } catch (OutOfMemoryError e) {
            // Decoding a full cover image can exhaust the heap; an Error is not caught by the
            // Exception clause.
            Logger.e("OutOfMemoryError");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Nothing can be shown without a context and a target view.
        if (ObjectUtil.isAnyNull(mContext, mImageView)) return;
        // The bitmap only signals success here; the view is loaded from the file.
        if (ObjectUtil.isAnyNull(mThumbnailFullPath, bitmap)) return;

        try {
            // A file under 100 bytes is treated as broken: it is deleted so a later run
            // regenerates it, and it is neither registered nor shown.
            if (new File(mThumbnailFullPath).length() < 100) {
                new File(mThumbnailFullPath).delete();
                return;
            }

            ThumbNailCacheManager.put(mFullFilePath, mThumbnailFullPath);

            GlideUtil.load(mContext, new File(mThumbnailFullPath), mImageView);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    private boolean createCoverImage(String bookFileName) {
        FileInputStream is = null;

        try {
            is = new FileInputStream(bookFileName);
            EpubReader epubReader = new EpubReader();
            // Parses the whole EPUB archive from the stream to reach its cover resource.
            Book book = epubReader.readEpub(is);
            Resource coverImage = book.getCoverImage();

            byte[] imageBytes = coverImage.getData();
            // decodeByteArray returns null when the bytes are not a supported image format.
            Bitmap foreImage = BitmapFactory.decodeByteArray(imageBytes, 0, coverImage.getData().length);

            return ThumbNailUtil.saveThumbnail(mContext, foreImage, mThumbnailFullPath);

        } catch (IOException e) {
            // Only IOException is caught here; other exceptions reach the catch in doInBackground.
            Logger.e(Log.getStackTraceString(e));

        } finally {
            // Closes the file stream whether or not parsing succeeded.
            CloseUtil.close(is);
        }

        // Reached after an IOException.
        return false;
    }

}
