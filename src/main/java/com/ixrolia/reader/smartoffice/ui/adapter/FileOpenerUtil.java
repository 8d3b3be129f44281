/*
 * Routes a file to a viewer by its DocType. The is* predicates classify the type, and open tries
 * them in a fixed order: text, MS Office, open-office and readable, falling back to a third-party
 * app. The first matching branch wins, so reordering the branches changes where a type that fits
 * two groups is sent.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.ixrolia.reader.smartoffice.actors.OpenInThirdPartyActor;
import com.ixrolia.reader.smartoffice.actors.OpenOpenOfficeFileActor;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.ui.activities.ViewActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerOfficeActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerTextActivity;
import com.ixrolia.reader.smartoffice.utils.AppCheckUtils;

public class FileOpenerUtil {

    public static boolean isTextFile(DocType docType) {
        if (DocType.TEXT == docType) {
            return true;
        }

        return false;
    }

    public static boolean isMsOfficeType(@NonNull DocType docType) {
        if (DocType.MS == docType || DocType.MS_DOCX == docType || DocType.MS_XLSX == docType || DocType.MS_PPTX == docType || DocType.MS_TEMPLATE == docType) {
            return true;
        }
        return false;
    }

    public static boolean isOpenOfficeType(@NonNull DocType docType) {
        if (DocType.OPEN_LIBRE_WRITER == docType || DocType.OPEN_LIBRE_CALC == docType || DocType.OPEN_LIBRE_IMPRESS == docType || DocType.OPEN_LIBRE_TEMPLATE == docType) {
            return true;
        }

        return false;
    }

    /**
     * This covers the combined groups PDF_TEXT_RTF and MARKUP_CODE_EBOOK as well as their single
     * members; TEXT is handled earlier by isTextFile.
     */
    public static boolean isReadable(DocType docType) {
        if (DocType.PDF_TEXT_RTF == docType || DocType.MARKUP_CODE_EBOOK == docType || DocType.PDF == docType
                || DocType.RTF == docType || DocType.MARKUP == docType
                || DocType.CODE == docType || DocType.EBOOK == docType) {
            return true;
        }
        return false;
    }

    /**
     * docItem must be non-null; only its data path is passed on.
     */
    public static void open(@NonNull Context context, DocType docType, final DocItem docItem) {
        open(context, docType, docItem.getData());
    }

    public static void open(@NonNull Context context, DocType docType, final String filePath) {
        if (isTextFile(docType)) {
            Intent intent = ViewerTextActivity.newIntent(context);
            intent.setData(Uri.parse(filePath));
            // setFlags replaces any flags the new intent already had, leaving
            // FLAG_ACTIVITY_CLEAR_TOP alone; each intent branch uses the same pattern.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (isMsOfficeType(docType)) {
            Intent intent = ViewerOfficeActivity.newIntent(context);
            intent.setData(Uri.parse(filePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (FileOpenerUtil.isOpenOfficeType(docType)) {
            // The dedicated actor is used only when that viewer package is installed. Otherwise
            // the file goes to a third-party app, as unknown types do.
            if (AppCheckUtils.isAppInstalled(context, "net.sjava.openofficeviewer")) {
                new OpenOpenOfficeFileActor(context, filePath).act();
            } else {
                new OpenInThirdPartyActor(context, filePath).act();
            }
        } else if (FileOpenerUtil.isReadable(docType)) {
            Intent intent = ViewActivity.createIntent(context);
            intent.setData(Uri.parse(filePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            // Any type outside the four groups, including null, ends up here.
            new OpenInThirdPartyActor(context, filePath).act();
        }
    }
}
