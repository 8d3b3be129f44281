/*
 * Shows the list of recently opened files in a RecyclerView. Each row shows an icon or thumbnail,
 * a name and a "size | date" line for one RecentItem. Tapping a row records the path in history
 * and opens the file. The row's circle button opens a bottom sheet whose menu depends on the
 * document type, and each chosen entry runs one actor on the item's path. All listeners share the
 * adapter's context, item list and update listener, and the Convert-to-PDF entry casts the context
 * to Activity.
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
import com.ixrolia.reader.smartoffice.actors.RemoveRecentItemActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.RecentItem;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.activities.CreateActivity;
import com.ixrolia.reader.smartoffice.ui.drawer.IConDrawableFactory;
import com.ixrolia.reader.smartoffice.ui.listeners.OnUpdateListener;
import com.ixrolia.reader.smartoffice.ui.util.BottomSheetUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.DocTypeUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

import hari.bounceview.BounceView;

import java.util.ArrayList;

public class RecentItemAdapter
        extends SelectableAdapter<RecentItemAdapter.ItemViewHolder> {

    /**
     * The caller's list is stored by reference, so changes the caller makes to it show up here
     * once the adapter is notified.
     */
    private ArrayList<RecentItem> mRecentItems;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Handed only to RemoveRecentItemActor, so the owner of the list can refresh after an item is
     * removed.
     */
    private OnUpdateListener mUpdateListener;

    public RecentItemAdapter(Context context, ArrayList<RecentItem> recentItems, OnUpdateListener updateListener){
        mContext = context;
        mRecentItems = recentItems;
        mUpdateListener = updateListener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        View view = inflater.inflate(R.layout.fg_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // ObjectUtil.isEmpty is checked before size(), so an empty list reports zero rows.
        if(ObjectUtil.isEmpty(mRecentItems)){
            return 0;
        }
        return mRecentItems.size();
    }

    /**
     * Returns the same list the adapter binds from, not a copy.
     */
    public ArrayList<RecentItem> getItems(){
        return mRecentItems;
    }

    /**
     * Holds the four row views, looked up once per inflated row and reused when RecyclerView
     * recycles the holder for other positions.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView mImageView;
        private AppCompatTextView mNameView;
        private AppCompatTextView mDetailView;
        private AppCompatImageButton mCircleButton;
        public View view;

        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
            mImageView = view.findViewById(R.id.fg_list_item_iv);
            mNameView = view.findViewById(R.id.fg_list_item_name);
            mDetailView = view.findViewById(R.id.fg_list_item_detail);
            mCircleButton = view.findViewById(R.id.fg_list_item_popup_iv);
        }

        /**
         * Every bind replaces both click listeners and the icon, because a recycled holder still
         * carries the previous position's item.
         */
        public void bindView(int position) {
            RecentItem item = mRecentItems.get(position);
            String fileFullPath = item.fileFullPath;
            // The listener captures the RecentItem itself rather than the position, so a click
            // acts on the item shown when the row was bound.
            view.setOnClickListener(new ItemViewClickListener(item));
            // The type comes from the file name alone. The same value picks the icon, the
            // thumbnail rule and, through the action listener, the bottom sheet menu.
            DocType type = DocTypeUtil.createDocType(item.fileName);
            // Template types need the file name to pick their icon; every other type gets an icon
            // from its DocType alone.
            if(DocType.MS_TEMPLATE == type){
                mImageView.setImageDrawable(IConDrawableFactory.getMsTemplateDrawable(mContext, item.fileName));
            } else if(DocType.OPEN_LIBRE_TEMPLATE == type){
                mImageView.setImageDrawable(IConDrawableFactory.getOpenLibreTemplateDrawable(mContext, item.fileName));
            }
            else {
                mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, type));
            }
            mNameView.setText(getTitle(item));
            mDetailView.setText(getDetail(item));
            mCircleButton.setOnClickListener(new ActionItemViewClickListener(type, item));
            BounceView.addAnimTo(mCircleButton).setScaleForPopOutAnim(0.0f, 0.0f);
            // The type icon is always set first. Only types outside this OpenDocument and Hancom
            // group then hand the same image view to the thumbnail helper.
            if(DocType.OPEN_LIBRE_WRITER == type
                    || DocType.OPEN_LIBRE_CALC == type
                    || DocType.OPEN_LIBRE_IMPRESS == type
                    || DocType.OPEN_LIBRE_TEMPLATE == type
                    || DocType.HANCOM_HWP == type
                    || DocType.HANCOM_CELL == type
                    || DocType.HANCOM_SHOW == type){
                // these formats keep the type icon, no thumbnail
            }else {
                AdapterThumbnailUtil.setThumbnailImage(mContext, fileFullPath, mImageView);
            }

        }

        /**
         * Falls back to the full path when the name is empty, so a row with no fileName still
         * shows something, for example its path.
         */
        private String getTitle(RecentItem item) {
            if(ObjectUtil.isNull(item)){
                return "";
            }
            if(ObjectUtil.isNotEmpty(item.fileName)){
                return item.fileName;
            }
            return item.fileFullPath;
        }

        /**
         * Builds "readable size | open date", for example a size string, then " | ", then the date
         * of item.openTimestamp.
         */
        private String getDetail(RecentItem item) {
            if(ObjectUtil.isNull(item)){
                return "";
            }
            return FileUtil.getReadableFileSize(item.size) + " | " + FileUtil.getSimpleFormattedDate(item.openTimestamp);
        }
    }

    /**
     * Handles a tap on the whole row.
     */
    class ItemViewClickListener implements View.OnClickListener {

        private RecentItem recentItem;

        public ItemViewClickListener(RecentItem recentItem) {
            this.recentItem = recentItem;
        }

        @Override
        public void onClick(View v) {
            if(ObjectUtil.isNull(recentItem)){
                return;
            }

            // Adds the path to history first, then derives the type again from the name and lets
            // FileOpenerUtil open the file.
            RecentService.newInstance().addHistory(recentItem.fileFullPath);

            DocType type = DocTypeUtil.createDocType(recentItem.fileName);
            FileOpenerUtil.open(mContext, type, recentItem.fileFullPath);
        }
    }

    /**
     * Chooses which bottom sheet menu to show for a row's circle button.
     */
    class ActionItemViewClickListener implements View.OnClickListener {

        private DocType mDocType;
        private RecentItem mRecentItem;

        public ActionItemViewClickListener(DocType docType, RecentItem recentItem) {
            mDocType = docType;
            mRecentItem = recentItem;
        }

        @Override
        public void onClick(View v) {
            // Does nothing when the type or the item is null.
            if(ObjectUtil.isAnyNull(mDocType, mRecentItem)){
                return;
            }
            String fileName = mRecentItem.fileName;
            // PDF gets its own menu. TEXT and MARKUP get the menu with Edit. DOCX, XLSX and PPTX
            // get the Office menu. RTF, CODE, EBOOK, templates, OpenDocument and Hancom files get
            // the default menu. Any other type shows no sheet at all.
            if(DocType.PDF == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_menu_recent_for_pdf, fileName,
                        new ActionListener(mRecentItem));
            }else if(DocType.RTF == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_recent_menu, fileName,
                        new ActionListener(mRecentItem));
            }
            else if(DocType.TEXT == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_recent_with_edit_menu, fileName,
                        new ActionListener(mRecentItem));
            }
            else if(DocType.MARKUP == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_recent_with_edit_menu, fileName,
                        new ActionListener(mRecentItem));
            }else if(DocType.CODE == mDocType || DocType.EBOOK == mDocType) {
                BottomSheetUtil.show(mContext, R.menu.action_default_recent_menu, fileName,
                        new ActionListener(mRecentItem));
            }else if(DocType.MS_DOCX == mDocType
                    || DocType.MS_XLSX == mDocType
                    || DocType.MS_PPTX == mDocType){
                BottomSheetUtil.show(mContext, R.menu.action_ms_office_menu, fileName,
                        new ActionListener(mRecentItem));
            } else if(DocType.MS_TEMPLATE == mDocType
                    || DocType.OPEN_LIBRE_WRITER == mDocType
                    || DocType.OPEN_LIBRE_CALC == mDocType
                    || DocType.OPEN_LIBRE_IMPRESS == mDocType
                    || DocType.OPEN_LIBRE_TEMPLATE == mDocType
                    || DocType.HANCOM_HWP == mDocType
                    || DocType.HANCOM_CELL == mDocType
                    || DocType.HANCOM_SHOW == mDocType){
                BottomSheetUtil.show(mContext, R.menu.action_default_recent_menu, fileName,
                        new ActionListener(mRecentItem));
            }


        }
    }

    /**
     * One listener class serves every menu. It dispatches on the selected item id, so ids missing
     * from a given menu simply never reach it.
     */
    class ActionListener implements BottomSheetListener {

        private RecentItem mItem;

        public ActionListener(RecentItem item) {
            mItem = item;
        }

        @Override
        public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o) {

        }

        @Override
        public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, MenuItem menuItem, @Nullable Object o) {
            if(menuItem.getItemId() == R.id.menu_action_open_in_app){
                new OpenInAppActor(mContext, mItem.fileFullPath).act();
            }else if(menuItem.getItemId() == R.id.menu_action_copy){
                new CopyPasteFileActor(mContext, mItem.fileFullPath).act();
            }else if(menuItem.getItemId() == R.id.menu_action_edit){
                Intent intent = null;
                // Files that HtmlFileValidator accepts open CreateActivity with 1; all others open
                // it with 0, in both cases with the full path.
                if(HtmlFileValidator.create().validate(mItem.fileName)){
                    intent = CreateActivity.newIntent(mContext, 1, mItem.fileFullPath);
                    mContext.startActivity(intent);
                }else {
                    intent = CreateActivity.newIntent(mContext, 0, mItem.fileFullPath);
                    mContext.startActivity(intent);
                }

            }else if(menuItem.getItemId() == R.id.menu_action_share){
                new ShareActor(mContext, mItem.fileFullPath).act();
            } else if(menuItem.getItemId() == R.id.menu_action_convert_pdf){
                // The cast requires the adapter's context to be an Activity whenever this entry
                // can be chosen.
                ConvertFileToPdfWithCloudmersiveActor.newInstance((Activity) mContext, mItem.fileFullPath).act();
            } else if(menuItem.getItemId() == R.id.menu_create_shortcut){
                new CreateShortcutActor(mContext, mItem.fileFullPath).act();
            }else if(menuItem.getItemId() == R.id.menu_action_print){
                new PrintFileActor(mContext, mItem.fileFullPath).act();
            }
            else if(menuItem.getItemId() == R.id.menu_action_delete){
                // Gets the adapter's update listener so the list owner hears about the removal.
                new RemoveRecentItemActor(mContext, mItem.fileFullPath, mUpdateListener).act();
            }else if(menuItem.getItemId() == R.id.menu_action_properties){
                new ShowPropertiesActor(mContext, mItem.fileFullPath).act();
            }
        }

        @Override
        public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o, int i) {

        }
    }
}
