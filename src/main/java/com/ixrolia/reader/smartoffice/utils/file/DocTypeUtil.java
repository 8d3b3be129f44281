/*
 * Maps a file path to a DocType by running a fixed sequence of validators and returning the type
 * of the first one whose validate accepts the path. Each validator is made fresh by its create
 * method. The office-format validators come first, then PDF, RTF, plain text, markup, code and
 * ebook. An empty path, or one that no validator accepts, yields DocType.ETC. The first acceptance
 * wins, so a path accepted by more than one validator takes the type of the earliest, and moving a
 * check changes results.
 */
package com.ixrolia.reader.smartoffice.utils.file;

import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.validators.CodeFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.EbookFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.HancomCellFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.HancomShowFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.HancomWordFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MarkupFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsExcelFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsOfficeTemplateFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsPowerPointFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsWordFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreCalcFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreImpressFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreTemplateFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreWriterFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.PdfFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.RtfFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.TextFileValidator;

public class DocTypeUtil {

    public static DocType createDocType(String filePath) {
        // Checked first, so no validator runs on an empty path.
        if (ObjectUtil.isEmpty(filePath)) {
            return DocType.ETC;
        }

        //ms word
        if (MsWordFileValidator.create().validate(filePath)) {
            return DocType.MS_DOCX;
        }
        //ms excel
        if (MsExcelFileValidator.create().validate(filePath)) {
            return DocType.MS_XLSX;
        }
        //ms powerpoint
        if (MsPowerPointFileValidator.create().validate(filePath)) {
            return DocType.MS_PPTX;
        }
        //ms template
        if (MsOfficeTemplateFileValidator.create().validate(filePath)) {
            return DocType.MS_TEMPLATE;
        }
        //Open Office Writer
        if (OpenLibreWriterFileValidator.create().validate(filePath)) {
            return DocType.OPEN_LIBRE_WRITER;
        }
        //Open Office Calc
        if (OpenLibreCalcFileValidator.create().validate(filePath)) {
            return DocType.OPEN_LIBRE_CALC;
        }
        //Open Office Impress
        if (OpenLibreImpressFileValidator.create().validate(filePath)) {
            return DocType.OPEN_LIBRE_IMPRESS;
        }
        //Open Office template
        if (OpenLibreTemplateFileValidator.create().validate(filePath)) {
            return DocType.OPEN_LIBRE_TEMPLATE;
        }
        //Hancom Word
        if (HancomWordFileValidator.create().validate(filePath)) {
            return DocType.HANCOM_HWP;
        }
        //Hancom Excel
        if (HancomCellFileValidator.create().validate(filePath)) {
            return DocType.HANCOM_CELL;
        }
        //Hancom Powerpoint
        if (HancomShowFileValidator.create().validate(filePath)) {
            return DocType.HANCOM_SHOW;
        }
        //pdf
        if (PdfFileValidator.create().validate(filePath)) {
            return DocType.PDF;
        }
        //rtf
        if (RtfFileValidator.create().validate(filePath)) {
            return DocType.RTF;
        }
        //rtf
        if (RtfFileValidator.create().validate(filePath)) {
            return DocType.RTF;
        }
        //txt
        if (TextFileValidator.create().validate(filePath)) {
            return DocType.TEXT;
        }
        //markup
        if (MarkupFileValidator.create().validate(filePath)) {
            return DocType.MARKUP;
        }
        //code
        if (CodeFileValidator.create().validate(filePath)) {
            return DocType.CODE;
        }
        //ebook
        if (EbookFileValidator.create().validate(filePath)) {
            return DocType.EBOOK;
        }

        return DocType.ETC;
    }

}
