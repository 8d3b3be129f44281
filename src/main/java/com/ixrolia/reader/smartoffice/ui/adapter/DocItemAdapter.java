/*
 * Shows document items of one DocType in a RecyclerView, with a trailing footer row. Each item row
 * shows an icon, name, size and date, and for most types a thumbnail. Tapping a row records it in
 * recent history and opens it through FileOpenerUtil. The row's button opens a bottom sheet whose
 * menu depends on the type, and ActionListener runs the matching actor for the chosen entry. The
 * adapter keeps the caller's list by reference, so getItems returns that same list, and a delete
 * reports back through the update listener.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

import hari.bounceview.BounceView;

import java.util.ArrayList;

public class DocItemAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * Positions 0 to size-1 are items, and position size is the footer.
     */
    private ArrayList<DocItem> mDocItems;
    private Context mContext;
    /**
     * One type covers the whole adapter: it picks the icon, whether a thumbnail is loaded, the
     * action menu and how items open.
     */
    private DocType mDocType;
    private LayoutInflater inflater;
    private OnUpdateListener mUpdateListener;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    public DocItemAdapter(Context ctx, ArrayList<DocItem> docItems, DocType docType, OnUpdateListener updateListener) {
        this.mContext = ctx;
        this.mDocItems = docItems;
        this.mDocType = docType;
        this.mUpdateListener = updateListener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        // Any view type other than the footer gets an item row, so the item holder is the default.
        if (viewType == TYPE_FOOTER) {
            view = inflater.inflate(R.layout.cm_recycler_header_deco, parent, false);
            vh = new FooterViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.fg_list_item, parent, false);
            vh = new ItemViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch goes by holder class, not by view type, and the footer's bind does nothing.
        if (viewHolder instanceof DocItemAdapter.ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.bindView(position);
        }

        if (viewHolder instanceof DocItemAdapter.FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            holder.bindView(position);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public FooterViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void bindView(int position) {
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private AppCompatTextView mNameView;
        private AppCompatTextView mDetailView;
        private AppCompatImageView mImageView;
        private AppCompatImageButton mCircleButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mImageView = view.findViewById(R.id.fg_list_item_iv);
            mNameView = view.findViewById(R.id.fg_list_item_name);
            mDetailView = view.findViewById(R.id.fg_list_item_detail);
            mCircleButton = view.findViewById(R.id.fg_list_item_popup_iv);
        }

        /**
         * Every view and listener is rebound because holders are recycled. The new listeners
         * capture this position's DocItem, so clicks act on the item now shown.
         */
        public void bindView(int position) {
            DocItem docItem = mDocItems.get(position);

            final String title = getTitle(docItem);
            final String detail = getDetail(docItem);
            String fileUri = docItem.getData();

            view.setOnClickListener(new ItemViewClickListener(docItem));

            // Template types get an icon chosen from the file name. All other types share one icon
            // per DocType, which a thumbnail may replace later.
            if (DocType.MS_TEMPLATE == mDocType) {
                mImageView.setImageDrawable(IConDrawableFactory.getMsTemplateDrawable(mContext, docItem.getFileName()));
            } else if (DocType.OPEN_LIBRE_TEMPLATE == mDocType) {
                mImageView.setImageDrawable(IConDrawableFactory.getOpenLibreTemplateDrawable(mContext, docItem.getFileName()));
            } else {
                mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, mDocType));
            }

            mNameView.setText(title);
            mDetailView.setText(detail);

            mCircleButton.setOnClickListener(new ActionItemViewClickListener(mDocType, docItem));

            BounceView.addAnimTo(mCircleButton).setScaleForPopOutAnim(0, 0);

            // For the OPEN_LIBRE and HANCOM types the type icon stays. For the rest,
            // AdapterThumbnailUtil may swap in a thumbnail from cache or asynchronously.
            if (DocType.OPEN_LIBRE_WRITER == mDocType || DocType.OPEN_LIBRE_CALC == mDocType || DocType.OPEN_LIBRE_IMPRESS == mDocType || DocType.OPEN_LIBRE_TEMPLATE == mDocType
                    || DocType.HANCOM_HWP == mDocType || DocType.HANCOM_CELL == mDocType || DocType.HANCOM_SHOW == mDocType) {
                // No thumbnail is loaded for these types
            } else {
                AdapterThumbnailUtil.setThumbnailImage(mContext, fileUri, mImageView);
            }
        }

        /**
         * The label is the file name if non-empty, otherwise the display name if non-empty,
         * otherwise the title. A null item gives an empty string.
         */
        private String getTitle(DocItem docItem) {
            if (ObjectUtil.isNull(docItem)) {
                return "";
            }

            if (ObjectUtil.isNotEmpty(docItem.getFileName())) {
                return docItem.getFileName();
            }

            if (ObjectUtil.isEmpty(docItem.getDisplayName())) {
                return docItem.getTitle();
            }

            return docItem.getDisplayName();
        }

        /**
         * Joins the readable size and the formatted modification date with " | ". A null item
         * gives an empty string.
         */
        private String getDetail(DocItem docItem) {
            if (ObjectUtil.isNull(docItem)) {
                return "";
            }

            return FileUtil.getReadableFileSize(docItem.getSize()) + " | " + FileUtil.getSimpleFormattedDate(docItem.getDateModified());

        }

    }

    class ActionItemViewClickListener implements View.OnClickListener {

        private DocType docType;
        private DocItem docItem;

        public ActionItemViewClickListener(DocType docType, DocItem docItem) {
            this.docType = docType;
            this.docItem = docItem;
        }

        @Override
        public void onClick(View v) {
            // Both captured values must be non-null. The menu itself is chosen from the adapter's
            // mDocType, not from the captured docType.
            if (ObjectUtil.isAnyNull(docType, docItem)) {
                return;
            }

            // The sheet title falls back to the item's title when the file name is empty.
            String title = docItem.getFileName();
            if (ObjectUtil.isEmpty(title)) {
                title = docItem.getTitle();
            }

            // PDF gets its own menu, TEXT and MARKUP get a menu with edit, and the three MS types
            // get the MS Office menu. The remaining listed types get the default menu. Any other
            // type, such as MS or PDF_TEXT_RTF, shows no sheet at all.
            if (DocType.PDF == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_menu_for_pdf, title, new ActionListener(docItem));
            } else if (DocType.TEXT == mDocType || DocType.MARKUP == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_with_edit_menu, title, new ActionListener(docItem));
            } else if (DocType.MS_DOCX == mDocType || DocType.MS_XLSX == mDocType || DocType.MS_PPTX == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_ms_office_menu, title, new ActionListener(docItem));
            } else if (DocType.MS_TEMPLATE == mDocType || DocType.OPEN_LIBRE_WRITER == mDocType || DocType.OPEN_LIBRE_CALC == mDocType
                    || DocType.OPEN_LIBRE_IMPRESS == mDocType || DocType.OPEN_LIBRE_TEMPLATE == mDocType || DocType.HANCOM_HWP == mDocType || DocType.HANCOM_CELL == mDocType || DocType.HANCOM_SHOW == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_menu, title, new ActionListener(docItem));
            } else if (DocType.CODE == mDocType || DocType.EBOOK == mDocType || DocType.RTF == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_menu, title, new ActionListener(docItem));
            }
        }
    }

    class ActionListener implements BottomSheetListener {

        private DocItem mDocItem;

        public ActionListener(DocItem docItem) {
            mDocItem = docItem;
        }

        @Override
        public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object) {

        }

        @Override
        public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheet, MenuItem item, @Nullable Object object) {
            // Each entry acts on the item's data path, except delete, which receives the whole
            // DocItem and the adapter's update listener.
            int id = item.getItemId();
            if (id == R.id.menu_action_open_in_app) {
                new OpenInAppActor(mContext, mDocItem.getData()).act();
            } else if (id == R.id.menu_action_copy) {
                new CopyPasteFileActor(mContext, mDocItem.getData()).act();
            } else if (id == R.id.menu_action_edit) {
                // HTML files open CreateActivity with 1 and return early; all other files open it
                // with 0.
                if (HtmlFileValidator.create().validate(mDocItem.getFileName())) {
                    Intent intent = CreateActivity.newIntent(mContext, 1, mDocItem.getData());
                    mContext.startActivity(intent);
                    return;
                }

                Intent intent = CreateActivity.newIntent(mContext, 0, mDocItem.getData());
                mContext.startActivity(intent);
            } else if (id == R.id.menu_action_share) {
                new ShareActor(mContext, mDocItem.getData()).act();
            } else if (id == R.id.menu_action_convert_pdf) {
                // The cast requires mContext to be an Activity; any other Context throws
                // ClassCastException here.
                ConvertFileToPdfWithCloudmersiveActor.newInstance((Activity) mContext, mDocItem.getData()).act();
            } else if (id == R.id.menu_create_shortcut) {
                new CreateShortcutActor(mContext, mDocItem.getData()).act();
            } else if (id == R.id.menu_action_delete) {
                new RemoveItemActor(mContext, mDocItem, mUpdateListener).act();
            } else if (id == R.id.menu_action_print) {
                new PrintFileActor(mContext, mDocItem.getData()).act();
            } else if (id == R.id.menu_action_properties) {
                new ShowPropertiesActor(mContext, mDocItem.getData()).act();
            }
        }

        @Override
        public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object, int dismissEvent) {

        }
    }

    class ItemViewClickListener implements View.OnClickListener {

        private DocItem docItem;

        public ItemViewClickListener(DocItem docItem) {
            this.docItem = docItem;
        }

        @Override
        public void onClick(View v) {
            if (ObjectUtil.isNull(docItem)) {
                return;
            }

            // History is recorded before opening, using the item's data path. FileOpenerUtil then
            // routes the file by the adapter's type, not the item's.
            RecentService.newInstance().addHistory(docItem.getData());
            FileOpenerUtil.open(mContext, mDocType, docItem);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last item is the footer
        if (position == mDocItems.size()) {
            // With 3 items, positions 0 to 2 are TYPE_ITEM and position 3 is TYPE_FOOTER.
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Item count plus one for the footer
        if (ObjectUtil.isEmpty(mDocItems)) {
            // An empty or null list shows nothing, not even the footer; 3 items give a count of 4.
            return 0;
        }

        return mDocItems.size() + 1;
    }

    /**
     * Returns the list the adapter displays, so any change to it needs a RecyclerView notify call
     * before it appears.
     */
    public ArrayList<DocItem> getItems() {
        return mDocItems;
    }
}
