/*
 * Supplies icon Drawables for document types and settings menu entries. Most are tinted glyphs
 * from the Community Material font built with IconicsDrawable; the OpenDocument and Hancom icons
 * are mipmap images loaded through ResourcesCompat. Five static fields cache the docx, xlsx, pptx,
 * default and text icons. init fills all five at once, and getDrawable fills any that are still
 * null when first asked for, so calling init first is optional. Every other method, including
 * getGoogleDrawable and both template lookups, builds a new Drawable on each call.
 */
package com.ixrolia.reader.smartoffice.ui.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Has only static members and keeps no per-instance state, so creating an instance gives no extra
 * behaviour.
 */
public class IConDrawableFactory {
    /**
     * These five cached icons are built with whichever Context reached init or getDrawable first.
     * getDrawable later hands the same instance to every caller and does not rebuild it for a
     * different Context.
     */
    static Drawable docxDrawable;
    static Drawable xlsxDrawable;
    static Drawable pptxDrawable;
    static Drawable defaultDrawable;
    static Drawable textDrawable;

    public IConDrawableFactory() {
    }

    /**
     * Replaces all five cached icons unconditionally, so calling it again with a new Context
     * rebuilds them even when they are already set.
     */
    public static void init(Context context) {
        docxDrawable = getDocxFileDrawable(context);
        xlsxDrawable = getXlsxFileDrawable(context);
        pptxDrawable = getPptxFileDrawable(context);
        defaultDrawable = getDefaultFileDrawable(context);
        textDrawable = getTextFileDrawable(context);
    }

    /**
     * Maps an integer format code to an icon: 1 xls, 2 ppt, 3 pdf, 4 text, 5 markup, 6 ebook. Any
     * other value, including 0 or a negative number, falls through to the Google doc icon; for
     * example, format 7 gives the doc icon. Nothing here is cached, so each call allocates a new
     * Drawable.
     */
    public static Drawable getGoogleDrawable(Context context, int format) {
        if (format == 1) {
            return getGoogleXlsFileDrawable(context);
        } else if (format == 2) {
            return getGooglePptFileDrawable(context);
        } else if (format == 3) {
            return getPdfFileDrawable(context);
        } else if (format == 4) {
            return getTextFileDrawable(context);
        } else if (format == 5) {
            return getXmlFileDrawable(context);
        } else if (format == 6) {
            return getEbookFileDrawable(context);
        } else {
            return getGoogleDocFileDrawable(context);
        }
    }

    /**
     * Chooses by the first letter of the lowercased extension only. If the extension comes back as
     * "DOTX", lowercasing gives "dotx", which starts with "d" and selects the Word icon. Any other
     * extension starting with "d", "x" or "p" is treated the same way.
     */
    public static Drawable getMsTemplateDrawable(Context context, String fileName) {
        // With a null context or an empty name, control skips to the final return, which still
        // passes that same context to the default icon builder.
        if (!ObjectUtil.isNull(context) && !ObjectUtil.isEmpty(fileName)) {
            String ext = FileExtUtil.getExtension(fileName, false);
            // A name with no usable extension gets the generic list icon instead of reaching the
            // letter checks.
            if (ObjectUtil.isEmpty(ext)) return getDefaultFileDrawable(context);

            // Lowercasing first lets upper-case extensions such as "XLTX" match the lower-case
            // prefixes below.
            ext = ext.toLowerCase();
            if (ext.startsWith("d")) {
                return getDocxFileDrawable(context);
            } else if (ext.startsWith("x")) {
                return getXlsxFileDrawable(context);
            } else if (ext.startsWith("p")) {
                return getPptxFileDrawable(context);
            } else {
                return getDefaultFileDrawable(context);
            }
        }

        return getDefaultFileDrawable(context);
    }

