/*
 * Builds SQL WHERE clauses for the media store files query made by DocFileProvider. select maps
 * each DocType to one clause. MS gets an OR list of MIME-type equalities and PDF gets a single
 * equality. Most other listed types get the non-media filter, and unlisted types get null, which
 * leaves the query unfiltered. MIME values come from the platform MimeTypeMap at call time, so
 * each clause follows the device's extension mapping, and finer type checks happen in the path
 * validators after the query.
 */
package com.ixrolia.reader.smartoffice.providers;

import android.webkit.MimeTypeMap;

import com.ixrolia.reader.smartoffice.models.DocType;

public class SelectionFactory {
  private static String MIME_TYPE_COLUMN = "mime_type";
  private static String DATA = "_data";

  /**
   * Chains twelve Word, Excel and PowerPoint extensions, in document and template forms, into
   * mime_type='A' OR mime_type='B' and so on. The first term has no leading OR, so the result
   * reads as one expression. If two extensions map to the same MIME type, the term simply repeats,
   * which does not change the matches.
   */
  public static String createMSSelection() {
    StringBuilder builder = new StringBuilder();
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    final String DOC = "doc";
    builder.append(MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(DOC) + "'");

    final String DOCX = "docx";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(DOCX) + "'");

    final String DOT = "dot";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(DOT) + "'");

    final String DOTX = "dotx";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(DOTX) + "'");

    final String XLS = "xls";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(XLS) + "'");

    final String XLSX = "xlsx";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(XLSX) + "'");

    final String XLT = "xlt";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(XLT) + "'");

    final String XLTX = "xltx";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(XLTX) + "'");

    final String PPT = "ppt";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(PPT) + "'");

    final String PPTX = "pptx";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(PPTX) + "'");

    final String POT = "pot";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(POT) + "'");

    final String POTX = "potx";
    builder.append(
        " OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(POTX) + "'");

    return builder.toString();
  }

  /**
   * Two-term form for Word, newer extension first. The Excel and PowerPoint builders below follow
   * the same pattern.
   */
  public static String createWordSelection() {
    StringBuilder builder = new StringBuilder();
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    final String DOCX = "docx";
    builder.append(MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(DOCX) + "'");

    final String DOC = "doc";
    builder.append(" OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(DOC) +
        "'");
    return builder.toString();
  }

  public static String createExcelSelection() {
    StringBuilder builder = new StringBuilder();
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    final String XLSX = "xlsx";
    builder.append(MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(XLSX) + "'");

    final String XLS = "xls";
    builder.append(" OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(XLS) +
        "'");
    return builder.toString();
  }

  public static String createPowerPointSelection() {
    StringBuilder builder = new StringBuilder();
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    final String PPTX = "pptx";
    builder.append(MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(PPTX) + "'");

    final String PPT = "ppt";
    builder.append(" OR " + MIME_TYPE_COLUMN + "='" + mimeTypeMap.getMimeTypeFromExtension(PPT) +
        "'");
    return builder.toString();
  }

  /**
   * A single equality on the MIME type mapped from pdf. The spaces around the equals sign do not
   * change its meaning in SQL.
   */
  public static String createPdfSelection() {
    StringBuilder builder = new StringBuilder();
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    final String PDF = "pdf";
    builder.append(MIME_TYPE_COLUMN + " = '" + mimeTypeMap.getMimeTypeFromExtension(PDF) + "'");
    return builder.toString();
  }

  /**
   * Text and markup both use the non-media filter, so their queries return the same rows and only
   * the validators tell them apart.
   */
  public static String createTextSelection() {
    return createNonMediaSelection();
  }

  public static String createXmlSelection() {
    return createNonMediaSelection();
  }

  /**
   * Types are compared with == in order, and the whole OPEN_LIBRE family shares one branch. Types
   * missing here, for example HANCOM_HWP or RTF, return null, so their query returns all rows.
   */
  public static String select(DocType type) {
    if (type == DocType.MS) {
      return SelectionFactory.createMSSelection();
    } else if (type == DocType.MS_DOCX) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.MS_XLSX) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.MS_PPTX) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.MS_TEMPLATE) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.OPEN_LIBRE || type == DocType.OPEN_LIBRE_WRITER || type == DocType
        .OPEN_LIBRE_CALC
        || type == DocType.OPEN_LIBRE_IMPRESS || type == DocType.OPEN_LIBRE_TEMPLATE) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.HANCOM) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.PDF) {
      return SelectionFactory.createPdfSelection();
    } else if (type == DocType.TEXT) {
      return SelectionFactory.createTextSelection();
    } else if (type == DocType.MARKUP) {
      return SelectionFactory.createXmlSelection();
    } else if (type == DocType.CODE) {
      return SelectionFactory.createNonMediaSelection();
    } else if (type == DocType.EBOOK) {
      return SelectionFactory.createNonMediaSelection();
    } else {
      return null;
    }
  }

  public static String createMSOfficeExtensionSelection() {
    return "";
  }

  /**
   * A media_type of 0 marks files the media store did not classify as one of its media kinds, so
   * documents remain while images, audio and video are excluded.
   */
  public static String createNonMediaSelection() {
    return "media_type=0";
  }
}
