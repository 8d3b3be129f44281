/*
 * Prints the contents of a WebView to a PDF file in an N Docs folder on external storage, via
 * PDFView.printToPdf. act computes the destination with getFileFullPath, then shows an
 * orientation-locked dialog offering convert-and-open, convert-only or cancel. Both convert
 * choices hand the same path to printToPdf and react in its Callback on success or failure. The
 * open path resolves a FileProvider URI and starts a viewer; the other shows a toast. newInstance
 * must supply the activity, WebView and file name first.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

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
import com.ixrolia.reader.smartoffice.utils.print.PDFView;
import com.luseen.logger.Logger;

import java.io.File;

public class ConvertWebViewToPdfActor extends AbsActor {
    Activity mContext;
    private WebView mWebView;
    /**
     * Replaced by getFileFullPath with its simplified name, which the success toast later shows.
     */
    private String mFileName;

    public static ConvertWebViewToPdfActor newInstance(Activity activity, WebView webView, String fileName) {
        ConvertWebViewToPdfActor actor = new ConvertWebViewToPdfActor();
        actor.mContext = activity;
        actor.mWebView = webView;
        actor.mFileName = fileName;
        return actor;
    }

    /**
     * Takes the last path segment of mFileName, simplifies it with FileUtil.getSimpleFileName and
     * places name.pdf inside N Docs, creating the folder when missing; returns null if anything
     * throws.
     */
    private String getFileFullPath() {
        String result = null;
        try {
            File file = new File(mFileName);
            mFileName = file.getName();
            mFileName = FileUtil.getSimpleFileName(mFileName);

            File parentDir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/N Docs");

            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file = new File(parentDir, mFileName + ".pdf");

            // Tries name_0.pdf through name_99.pdf, stopping at the first one that does not exist.
            if (file.exists()) {
                for (int i = 0; i < 100; i++) {
                    file = new File(parentDir, mFileName + "_" + i + ".pdf");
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
        // A null file name is not checked here; it makes getFileFullPath return null, and the null
        // path then throws into the catch below.
        if (ObjectUtil.isAnyNull(mContext, mWebView)) {
            return;
        }

        try {
            String rootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
            String filePath = getFileFullPath();
            File fileDest = new File(filePath);
            // Read after getFileFullPath so the toast uses the simplified name rather than the
            // argument.
            String fileName = mFileName;
            // Removes the storage root for display, e.g. /storage/emulated/0/N Docs/page.pdf gives
            // /N Docs/page.pdf.
            String relativePath = filePath.replace(rootPath, "");

            String msg = mContext.getString(R.string.msg_convert_to_pdf) + "\n\n" + relativePath;

            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.content(msg)
                    .title(R.string.lbl_convert_pdf)
                    .positiveText(R.string.lbl_convert_n_open)
                    .neutralText(R.string.lbl_cancel)
                    .negativeColorRes(R.color.textColorPrimary)
                    .negativeText(R.string.lbl_convert)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Printing reports back through the callback; an empty path is handled
                            // as a failed conversion.
                            PDFView.printToPdf(mContext, mWebView, filePath, new PDFView.Callback() {
                                @Override
                                public void success(String path) {
                                    if (ObjectUtil.isEmpty(path)) {
                                        ToastFactory.error(mContext, R.string.msg_err_convert);
                                        return;
                                    }

                                    try {
                                        // open the generated pdf file here
                                        String ext = FileExtUtil.getExtension(filePath, false);
                                        // The content URI is built from fileDest, the planned
                                        // path, not from the path the callback returns.
                                        Uri uri = UriUtil.getFileUri(mContext, "com.ixrolia.reader.smartoffice.fileprovider", fileDest);
                                        if (ObjectUtil.isNull(uri)) return;

                                        // Warns instead of starting an activity that nothing could
                                        // handle.
                                        if (!isOpenable(uri, ext)) {
                                            ToastFactory.warn(mContext, mContext.getString(R.string.err_msg_open_failed));
                                            return;
                                        }

                                        String mimeType = MimeTypeUtil.getMimeType(ext);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Granting read access lets the receiving viewer open the
                                        // FileProvider URI.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setDataAndType(uri, mimeType);
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        Logger.e(Log.getStackTraceString(e));
                                    }
                                }

                                @Override
                                public void failure() {
                                    ToastFactory.error(mContext, R.string.msg_err_convert);
                                }
                            });
                        }
                    })
                    .onNeutral((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .onNegative((dialog, which) -> PDFView.printToPdf(mContext, mWebView, filePath, new PDFView.Callback() {
                        @Override
                        public void success(String path) {
                            if (ObjectUtil.isEmpty(path)) {
                                ToastFactory.error(mContext, R.string.msg_err_convert);
                                return;
                            }

                            // The message takes the simplified name and the path relative to the
                            // storage root.
                            String msg = String.format(mContext.getString(R.string.msg_convert_file_success), fileName, relativePath);
                            ToastFactory.success(mContext, msg);
                        }

                        @Override
                        public void failure() {
                            ToastFactory.error(mContext, R.string.msg_err_convert);
                        }
                    }))
                    .dismissListener(dialogInterface -> OrientationUtil.unlockOrientation(mContext))
                    .stackingBehavior(StackingBehavior.ADAPTIVE);

            MaterialDialog md = builder.build();
            // Locked before showing; the dismiss listener releases it however the dialog closes.
            OrientationUtil.lockOrientation(mContext);
            md.show();
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Asks the package manager whether any default activity handles ACTION_VIEW for this URI with
     * the MIME type found from the extension.
     */
    private boolean isOpenable(Uri uri, String mimeSource) {
        String mimeType = MimeTypeUtil.getMimeType(mimeSource);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);

        PackageManager packageManager = mContext.getPackageManager();
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
