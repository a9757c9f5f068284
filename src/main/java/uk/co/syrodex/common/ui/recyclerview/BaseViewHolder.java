/*
 * A RecyclerView view holder that stores the item view and adds nothing else.
 */
package uk.co.syrodex.common.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