    /**
     * Unlike the prefix test above, this needs an exact extension match, so only six extensions
     * map to a Writer, Calc or Impress icon; "odt" or "ods" fall to the default.
     */
    public static Drawable getOpenLibreTemplateDrawable(Context context, String fileName) {
        if (!ObjectUtil.isNull(context) && !ObjectUtil.isEmpty(fileName)) {
            String ext = FileExtUtil.getExtension(fileName, false);
            if (ObjectUtil.isEmpty(ext)) return getDefaultFileDrawable(context);

            // The comparisons below are lower-case literals, so this step is what makes "OTT" or
            // "Fods" match.
            ext = ext.toLowerCase();
            if ("fodt".equals(ext) || "ott".equals(ext)) {
                return getOdtFileDrawable(context);
            } else if ("fods".equals(ext) || "ots".equals(ext)) {
                return getOdsFileDrawable(context);
            } else if ("fodp".equals(ext) || "otp".equals(ext)) {
                return getOdpFileDrawable(context);
            } else {
                return getDefaultFileDrawable(context);
            }
        }

        return getDefaultFileDrawable(context);
    }

    /**
     * Only docx, xlsx, pptx, text and the fallback come from the static cache, and each is created
     * here on first use if init never ran. Every other type gets a new Drawable per call. A null
     * docType matches none of the == checks and returns the cached default.
     */
    public static Drawable getDrawable(Context context, DocType docType) {
        if (DocType.MS_DOCX == docType) {
            // Lazy fill; once set, this instance is returned on every later call even if the
            // context differs.
            if (docxDrawable == null) docxDrawable = getDocxFileDrawable(context);
            return docxDrawable;
        } else if (DocType.MS_XLSX == docType) {
            if (xlsxDrawable == null) xlsxDrawable = getXlsxFileDrawable(context);
            return xlsxDrawable;
        } else if (DocType.MS_PPTX == docType) {
            if (pptxDrawable == null) pptxDrawable = getPptxFileDrawable(context);
            return pptxDrawable;
        } else if (DocType.OPEN_LIBRE_WRITER == docType) {
            return getOdtFileDrawable(context);
        } else if (DocType.OPEN_LIBRE_CALC == docType) {
            return getOdsFileDrawable(context);
        } else if (DocType.OPEN_LIBRE_IMPRESS == docType) {
            return getOdpFileDrawable(context);
        } else if (DocType.HANCOM_HWP == docType) {
            return getHwpFileDrawable(context);
        } else if (DocType.HANCOM_CELL == docType) {
            return getCellFileDrawable(context);
        } else if (DocType.HANCOM_SHOW == docType) {
            return getShowFileDrawable(context);
        } else if (DocType.PDF == docType) {
            return getPdfFileDrawable(context);
        } else if (DocType.MARKUP == docType) {
            return getXmlFileDrawable(context);
        } else if (DocType.TEXT == docType) {
            if (textDrawable == null) textDrawable = getTextFileDrawable(context);
            return textDrawable;
        } else if (DocType.CODE == docType) {
            return getCodeFileDrawable(context);
        } else if (DocType.RTF == docType) {
            return getTextFileDrawable(context);
        } else if (DocType.EBOOK == docType) {
            return getEbookFileDrawable(context);
        }
        // Reached for null or any DocType not listed above.
        if (defaultDrawable == null) defaultDrawable = getDefaultFileDrawable(context);

        return defaultDrawable;
    }

