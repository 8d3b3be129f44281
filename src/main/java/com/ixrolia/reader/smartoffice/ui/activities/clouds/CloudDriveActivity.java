/*
 * Builds the list screen when permission is accepted and fills it from a background task that asks
 * the subclass's CloudDrive for its documents. Each load replaces mFiles as a whole and redraws
 * the adapter, which reads its rows from the same list. Pull-to-refresh runs the same load, and
 * subclasses only choose the drive.
 */
package com.ixrolia.reader.smartoffice.ui.activities.clouds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.clouds.CloudDrive;
import com.ixrolia.reader.smartoffice.ui.activities.AbsBaseActivity;
import com.ixrolia.reader.smartoffice.ui.adapter.FileOpenerUtil;
import com.ixrolia.reader.smartoffice.utils.SwipeRefreshLayoutManager;
import com.ixrolia.reader.smartoffice.utils.file.DocTypeUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.advancedasynctask.AdvancedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the documents of a cloud storage account; a tapped one opens in the app's viewer.
 */
public abstract class CloudDriveActivity extends AbsBaseActivity {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by the load task and the adapter. It changes only in onPostExecute, and
     * notifyDataSetChanged follows at once, so the row count and the list agree.
     */
    private final List<File> mFiles = new ArrayList<>();
    private final FileAdapter mAdapter = new FileAdapter();

    /**
     * Called on the main thread for the title and again inside doInBackground for the listing, so
     * an implementation must return the same drive both times.
     */
    protected abstract CloudDrive getDrive();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setActionBarTitle(getDrive().getName(), true);
        super.checkPermission();
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // The views are built only on the first acceptance; a later call keeps them and just runs
        // load again.
        if (mSwipeRefreshLayout == null) {
            ViewGroup content = findViewById(R.id.activity_view_content);
            mSwipeRefreshLayout = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.fg_list, content, false);
            content.addView(mSwipeRefreshLayout);

            RecyclerView recyclerView = mSwipeRefreshLayout.findViewById(R.id.fg_list_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapter);
            SwipeRefreshLayoutManager.initView(mSwipeRefreshLayout, this::load);
        }
        load();
    }

    private void load() {
        SwipeRefreshLayoutManager.refresh(mSwipeRefreshLayout);
        // Each call starts a new parallel task. A refresh while one is still running leaves two
        // tasks, and the one that finishes last decides the list.
        AdvancedAsyncTaskCompat.executeParallel(new AdvancedAsyncTask<String, Void, List<File>>() {
            @Override
            protected List<File> doInBackground(String... params) {
                return getDrive().listDocuments();
            }

            @Override
            protected void onPostExecute(List<File> files) {
                SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
                mFiles.clear();
                // The old rows are dropped before the new ones are added, so the list shows
                // exactly the last result.
                mFiles.addAll(files);
                mAdapter.notifyDataSetChanged();
            }

            // A cancelled load only stops the spinner and keeps the rows already shown.
            @Override
            protected void onCancelled(List<File> files) {
                SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_view;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fg_list_item, parent, false);
            // Hides the row layout's popup icon; these rows have only the click action.
            view.findViewById(R.id.fg_list_item_popup_iv).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final File file = mFiles.get(position);
            ((TextView) holder.itemView.findViewById(R.id.fg_list_item_name)).setText(file.getName());
            ((TextView) holder.itemView.findViewById(R.id.fg_list_item_detail)).setText(
                    FileUtil.getReadableFileSize(file.length()) + " | " + FileUtil.getSimpleFormattedDate(file.lastModified()));
            // The absolute path is used twice: DocTypeUtil picks the document type from it, and
            // the viewer opens it as the file.
            holder.itemView.setOnClickListener(v -> FileOpenerUtil.open(CloudDriveActivity.this,
                    DocTypeUtil.createDocType(file.getAbsolutePath()), file.getAbsolutePath()));
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }
    }
}
