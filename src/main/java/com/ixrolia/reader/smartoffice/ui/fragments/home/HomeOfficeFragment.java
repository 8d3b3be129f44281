/*
 * Home screen section listing three office suite groups as a horizontally scrolling list.
 * onCreateView inflates the layout and then builds an OfficeItem for each group. Each item gets a
 * title, four entry labels and four matching counts, and the items are handed to
 * HomeOfficeItemAdapter. All counts are created as zero here. The values list is carried across
 * recreation by the generated state saver.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.OfficeItem;
import com.ixrolia.reader.smartoffice.ui.adapter.HomeOfficeItemAdapter;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.evernote.android.state.State;

import java.util.ArrayList;

public class HomeOfficeFragment extends AbsBaseFragment {
    /**
     * Saved and restored by HomeOfficeFragment$$StateSaver under the key "values".
     */
    @State public ArrayList<Integer> values;
    private RecyclerView mRecyclerView;

    public HomeOfficeFragment() {

    }

    public static HomeOfficeFragment newInstance() {
        HomeOfficeFragment homeOfficeFragment = new HomeOfficeFragment();
        return homeOfficeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_home_office, container, false);
        // The recycler view must be assigned before setOfficeCountValues runs, because the adapter
        // is attached to it there.
        mRecyclerView = view.findViewById(R.id.fg_home_office_recycler_view);

        setOfficeCountValues();

        return view;
    }

    /**
     * A null or empty list leaves the recycler view without an adapter or layout manager. The list
     * is laid out horizontally and not reversed.
     */
    private void setRecyclerViewAdapter(ArrayList<OfficeItem> officeItems) {
        if(ObjectUtil.isEmpty(officeItems))
            return;

        HomeOfficeItemAdapter homeOfficeItemAdapter = new HomeOfficeItemAdapter(mContext, officeItems);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(homeOfficeItemAdapter);
    }

    /**
     * Each group pairs a names list with a counts list built in the same order and with the same
     * length, four entries each. The fourth label in every group is the shared templates string.
     */
    private void setOfficeCountValues() {

        ArrayList<String> microsoftNames = new ArrayList<>();
        microsoftNames.add(getString(R.string.lbl_ms_word));
        microsoftNames.add(getString(R.string.lbl_ms_excel));
        microsoftNames.add(getString(R.string.lbl_ms_powerpoint));
        microsoftNames.add(getString(R.string.lbl_templates));

        ArrayList<Integer> microsoftFilesCounts = new ArrayList<>();
        // Counts start at zero for every entry in every group; nothing in this method fills them
        // in.
        microsoftFilesCounts.add(0);
        microsoftFilesCounts.add(0);
        microsoftFilesCounts.add(0);
        microsoftFilesCounts.add(0);

        OfficeItem microsoftItem = OfficeItem.newInstance(getString(R.string.lbl_microsoft), microsoftNames, microsoftFilesCounts);



        ArrayList<String> openLibreNames = new ArrayList<>();
        openLibreNames.add(getString(R.string.lbl_open_libre_writer));
        openLibreNames.add(getString(R.string.lbl_open_libre_calc));
        openLibreNames.add(getString(R.string.lbl_open_libre_impress));
        openLibreNames.add(getString(R.string.lbl_templates));

        ArrayList<Integer> openLibreFilesCounts = new ArrayList<>();
        openLibreFilesCounts.add(0);
        openLibreFilesCounts.add(0);
        openLibreFilesCounts.add(0);
        openLibreFilesCounts.add(0);

        OfficeItem openLibreItem = OfficeItem.newInstance(getString(R.string.lbl_open_libre), openLibreNames, openLibreFilesCounts);



        ArrayList<String> hancomOfficeNames = new ArrayList<>();
        hancomOfficeNames.add(getString(R.string.lbl_hancom_word));
        hancomOfficeNames.add(getString(R.string.lbl_hancom_cell));
        hancomOfficeNames.add(getString(R.string.lbl_hancom_show));
        hancomOfficeNames.add(getString(R.string.lbl_templates));

        ArrayList<Integer> hancomFilesCounts = new ArrayList<>();
        hancomFilesCounts.add(0);
        hancomFilesCounts.add(0);
        hancomFilesCounts.add(0);
        hancomFilesCounts.add(0);

        OfficeItem hancomOfficeItem = OfficeItem.newInstance(getString(R.string.lbl_hancom), hancomOfficeNames, hancomFilesCounts);


        // This order sets the order of the cards in the horizontal list.
        ArrayList<OfficeItem> officeItems = new ArrayList<>();
        officeItems.add(microsoftItem);
        officeItems.add(openLibreItem);
        officeItems.add(hancomOfficeItem);

        setRecyclerViewAdapter(officeItems);
    }
}
