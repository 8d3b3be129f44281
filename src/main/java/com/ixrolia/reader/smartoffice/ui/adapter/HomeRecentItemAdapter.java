/*
 * Lists recently opened documents on the home screen, one row per RecentItem with an icon, a name
 * and a size-and-date line. Binding picks an icon from the document type derived from the file
 * name. For types outside the OPEN_LIBRE and HANCOM groups, it then asks AdapterThumbnailUtil to
 * set a thumbnail on the same image view. Tapping a row records the path through RecentService and
 * then opens the file with FileOpenerUtil, again using the type derived from the name.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.RecentItem;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.drawer.IConDrawableFactory;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.DocTypeUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;

import java.util.ArrayList;

public class HomeRecentItemAdapter extends SelectableAdapter<HomeRecentItemAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<RecentItem> mRecentItems;
    private LayoutInflater inflater;

    public HomeRecentItemAdapter(Context context, ArrayList<RecentItem> items) {
        this.mContext = context;
        this.mRecentItems = items;

        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public HomeRecentItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fg_home_recent_list_item, parent, false);
        return new HomeRecentItemAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.bindView(position);
    }

    @Override
    public int getItemCount() {
        if(ObjectUtil.isEmpty(mRecentItems)) {
            return 0;
        }
        return mRecentItems.size();
    }

    /**
     * Returns the same list instance the adapter reads, not a copy, so changes made through it
     * affect the rows once the adapter is notified.
     */
    public ArrayList<RecentItem> getItems() {
        return mRecentItems;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView mImageView;
        private AppCompatTextView mNameView;
        private AppCompatTextView mDetailView;
        public View view;

        public ItemViewHolder(final View v) {
            super(v);

            this.view = v;
            this.mImageView = v.findViewById(R.id.fg_list_item_iv);
            this.mNameView = v.findViewById(R.id.fg_list_item_name);
            this.mDetailView = v.findViewById(R.id.fg_list_item_detail);
        }

        public void bindView(int position) {
            RecentItem item = mRecentItems.get(position);

            final String filePath = item.fileFullPath;

            // A new listener is attached on each bind, so a recycled row opens the item it
            // currently shows.
            view.setOnClickListener(new ItemViewClickListener(item));

            DocType type = DocTypeUtil.createDocType(item.fileName);

            // Template types get a drawable chosen with the file name as well; every other type is
            // drawn from its type alone.
            if(DocType.MS_TEMPLATE == type) {
                mImageView.setImageDrawable(IConDrawableFactory.getMsTemplateDrawable(mContext, item.fileName));
            } else if(DocType.OPEN_LIBRE_TEMPLATE == type) {
                mImageView.setImageDrawable(IConDrawableFactory.getOpenLibreTemplateDrawable(mContext, item.fileName));
            } else {
                mImageView.setImageDrawable(IConDrawableFactory.getDrawable(mContext, type));
            }

            mNameView.setText(getTitleView(item));
            mDetailView.setText(getDetailView(item));

            // No thumbnail is requested for these types, so the type icon set above stays in
            // place.
            boolean isSkipThumbnail = DocType.OPEN_LIBRE_WRITER == type
                    || DocType.OPEN_LIBRE_CALC == type
                    || DocType.OPEN_LIBRE_IMPRESS == type
                    || DocType.OPEN_LIBRE_TEMPLATE == type
                    || DocType.HANCOM_HWP == type
                    || DocType.HANCOM_CELL == type
                    || DocType.HANCOM_SHOW == type;

            if(!isSkipThumbnail) {
                AdapterThumbnailUtil.setThumbnailImage(mContext, filePath, this.mImageView);
            }
        }

        private String getTitleView(RecentItem item) {
            if(ObjectUtil.isNull(item)) {
                return "";
            }

            // Falls back to the full path when the file name is empty, so the row never shows a
            // blank title.
            if(ObjectUtil.isNotEmpty(item.fileName)) {
                return item.fileName;
            }
            return item.fileFullPath;
        }

        private String getDetailView(RecentItem item) {
            if(ObjectUtil.isNull(item)) {
                return "";
            }

            // Joins the readable size and the open date with " | ", both formatted by FileUtil.
            return FileUtil.getReadableFileSize(item.size) + " | " + FileUtil.getSimpleFormattedDate(item.openTimestamp);
        }
    }

    class ItemViewClickListener implements View.OnClickListener {

        private RecentItem recentItem;

        public ItemViewClickListener(RecentItem item) {
            this.recentItem = item;
        }
        @Override
        public void onClick(View v) {
            if(ObjectUtil.isNull(recentItem)) {
                return;
            }

            // The history entry is written before the file is opened. The type used for opening
            // comes only from the file name.
            RecentService.newInstance().addHistory(recentItem.fileFullPath);
            DocType type = DocTypeUtil.createDocType(recentItem.fileName);

            FileOpenerUtil.open(mContext, type, recentItem.fileFullPath);
        }
    }
}
