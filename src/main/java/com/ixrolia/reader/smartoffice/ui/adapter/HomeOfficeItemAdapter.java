/*
 * Shows one card per office suite on the home screen, each with the suite title and four labelled
 * document counts. Each ItemViewHolder first prints the counts already stored in its OfficeItem.
 * It then starts a GetOfficeCountTask that recomputes them off the main thread. The task reads
 * from DocCacheProvider when its isLoaded flag is set, and otherwise counts through
 * DocFileProvider. The holder tags its word view with the item it shows, and the task writes
 * results only while that tag still refers to the same item, so a recycled card is not filled with
 * another suite's counts. Suites are told apart by comparing the item title with string resources.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.OfficeItem;
import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
import com.ixrolia.reader.smartoffice.providers.DocFileProvider;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.util.ArrayList;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class HomeOfficeItemAdapter extends SelectableAdapter<HomeOfficeItemAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so getItemCount and bindView always read the caller's current list.
     */
    private ArrayList<OfficeItem> mOfficeItems;
    private LayoutInflater inflater;

    public HomeOfficeItemAdapter(Context context, ArrayList<OfficeItem> items) {
        this.mContext = context;
        this.mOfficeItems = items;

        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public HomeOfficeItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fg_home_office_item, parent, false);
        return new HomeOfficeItemAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Checked through ObjectUtil before size() is called, so an empty or missing list gives a
        // count of zero.
        if(ObjectUtil.isEmpty(mOfficeItems)) {
            return 0;
        }
        return mOfficeItems.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView mTitleView;

        private AppCompatTextView mWordView;
        private AppCompatTextView mExcelView;
        private AppCompatTextView mPowerPointView;
        private AppCompatTextView mTemplateView;

        public View view;

        public ItemViewHolder(final View v) {
            super(v);

            this.view = v;
            this.mTitleView = v.findViewById(R.id.fg_home_office_item_title);

            this.mWordView = v.findViewById(R.id.fg_home_office_item_word);
            this.mExcelView = v.findViewById(R.id.fg_home_office_item_excel);
            this.mPowerPointView = v.findViewById(R.id.fg_home_office_item_powerpoint);
            this.mTemplateView = v.findViewById(R.id.fg_home_office_item_template);
        }

        /**
         * The item must carry at least four names and four counts, in the order word, spreadsheet,
         * presentation, template, or get() throws. For example, the name "Word" with the count 5
         * becomes the label "Word : 5".
         */
        public void bindView(int position) {
            OfficeItem item = mOfficeItems.get(position);

            String wordName = item.itemNames.get(0) + " : " + String.valueOf(item.itemCounts.get(0));
            String excelName = item.itemNames.get(1) + " : " + String.valueOf(item.itemCounts.get(1));
            String powerpointName = item.itemNames.get(2) + " : " + String.valueOf(item.itemCounts.get(2));
            String templateName = item.itemNames.get(3) + " : " + String.valueOf(item.itemCounts.get(3));

            // Reset on every bind because holders are recycled, and an earlier Hancom bind may
            // have hidden this row.
            mTemplateView.setVisibility(View.VISIBLE);

            if(item.title.equals(mContext.getString(R.string.lbl_microsoft))) {
                mTitleView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.office_ms, null));
            }

            if(item.title.equals(mContext.getString(R.string.lbl_open_libre))) {
                mTitleView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.office_open_libre, null));
            }

            // Hancom cards hide the template row; the background task supplies a fixed 0 for that
            // slot.
            if(item.title.equals(mContext.getString(R.string.lbl_hancom))) {
                mTemplateView.setVisibility(View.GONE);
                mTitleView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.office_hancom, null));
            }

            mTitleView.setText(item.title);

            mWordView.setText(wordName);
            mExcelView.setText(excelName);
            mPowerPointView.setText(powerpointName);
            mTemplateView.setText(templateName);

            // Forwards the click to the hosting MainActivity with a different menu code for each
            // suite. The context must be a MainActivity or the cast throws. A title matching none
            // of the three does nothing.
            view.setOnClickListener(v -> {
                if(item.title.equals(mContext.getString(R.string.lbl_microsoft))) {
                    ((MainActivity) mContext).onClickMenu(11);
                }

                if(item.title.equals(mContext.getString(R.string.lbl_open_libre))) {
                    ((MainActivity) mContext).onClickMenu(12);
                }

                if(item.title.equals(mContext.getString(R.string.lbl_hancom))) {
                    ((MainActivity) mContext).onClickMenu(13);
                }
            });

            // refresh the counts in the background
            mWordView.setTag(item);
            // Runs in parallel with the tasks of other cards. Each bind starts a fresh task, and
            // the tag set just above decides which result may still be applied.
            AdvancedAsyncTaskCompat.executeParallel(new GetOfficeCountTask(mContext, item, mWordView, mExcelView, mPowerPointView, mTemplateView));
        }
    }

    /**
     * Computes the four counts for one suite in the background and writes them into the four views
     * captured at construction. Because those views may be reused by the time the task finishes,
     * the write depends on the tag check in onPostExecute.
     */
    static class GetOfficeCountTask extends AdvancedAsyncTask<String, Integer,  ArrayList<Integer>> {

        private Context mContext;
        private OfficeItem officeItem;

        private AppCompatTextView docxTextView;
        private AppCompatTextView xlsxTextView;
        private AppCompatTextView pptxTextView;
        private AppCompatTextView templateTextView;

        public GetOfficeCountTask(Context context, OfficeItem item, AppCompatTextView word, AppCompatTextView excel, AppCompatTextView powerpoint, AppCompatTextView template) {
            super();

            this.mContext = context;
            this.officeItem = item;

            this.docxTextView = word;
            this.xlsxTextView = excel;
            this.pptxTextView = powerpoint;
            this.templateTextView = template;
        }

        @Override
        protected ArrayList<Integer> doInBackground(final String... params) {
            // Counts are added in the same order as itemNames. A title that matches no suite
            // leaves the list empty.
            final ArrayList<Integer> tmpItemCounts = new ArrayList<>();

            if(officeItem.title.equals(mContext.getString(R.string.lbl_microsoft))) {
                // When the cache is loaded, counts come from getCachedItemCount. Otherwise a new
                // DocFileProvider instance counts each document type.
                if(DocCacheProvider.isLoaded) {
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.MS_DOCX));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.MS_XLSX));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.MS_PPTX));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.MS_TEMPLATE));
                } else {
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.MS_DOCX));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.MS_XLSX));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.MS_PPTX));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.MS_TEMPLATE));
                }
            }

            if(officeItem.title.equals(mContext.getString(R.string.lbl_open_libre))) {
                if(DocCacheProvider.isLoaded) {
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_WRITER));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_CALC));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_IMPRESS));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_TEMPLATE));
                } else {
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.OPEN_LIBRE_WRITER));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.OPEN_LIBRE_CALC));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.OPEN_LIBRE_IMPRESS));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.OPEN_LIBRE_TEMPLATE));
                }
            }

            if(officeItem.title.equals(mContext.getString(R.string.lbl_hancom))) {
                if (DocCacheProvider.isLoaded) {
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.HANCOM_HWP));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.HANCOM_CELL));
                    tmpItemCounts.add(DocCacheProvider.getCachedItemCount(mContext, DocType.HANCOM_SHOW));
                    // There is no Hancom template type, so the fourth slot is padded with 0 to
                    // keep the four entries that onPostExecute reads.
                    tmpItemCounts.add(0);
                } else {
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.HANCOM_HWP));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.HANCOM_CELL));
                    tmpItemCounts.add(DocFileProvider.newInstance(mContext).docItemCount(DocType.HANCOM_SHOW));
                    tmpItemCounts.add(0);
                }
            }

            return tmpItemCounts;
        }

        @Override
        protected void onPostExecute(final ArrayList<Integer> result) {
            super.onPostExecute(result);

            try {
                // Reference comparison with the tag set in bindView. If the holder has since been
                // bound to a different OfficeItem, this result is dropped and the newer bind's
                // labels stay.
                if(docxTextView.getTag() != officeItem) {
                    return;
                }
                // An empty result, from an unmatched title, makes get(0) throw. The catch below
                // then leaves the labels written by bindView unchanged.
                String wordName = officeItem.itemNames.get(0) + " : " + String.valueOf(result.get(0));
                String excelName = officeItem.itemNames.get(1) + " : " + String.valueOf(result.get(1));
                String powerpointName = officeItem.itemNames.get(2) + " : " + String.valueOf(result.get(2));
                String templateName = officeItem.itemNames.get(3) + " : " + String.valueOf(result.get(3));

                docxTextView.setText(wordName);
                xlsxTextView.setText(excelName);
                pptxTextView.setText(powerpointName);
                templateTextView.setText(templateName);
            } catch (Exception e) {
                // Logs the full stack trace so the failure is visible without stopping the UI
                // thread.
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }
}
