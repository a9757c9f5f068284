/*
 * Unit checks on the helpers behind the apron screens, with no activity involved. They cover
 * ApronUtils' three date formats and its ordinal day formatting, how ApronUtils sets up an
 * inflated summary header in view and edit mode, and how each enum turns codes into constants and
 * back. Each enum check runs over values(), so a newly added constant is covered automatically.
 */
package com.galsalix.galsalix_android.apron;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalix.galsalix_android.AppTestBase;
import com.galsalix.galsalix_android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the apron screens rest on: ApronUtils' dates and header, the enums' code lookups. */
public class ApronRulesTest extends AppTestBase {

    @Test
    public void datesReadInTheirFormats() throws Exception {
        // The API format holds date and time and must give back the same string it parsed.
        Date date = ApronUtils.getDateApiFormat().parse("2018-03-22 09:05:00");
        assertEquals("2018-03-22 09:05:00", ApronUtils.getDateApiFormat().format(date));
        // The UI format writes day.month.year without leading zeros: 22 March 2018 becomes
        // "22.3.2018".
        assertEquals("22.3.2018", ApronUtils.getDateUIFormat().format(date));
        assertEquals("March 2018", ApronUtils.getMonthYearDateFormat().format(date));
        // Covers each suffix rule: 1, 2 and 3 take st, nd and rd; 11 to 13 take th; 21 to 23 go
        // back to st, nd and rd; 31 gives "31st".
        for (String day : new String[]{"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "30th", "31st"}) {
            // Strips the suffix to get the day number, so "22nd" builds "2018-03-22 00:00:00".
            Date d = ApronUtils.getDateApiFormat().parse("2018-03-" + day.replaceAll("\\D", "") + " 00:00:00");
            assertEquals(day + " March 2018", ApronUtils.getExtendedVerboseDate(d));
        }
    }

    @Test
    public void summaryHeaderTakesConditionColourLabelsAndEditLook() throws Exception {
        // Inflating through the app theme lets the layout's theme attributes resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ViewGroup summary = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.apron_summary, null);
        // The colours are indexed by ordinal, so this assumes ApronStatus lists its constants in
        // the order green, orange, red; a fourth constant would overrun the array.
        int[] colours = {R.color.apronConditionGreen, R.color.apronConditionOrange, R.color.apronConditionRed};
        for (ApronStatus status : ApronStatus.values()) {
            ApronUtils.applyBackgroundColor(status, summary);
            assertEquals(context.getResources().getColor(colours[status.ordinal()]), ((ColorDrawable) summary.getBackground()).getColor());
        }
        ApronUtils.setId("1004", summary);
        ApronUtils.setLastTestedDate(ApronUtils.getDateApiFormat().parse("2024-01-10 09:30:00"), summary);
        assertEquals("1004", ((TextView) summary.findViewById(R.id.apronNumberView)).getText().toString());
        assertEquals("January 2024", ((TextView) summary.findViewById(R.id.apronTestDateView)).getText().toString());
        // Both label setters write to the same view, nextTestLabelView, so the later call decides
        // its text.
        ApronUtils.setNextTestLabel(summary);
        assertEquals("Next test", ((TextView) summary.findViewById(R.id.nextTestLabelView)).getText().toString());
        ApronUtils.setLastTestedLabel(summary);
        assertEquals("Last tested", ((TextView) summary.findViewById(R.id.nextTestLabelView)).getText().toString());

        // Edit mode overrides the condition colour with gray, turns the number white and hides the
        // edit button.
        ApronUtils.switchToEditMode(summary, context);
        assertEquals(context.getResources().getColor(R.color.gray), ((ColorDrawable) summary.getBackground()).getColor());
        assertEquals(context.getResources().getColor(android.R.color.white), ((TextView) summary.findViewById(R.id.apronNumberView)).getCurrentTextColor());
        assertEquals(View.GONE, summary.findViewById(R.id.editView).getVisibility());
    }

    @Test
    public void codeLookupsFindEveryConstant() {
        for (ProtectionLevel level : ProtectionLevel.values()) {
            // Lookup works from three inputs: the code string, the BigDecimal value, and a
            // BigDecimal parsed from the code. ConvertToString and toString both give back the
            // code.
            assertSame(level, ProtectionLevel.getByCode(level.getCode()));
            assertSame(level, ProtectionLevel.getByCode(level.getValue()));
            assertSame(level, ProtectionLevel.getByCode(new BigDecimal(level.getCode())));
            assertEquals(level.getCode(), ProtectionLevel.ConvertToString(level.getValue()));
            assertEquals(level.getCode(), level.toString());
        }
        // Unknown inputs return null from getByCode, while ConvertToString returns an empty string
        // rather than null.
        assertNull(ProtectionLevel.getByCode("1"));
        assertNull(ProtectionLevel.getByCode(BigDecimal.TEN));
        assertEquals("", ProtectionLevel.ConvertToString(BigDecimal.TEN));
        for (ApronStatus status : ApronStatus.values()) assertSame(status, ApronStatus.getByCode(status.getCode()));
        for (ApronSize size : ApronSize.values()) assertSame(size, ApronSize.getByCode(size.getCode()));
        for (InspectionFrequency frequency : InspectionFrequency.values()) assertSame(frequency, InspectionFrequency.getByCode(frequency.getCode()));
        for (Description description : Description.values()) assertSame(description, Description.getByCode(description.getCode()));
        // "GOOD", the text the detail screen displays, is not an ApronStatus code, so display text
        // and code differ. Lookups are exact: "xs" and "tabard" fail, and null input returns null
        // instead of throwing.
        assertNull(ApronStatus.getByCode("GOOD"));
        assertNull(ApronSize.getByCode("xs"));
        assertNull(InspectionFrequency.getByCode(null));
        assertNull(Description.getByCode("tabard"));
        // toString gives the display label, such as "Quarterly" or "WRAP AROUND" with a space, not
        // the constant name.
        assertEquals("Quarterly", InspectionFrequency.QUARTERLY.toString());
        assertEquals("WRAP AROUND", Description.WRAP_AROUND.toString());
    }
}
