/*
 * Callback that receives the clicked item, typed by T.
 */
package uk.co.syrodex.common.ui.listener;

public interface OnItemClickListener<T> {

    void onItemClicked(T item);
}
