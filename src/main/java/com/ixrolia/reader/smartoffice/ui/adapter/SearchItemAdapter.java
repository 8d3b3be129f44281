/*
 * Feeds a RecyclerView with search results: one row per document plus one trailing footer row,
 * with the search keyword highlighted in each row's title. Each row shows a type icon and a size
 * and date line. Tapping a row records the document in recent history and opens it. Tapping a
 * row's circle button opens a bottom-sheet menu whose entries depend on the adapter's DocType and,
 * for mixed types, on the file name. The chosen menu entry is handed to an actor. The adapter's
 * context, DocType, keyword and update listener are shared by all the inner holder and listener
 * classes.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.ConvertFileToPdfWithCloudmersiveActor;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.PrintFileActor;
import com.ixrolia.reader.smartoffice.actors.RemoveItemActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.activities.CreateActivity;
import com.ixrolia.reader.smartoffice.ui.drawer.IConDrawableFactory;
import com.ixrolia.reader.smartoffice.ui.listeners.OnUpdateListener;
import com.ixrolia.reader.smartoffice.ui.util.BottomSheetUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;
import com.ixrolia.reader.smartoffice.utils.validators.HancomCellFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.HancomShowFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.HancomWordFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MarkupFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsExcelFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsOfficeTemplateFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.MsPowerPointFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OfficeMicrosoftValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreCalcFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreImpressFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.OpenLibreWriterFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.PdfFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.RtfFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.TextFileValidator;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

import hari.bounceview.BounceView;

import java.util.ArrayList;

/**
 * Adapter whose positions 0 to size-1 map to mDocItems and whose position size is a footer; it
 * must be rebuilt or given a new list when the keyword or type changes, since both are fixed at
 * construction.
 */
