/*
 * RecyclerView adapter listing apron tests, with each row showing the formatted test date and who
 * tested it. Tapping a row hands that test to the click listener passed in the constructor.
 * setTests swaps the backing list without notifying, so the caller must refresh the view.
 */
package com.galsalix.galsalix_android.apron;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.test.ApronTest;

import java.util.List;

import uk.co.syrodex.common.ui.listener.OnItemClickListener;
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder;

public class TestAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private OnItemClickListener<ApronTest> onTestClickListener = null;
    private List<ApronTest> tests = null;

    public TestAdapter(OnItemClickListener<ApronTest> onTestClickListener) {
        this.onTestClickListener = onTestClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final ApronTest test = tests.get(position);

        ((TextView)holder.itemView.findViewById(R.id.testDateView)).setText(ApronUtils.getExtendedVerboseDate(test.getTestDate()));
        ((TextView)holder.itemView.findViewById(R.id.testedByView)).setText(String.valueOf(test.getTestedBy()));

        // The captured test is reported rather than the position, so a click gives the item bound
        // to this row.
        holder.itemView.setOnClickListener(v -> onTestClickListener.onItemClicked(test));
    }

    @Override
    public int getItemCount() {
        // Before setTests is called the list is null, so the adapter shows zero rows.
        return tests != null ? tests.size() : 0;
    }

    public void setTests(List<ApronTest> tests) {
        this.tests = tests;
    }
}
