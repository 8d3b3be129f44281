/*
 * Converts a local document to PDF through the Cloudmersive conversion service and saves it in an
 * N Docs folder on external storage. act picks the destination path with getDestFileFullPath, then
 * asks the user in an orientation-locked dialog whether to convert only or convert and open.
 * Either choice starts ConvertFileTask in parallel with the source and destination paths. The task
 * uploads the file on a background thread and writes the returned bytes, then reports on the main
 * thread by toast or by opening the PDF in a viewer. newInstance must set the activity and source
 * path before act is called.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.MimeTypeUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.UriUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;
import com.cloudmersive.client.ConvertDocumentApi;
import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class ConvertFileToPdfWithCloudmersiveActor extends AbsActor {
    private Activity mContext;
    private String mSrcFilePath;
    private String mSrcFileName;

    /**
     * Fills the fields act depends on; act does nothing if either the activity or the path is
     * null.
     */
    public static ConvertFileToPdfWithCloudmersiveActor newInstance(Activity context, String filePath) {
        ConvertFileToPdfWithCloudmersiveActor actor = new ConvertFileToPdfWithCloudmersiveActor();
        actor.mContext = context;
        actor.mSrcFilePath = filePath;
        return actor;
    }

    /**
     * Builds the destination from the source's name passed through FileUtil.getSimpleFileName plus
     * .pdf, inside N Docs, creating the folder if needed; returns null if anything throws.
     */
    private String getDestFileFullPath() {
        String result = null;
        try {
            File file = new File(mSrcFilePath);
            mSrcFileName = file.getName();
            mSrcFileName = FileUtil.getSimpleFileName(mSrcFileName);

            File parentDir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/N Docs");

            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file = new File(parentDir, mSrcFileName+".pdf");

            // On a clash it tries name_0.pdf, name_1.pdf and so on, stopping at the first free
            // name after at most 1000 tries.
            if (file.exists()) {
                for (int i = 0; i < 1000; i++) {
                    file = new File(parentDir, mSrcFileName+"_" + i + ".pdf");
                    if (!file.exists()) break;
                }
            }

            result = file.getCanonicalPath();
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }

        return result;
    }

    @Override
    public void act() {
        if (ObjectUtil.isAnyNull(mContext, mSrcFilePath)) {
            return;
        }

        try {
            String rootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
            // A null result here makes new File throw, which the outer catch logs, so no dialog is
            // shown.
            String destFilePath = getDestFileFullPath();
            File destFile = new File(destFilePath);

            // Strips the storage root for display, e.g. /storage/emulated/0/N Docs/a.pdf becomes
            // /N Docs/a.pdf.
            String relativePath = destFilePath.replace(rootPath, "");

            String msg = mContext.getString(R.string.msg_convert_to_pdf) + "\n\n" + relativePath;

            String title = mContext.getString(R.string.lbl_convert_pdf) +" ( "+ mContext.getString(R.string.lbl_beta)+" ) ";
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.content(msg)
                    .title(title)
                    .positiveText(R.string.lbl_convert_n_open)
                    .neutralText(R.string.lbl_cancel)
                    .negativeColorRes(R.color.textColorPrimary)
                    .negativeText(R.string.lbl_convert)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Convert and open: the task shows a blocking progress dialog and
                            // launches a viewer when done.
                            AdvancedAsyncTaskCompat.executeParallel(new ConvertFileTask(mContext, mSrcFilePath, destFilePath, true));
                        }
                    })
                    .onNeutral((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .onNegative((dialog, which) -> AdvancedAsyncTaskCompat.executeParallel(new ConvertFileTask(mContext, mSrcFilePath, destFilePath, false)))
                    .dismissListener(dialogInterface -> OrientationUtil.unlockOrientation(mContext))
                    .stackingBehavior(StackingBehavior.ADAPTIVE);

            MaterialDialog md = builder.build();
            // Locked here and released by the dismiss listener, so the lock is undone however the
            // dialog closes.
            OrientationUtil.lockOrientation(mContext);
            md.show();
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the URI with the MIME type derived from the extension and
     * reports whether any default activity can resolve it.
     */
    private static boolean isOpenable(Context context, Uri uri, String mimeSource) {
        String mimeType = MimeTypeUtil.getMimeType(mimeSource);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);

        PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }


    /**
     * Picks one of the two entries of apiKeys at random for each conversion, since nextInt(2)
     * yields 0 or 1.
     */
    public static String getApiKey() {
        Random random = new Random();
        return apiKeys[random.nextInt(2)];
    }

    static String apiKeys[] = {"YOUR_CLOUDMERSIVE_API_KEY_1",
            "YOUR_CLOUDMERSIVE_API_KEY_2"};

    /**
     * Runs one upload-and-convert off the main thread; the Long result is the number of PDF bytes
     * written, with 0 meaning failure.
     */
    static class ConvertFileTask extends AdvancedAsyncTask<String, String, Long> {
        private Context mContext;
        private String mSrcFilePath;
        private String mDestFilePath;
        private boolean isOpenDest;
        private MaterialDialog md;

        /**
         * Leaves isOpenDest false, so this form behaves like convert-only.
         */
        public ConvertFileTask(Context context, String srcFilePath, String destFilePath) {
            this.mContext = context;
            this.mSrcFilePath = srcFilePath;
            this.mDestFilePath = destFilePath;
        }

        public ConvertFileTask(Context context, String srcFilePath, String destFilePath, boolean isOpenFile) {
            this.mContext = context;
            this.mSrcFilePath = srcFilePath;
            this.mDestFilePath = destFilePath;
            this.isOpenDest = isOpenFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog exists only for the open path; md stays null otherwise, which
            // onPostExecute checks.
            if (!isOpenDest) return;
            try {
                md = new MaterialDialog.Builder(mContext)
                        .content(R.string.lbl_converting_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .cancelable(false)
                        .build();

                md.show();
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }

        @Override
        protected Long doInBackground(String... strings) {
            long resSize = 0;
            try {
                File inputFile = new File(mSrcFilePath);
                File resultFile = new File(mDestFilePath);

                // Configures the library's shared default client, so the timeout and key also
                // apply to other users of it; the timeout is in milliseconds.
                ApiClient defaultClient = Configuration.getDefaultApiClient();
                defaultClient.setReadTimeout(180000); // three minutes
                // Configure API key authorization: Apikey
                ApiKeyAuth Apikey = (ApiKeyAuth) defaultClient.getAuthentication("Apikey");
                Apikey.setApiKey(getApiKey());
                ConvertDocumentApi apiInstance = new ConvertDocumentApi();
                // Sends the whole file and blocks until the service returns the PDF bytes; the
                // service detects the input format.
                byte[] result = apiInstance.convertDocumentAutodetectToPdf(inputFile);
                // At this point result is a byte[] of the PDF that was converted.
                // Write that result now to the output stream tied to the file
                try (FileOutputStream stream = new FileOutputStream(resultFile)) {
                    stream.write(result);
                }
                Logger.d("result path : " + resultFile.getAbsolutePath());
                Logger.d("result size : " + result.length);
                // Set only after the write succeeds, so any exception leaves 0.
                resSize = result.length;
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }

            return resSize;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (md != null) {
                md.dismiss();
            }

            // A zero-length result is treated the same as a thrown error.
            if (result == 0) {
                ToastFactory.error(mContext, R.string.msg_err_convert);
                return;
            }

            if (isOpenDest) {
                String ext = FileExtUtil.getExtension(mDestFilePath, false);
                // Wraps the file in a content URI from the app's FileProvider authority, returning
                // quietly if it cannot be built.
                Uri uri = UriUtil.getFileUri(mContext, "com.ixrolia.reader.smartoffice.fileprovider", new File(mDestFilePath));
                if (ObjectUtil.isNull(uri)) return;

                if (!isOpenable(mContext, uri, ext)) {
                    ToastFactory.warn(mContext, mContext.getString(R.string.err_msg_open_failed));
                    return;
                }

                String mimeType = MimeTypeUtil.getMimeType(ext);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the viewer open the content URI, which it could not
                // otherwise read.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, mimeType);
                mContext.startActivity(intent);
            } else {
                try {
                    String srcFileName = new File(mSrcFilePath).getName();
                    String destFileName = new File(mDestFilePath).getName();
                    String format = mContext.getString(R.string.msg_convert_file_success);
                    // The string resource takes the source and destination file names as its two
                    // format arguments.
                    String msg = String.format(format, srcFileName, destFileName);
                    ToastFactory.success(mContext, msg);
                } catch (Exception e) {
                    Logger.e(Log.getStackTraceString(e));
                }
            }
        }
    }
}