public class SearchItemAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_FOOTER = 1;
  private static final int TYPE_ITEM = 2;

  private Context mContext;
  private DocType mDocType;
  private LayoutInflater inflater;
  /**
   * Same list instance the caller passed in, also handed back unchanged by getItems, so outside
   * edits to it affect the rows once the adapter is notified.
   */
  private ArrayList<DocItem> mDocItems;
  /**
   * Search text to highlight in titles; null or empty turns highlighting off.
   */
  private String mKeyword;
  /**
   * Passed only to the delete action so the list can react when an item is removed.
   */
  private OnUpdateListener mUpdateListener;

  /**
   * Constructor used for normal file list.
   *
   * @param context Context
   * @param docItems Arraylist of DocItems
   */
  public SearchItemAdapter(
          Context context,
          ArrayList<DocItem> docItems,
          DocType docType,
          String keyword,
          OnUpdateListener updateListener) {
    // Stores the caller's objects as given; the inflater is built from the same context so rows
    // use its theme.
    this.mContext = context;
    this.mDocItems = docItems;
    this.mDocType = docType;
    this.mKeyword = keyword;
    this.mUpdateListener = updateListener;
    inflater = LayoutInflater.from(this.mContext);
  }

  /**
   * Any view type other than the footer gets a document row, so the item type is the default.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_FOOTER) {
      View rootView = inflater.inflate(R.layout.cm_recycler_header_deco, parent, false);
      return new FooterViewHolder(rootView);
    }
    View rootView = inflater.inflate(R.layout.fg_list_item, parent, false);
    return new ItemViewHolder(rootView);
  }

  /**
   * Dispatches on the holder's class rather than on the view type; footer holders bind nothing.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ItemViewHolder) {
      final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
      itemViewHolder.bindView(position);
    }
    if (viewHolder instanceof FooterViewHolder) {
      final FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
      footerViewHolder.bindView(position);
    }
  }

  /**
   * Adds one slot for the footer, but only when there is at least one document: an empty or null
   * list gives 0 rows and no footer. For example, 3 documents give 4 rows, with the footer at
   * position 3.
   */
  @Override
  public int getItemCount() {
    if (ObjectUtil.isEmpty(mDocItems)) {
      return 0;
    }
    return mDocItems.size() + 1;
  }

  /**
   * The position equal to the list size is the footer slot counted in getItemCount; every other
   * position is a document index.
   */
  @Override
  public int getItemViewType(int position) {
    if (position == mDocItems.size()) {
      return TYPE_FOOTER;
    }
    return TYPE_ITEM;
  }

  public ArrayList<DocItem> getItems() {
    return mDocItems;
  }

  class FooterViewHolder extends RecyclerView.ViewHolder {
    public View view;

    public FooterViewHolder(View v) {
      super(v);
      view = v;
    }

    /**
     * Footer has no data to show, so binding does nothing.
     */
    public void bindView(int position) {}
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {
    public View view;

    private AppCompatImageView mImageView;
    private AppCompatTextView mNameView;
    private AppCompatTextView mDetailView;
    private AppCompatImageButton mCircleButton;

    /**
     * Highlight colour, loaded lazily on first use and then reused for this holder; 0 means not
     * yet loaded.
     */
    int primaryColor = 0;

    public ItemViewHolder(View v) {
      super(v);
      view = v;
      mImageView = view.findViewById(R.id.fg_list_item_iv);
      mNameView = view.findViewById(R.id.fg_list_item_name);
      mDetailView = view.findViewById(R.id.fg_list_item_detail);
      mCircleButton = view.findViewById(R.id.fg_list_item_popup_iv);
    }

    /**
     * Only called for document positions, so the index is always within mDocItems.
     */
    public void bindView(int position) {
      DocItem docItem = mDocItems.get(position);
      String dataStr = docItem.getData();
      view.setOnClickListener(new ItemViewClickListener(docItem));

      // Icon choice is driven by the name getTitleView returns: file name first, then display
      // name, then title.
      String fileComplexName = getTitleView(docItem);
      // For the MS type the name picks a spreadsheet, presentation or word icon, with the word
      // icon as the default; a template match is checked afterwards so it replaces whichever icon
      // was just set.
      if (mDocType == DocType.MS) {
        if (MsExcelFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.MS_XLSX));
        } else if (MsPowerPointFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.MS_PPTX));
        } else {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.MS_DOCX));
        }
        if (MsOfficeTemplateFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getMsTemplateDrawable(mContext, docItem.getFileName()));
        }
      } else if (mDocType == DocType.OPEN_LIBRE) {
        if (OpenLibreWriterFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(
                  IConDrawableFactory.getDrawable(mContext, DocType.OPEN_LIBRE_WRITER));
        } else if (OpenLibreCalcFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.OPEN_LIBRE_CALC));
        } else if (OpenLibreImpressFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(
                  IConDrawableFactory.getDrawable(mContext, DocType.OPEN_LIBRE_IMPRESS));
        }
      } else if (mDocType == DocType.HANCOM) {
        if (HancomWordFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.HANCOM_HWP));
        } else if (HancomCellFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.HANCOM_CELL));
        } else if (HancomShowFileValidator.create().validate(fileComplexName)) {
          mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, DocType.HANCOM_SHOW));
        }
      } else {
        // Single-format types use the adapter's own DocType for the icon.
        mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, mDocType));
      }
      // Runs after the type icon is set, with the document's data string and the same image view.
      AdapterThumbnailUtil.setThumbnailImage(mContext, dataStr, mImageView);

      // Title text is fetched again here and run through the keyword highlighter.
      mNameView.setText(getTitleSpannable(getTitleView(docItem)));
      mDetailView.setText(getDetailView(docItem));
      // The listener keeps this row's document, so the menu acts on the right item even after the
      // holder is recycled.
      mCircleButton.setOnClickListener(new ActionItemViewClickListener(mDocType, docItem));

      BounceView.addAnimTo(mCircleButton).setScaleForPopOutAnim(0.0f, 0.0f);
    }

    /**
     * Colours the first case-insensitive match of the keyword in red and leaves the rest plain.
     * For example, title "Report.pdf" with keyword "port" gives "report.pdf".indexOf("port") = 2,
     * end = 2 + 4 = 6, so characters 2 to 5 are coloured.
     */
    public Spannable getTitleSpannable(String s) {
      Spannable span = new SpannableString(s);
      // Returns the plain span before the colour is even loaded when there is nothing to search
      // for.
      if (TextUtils.isEmpty(mKeyword)) {
        return span;
      }

      if (primaryColor == 0) {
        primaryColor = ContextCompat.getColor(mContext, R.color.md_red_400);
      }

      int start = s.toLowerCase().indexOf(mKeyword.toLowerCase());
      // Keyword not in the shown title: nothing to highlight
      if (start < 0) {
        return span;
      }
      int end = start + mKeyword.length();
      // Exclusive on both ends, so text later inserted at the match's edges does not take on the
      // colour.
      span.setSpan(new ForegroundColorSpan(primaryColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return span;
    }

    /**
     * Picks the name to show in this order: a non-empty file name, then a non-empty display name,
     * then the title, which is returned even if empty. A null item gives "".
     */
    private String getTitleView(DocItem docItem) {
      if (ObjectUtil.isNull(docItem)) {
        return "";
      } else {
        if (ObjectUtil.isNotEmpty(docItem.getFileName())) {
          return docItem.getFileName();
        }
        if (ObjectUtil.isEmpty(docItem.getDisplayName())) {
          return docItem.getTitle();
        }
        return docItem.getDisplayName();
      }
    }

    /**
     * Builds text such as "size | date", using FileUtil to format the byte size and the
     * modification date.
     */
    private String getDetailView(DocItem docItem) {
      if (ObjectUtil.isNull(docItem)) {
        return "";
      } else {
        return FileUtil.getReadableFileSize(docItem.getSize()) + " | " + FileUtil.getSimpleFormattedDate(docItem.getDateModified());
      }
    }

  }

  /**
   * Shows the action menu for one row; the menu resource is chosen by the adapter's mDocType, and
   * for mixed types by the shown name.
   */
  class ActionItemViewClickListener implements View.OnClickListener {

    private DocType docType;
    private DocItem docItem;

    /**
     * Constructor
     *
     * @param docType the type of documents
     * @param docItem objectData
     */
    public ActionItemViewClickListener(DocType docType, DocItem docItem) {
      this.docType = docType;
      this.docItem = docItem;
    }

    @Override
    public void onClick(View view) {
      // Both stored values must be non-null; after this check the menu choice reads the adapter's
      // mDocType rather than the stored docType.
      if (ObjectUtil.isAnyNull(this.docType, this.docItem)) {
        return;
      }
      // The sheet title uses the file name and falls back to the title; unlike the row text, the
      // display name is not used here.
      String mShowTitle = this.docItem.getFileName();
      if (ObjectUtil.isEmpty(mShowTitle)) {
        mShowTitle = this.docItem.getTitle();
      }

      // For the combined PDF, text and RTF type the file name decides the menu. If none of the
      // three validators matches, control falls through the later checks, none of which match this
      // type, so no sheet opens.
      if (DocType.PDF_TEXT_RTF == mDocType) {
        if (PdfFileValidator.create().validate(mShowTitle)) {
          BottomSheetUtil
              .show(
                  mContext,
                  R.menu.action_menu_for_pdf,
                  mShowTitle,
                  new ActionListener(docItem));
          return;
        } else if (RtfFileValidator.create().validate(mShowTitle)) {
          BottomSheetUtil
              .show(
                  mContext,
                  R.menu.action_default_menu,
                  mShowTitle,
                  new ActionListener(docItem));
          return;
        } else if (TextFileValidator.create().validate(mShowTitle)) {
          BottomSheetUtil
              .show(
                  mContext,
                  R.menu.action_default_with_edit_menu,
                  mShowTitle,
                  new ActionListener(docItem));
          return;
        }
      }
      if (DocType.PDF == mDocType) {
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_menu_for_pdf,
                mShowTitle,
                new ActionListener(docItem));
        return;
      }

      if (DocType.TEXT == mDocType) {
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_default_with_edit_menu,
                mShowTitle,
                new ActionListener(docItem));
        return;
      }
      if (DocType.RTF == mDocType) {
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_default_menu,
                mShowTitle,
                new ActionListener(docItem));
        return;
      }

      if (DocType.MS == mDocType
          || DocType.OPEN_LIBRE == mDocType
          || DocType.HANCOM == mDocType) {
        // MS files that the validator says can be converted to PDF get the dedicated MS menu;
        // other MS, OPEN_LIBRE and HANCOM files get the default menu.
        if (DocType.MS == mDocType
            && OfficeMicrosoftValidator.canConvertToPdf(docItem.getData())) {
          BottomSheetUtil
              .show(
                  mContext,
                  R.menu.action_ms_office_menu,
                  mShowTitle,
                  new ActionListener(docItem));
          return;
        }
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_default_menu,
                mShowTitle,
                new ActionListener(docItem));
        return;
      }

      if (DocType.MARKUP == mDocType) {
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_default_with_edit_menu,
                mShowTitle,
                new ActionListener(docItem));
        return;
      }
      if (DocType.CODE == mDocType || DocType.EBOOK == mDocType) {
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_default_menu,
                mShowTitle,
                new ActionListener(docItem));
        return;
      }

      // In the combined markup, code and ebook type only names the markup validator accepts get
      // the edit menu; all others get the default menu.
      if (DocType.MARKUP_CODE_EBOOK == mDocType) {
        if (MarkupFileValidator.create().validate(mShowTitle)) {
          BottomSheetUtil
              .show(
                  mContext,
                  R.menu.action_default_with_edit_menu,
                  mShowTitle,
                  new ActionListener(docItem));
          return;
        }
        BottomSheetUtil
            .show(
                mContext,
                R.menu.action_default_menu,
                mShowTitle,
                new ActionListener(docItem));
      }
    }
  }

  /**
   * Handles a tap on the whole row.
   */
  class ItemViewClickListener implements View.OnClickListener {

    private DocItem docItem;

    public ItemViewClickListener(DocItem docItem) {
      this.docItem = docItem;
    }

    @Override
    public void onClick(View view) {
      if (ObjectUtil.isNull(this.docItem)) {
        return;
      }

      // History is recorded before opening, so the document shows up as recent even if opening
      // fails.
      RecentService.newInstance().addHistory(this.docItem.getData());
      // Opening uses the adapter's DocType together with the full item.
      FileOpenerUtil.open(mContext, mDocType, this.docItem);
    }
  }

  /**
   * Maps the selected bottom-sheet entry to one action on the stored document. Most actions get
   * only the document's data string; delete gets the whole item and the update listener.
   */
  class ActionListener implements BottomSheetListener {

    private DocItem docItem;

    public ActionListener(DocItem docItem) {
      this.docItem = docItem;
    }

    /**
     * Nothing to do when the sheet appears.
     */
    @Override
    public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o) {

    }

    @Override
    public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, MenuItem menuItem, @Nullable Object o) {
      if (menuItem.getItemId() == R.id.menu_action_open_in_app) {
        new OpenInAppActor(mContext, docItem.getData()).act();

      } else if (menuItem.getItemId() == R.id.menu_action_copy) {
        new CopyPasteFileActor(mContext, docItem.getData()).act();

      } else if (menuItem.getItemId() == R.id.menu_action_edit) {
        if (HtmlFileValidator.create().validate(docItem.getFileName())) {
          Intent editIntent = CreateActivity.newIntent(mContext, 1, docItem.getData());
          mContext.startActivity(editIntent);
        } else {
          Intent editIntent = CreateActivity.newIntent(mContext, 0, docItem.getData());
          mContext.startActivity(editIntent);
        }
      } else if (menuItem.getItemId() == R.id.menu_action_share) {
        new ShareActor(mContext, docItem.getData()).act();

      } else if (menuItem.getItemId() == R.id.menu_action_convert_pdf) {
        // Requires the adapter's context to be an Activity; any other context makes this cast
        // throw ClassCastException.
        ConvertFileToPdfWithCloudmersiveActor.newInstance((Activity) mContext, docItem.getData()).act();

      } else if (menuItem.getItemId() == R.id.menu_create_shortcut) {
        new CreateShortcutActor(mContext, docItem.getData()).act();

      } else if (menuItem.getItemId() == R.id.menu_action_delete) {
        // Gets the whole item and the update listener so the removal can be reported back to
        // whoever owns this list.
        new RemoveItemActor(mContext, docItem, mUpdateListener).act();

      } else if (menuItem.getItemId() == R.id.menu_action_print) {
        new PrintFileActor(mContext, docItem.getData()).act();

      } else if (menuItem.getItemId() == R.id.menu_action_properties) {
        new ShowPropertiesActor(mContext, docItem.getData()).act();
      }
    }

    /**
     * Nothing to clean up when the sheet is dismissed, whatever the reason.
     */
    @Override
    public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o, int i) {

    }
  }
}
