/*
 * Robolectric tests for the manager list screen. Each test opens ManagerActivity and waits until
 * both the apron list and the hospital filter buttons have loaded. It then clicks sort and filter
 * buttons and reads the list back as a comma-joined string of apron numbers by binding each
 * adapter position itself. Server-side effects, such as archiving and export, are checked through
 * the API, and the last test checks Apron.checkHospitalID on its own.
 */
package com.galsalix.galsalix_android.manager;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsalix.galsalix_android.AppTestBase;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;
import com.galsalix.galsalix_android.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apron numbers and expected orders below depend on the server data used in tests: five active
 * aprons and two archived ones across three hospitals.
 */
public class ManagerActivityTest extends AppTestBase {

    /**
     * The order the list shows with no sort chosen and archived aprons hidden.
     */
    private static final String ACTIVE = "1001,1002,1003,1004,1005";
    /** With "include archived" ticked: the archived aprons first, then the active ones. */
    private static final String ALL = "1006,1007," + ACTIVE;
    /**
     * Ten hospital filter buttons exist; only as many as the server has hospitals are shown.
     */
    private static final int[] HOSPITALS = {R.id.filterHospital0, R.id.filterHospital1, R.id.filterHospital2, R.id.filterHospital3,
            R.id.filterHospital4, R.id.filterHospital5, R.id.filterHospital6, R.id.filterHospital7, R.id.filterHospital8, R.id.filterHospital9};

    private static ManagerActivity open(Intent intent) {
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
        // Waits for two separate loads: the list must hold rows and the first hospital button must
        // be visible.
        waitUntil(() -> !shown(manager).isEmpty() && manager.findViewById(R.id.filterHospital0).getVisibility() == View.VISIBLE);
        return manager;
    }

    private static ManagerActivity openWithArchived() {
        signIn();
        ManagerActivity manager = open(new Intent(RuntimeEnvironment.getApplication(), ManagerActivity.class));
        manager.findViewById(R.id.filterArchivedCheckView).performClick();
        // Ticking the box triggers a reload; the wait ends only when all seven numbers appear in
        // the unsorted order.
        waitUntil(() -> ALL.equals(shown(manager)));
        return manager;
    }

    /** Row i of the list, bound by its adapter. */
    private static View row(ManagerActivity manager, int position) {
        RecyclerView list = manager.findViewById(R.id.apronRecyclerView);
        // Creates and binds a holder directly from the adapter, so any position can be read
        // whether or not the RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The apron numbers the list shows, joined with commas. */
    private static String shown(ManagerActivity manager) {
        RecyclerView list = manager.findViewById(R.id.apronRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();
        StringJoiner ids = new StringJoiner(",");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Reuses one holder per view type and rebinds it for each position. An empty adapter
            // returns "".
            RecyclerView.ViewHolder holder = holders.computeIfAbsent(adapter.getItemViewType(i), type -> adapter.createViewHolder(list, type));
            adapter.bindViewHolder(holder, i);
            // Rows display their number with an "APRON:" prefix, which is stripped so the result
            // compares with plain ids.
            ids.add(((TextView) holder.itemView.findViewById(R.id.test_number)).getText().toString().replace("APRON:", ""));
        }
        return ids.toString();
    }

    private static String tap(ManagerActivity manager, int buttonId) {
        // Returns the list right after the click, so callers rely on sorting and filtering being
        // applied synchronously.
        manager.findViewById(buttonId).performClick();
        return shown(manager);
    }

    /** Ends a pull on the list: the end of the spinner's animation, which Robolectric does not draw, calls the listener. */
    private static void pullToRefresh(ManagerActivity manager) throws ReflectiveOperationException {
        // Reads the support library's private mListener field; if that field is renamed, this
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(manager.findViewById(R.id.apronListRefreshLayout))).onRefresh();
    }

