/*
 * Tests small shared view and utility classes outside any app screen. It covers
 * OffsetItemDecorator offsets in a grid; PagingRecycerView's page requests as scrolls settle at
 * the end, and its saved state; StringUtils joining and date conversion; ShareUtils intents;
 * LockedScrollView against touch scrolling; and ColorUtils colour strings. layOut gives a list a
 * fixed adapter and size so the laid-out children are predictable, and offsets turns each child's
 * decorator Rect into a single comparable string.
 */
package uk.co.syrodex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galsalix.galsalix_android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import uk.co.syrodex.common.ui.R;
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder;
import uk.co.syrodex.common.ui.recyclerview.PagingRecycerView;
import uk.co.syrodex.common.ui.recyclerview.decorator.OffsetItemDecorator;
import uk.co.syrodex.common.ui.scrollview.LockedScrollView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommonHelpersTest extends AppTestBase {

    private static final Context CONTEXT = RuntimeEnvironment.getApplication();

    /** Gives the list n rows 50px high and lays it out in a 300 x 200 px box. */
    private static <T extends RecyclerView> T layOut(T list, RecyclerView.LayoutManager layoutManager, int n) {
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new BaseViewHolder(row);
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return n;
            }
        });
        // An exact 300 x 200 px box with 50 px rows fits four rows, so a longer list lays out only
        // those four.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 200);
        return list;
    }

    /** Each row's offsets from the decorator as top,right,bottom,left. */
    private static String offsets(OffsetItemDecorator decorator, int columns, int n) {
        RecyclerView list = layOut(new RecyclerView(CONTEXT), new GridLayoutManager(CONTEXT, columns), n);
        StringJoiner all = new StringJoiner(" ");
        // Only laid-out children are visited, so every row has to fit in the 200 px height for the
        // string to cover every item. For example, 7 items in 3 columns make 3 rows, or 150 px.
        for (int i = 0; i < list.getChildCount(); i++) {
            Rect rect = new Rect();
            decorator.getItemOffsets(rect, list.getChildAt(i), list, null);
            all.add(rect.top + "," + rect.right + "," + rect.bottom + "," + rect.left);
        }
        return all.toString();
    }

    @Test
    public void offsetDecoratorPadsAllButTheOuterEdgesUnlessForced() {
        int all = OffsetItemDecorator.PADDING_ALL;
        // 7 items in 3 columns: rows 0-2, 3-5 and 6.
        assertEquals("0,5,5,0 0,5,5,5 0,0,5,5 5,5,5,0 5,5,5,5 5,0,5,5 5,5,0,0", offsets(new OffsetItemDecorator(5, all, OffsetItemDecorator.PADDING_NONE, 3), 3, 7));
        // One column, the left edge forced.
        assertEquals("0,0,5,5 5,0,5,5 5,0,0,5", offsets(new OffsetItemDecorator(5, all, OffsetItemDecorator.PADDING_LEFT), 1, 3));
        // With only top and bottom named, the single column gets 5 between its two rows and
        // nothing on the sides.
        assertEquals("0,0,5,0 5,0,0,0", offsets(new OffsetItemDecorator(5, OffsetItemDecorator.PADDING_TOP | OffsetItemDecorator.PADDING_BOTTOM), 1, 2));
    }

    @Test
    public void pagingListCountsPagesWhenAScrollSettlesAtTheEnd() {
        // The attributes turn paging on with 20 records per page, the second number in every
        // request.
        PagingRecycerView list = new PagingRecycerView(CONTEXT, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pagingEnabled, "true").addAttribute(R.attr.recordsPerPage, "20").build());
        layOut(list, new LinearLayoutManager(CONTEXT), 20);
        list.setPagingEnabled(true); // enabled again in code, on top of the attribute
        List<String> requests = new ArrayList<>();
        boolean[] started = {true};
        // The listener records each request as page/perPage and returns started[0]. In the trace
        // below, the page counter moves on only after a true return: the false return for page 3
        // leads to page 3 being asked for again.
        list.setOnNextPageLoadListener((page, perPage) -> requests.add(page + "/" + perPage) && started[0]);
        // A short smooth scroll cut off by stopScroll, standing in for a scroll that settles.
        Runnable settle = () -> {
            list.smoothScrollBy(0, 50);
            list.stopScroll();
        };
        settle.run();
        // A settle at the top of the list asks for no page.
        assertEquals(Collections.emptyList(), requests);
        // The list jumps to the last row and is laid out again, so the last item is on screen for
        // the settles that follow.
        list.scrollToPosition(19);
        layOut(list, list.getLayoutManager(), 20);
        settle.run();
        settle.run();
        started[0] = false;
        settle.run();
        started[0] = true;
        settle.run();
        // Pages 1 and 2 come from true returns, then page 3 is asked twice around the false
        // return.
        assertEquals(Arrays.asList("1/20", "2/20", "3/20", "3/20"), requests);

        Parcel parcel = Parcel.obtain();
        // The saved state is parcelled and read into a fresh list built without attributes, so
        // page 3 and 20 per page can only come from that state.
        parcel.writeParcelable(list.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        PagingRecycerView restored = new PagingRecycerView(CONTEXT);
        restored.onRestoreInstanceState(parcel.readParcelable(PagingRecycerView.SavedState.class.getClassLoader()));
        assertEquals(3, restored.getPage());
        assertEquals(20, restored.getRecordsPerPage());
    }

    @Test
    public void stringUtilsJoinsWithGlueBetweenItemsAndConvertsDates() {
        assertEquals("1001,1002", StringUtils.join(Arrays.asList("1001", "1002"), ","));
        // Empty items still get their glue, so empty first and last items give a leading and a
        // trailing comma.
        assertEquals(",b,", StringUtils.join(new String[]{"", "b", ""}, ","));
        assertEquals(",b,", StringUtils.join(Arrays.asList("", "b", ""), ",", s -> s));
        assertEquals("12;40", StringUtils.join(Arrays.asList(12, 40), ";", String::valueOf));
        // An empty list gives an empty string.
        assertEquals("", StringUtils.join(Collections.<Integer>emptyList(), ",", String::valueOf));
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), shown = new SimpleDateFormat("dd/MM/yyyy");
        // The text is parsed with the first format and written with the second. Text the first
        // format can't parse gives the fallback.
        assertEquals("02/05/2024", StringUtils.convertDateTimeString("2024-05-02 10:15:00", api, shown, "?"));
        assertEquals("?", StringUtils.convertDateTimeString("May 2024", api, shown, "?"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23); // the joiner of devices below API 24
        // Must give the same result as the first call on this path.
        assertEquals(",b,", StringUtils.join(new String[]{"", "b", ""}, ","));
    }

    @Test
    public void sharedFilesLeaveTheAppAsContentUrisWithReadAccess() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = File.createTempFile("report", ".pdf").getPath();
        // The same .pdf file is shared three ways, as PDF, DOC and DOCX.
        ShareUtils.sharePdf(activity, path);
        ShareUtils.shareDoc(activity, path);
        ShareUtils.shareDocx(activity, path);
        for (int i = 0; i < 3; i++) {
            // Each started intent carries the view intent in EXTRA_INTENT. Its data must be a
            // content uri, and read permission must be granted on it.
            Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("content", view.getData().getScheme());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Test
    public void lockedScrollViewDoesNotScrollByTouch() {
        LockedScrollView scroll = new LockedScrollView(CONTEXT);
        View content = new View(CONTEXT);
        // 1000 px of content in a 200 px box makes the view scrollable, so a scroll of 0 after the
        // drag comes from the lock.
        content.setMinimumHeight(1000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 300, 200);
        scroll.setLocked(true);
        long now = SystemClock.uptimeMillis();
        // A drag at x 150 from y 180 up to y 20, which would scroll an unlocked view down.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 180}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}}) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 150, touch[1], 0));
        }
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void colorUtilsMakesHtmlColours() {
        // Three-digit forms are doubled digit by digit, so abc becomes #aabbcc. Six- and
        // eight-digit forms get a '#' when it is missing. Other lengths come back unchanged, with
        // or without '#'.
        String[][] cases = {{"#abc", "#aabbcc"}, {"abc", "#aabbcc"}, {"a1b2c3", "#a1b2c3"}, {"#a1b2c3", "#a1b2c3"},
                {"a1b2c3d4", "#a1b2c3d4"}, {"#a1b2c3d4", "#a1b2c3d4"}, {"12345", "12345"}, {"#12345", "#12345"}, {"#1234567", "#1234567"}};
        for (String[] c : cases) {
            // The input string is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ColorUtils.updateToHtmlColor(c[0]));
        }
    }
}
