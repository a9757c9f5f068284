/*
 * Binds a list of Apron objects to RecyclerView rows, using each row's layout resource id as its
 * view type so onCreateViewHolder can inflate it directly. Archived aprons get an archived row.
 * Other aprons get a swipe row with edit and archive buttons when action buttons are enabled, or a
 * plain row otherwise. onBindViewHolder colours a status strip by condition, wires the click
 * handlers to the two listeners, and fills in number, name, protection code, location and
 * last-tested month.
 */
package com.galsalix.galsalix_android.apron;

import android.support.annotation.ColorRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;

import java.text.SimpleDateFormat;
import java.util.List;

import uk.co.syrodex.common.ui.listener.OnItemClickListener;
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder;

public class ApronAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<Apron> aprons;
    private OnItemClickListener<Apron> onItemClickListener;
    private boolean actionButtonsEnabled;
    private OnApronItemActionListener onApronItemActionListener;
    /**
     * One formatter per adapter produces month-and-year text in the default locale: the full month
     * name followed by the four-digit year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");


    public ApronAdapter(List<Apron> aprons, OnItemClickListener<Apron> onItemClickListener, boolean actionButtonsEnabled, OnApronItemActionListener onApronItemActionListener) {
        this.aprons = aprons;
        this.onItemClickListener = onItemClickListener;
        this.actionButtonsEnabled = actionButtonsEnabled;
        this.onApronItemActionListener = onApronItemActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Archived takes priority over actionButtonsEnabled, so an archived apron never shows
        // swipe actions.
        if (aprons.get(position).isArchived()) {
            return R.layout.item_apron_archived;
        } else if (actionButtonsEnabled) {
            return R.layout.item_apron_swipe;
        } else {
            return R.layout.item_apron;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is one of the three layout ids returned by getItemViewType and is inflated
        // unchanged.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        final Apron apron = aprons.get(position);
        @ColorRes int bgColorResId;

        // Any condition other than GOOD or SATISFACTORY, including null, falls through to red.
        if (apron.getCondition() == ApronStatus.GOOD) {
            bgColorResId = R.color.apronConditionGreen;
        } else if (apron.getCondition() == ApronStatus.SATISFACTORY) {
            bgColorResId = R.color.apronConditionOrange;
        } else {
            bgColorResId = R.color.apronConditionRed;
        }

        // The status strip is looked up on the full row before itemView may be narrowed to the
        // swipe content below.
        holder.itemView.findViewById(R.id.test_state).setBackgroundColor(GalsalixApplication.getContext().getResources().getColor(bgColorResId));
        View itemView = holder.itemView;

        // This is the same test as getItemViewType, so the branch runs only on rows inflated from
        // item_apron_swipe, where the swipe views exist.
        if (!apron.isArchived() && actionButtonsEnabled) {
            final View swipeContent = itemView.findViewById(R.id.apron_item_swipe_content);
            swipeContent.findViewById(R.id.edit).setOnClickListener(v -> {
                ((SwipeLayout) swipeContent).close();
                // The swipe is closed before the callback runs. The action listener may be null
                // and is then skipped, whereas onItemClickListener is called without a check.
                if (onApronItemActionListener != null) {
                    onApronItemActionListener.onItemEdit(apron);
                }
            });
            swipeContent.findViewById(R.id.archive).setOnClickListener(v -> {
                ((SwipeLayout) swipeContent).close();
                if (onApronItemActionListener != null) {
                    onApronItemActionListener.onItemArchive(apron);
                }
            });

            swipeContent.findViewById(R.id.apron_item_content).setOnClickListener(v -> onItemClickListener.onItemClicked(apron));
            // From here on, field lookups search inside the swipe content rather than the whole
            // row.
            itemView = swipeContent;

        } else {
            itemView.setOnClickListener(v -> onItemClickListener.onItemClicked(apron));
        }

        // An empty or null number still shows the bare "APRON:" prefix, while "123" shows as
        // "APRON:123".
        if (!TextUtils.isEmpty(apron.getNumber())) {
            ((TextView) itemView.findViewById(R.id.test_number)).setText("APRON:" + apron.getNumber());
        } else {
            ((TextView) itemView.findViewById(R.id.test_number)).setText("APRON:");

        }

        // INVISIBLE rather than GONE keeps the flag's space, so the row layout does not shift
        // between flagged and unflagged aprons.
        itemView.findViewById(R.id.test_flag).setVisibility(apron.isNeedsReview() ? View.VISIBLE : View.INVISIBLE);
        ((TextView) itemView.findViewById(R.id.test_code)).setText(apron.getName());
        // The empty-text branch clears any value left in a recycled row.
        if (apron.getProtectionLevelFront() != null) {
            ((TextView) itemView.findViewById(R.id.test_ratio)).setText(apron.getProtectionLevelFront().getCode());

        } else {
            ((TextView) itemView.findViewById(R.id.test_ratio)).setText("");
        }
        ((TextView) itemView.findViewById(R.id.test_location)).setText(apron.getLocation());
        // A missing date sets a single space instead of leaving the recycled row's previous text.
        if(apron.getLastTested()!=null){
            ((TextView) itemView.findViewById(R.id.test_date)).setText(dateFormat.format(apron.getLastTested()));

        } else {
            ((TextView) itemView.findViewById(R.id.test_date)).setText(" ");
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which can arrive through the constructor or setAprons, counts as empty.
        return aprons != null ? aprons.size() : 0;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the RecyclerView to redraw.
     */
    public void setAprons(List<Apron> aprons) {
        this.aprons = aprons;
    }
}
