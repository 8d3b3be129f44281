/*
 * Counts the files belonging to one drawer document type off the main path and writes the result
 * as that drawer item's badge. doInBackground picks the counting source and format from the type
 * and from DocCacheProvider.isLoaded. onPostExecute then sets the badge text and asks the Drawer
 * to redraw the item. The task holds the item and drawer it was created with and does not touch
 * them until it finishes.
 */
package com.ixrolia.reader.smartoffice.ui.drawer;

import android.content.Context;
import android.util.Log;

import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
import com.ixrolia.reader.smartoffice.providers.DocFileProvider;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

/**
 * Each instance serves exactly one item; the fields are set once in the constructor and read when
 * the task runs and finishes.
 */
public class GetAndSetDocTypeCountTask extends AdvancedAsyncTask<String,String,String> {
    private Context mContext;
    private Drawer mDrawer;
    private PrimaryDrawerItem mItem;
    private DocType mDocType;
    public GetAndSetDocTypeCountTask(Context context,PrimaryDrawerItem item,Drawer drawer,DocType docType) {
        mContext = context;
        mItem = item;
        mDrawer = drawer;
        mDocType = docType;
    }

    @Override
    protected String doInBackground(String... params) {
        // Combined types produce three counts joined by slashes rather than a sum; for example 3
        // PDF, 0 text and 5 RTF files give "3/0/5".
        if(mDocType == DocType.PDF_TEXT_RTF){
            int pdf =0;
            int text =0;
            int rtf =0;
            // Reads counts from DocCacheProvider once it reports loaded; before that, the same
            // three types are counted through DocFileProvider.
            if(DocCacheProvider.isLoaded) {
                pdf = DocCacheProvider.getCachedItemCount(mContext,DocType.PDF);
                text = DocCacheProvider.getCachedItemCount(mContext, DocType.TEXT);
                rtf = DocCacheProvider.getCachedItemCount(mContext, DocType.RTF);
            }else{
                pdf = DocFileProvider.getCachedItemCount(mContext,DocType.PDF);
                text = DocFileProvider.getCachedItemCount(mContext,DocType.TEXT);
                rtf = DocFileProvider.getCachedItemCount(mContext,DocType.RTF);
            }
            return pdf+"/"+text+"/"+rtf;
        }else if(mDocType == DocType.MARKUP_CODE_EBOOK){
            int markup =0;
            int code =0;
            int ebook =0;

            if(DocCacheProvider.isLoaded) {
                markup = DocCacheProvider.getCachedItemCount(mContext, DocType.MARKUP);
                code = DocCacheProvider.getCachedItemCount(mContext, DocType.CODE);
                ebook = DocCacheProvider.getCachedItemCount(mContext, DocType.EBOOK);
            }else{
                markup = DocFileProvider.getCachedItemCount(mContext, DocType.MARKUP);
                code = DocFileProvider.getCachedItemCount(mContext, DocType.CODE);
                ebook = DocFileProvider.getCachedItemCount(mContext, DocType.EBOOK);
            }

            return markup+"/"+code+"/"+ebook;
        }else if(mDocType == DocType.MS && DocCacheProvider.isLoaded){
            int docx = DocCacheProvider.getCachedItemCount(mContext, DocType.MS_DOCX);
            int xlsx = DocCacheProvider.getCachedItemCount(mContext, DocType.MS_XLSX);
            int pptx = DocCacheProvider.getCachedItemCount(mContext, DocType.MS_PPTX);
            int templates = DocCacheProvider.getCachedItemCount(mContext, DocType.MS_TEMPLATE);
            int count = docx+xlsx+pptx+templates;
            return String.valueOf(count);
        }else if(mDocType == DocType.OPEN_LIBRE && DocCacheProvider.isLoaded){
            int writer = DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_WRITER);
            int calc = DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_CALC);
            int impress = DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_IMPRESS);
            int templates = DocCacheProvider.getCachedItemCount(mContext, DocType.OPEN_LIBRE_TEMPLATE);
            int count = writer+calc+impress+templates;
            return String.valueOf(count);
        }else if(mDocType == DocType.HANCOM && DocCacheProvider.isLoaded){
            int hwp = DocCacheProvider.getCachedItemCount(mContext, DocType.HANCOM_HWP);
            int cell = DocCacheProvider.getCachedItemCount(mContext, DocType.HANCOM_CELL);
            int show = DocCacheProvider.getCachedItemCount(mContext, DocType.HANCOM_SHOW);
            int count = hwp+cell+show;
            return String.valueOf(count);
        }else{
            return ""+DocFileProvider.getCachedItemCount(mContext, mDocType);
        }

    }

    @Override
    protected void onPostExecute(String result) {

        // An empty result leaves the badge untouched.
        if(ObjectUtil.isEmpty(result)){
            return;
        }

        // Any exception while setting the badge or updating the drawer is logged and dropped, so
        // the item simply keeps its previous badge.
        try {
            mItem.withBadge(result);
            mDrawer.updateItem(mItem);
        } catch (Exception ex) {
            Logger.e(Log.getStackTraceString(ex));
        }
    }

}
