/*
 * Maps the rows the RecyclerView sees to the base adapter's positions, with a SparseArray from
 * header rows to Section objects. setSections computes each header's row once. Count, view type,
 * id and binding then check isSectionHeaderPosition and either serve the header or forward to the
 * base through sectionedPositionToPosition. Any change in the base redraws the whole list, because
 * every row after a header is shifted.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps an adapter and puts a header row (a title) before the item at each section's first
 * position. The base adapter's rows are forwarded with their positions mapped.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header rows use view type 0, so each base view type is shifted up by one. A base type of -1
     * would become 0 and be taken for a header.
     */
    private static final int SECTION_TYPE = 0;

    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final LayoutInflater mLayoutInflater;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by the header's row in the combined list. SparseArray keeps keys in ascending order,
     * which the offset loops below depend on.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();
    /**
     * False when the base adapter is empty, which hides the headers too. It starts true, and only
     * the observer changes it.
     */
    private boolean mValid = true;

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        // The headers keep the base positions given to setSections. When the base rows move,
        // setSections must be called again to put the headers back in line.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    public static class Section {
        /**
         * firstPosition is the base position the header stands before; setSections fills in
         * sectionedPosition.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();

        // Sorting a copy leaves the caller's array order alone, but sectionedPosition is still
        // written into the caller's Section objects.
        Section[] sorted = Arrays.copyOf(sections, sections.length);
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return Integer.compare(o1.firstPosition, o2.firstPosition);
            }
        });

        // each header moves the rows after it down by one
        int offset = 0;
        // Example: sections at base positions 3 and 0 sort to 0 and 3 and land at rows 0 and 4, so
        // 5 base items show as 7 rows. Two sections at the same base position get consecutive
        // header rows.
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Counts the headers at or before the base position. With headers at rows 0 and 4 (base
     * positions 0 and 3), base position 3 has both and maps to row 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Subtracts one for each header at or above the row. With headers at rows 0 and 4, row 5
     * passes both and gives base position 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = mLayoutInflater.inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            TextView title = ((SectionViewHolder) holder).title;
            if (title != null) {
                title.setText(mSections.get(position).title);
            }
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, so the first header
        // gets MAX_VALUE. Base ids must stay out of that range to remain unique.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        return mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0;
    }
}