    @Test
    public void managerListsFiltersArchivesAndExportsAprons() throws Exception {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.actionButtonManager).performClick();
        // The manager is opened from the intent the dashboard's button started, so this also
        // checks how the dashboard launches it.
        ManagerActivity manager = open(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(ACTIVE, shown(manager));
        String[] names = {"St Aldric's Hospital", "Riverside General Hospital", "Northgate Children's Hospital"};
        for (int i = 0; i < HOSPITALS.length; i++) {
            Button button = manager.findViewById(HOSPITALS[i]);
            // The first three buttons show the hospital names in order; the other seven stay GONE.
            assertEquals(i < names.length ? View.VISIBLE : View.GONE, button.getVisibility());
            if (i < names.length) assertEquals(names[i], button.getText().toString());
        }

        // Archived aprons come in when the box is ticked, without the swipe actions, and go when it is unticked.
        manager.findViewById(R.id.filterArchivedCheckView).performClick();
        waitUntil(() -> ALL.equals(shown(manager)));
        // Position 0 is archived apron 1006, whose row has no archive view at all, so findViewById
        // returns null.
        assertNull(row(manager, 0).findViewById(R.id.archive));
        manager.findViewById(R.id.filterArchivedCheckView).performClick();
        waitUntil(() -> ACTIVE.equals(shown(manager)));

        // Export sends the shown aprons and shows the server's message.
        assertEquals("1001,1002", tap(manager, R.id.filterHospital0));
        manager.findViewById(R.id.exportCsvView).performClick();
        waitUntil(() -> dialogMessage() != null);
        // The export message counts only the two aprons shown under the filter, not the whole
        // list.
        assertTrue(dialogMessage().startsWith("A CSV of 2 aprons ("));
        ShadowDialog.getLatestDialog().dismiss();

        // A row's archive action archives the apron on the server and reloads the list.
        row(manager, 1).findViewById(R.id.archive).performClick();
        waitUntil(() -> "1001".equals(shown(manager)));
        assertTrue(archived().contains("1002"));

        // Pull to refresh shows what the server now holds.
        assertEquals("1001,1003,1004,1005", tap(manager, R.id.filterHospital0));
        // Archives 1005 directly through the API, so only the refresh can make the list drop it.
        GalsalixApplication.getApi().archiveIt("1005");
        pullToRefresh(manager);
        waitUntil(() -> "1001,1003,1004".equals(shown(manager)));

        // A row's edit action opens the apron's detail screen in edit mode.
        row(manager, 0).findViewById(R.id.edit).performClick();
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals(ApronDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The edit action marks the detail intent with BUNDLE_EDIT_MODE and passes the apron from
        // that row.
        assertTrue(detail.getBooleanExtra(ApronDetailActivity.BUNDLE_EDIT_MODE, false));
        assertEquals("1001", ((Apron) detail.getParcelableExtra("apron")).getNumber());
    }

    @Test
    public void filterTappedBeforeTheListArrivesAppliesToIt() {
        signIn();
        List<Runnable> calls = new ArrayList<>();
        // Holds every AsyncTask runnable in a list instead of running it, so the list has not
        // loaded when the filter is tapped.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        // The list is still empty here, so tapping the good-condition filter shows nothing.
        assertEquals("", tap(manager, R.id.filterGoodConditionView));
        calls.forEach(Runnable::run);
        // Once the held loads run, the remembered filter is applied to the arriving list: only the
        // active GOOD aprons 1001 and 1004 remain.
        waitUntil(() -> "1001,1004".equals(shown(manager)));
    }

    @Test
    public void sortButtonsOrderTheListUntilTappedAgain() {
        ManagerActivity manager = openWithArchived();
        assertEquals("1001,1002,1003,1004,1005,1006,1007", tap(manager, R.id.filterApronIdView));
        // A different sort button replaces the number sort, rather than adding to it.
        assertEquals("1007,1006,1004,1002,1005,1001,1003", tap(manager, R.id.filterLastTestedView));
        // A sort keeps the order of aprons it ranks equal.
        assertEquals("1007,1004,1001,1002,1005,1006,1003", tap(manager, R.id.filterConditionView));
        // Tapping the active sort again drops it and returns to the server's order.
        assertEquals(ALL, tap(manager, R.id.filterConditionView));
        // The chosen order holds while filters change.
        assertEquals("1002,1006,1005,1007,1004,1003,1001", tap(manager, R.id.filterLocationView));
        // The good-condition filter keeps the location order: 1007, 1004 and 1001 appear in the
        // same order as in the full location list.
        assertEquals("1007,1004,1001", tap(manager, R.id.filterGoodConditionView));
        assertEquals("1002,1006,1005,1007,1004,1003,1001", tap(manager, R.id.filterGoodConditionView));
        assertEquals(ALL, tap(manager, R.id.filterLocationView));
    }

    @Test
    public void filterGroupsKeepMatchingApronsAndCombine() {
        ManagerActivity manager = openWithArchived();
        Object[][] filters = {
                {R.id.filterGoodConditionView, "1007,1001,1004"}, {R.id.filterSatisfactoryConditionView, "1002,1005"},
                {R.id.filterPoorConditionView, "1006,1003"},
                {R.id.filterSizeXSmallView, "1005"}, {R.id.filterSizeSmallView, "1003"}, {R.id.filterSizeMediumView, "1001"},
                {R.id.filterSizeLargeView, "1007,1002"}, {R.id.filterSizeXLargeView, "1004"}, {R.id.filterSizeXXLargeView, "1006"},
                {R.id.filterSizeOtherView, ""},
                {R.id.filterTabardView, "1006,1001"}, {R.id.filterWrapAroundView, "1007,1002"}, {R.id.filterTopView, "1003"},
                {R.id.filterKiltView, "1004"}, {R.id.filterTableThyroidView, "1005"}, {R.id.filterSingleSidedView, ""},
                {R.id.filterTableMountedView, ""}, {R.id.filterTableLowerLegView, ""}, {R.id.filterTableArmView, ""},
                {R.id.filterTableHeadView, ""}, {R.id.filterTableOtherView, ""},
                {R.id.filterTableWeeklyView, "1003"}, {R.id.filterTableMonthlyView, "1006,1001,1005"},
                {R.id.filterTableQuarterlyView, "1007,1002"}, {R.id.filterTableAnnuallyView, "1004"},
                {R.id.filterTablePLFront025View, "1007,1003"}, {R.id.filterTablePLFront035View, "1006,1001"},
                {R.id.filterTablePLFront05View, "1002,1005"}, {R.id.filterTablePLFront1View, "1004"}, {R.id.filterTablePLFront2View, ""},
                {R.id.filterTablePLBack025View, "1007,1001,1002,1003"}, {R.id.filterTablePLBack035View, "1006"},
                {R.id.filterTablePLBack05View, "1004,1005"}, {R.id.filterTablePLBack1View, ""}, {R.id.filterTablePLBack2View, ""},
                {R.id.filterHospital0, "1006,1001,1002"}, {R.id.filterHospital1, "1003,1004"}, {R.id.filterHospital2, "1007,1005"}};
        // Each filter is tapped twice: once to check its result alone, once to clear it, so no
        // filter carries over into the next entry.
        for (Object[] filter : filters) {
            assertEquals(filter[1], tap(manager, (int) filter[0]));
            assertEquals(ALL, tap(manager, (int) filter[0]));
        }
        // Groups combine; another button of a group replaces that group's filter.
        assertEquals("1006,1001,1005", tap(manager, R.id.filterTableMonthlyView));
        assertEquals("1005", tap(manager, R.id.filterSatisfactoryConditionView));
        assertEquals("1005", tap(manager, R.id.filterHospital2));
        // Hospital 0 replaces hospital 2 within its group; none of its aprons is both monthly and
        // satisfactory, so the list is empty.
        assertEquals("", tap(manager, R.id.filterHospital0));
        // Poor replaces satisfactory, leaving the monthly poor apron at hospital 0, 1006. Tapping
        // poor again clears the condition group, leaving monthly at hospital 0: 1006,1001.
        assertEquals("1006", tap(manager, R.id.filterPoorConditionView));
        assertEquals("1006,1001", tap(manager, R.id.filterPoorConditionView));
    }

    @Test
    public void checkHospitalIdMatchesOnlyTheSameNumber() {
        Apron apron = new Apron();
        // A new Apron has no hospital id set, and no string matches it.
        assertFalse(apron.checkHospitalID("11"));
        apron.setHospitalID(11);
        assertTrue(apron.checkHospitalID("11"));
        assertFalse(apron.checkHospitalID("12"));
        assertFalse(apron.checkHospitalID(""));
        // Matching is by number value; an empty string or null gives false instead of throwing.
        assertFalse(apron.checkHospitalID(null));
    }

    private static List<String> archived() {
        List<String> ids = new ArrayList<>();
        // Collects the numbers from getAprons(true), used after archiving to find 1002 among the
        // server's aprons.
        for (Apron apron : GalsalixApplication.getApi().getAprons(true).getData()) ids.add(apron.getNumber());
        return ids;
    }
}
