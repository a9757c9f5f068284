/*
 * Checks the rules of the Apron model and its list adapter without driving any screen. JSON is
 * read with the Gson instance taken by reflection from the API client, so parsing goes through the
 * same configuration the app uses. A Parcel round trip is compared through that Gson's JSON
 * output. ApronAdapter rows are created and bound directly against a bare FrameLayout parent to
 * check layout, condition colour, texts and review flag. The apron() helper builds fixtures that
 * share a name, a 0.35 front level and a location, so rows differ only in number, condition and
 * test date.
 */
package com.galsalix.galsalix_android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronAdapter;
import com.galsalix.galsalix_android.apron.ApronSize;
import com.galsalix.galsalix_android.apron.ApronStatus;
import com.galsalix.galsalix_android.apron.InspectionFrequency;
import com.galsalix.galsalix_android.apron.ProtectionLevel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApronRulesTest extends AppTestBase {

    @Test
    public void apronJsonReadsCodesInAnyCaseAndDatesInTheApiFormat() {
        Gson gson = ReflectionHelpers.getField(GalsalixApplication.getApi(), "gson");
        // Keys are the server's labelled names. The condition is in mixed case and the frequency
        // in upper case, yet both map to their constants, and "2.0" maps to PL_2_0.
        Apron apron = gson.fromJson("{\"Condition\": \"Satisfactory\", \"Inspection Frequency\": \"WEEKLY\", \"Size\": \"XXL\","
                + " \"Protection Level (Front)\": \"2.0\", \"Protection Level (Back)\": null, \"Last Tested\": \"2024-05-02 10:15:00\","
                + " \"Purchased\": \"15.3.2021\", \"Next Test Date\": null}", Apron.class);
        assertEquals(ApronStatus.SATISFACTORY, apron.getCondition());
        assertEquals(InspectionFrequency.WEEKLY, apron.getInspectionFrequency());
        assertEquals(ApronSize.XXL, apron.getSize());
        assertEquals(ProtectionLevel.PL_2_0, apron.getProtectionLevelFront());
        assertNull(apron.getProtectionLevelBack());
        // GregorianCalendar uses the default time zone, so the date-time text is read as local
        // time: "2024-05-02 10:15:00" becomes 2 May 2024, 10:15.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 2, 10, 15).getTime(), apron.getLastTested());
        // A date in another format, or none, reads as no date rather than failing the whole apron.
        assertNull(apron.getPurchased());
        // An explicit JSON null also reads as null.
        assertNull(apron.getNextTestDate());
    }

    @Test
    public void apronParcelKeepsEveryFieldAndEveryNull() {
        signIn();
        Gson gson = ReflectionHelpers.getField(GalsalixApplication.getApi(), "gson");
        Apron full = GalsalixApplication.getApi().getApronWithQRCode("AP-1001-K7Q2").getData();
        // The archived flag is set by hand and checked separately from the JSON text below.
        full.setArchived(true);
        // The fetched apron checks that filled fields survive the round trip; a bare new Apron
        // checks that every null does.
        for (Apron apron : new Apron[]{full, new Apron()}) {
            Parcel parcel = Parcel.obtain();
            apron.writeToParcel(parcel, 0);
            // The parcel is rewound to its start before reading; otherwise the read would begin
            // after the written data.
            parcel.setDataPosition(0);
            Apron copy = Apron.CREATOR.createFromParcel(parcel);
            assertEquals(gson.toJson(apron), gson.toJson(copy));
            assertEquals(apron.isArchived(), copy.isArchived());
        }
        // This guards the full case: the fetched apron carries real data, such as hospital 11, so
        // the loop did not compare two empty objects.
        assertTrue(gson.toJson(full).contains("\"hospitalID\":11"));
    }

    @Test
    public void apronRowsTakeTheirLayoutAndConditionColour() {
        Apron good = apron("1001", ApronStatus.GOOD, new GregorianCalendar(2024, Calendar.MARCH, 5).getTime());
        good.setArchived(true);
        Apron satisfactory = apron("1002", ApronStatus.SATISFACTORY, null);
        satisfactory.setNeedsReview(true);
        List<Apron> aprons = Arrays.asList(good, satisfactory, apron("1003", ApronStatus.POOR, null), apron(null, null, null));
        // The third argument is true for the manager list, whose rows use the swipe layout, while
        // the dashboard's rows use item_apron. An archived apron gets the archived layout in both.
        ApronAdapter manager = new ApronAdapter(aprons, apron -> { }, true, null);
        ApronAdapter dashboard = new ApronAdapter(aprons, apron -> { }, false, null);
        int[] layouts = {R.layout.item_apron_archived, R.layout.item_apron_swipe, R.layout.item_apron_swipe, R.layout.item_apron_swipe};
        // Condition picks the colour: GOOD is green, SATISFACTORY orange, POOR red, and no
        // condition is red as well.
        int[] colours = {R.color.apronConditionGreen, R.color.apronConditionOrange, R.color.apronConditionRed, R.color.apronConditionRed};
        // Only the first apron has a test date, shown as "March 2024"; the apron with no number
        // shows just "APRON:".
        String[] texts = {"APRON:1001 TABARD 0.35 Store March 2024", "APRON:1002 TABARD 0.35 Store  ", "APRON:1003 TABARD 0.35 Store  ",
                "APRON: TABARD 0.35 Store  "};
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < aprons.size(); i++) {
            assertEquals(layouts[i], manager.getItemViewType(i));
            assertEquals(i == 0 ? R.layout.item_apron_archived : R.layout.item_apron, dashboard.getItemViewType(i));
            View row = manager.onCreateViewHolder(new FrameLayout(context), manager.getItemViewType(i)).itemView;
            manager.onBindViewHolder(new BaseViewHolder(row), i);
            assertEquals(context.getResources().getColor(colours[i]), ((ColorDrawable) row.findViewById(R.id.test_state).getBackground()).getColor());
            assertEquals(texts[i], DashboardTest.texts(row));
            // Only the apron marked for review shows its flag; the others keep it INVISIBLE.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.test_flag).getVisibility());
        }

        // A recycled row shows no protection level for an apron without one.
        Apron unrated = apron("1004", ApronStatus.GOOD, null);
        unrated.setProtectionLevelFront(null);
        ApronAdapter list = new ApronAdapter(Arrays.asList(satisfactory, unrated), apron -> { }, false, null);
        BaseViewHolder holder = list.onCreateViewHolder(new FrameLayout(context), R.layout.item_apron);
        list.onBindViewHolder(holder, 0);
        // The same holder is bound first to an apron with 0.35 and then to one with no front
        // level, and the second bind must clear the text rather than keep the old 0.35.
        list.onBindViewHolder(holder, 1);
        assertEquals("APRON:1004 TABARD  Store  ", DashboardTest.texts(holder.itemView));
    }

    private static Apron apron(String number, ApronStatus condition, Date lastTested) {
        Apron apron = new Apron();
        apron.setNumber(number);
        apron.setName("TABARD");
        apron.setProtectionLevelFront(ProtectionLevel.PL_0_35);
        apron.setLocation("Store");
        apron.setCondition(condition);
        apron.setLastTested(lastTested);
        return apron;
    }
}
