package uk.co.syrodex.common.ui.recyclerview.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pads items in a grid filled row by row. Outer edges stay unpadded unless forced.
 */
public class OffsetItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Bit flags, combined with |. For example, PADDING_TOP | PADDING_LEFT is 9.
     */
    public static final int PADDING_NONE = 0;
    public static final int PADDING_TOP = 1;
    public static final int PADDING_RIGHT = 2;
    public static final int PADDING_BOTTOM = 4;
    public static final int PADDING_LEFT = 8;
    public static final int PADDING_ALL = PADDING_TOP | PADDING_RIGHT | PADDING_BOTTOM | PADDING_LEFT;
    private int padding = 0;
    private int paddingStyleFlags = 0;
    private int forcePaddingStyleFlags = 0;
    private int columns = 1;
    private int rows = 1;

    /**
     * Specify the padding with no padding style flags set.
     *
     * @param padding
     */
    public OffsetItemDecorator(int padding) {
        this(padding, PADDING_NONE);
    }

    /**
     * Specify padding and style with a list. see {@link}PADDING_* for values to add together.
     *
     * @param padding
     * @param paddingStyleFlags
     */
    public OffsetItemDecorator(int padding, int paddingStyleFlags) {
        this(padding, paddingStyleFlags, PADDING_NONE);
    }

    /**
     * Specify padding style and whether a padding side for the first elements or after elements should override.
     *
     * @param padding
     * @param paddingStyleFlags
     * @param forcePaddingStyleFlags
     */
    public OffsetItemDecorator(int padding, int paddingStyleFlags, int forcePaddingStyleFlags) {
        // A single column, so every item is both first and last column.
        this(padding, paddingStyleFlags, forcePaddingStyleFlags, 1, -1);
    }

    /**
     * Specify padding style and whether a padding side for the first items or after elements should override.
     *
     * @param padding
     * @param paddingStyleFlags
     * @param forcePaddingStyleFlags
     */
    public OffsetItemDecorator(int padding, int paddingStyleFlags, int forcePaddingStyleFlags, int columns) {
        this.padding = padding;
        this.paddingStyleFlags = paddingStyleFlags;
        this.forcePaddingStyleFlags = forcePaddingStyleFlags;
        this.columns = columns;
    }

    /**
     * Specify padding style and whether a padding side for the first items or after elements should override.
     *
     * @param padding
     * @param paddingStyleFlags
     * @param forcePaddingStyleFlags
     */
    public OffsetItemDecorator(int padding, int paddingStyleFlags, int forcePaddingStyleFlags, int columns, int rows) {
        this.padding = padding;
        this.paddingStyleFlags = paddingStyleFlags;
        this.forcePaddingStyleFlags = forcePaddingStyleFlags;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The parent must have an adapter set, otherwise this throws.
        int totalItems = parent.getAdapter().getItemCount();
        int adapterPosition = parent.getChildAdapterPosition(view);

        // columns must not be 0, because the modulo would throw ArithmeticException. With 3
        // columns, position 7 is in column 1.
        int columnIndex = adapterPosition % columns;

        // The number of items in the last row. 10 items in 3 columns gives 1; 9 items gives 0,
        // which becomes a full row of 3.
        int lastRowItems = totalItems % columns;
        if (0 == lastRowItems) {
            lastRowItems = columns;
        }

        boolean isFirstRow = adapterPosition < columns;
        // With 10 items in 3 columns, only position 9 is in the last row, since 10 - 9 = 1 <= 1.
        boolean isLastRow = (totalItems - adapterPosition) <= lastRowItems;
        boolean isFirstColumn = false;
        boolean isLastColumn = false;

        if (columns < 0) {
            // Unlimited columns, so its considered neither at the start or end.
            isFirstColumn = false;
            isLastColumn = false;
        } else if (columns == 1) {
            isFirstColumn = true;
            isLastColumn = true;
        } else {
            isFirstColumn = columnIndex == 0;
            isLastColumn = columnIndex == columns - 1;
        }

        // A side is padded when its style flag is set and the item is not on that outer edge, or
        // when that side's force flag is also set. Sides not chosen keep the value outRect already
        // holds.
        if ((paddingStyleFlags & PADDING_TOP) > 0 && (!isFirstRow ||
            (forcePaddingStyleFlags & PADDING_TOP) > 0)) {
            outRect.top = padding;
        }

        if ((paddingStyleFlags & PADDING_RIGHT) > 0 && (!isLastColumn ||
            (forcePaddingStyleFlags & PADDING_RIGHT) > 0)) {
            outRect.right = padding;
        }

        if ((paddingStyleFlags & PADDING_BOTTOM) > 0 && (!isLastRow ||
            (forcePaddingStyleFlags & PADDING_BOTTOM) > 0)) {
            outRect.bottom = padding;
        }

        if ((paddingStyleFlags & PADDING_LEFT) > 0 && (!isFirstColumn ||
            (forcePaddingStyleFlags & PADDING_LEFT) > 0)) {
            outRect.left = padding;
        }


    }
}
