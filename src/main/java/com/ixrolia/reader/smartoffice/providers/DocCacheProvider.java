/*
 * Scans the MediaStore files collection on external storage and caches the results in a static map
 * keyed by document type, which every instance shares. loadDocItems queries the store, sorts each
 * row into the list of the first validator that accepts its path, and publishes all seventeen
 * lists only after a query returns at least one row. getCachedItems returns null until such a load
 * has happened. getCachedItemCount runs a load on the calling thread whenever its type is missing
 * from the map.
 */
package com.ixrolia.reader.smartoffice.providers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.PermissionUtil;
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
import com.luseen.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DocCacheProvider extends AbsProvider {

  /**
   * Static, so it outlives instances. It stays empty until a load publishes, and after that it
   * holds one list per DocType.
   */
  private static Map<DocType, ArrayList<DocItem>> cachedMap = new HashMap<>();
  /**
   * Becomes true only after the cursor has been fully read, and nothing here resets it. It stays
   * false if permission is missing, the query returns no rows, or an exception interrupts the
   * scan.
   */
  public static boolean isLoaded;
  private Context mContext;
  private ContentResolver mContentResolver;

  /**
   * Only stores the context; no query runs until loadDocItems is called.
   */
  public static DocCacheProvider newInstance(Context context) {
    DocCacheProvider provider = new DocCacheProvider();
    provider.mContext = context;
    return provider;
  }

  /**
   * Returns the cached list size when one is present; otherwise it loads first. Example: before
   * any load, asking for PDF scans the store and returns the PDF list's size, or 0 if nothing was
   * published.
   */
  public static int getCachedItemCount(Context context, DocType docType) {
    if (cachedMap.containsKey(docType)) {
      ArrayList<DocItem> items = cachedMap.get(docType);
      if (items != null) {
        return items.size();
      }
    }

    DocCacheProvider.newInstance(context).loadDocItems();
    // containsKey covers the case where the load published nothing, so the key is still absent and
    // the result is 0 rather than an exception.
    return cachedMap.containsKey(docType) ? cachedMap.get(docType).size() : 0;
  }

  /**
   * Before the first successful load this returns null. After it, the stored list itself is
   * returned, so changes made by a caller show up in the cache.
   */
  public static ArrayList<DocItem> getCachedItems(DocType docType) {
    if (isLoaded) {
      return cachedMap.get(docType);
    } else {
      return null;
    }
  }

  private DocCacheProvider() {}

  /**
   * The results build up in local lists, so the cache is replaced only after the whole cursor has
   * been read. An exception partway through leaves the earlier lists in place.
   */
  public void loadDocItems() {
    ArrayList<DocItem> docxItems = new ArrayList<>();
    ArrayList<DocItem> xlsxItems = new ArrayList<>();
    ArrayList<DocItem> pptxItems = new ArrayList<>();
    ArrayList<DocItem> templateItems = new ArrayList<>();

    ArrayList<DocItem> openLibreWriterItems = new ArrayList<>();
    ArrayList<DocItem> openLibreCalcItems = new ArrayList<>();
    ArrayList<DocItem> openLibreImpressItems = new ArrayList<>();
    ArrayList<DocItem> openLibreTemplateItems = new ArrayList<>();

    ArrayList<DocItem> hancomHwpItems = new ArrayList<>();
    ArrayList<DocItem> hancomCellItems = new ArrayList<>();
    ArrayList<DocItem> hancomShowItems = new ArrayList<>();

    ArrayList<DocItem> pdfItems = new ArrayList<>();
    ArrayList<DocItem> textItems = new ArrayList<>();
    ArrayList<DocItem> rtfItems = new ArrayList<>();
    ArrayList<DocItem> markupItems = new ArrayList<>();
    ArrayList<DocItem> codeItems = new ArrayList<>();
    ArrayList<DocItem> ebookItems = new ArrayList<>();

    // If PermissionUtil reports a check is needed for READ_EXTERNAL_STORAGE, the method returns
    // before querying and leaves the cache and isLoaded unchanged.
    if (PermissionUtil.isNeedPermissionCheck(
        mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      return;
    }

    Uri uri = getExternalFilesContentUri();
    String[] projection = ProjectionFactory.createFileProjection();
    String selection = SelectionFactory.createNonMediaSelection();
    // Items are appended in the order the cursor returns them, so each list keeps the sort order
    // from OrderFactory.
    String sortOrder = OrderFactory.createOrderDesc();
    Cursor c = null;
    try {
      mContentResolver = mContext.getContentResolver();
      c = mContentResolver.query(uri, projection, selection, null, sortOrder);
      // moveToFirst returns false for an empty cursor, which skips both the loop and the
      // publishing step.
      if (c != null && c.moveToFirst()) {
        int idIdx = c.getColumnIndex(MediaStore.MediaColumns._ID);
        int titleIdx = c.getColumnIndex(MediaStore.MediaColumns.TITLE);
        int displayNameIdx = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        int pathIdx = c.getColumnIndex(MediaStore.MediaColumns.DATA);
        int mimeTypeIdx = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        int dateModifiedIdx = c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        int sizeIdx = c.getColumnIndex(MediaStore.MediaColumns.SIZE);
        do {
          long id = c.getLong(idIdx);
          String title = c.getString(titleIdx);
          String displayName = c.getString(displayNameIdx);
          String path = c.getString(pathIdx);
          String mimeType = c.getString(mimeTypeIdx);
          // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds to match
          // File.lastModified, so 1500 becomes 1500000.
          long dateModified = c.getLong(dateModifiedIdx) * 1000;
          long size = c.getLong(sizeIdx);

          // In a do-while, continue jumps to the moveToNext condition, so a row without a path is
          // skipped and the loop still advances.
          if (path == null) {
            continue;
          }
          File f = new File(path);
          // When the file exists, its time and size on disk replace the indexed values; otherwise
          // the MediaStore values are kept.
          if (f.exists()) {
            dateModified = f.lastModified();
            size = f.length();
          }

          DocItem docItem =
              DocItem.newInstance(id, title, displayName, path, mimeType, dateModified, size);

          // Validators are tried in this order and the first match wins, so a path accepted by two
          // of them lands only in the earlier list. Paths that match none are dropped.
          if (MsWordFileValidator.create().validate(path)) {
            docxItems.add(docItem);
          } else if (MsExcelFileValidator.create().validate(path)) {
            xlsxItems.add(docItem);
          } else if (MsPowerPointFileValidator.create().validate(path)) {
            pptxItems.add(docItem);
          } else if (MsOfficeTemplateFileValidator.create().validate(path)) {
            templateItems.add(docItem);
          } else if (PdfFileValidator.create().validate(path)) {
            pdfItems.add(docItem);
          } else if (TextFileValidator.create().validate(path)) {
            textItems.add(docItem);
          } else if (RtfFileValidator.create().validate(path)) {
            rtfItems.add(docItem);
          } else if (MarkupFileValidator.create().validate(path)) {
            markupItems.add(docItem);
          } else if (CodeFileValidator.create().validate(path)) {
            codeItems.add(docItem);
          } else if (EbookFileValidator.create().validate(path)) {
            ebookItems.add(docItem);
          } else if (OpenLibreWriterFileValidator.create().validate(path)) {
            openLibreWriterItems.add(docItem);
          } else if (OpenLibreCalcFileValidator.create().validate(path)) {
            openLibreCalcItems.add(docItem);
          } else if (OpenLibreImpressFileValidator.create().validate(path)) {
            openLibreImpressItems.add(docItem);
          } else if (OpenLibreTemplateFileValidator.create().validate(path)) {
            openLibreTemplateItems.add(docItem);
          } else if (HancomWordFileValidator.create().validate(path)) {
            hancomHwpItems.add(docItem);
          } else if (HancomCellFileValidator.create().validate(path)) {
            hancomCellItems.add(docItem);
          } else if (HancomShowFileValidator.create().validate(path)) {
            hancomShowItems.add(docItem);
          }

        } while (c.moveToNext());

        // Publishing happens only here, after every row has been read; each put replaces that
        // type's previous list in full.
        isLoaded = true;

        cachedMap.put(DocType.MS_DOCX, docxItems);
        cachedMap.put(DocType.MS_XLSX, xlsxItems);
        cachedMap.put(DocType.MS_PPTX, pptxItems);
        cachedMap.put(DocType.MS_TEMPLATE, templateItems);

        cachedMap.put(DocType.OPEN_LIBRE_WRITER, openLibreWriterItems);
        cachedMap.put(DocType.OPEN_LIBRE_CALC, openLibreCalcItems);
        cachedMap.put(DocType.OPEN_LIBRE_IMPRESS, openLibreImpressItems);
        cachedMap.put(DocType.OPEN_LIBRE_TEMPLATE, openLibreTemplateItems);

        cachedMap.put(DocType.HANCOM_HWP, hancomHwpItems);
        cachedMap.put(DocType.HANCOM_CELL, hancomCellItems);
        cachedMap.put(DocType.HANCOM_SHOW, hancomShowItems);

        cachedMap.put(DocType.PDF, pdfItems);
        cachedMap.put(DocType.TEXT, textItems);
        cachedMap.put(DocType.RTF, rtfItems);
        cachedMap.put(DocType.MARKUP, markupItems);
        cachedMap.put(DocType.CODE, codeItems);
        cachedMap.put(DocType.EBOOK, ebookItems);
      }
    } catch (Exception e) {
      Logger.e(Log.getStackTraceString(e));
    } finally {
      // This runs on every path after the try begins; c is still null here if the query was never
      // reached or returned null.
      CloseUtil.close(c);
    }
  }
}
