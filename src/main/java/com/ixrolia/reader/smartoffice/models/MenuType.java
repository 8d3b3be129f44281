/*
 * Eleven menu category constants; their declaration order fixes their ordinal values.
 */
package com.ixrolia.reader.smartoffice.models;

public enum MenuType {
  MS_OFFICE,
  OPEN_LIBRE_OFFICE,
  HANCOM_OFFICE,
  PDF_TEXT_RTF,
  MARKUP_CODE_EBOOK,
  PDF,
  EBOOK,
  TEXT,
  CODE,
  MARKUP,
  ETC
}