    /**
     * The file-type glyphs here are 36dp with 4dp padding and the secondary text colour; the
     * settings icons below use 24dp and the menu icon colour.
     */
    public static Drawable getDefaultFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_format_list_bulleted_type)
                .color(ContextCompat.getColor(context, R.color.textColorSecondary))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * Uses the same glyph as the default file icon, but at menu-item size and colour.
     */
    public static Drawable getSettingsDetailInfoDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_format_list_bulleted_type)
                .color(ContextCompat.getColor(context, R.color.colorMenuItemIcon))
                .paddingDp(4)
                .sizeDp(24);
        return drawable;
    }

    public static Drawable getSettingsAppsDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_apps)
                .color(ContextCompat.getColor(context, R.color.colorMenuItemIcon))
                .paddingDp(4)
                .sizeDp(24);
        return drawable;
    }

    /**
     * Uses 2dp padding rather than 4, so the glyph fills more of its 24dp box than the other
     * settings icons.
     */
    public static Drawable getSettingsPageNumberDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_check)
                .color(ContextCompat.getColor(context, R.color.colorMenuItemIcon))
                .paddingDp(2)
                .sizeDp(24);
        return drawable;
    }

    public static Drawable getSettingsRememberDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_marker_check)
                .color(ContextCompat.getColor(context, R.color.colorMenuItemIcon))
                .paddingDp(2)
                .sizeDp(24);
        return drawable;
    }

    /**
     * Loaded from a mipmap with a null theme, so no theme attributes are resolved while inflating
     * it.
     */
    public static Drawable getOdtFileDrawable(Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_libre_writer, null);
        return drawable;
    }

    public static Drawable getOdsFileDrawable(Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_libre_calc, null);
        return drawable;
    }

    public static Drawable getOdpFileDrawable(Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_libre_impress, null);
        return drawable;
    }

    public static Drawable getHwpFileDrawable(Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_file_hwp, null);
        return drawable;
    }

    public static Drawable getCellFileDrawable(Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_file_cell, null);
        return drawable;
    }

    public static Drawable getShowFileDrawable(Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_file_show, null);
        return drawable;
    }

    /**
     * Shares the Word glyph with getDocxFileDrawable and differs only in tint, which is how Google
     * and Microsoft documents are told apart.
     */
    public static Drawable getGoogleDocFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_word_box)
                .color(ContextCompat.getColor(context, R.color.google_drive_doc))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * Same glyph as the Excel icon, tinted with the Google sheet colour.
     */
    public static Drawable getGoogleXlsFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_excel_box)
                .color(ContextCompat.getColor(context, R.color.google_drive_xls))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * Same glyph as the PowerPoint icon, tinted with the Google slide colour.
     */
    public static Drawable getGooglePptFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_powerpoint_box)
                .color(ContextCompat.getColor(context, R.color.google_drive_ppt))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    public static Drawable getEbookFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_book)
                .color(ContextCompat.getColor(context, R.color.textColorSecondary))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    public static Drawable getCodeFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_code_array)
                .color(ContextCompat.getColor(context, R.color.textColorSecondary))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * Used by TEXT, RTF and format code 4, and also by init to fill the textDrawable cache.
     */
    public static Drawable getTextFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_document_box)
                .color(ContextCompat.getColor(context, R.color.textColorSecondary))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * The PDF icon uses its own file colour, while the ebook, code and markup glyphs share the
     * secondary text colour.
     */
    public static Drawable getPdfFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_pdf_box)
                .color(ContextCompat.getColor(context, R.color.file_pdf))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    public static Drawable getXmlFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_code_not_equal_variant)
                .color(ContextCompat.getColor(context, R.color.textColorSecondary))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * init and getDrawable call this to fill docxDrawable, and getMsTemplateDrawable calls it
     * directly for a new copy.
     */
    public static Drawable getDocxFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_word_box)
                .color(ContextCompat.getColor(context, R.color.office_ms_word))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    public static Drawable getXlsxFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_excel_box)
                .color(ContextCompat.getColor(context, R.color.office_ms_excel))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    public static Drawable getPptxFileDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_file_powerpoint_box)
                .color(ContextCompat.getColor(context, R.color.office_ms_powerpoint))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * Same 36dp size and padding as the file icons, so it lines up with them in a row.
     */
    public static Drawable getVerticalStackDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .color(ContextCompat.getColor(context, R.color.textColorSecondary))
                .paddingDp(4)
                .sizeDp(36);
        return drawable;
    }

    /**
     * Tinted white at 32dp, unlike the 24dp menu-colour settings icons above, so it suits a darker
     * background.
     */
    public static Drawable getSettingsDrawable(Context context) {
        Drawable drawable = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_settings)
                .color(ContextCompat.getColor(context, R.color.white))
                .paddingDp(4)
                .sizeDp(32);
        return drawable;
    }
}
