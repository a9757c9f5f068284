/*
 * Extends RecyclerView with page counting: when vertical scrolling stops at the end of the list,
 * it advances a page number and asks a listener to load that page. Paging and records-per-page
 * come from XML attributes read in init or from the setters. The scroll listener made by
 * setPagingEnabled shares the page counter with getPage and decreasePage. The page and
 * records-per-page values pass through the nested SavedState parcel when instance state is saved
 * and restored. Without a load listener the page still advances on each stop at the end.
 */
package uk.co.syrodex.common.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StyleableRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;

import uk.co.syrodex.common.ui.R;

public class PagingRecycerView extends RecyclerView {

    /**
     * The page starts at 0, so the first load request asks for page 1.
     */
    private boolean pagingEnabled = false;
    private int recordsPerPage = 0;
    private int page = 0;

    /**
     * Asked for each new page; its return value decides whether the advance stands.
     */
    private OnNextPageLoadListener onNextPageLoadListener = null;

    private OnScrollListener pagingScrollListener = null;

    /**
     * These indices must match the order of the attribute array built in init, because the
     * TypedArray is read by position.
     */
    @StyleableRes
    private static final int pagingEnabledIndex = 0;
    @StyleableRes
    private static final int recordsPerPageIndex = 1;

    public PagingRecycerView(Context context) {
        super(context);
        init(null);
    }

    public PagingRecycerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PagingRecycerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The page counters are stored on top of the RecyclerView's own state, so both are restored
     * together.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.recordsPerPage = this.recordsPerPage;
        savedState.page = this.page;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state made by onSaveInstanceState; the superclass must get back only its
        // inner state, not this wrapper.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.recordsPerPage = savedState.recordsPerPage;
        this.page = savedState.page;
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            //@formatter:off
            int[] viewAttrs = new int[] {
                R.attr.pagingEnabled,
                R.attr.recordsPerPage
            };
            //@formatter:on

            TypedArray array = getContext().obtainStyledAttributes(attrs, viewAttrs);

            setPagingEnabled(array.getBoolean(pagingEnabledIndex, false));
            // Without the attribute, recordsPerPage becomes -1 rather than the field default of 0,
            // and paging defaults to off.
            setRecordsPerPage(array.getInt(recordsPerPageIndex, -1));

            // Returns the TypedArray to the framework; it must not be read after this.
            array.recycle();
        }
    }

    /**
     * @return True if paging is enabled.
     */
    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    /**
     * Enable or disable paging. <p>
     * If enabled an on {@link OnScrollListener} is added.
     *
     * @param pagingEnabled True to enable paging.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;

        // Each call with true replaces the paging listener, so one listener advances the page.
        if (pagingEnabled) {
            removeOnScrollListener(pagingScrollListener);
            addOnScrollListener(pagingScrollListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // canScrollVertically(1) is false once the list cannot move further down, so
                    // the last items are on screen.
                    boolean atEnd = !recyclerView.canScrollVertically(1);

                    // Waiting for SCROLL_STATE_IDLE gives one request per drag or fling instead of
                    // one per scroll step.
                    if (atEnd && newState == SCROLL_STATE_IDLE) {

                        // Example: at page 2 the listener gets page 3; if it returns false the
                        // counter goes back to 2 and the next stop at the end asks for 3 again.
                        page++;

                        if (onNextPageLoadListener != null
                            && !onNextPageLoadListener.onNextPageLoad(page, recordsPerPage)) {
                            page--;
                        }

                    }

                }
            });
        } else {
            // Removes only the paging listener; ones added elsewhere keep working.
            removeOnScrollListener(pagingScrollListener);
        }
    }

    public int getRecordsPerPage() {
        return recordsPerPage;
    }

    public void setRecordsPerPage(int recordsPerPage) {
        this.recordsPerPage = recordsPerPage;
    }

    public int getPage() {
        return page;
    }

    /**
     * Decrease the current page.
     */
    public void decreasePage() {
        // There is no lower bound: at page 0 this yields -1, and the next advance then requests
        // page 0.
        page--;
    }

    /**
     * Sets the {@link OnNextPageLoadListener} that is called when the user reaches the
     * last item of a page in paged mode.
     *
     * @param onNextPageLoadListener The listener to set.
     */
    public void setOnNextPageLoadListener(OnNextPageLoadListener onNextPageLoadListener) {
        // Replaces any earlier listener; null stops load requests, but the page still advances.
        this.onNextPageLoadListener = onNextPageLoadListener;
    }

    /**
     * Interface definition for a callback to be invoked when the user reaches the last item in a page.
     */
    public interface OnNextPageLoadListener extends Serializable {
        /**
         * Return false to reject the page, which makes the view step its counter back.
         */
        boolean onNextPageLoad(int page, int perPage);
    }

    /**
     * {@link android.os.Parcelable.Creator Creator} for the {@link SavedState}
     * class to save/restore instance state for the {@link PagingRecycerView}.
     */
    public static class SavedState extends View.BaseSavedState {

        /**
         * Both createFromParcel variants build through the private constructor, which reads the
         * values in the order writeToParcel writes them.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
                return new SavedState(parcel, classLoader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return createFromParcel(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

        private int recordsPerPage = 0;
        private int page = 0;

        /**
         * Travels in the parcel as a Serializable, which the listener interface extends.
         */
        private OnNextPageLoadListener onNextPageLoadListener;


        /**
         * Reads only the superclass state, leaving both counters at 0.
         */
        public SavedState(Parcel in) {
            super(in);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads recordsPerPage, then page, then the listener; any change to this order needs the
         * same change in writeToParcel.
         */
        private SavedState(Parcel in, ClassLoader classLoader) {
            super(in);
            this.recordsPerPage = in.readInt();
            this.page = in.readInt();
            this.onNextPageLoadListener = (OnNextPageLoadListener) in.readSerializable();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.recordsPerPage);
            dest.writeInt(this.page);
            dest.writeSerializable(this.onNextPageLoadListener);
        }

    }
}
