/*
 * Pins a launcher shortcut that opens one existing file. act checks that the context and path are
 * set, createShortCut confirms the file exists, and addShortcut picks an icon and builds an
 * ACTION_VIEW intent whose data is the file URI and whose type comes from the file's extension. On
 * API 26 and later the shortcut is requested through ShortcutManager. On older systems it is
 * broadcast to the launcher as an install-shortcut intent. mImageId is the state these steps
 * share: setShortCutImageId writes it before the intent is built, and both branches read it when
 * attaching the icon.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.MimeTypeUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.ixrolia.reader.smartoffice.utils.validators.MsExcelFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsPowerPointFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsWordFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreCalcFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreImpressFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreTemplateFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreWriterFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.PdfFileValidator;
import com.luseen.logger.Logger;

import java.io.File;

/**
 * actor class Create shortcut
 */

public class CreateShortcutActor extends AbsActor {

    /**
     * Icon resource for the shortcut. It starts as the generic file drawable and is replaced only
     * when a validator accepts the file name, so unrecognised names keep this default.
     */
    private int mImageId = R.drawable.ic_shortcut_file;

    private String mFileFullPath;

    // ==========================================================
    // Constructors
    // ==========================================================

    public CreateShortcutActor(Context context, String fileFullPath) {
        mContext = context;
        mFileFullPath = fileFullPath;
    }

    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {

        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) {
            return;
        }

        createShortCut(mFileFullPath);
    }

    // ==========================================================
    // Private
    // ==========================================================

    /**
     * Create shortcut on Launcher
     */

    private void createShortCut(String fileFullPath) {
        try {
            // A missing file ends the call without a shortcut or message. The shortcut name is the
            // bare file name, e.g. /sdcard/docs/report.pdf gives report.pdf.
            File file = new File(fileFullPath);
            // check whether file exists or not
            if (!file.exists()) {
                return;
            }

            // create shortcut
            addShortcut(file, file.getName());

        } catch (Exception ex) {
            // error log
            Log.getStackTraceString(ex);
        }
    }

    /**
     * Tests the name against the validators in a fixed order and keeps the first match. A name
     * accepted by several validators gets the earliest one's icon; e.g. a name the PDF validator
     * accepts never reaches the Word check. When nothing matches, mImageId is left as it was.
     */
    private void setShortCutImageId(String filename) {
        if (PdfFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_pdf_file;
        } else if (MsWordFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_ms_office_word;
        } else if (MsExcelFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_ms_office_excel;
        } else if (MsPowerPointFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_ms_office_powerpoint;
        } else if (OpenLibreWriterFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_libre_writer;
        } else if (OpenLibreCalcFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_libre_calc;
        } else if (OpenLibreImpressFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_libre_impress;
        } else if (OpenLibreTemplateFileValidator.create().validate(filename)) {
            mImageId = R.mipmap.ic_open_libre_black;
        }
    }

    /**
     * @param targetFile for shortcut
     */
    private void addShortcut(File targetFile, String shortcutName) {

        try {
            // The icon must be chosen before either branch below reads mImageId.
            setShortCutImageId(shortcutName);

            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is derived from the file name's extension, so the launcher can hand
            // the file to an app registered for that type.
            String ext = FileExtUtil.getExtension(shortcutName, false);
            String type = MimeTypeUtil.getMimeType(ext);
            shortcutIntent.setDataAndType(Uri.fromFile(targetFile), type);

            // N_MR1 is API 25, so this branch runs on API 26 and later, where pinned shortcuts
            // replace the install broadcast.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
                // The file name is used as the shortcut ID as well as both labels, so two files
                // with the same name share one ID.
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(mContext, shortcutName)
                        .setShortLabel(shortcutName)
                        .setLongLabel(shortcutName)
                        .setIcon(Icon.createWithResource(mContext, mImageId))
                        .setIntent(shortcutIntent)
                        .build();

                // With a null callback, the app is not told whether the user accepted the pin
                // request, and this path shows no success toast.
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
            } else {
                // Older launchers receive the target intent, name and icon resource as extras of
                // one broadcast.
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
                Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(
                        mContext, mImageId);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                // add it with broadcast
                mContext.sendBroadcast(intent);

                // compose message
                String message = String.format(mContext.getString(R.string.msg_create_shortcut_success), shortcutName);
                // This toast only confirms that the broadcast was sent; the broadcast returns no
                // reply saying whether the launcher added the shortcut.
                ToastFactory.success(mContext, message);
            }

        } catch (Exception ex) {
            // error log
            Logger.e(Log.getStackTraceString(ex));
        }
    }

}
