/*
 * Runs the dashboard for the signed-in user from first load to report. It waits for the five rows,
 * checks the user panel and one row, and opens an apron's detail. It then archives an apron
 * through the API, pulls the list down to refresh it and asks for the report. pullDown fakes the
 * swipe gesture with touch events, and texts joins a row's five field texts, which the other test
 * classes also use to compare rows.
 */
package com.galsalix.galsalix_android;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;
import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.ui.TitledTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every apron row of the list is laid out. */
@Config(qualifiers = "h1200dp")
public class DashboardTest extends AppTestBase {

    @Test
    public void dashboardListsApronsRefreshesOpensDetailAndReports() {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.apronRecyclerView);
        // Child count counts only laid-out rows, which is why the screen is made tall.
        waitUntil(() -> list.getChildCount() == 5);
        assertEquals(EMAIL, ((TitledTextView) dashboard.findViewById(R.id.userView)).getValue());
        assertEquals("Riverside Health Trust", ((TitledTextView) dashboard.findViewById(R.id.companyView)).getValue());
        assertEquals("5", ((TitledTextView) dashboard.findViewById(R.id.apronsLoggedView)).getValue());
        View row = list.getChildAt(1);
        assertEquals("APRON:1002 WRAP AROUND 0.5 Cath lab store February 2024", texts(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.test_flag).getVisibility());
        assertEquals(dashboard.getResources().getColor(R.color.apronConditionOrange), ((ColorDrawable) row.findViewById(R.id.test_state).getBackground()).getColor());

        list.getChildAt(0).performClick();
        // The detail opens for a result and carries the clicked apron as a parcelable extra.
        ShadowActivity.IntentForResult detail = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(ApronDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("1001", ((Apron) detail.intent.getParcelableExtra("apron")).getNumber());

        // The archive goes straight through the API, so only the refresh can bring the list down
        // to four.
        GalsalixApplication.getApi().archiveIt("1003");
        pullDown(dashboard.findViewById(R.id.apronListRefreshLayout));
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("4", ((TitledTextView) dashboard.findViewById(R.id.apronsLoggedView)).getValue());

        dashboard.findViewById(R.id.actionButtonReport).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("Report on 4 active and 3 archived aprons will be e-mailed to " + EMAIL, dialogMessage());
    }

    private static void pullDown(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // One gesture: a touch down near the top, a move every 20 pixels down to 800, then an up.
        // All events share the down time t, with event times after it.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // The drag must be long enough for the layout to enter the refreshing state.
        assertTrue(layout.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation is ended here; its end starts the refresh.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    static String texts(View row) {
        StringBuilder s = new StringBuilder();
        // A separator is added only once something has been written, so an empty first field adds
        // no leading space, while a later empty field still adds one.
        for (int id : new int[]{R.id.test_number, R.id.test_code, R.id.test_ratio, R.id.test_location, R.id.test_date}) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }
}
