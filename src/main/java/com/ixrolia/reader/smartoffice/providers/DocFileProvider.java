/*
 * Lists document files recorded in the platform media store for one DocType and counts them.
 * docItems queries the external files table using columns from ProjectionFactory, a WHERE clause
 * from SelectionFactory.select and newest-first ordering from OrderFactory. It then walks the
 * cursor, drops rows with no path or with a hidden top-level path, refreshes date and size from
 * the file itself, and keeps the rows that the type's path validator accepts. Each finished scan
 * stores its item count in a static map shared by all instances, and both count methods answer
 * from that map before scanning. newInstance sets the Context that docItems needs.
 */
package com.ixrolia.reader.smartoffice.providers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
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
import com.ixrolia.reader.smartoffice.utils.validators.OfficeHancomValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OfficeMicrosoftValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OfficeOpenLibreValidator;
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

public class DocFileProvider extends AbsProvider {
  private Context mContext;
  /**
   * Reassigned from mContext on every docItems call just before the query.
   */
  private ContentResolver mContentResolver;
  /**
   * Item count per DocType from the last scan that reached the end of a non-empty cursor. It is
   * static, so all instances share it, and nothing in this class removes entries. Scans without
   * permission, with no rows or ending in an exception store nothing.
   */
  private static Map<DocType, Integer> cachedMap = new HashMap<>();

  /**
   * The only place shown that sets mContext, which docItems uses for the permission check and the
   * content resolver.
   */
  public static DocFileProvider newInstance(Context context) {
    DocFileProvider provider = new DocFileProvider();
    provider.mContext = context;
    return provider;
  }

  /**
   * Static shortcut that answers a cached type without any query. On a miss it builds a throwaway
   * provider and runs a full scan, which fills the cache if that scan completes with rows.
   */
  public static int getCachedItemCount(Context context, DocType type) {
    if (cachedMap.containsKey(type)) {
      return cachedMap.get(type);
    } else {
      return newInstance(context).docItemCount(type);
    }
  }

  /**
   * An uncached call costs a complete query plus one validation pass per row, only to take the
   * list size.
   */
  public int docItemCount(DocType type) {
    if (cachedMap.containsKey(type)) return cachedMap.get(type);
    return docItems(type).size();
  }

  /**
   * Rows come back in media store modification order, newest first. The order is not redone after
   * the date is replaced from the file system, so it can disagree with the returned dates. Without
   * read permission the result is an empty list. After an exception, the rows collected so far are
   * returned.
   */
  public ArrayList<DocItem> docItems(DocType type) {
    ArrayList<DocItem> items = new ArrayList<>();
    if (PermissionUtil.isNeedPermissionCheck(mContext,
        Manifest.permission.READ_EXTERNAL_STORAGE)) {
      return items;
    }
    Uri uri = getExternalFilesContentUri();
    String[] projection = ProjectionFactory.createFileProjection();
    // select returns null for types it does not list, for example HANCOM_HWP, RTF, PDF_TEXT_RTF
    // and MARKUP_CODE_EBOOK. A null selection makes the query return every row, which leaves all
    // of the filtering to the validators below.
    String selection = SelectionFactory.select(type);
    String order = OrderFactory.createOrderDesc();
    Cursor cursor = null;
    try {
      String storagePath = Environment.getExternalStorageDirectory().getCanonicalPath();
      // Prefix for any entry whose first segment under the storage root starts with a dot. For
      // example, a root of /storage/x gives /storage/x/., which matches /storage/x/.cache/a.pdf
      // but not /storage/x/Docs/.a.pdf.
      String invisibleFolderPath = storagePath + "/.";
      mContentResolver = mContext.getContentResolver();
      cursor = mContentResolver.query(uri, projection, selection, null, order);
      // This early return comes before the cache write, so a type with no rows is queried again on
      // every count call.
      if (cursor == null || !cursor.moveToFirst()) {
        return items;
      }

      // Indices are resolved once per query and rely on ProjectionFactory listing these same
      // column names.
      int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
      int titleColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
      int nameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
      int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
      int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
      int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
      int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);

      do {

        long id = cursor.getLong(idColumn);
        String title = cursor.getString(titleColumn);
        String name = cursor.getString(nameColumn);
        String data = cursor.getString(dataColumn);
        String mimeType = cursor.getString(mimeTypeColumn);
        // The media store keeps modification time in seconds, while File.lastModified below uses
        // milliseconds, so 5 becomes 5000 to keep both sources in one unit.
        long date = cursor.getLong(dateColumn) * 1000;
        long size = cursor.getLong(sizeColumn);

        // Skip entries without a path and hidden entries directly under the storage root
        if (data == null || data.startsWith(invisibleFolderPath)) {
          continue;
        }
        File file = new File(data);
        // When the file exists on disk, its own timestamp and length replace the indexed values,
        // which may be stale. Otherwise the indexed values are kept.
        if (file.exists()) {
          date = file.lastModified();
          size = file.length();
        }

        // Each type maps to one check on the path in data, and a fresh validator instance is
        // created for every row.
        if (type == DocType.MS) {
          if (OfficeMicrosoftValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.MS_DOCX) {
          if (MsWordFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.MS_XLSX) {
          if (MsExcelFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.MS_PPTX) {
          if (MsPowerPointFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.MS_TEMPLATE) {
          if (MsOfficeTemplateFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.OPEN_LIBRE_TEMPLATE) {
          if (OpenLibreTemplateFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.OPEN_LIBRE) {
          if (OfficeOpenLibreValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.OPEN_LIBRE_WRITER) {
          if (OpenLibreWriterFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.OPEN_LIBRE_CALC) {
          if (OpenLibreCalcFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.OPEN_LIBRE_IMPRESS) {
          if (OpenLibreImpressFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.HANCOM_HWP) {
          if (HancomWordFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.HANCOM_CELL) {
          if (HancomCellFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.HANCOM_SHOW) {
          if (HancomShowFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.HANCOM) {
          if (OfficeHancomValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.PDF_TEXT_RTF) {
          // Validators are tried in order and the first match adds the row, so a file accepted by
          // several checks is listed once.
          if (PdfFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          } else if (TextFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          } else if (RtfFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.RTF) {
          if (RtfFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.TEXT) {
          if (TextFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.MARKUP_CODE_EBOOK) {
          // The same first-match rule applies across the markup, code and e-book checks.
          if (MarkupFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          } else if (CodeFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          } else if (EbookFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.MARKUP) {
          if (MarkupFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.CODE) {
          if (CodeFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else if (type == DocType.EBOOK) {
          if (EbookFileValidator.create()
              .validate(data)) {
            items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
          }
        } else {
          // Types with no branch, such as PDF, keep every row the query returned, so for PDF the
          // MIME-type selection is the only filter.
          items.add(DocItem.newInstance(id, title, name, data, mimeType, date, size));
        }
      } while (cursor.moveToNext());
      // Reached only when the loop finishes. A completed scan overwrites the previous count, while
      // a failed one leaves it in place.
      cachedMap.put(type, items.size());
    } catch (Exception e) {
      // Exceptions, including an IOException from getCanonicalPath, are logged rather than thrown,
      // and the partial list goes back uncached.
      Logger.e(Log.getStackTraceString(e));
    } finally {
      // Runs on every exit after the try starts, including the early return on an empty cursor.
      CloseUtil.close(cursor);
    }
    return items;
  }
}
