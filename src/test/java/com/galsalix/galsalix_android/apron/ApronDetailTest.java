/*
 * Robolectric tests for the apron detail screen. Each test signs in, opens ApronDetailActivity
 * with an apron fetched from the API, and waits for the progress view to disappear. It then drives
 * the screen through its views, its dialogs and the date-picker fragment, and checks the result
 * twice: once in the widgets and once by reading the apron, its images or its tests back from the
 * server API. The helpers share one assumption about layout: each detail field is a view whose
 * first child holds the shown value at index 1 and the input at index 2.
 */
package com.galsalix.galsalix_android.apron;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsalix.galsalix_android.AppTestBase;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.test.ApronTest;
import com.galsalix.galsalix_android.test.TestActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apron detail screen, opened as the dashboard (or, in edit mode, the manager) opens it. */
public class ApronDetailTest extends AppTestBase {

    /** The apron as the server now lists it (getAprons). */
    private static Apron apron(String id) {
        // Matches on the apron number and returns null when no apron has it, so a wrong id
        // surfaces later as a failed extra or a NullPointerException rather than here.
        for (Apron a : GalsalixApplication.getApi().getAprons(false).getData())
            if (a.getNumber().equals(id)) return a;
        return null;
    }

    /**
     * Signs in before building the intent, because the apron extra is read from the API. The edit
     * flag is added only when true, so a view-mode intent carries no such extra at all. setup()
     * takes the activity through create, start and resume before the wait begins.
     */
    private static ApronDetailActivity open(String id, boolean editMode) {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApronDetailActivity.class).putExtra("apron", apron(id));
        if (editMode) intent.putExtra("edit_mode", true);
        ApronDetailActivity activity = Robolectric.buildActivity(ApronDetailActivity.class, intent).setup().get();
        // The progress view going GONE is taken as the sign that the screen's loading has
        // finished; every test after this point assumes the fields are filled.
        waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    /** A detail field's part: 1 the shown value, 2 its input (text or spinner). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T part(Activity activity, int field, int index) {
        // The cast to T is unchecked and erased, so a wrong index or a changed layout fails with
        // ClassCastException at the caller's assignment, not inside this method.
        return (T) ((ViewGroup) ((ViewGroup) activity.findViewById(field)).getChildAt(0)).getChildAt(index);
    }

    private static String shown(Activity activity, int field) {
        // Reads the text of child 1, the value the field displays, whether or not edit mode is on.
        return ((TextView) part(activity, field, 1)).getText().toString();
    }

    private static Dialog latestDialog() {
        // Requires the dialog to be showing, not just recorded as the latest, so a dialog that was
        // already dismissed does not satisfy the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted clicks and spinner selection
        // callbacks, which would otherwise never run during the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap, which (unlike performClick) a view that takes no clicks ignores. */
    private static void tap(View view) {
        // Both events use the same down time, with the up 50 ms later at the same point (1, 1), so
        // the view sees one short press rather than a move or a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // On ACTION_UP a View posts its click instead of running it at once, so the looper must
        // idle before the checkbox state can be read.
        idle();
    }

    /** Taps the date field and picks the day in the material date picker it opens. */
    private static void pick(Activity activity, int field, int year, int month, int day) {
        // Clicking the field shows the picker as a fragment. Executing the pending transactions
        // attaches it so it can be found by the tag "DatePickerDialog".
        activity.findViewById(field).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The month is zero-based, so pick(..., 2024, 5, 9) selects 9 June 2024, as the edit test
        // expects ("June 2024", "2024-06-09").
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // A second flush applies the dismissal that the OK click queued, leaving no picker
        // fragment behind for the next pick.
        activity.getFragmentManager().executePendingTransactions();
    }

    private static String day(Date date) {
        // Formats in the default time zone, so it compares calendar days only and ignores the time
        // of day the server stored.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void detailShowsApronTestsAndPhotos() throws Exception {
        // Signs in before the upload call; open signs in again, which this test treats as
        // harmless.
        signIn();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes a blank 8×8 RGB image as real JPEG bytes in memory, so the gallery has a
        // decodable image to show as a drawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Uploaded before the screen opens, so the image is part of the first load and the gallery
        // should hold exactly one photo.
        GalsalixApplication.getApi().uploadApronImage("1001", "front.jpg", jpeg.toByteArray());
        ApronDetailActivity activity = open("1001", false);
        assertEquals("1001", ((TextView) activity.findViewById(R.id.apronNumberView)).getText().toString());
        // The header shows only the month and year of the last test, while the field rows below
        // use the long day form such as "20th April 2024".
        assertEquals("May 2024", ((TextView) activity.findViewById(R.id.apronTestDateView)).getText().toString());
        // A GOOD condition paints the header green, the same colour ApronRulesTest expects
        // applyBackgroundColor to give the first ApronStatus.
        assertEquals(activity.getResources().getColor(R.color.apronConditionGreen),
                ((ColorDrawable) activity.findViewById(R.id.apronSummaryView).getBackground()).getColor());
        assertEquals("Riverside Health Trust", shown(activity, R.id.fieldHospitalTrust));
        assertEquals("St Aldric's Hospital", shown(activity, R.id.fieldHospitalView));
        assertEquals("GOOD", shown(activity, R.id.fieldConditionView));
        assertEquals("Monthly", shown(activity, R.id.fieldInspectionFrequencyView));
        assertEquals("20th April 2024", shown(activity, R.id.fieldLastCleaned));
        assertEquals("15th March 2021", shown(activity, R.id.fieldPurchasedView));
        assertEquals("TABARD", shown(activity, R.id.fieldDescriptionView));
        assertEquals("0.35", shown(activity, R.id.fieldProtectionLevelFrontView));
        assertEquals("Medium", shown(activity, R.id.fieldSizeView));
        assertEquals("X-ray room 1", shown(activity, R.id.fieldLocationView));
        // The ticked box reflects the regulations flag; the edit test unticks it and then reads
        // getMeetsEURegs() as false.
        assertTrue(((CheckBox) activity.findViewById(R.id.optRequirements)).isChecked());
        LinearLayout gallery = activity.findViewById(R.id.galleryPhotosLayout);
        // The QR code and the photos load asynchronously, so the test waits for both drawables
        // instead of asserting at once.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.qrCodeImageView)).getDrawable() != null
                && gallery.getChildCount() == 1 && ((ImageView) gallery.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);

        RecyclerView tests = activity.findViewById(R.id.testReportsRecycler);
        // Two rows means both of the apron's test reports are bound; child 0 is the report dated 2
        // April 2024.
        waitUntil(() -> tests.getChildCount() == 2);
        assertEquals("2nd April 2024", ((TextView) tests.getChildAt(0).findViewById(R.id.testDateView)).getText().toString());
        assertEquals("Anna Price", ((TextView) tests.getChildAt(0).findViewById(R.id.testedByView)).getText().toString());
        // Clicking the second report starts TestActivity with that ApronTest as the "test"
        // parcelable; the comment identifies which report was passed.
        tests.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Small crease, front left", ((ApronTest) opened.getParcelableExtra("test")).getComment());
        TestActivity testActivity = Robolectric.buildActivity(TestActivity.class, opened).setup().get();
        // Opened from the detail screen, TestActivity hides its save button, so an existing report
        // is shown read-only.
        assertEquals(View.GONE, testActivity.findViewById(R.id.saveButton).getVisibility());
    }

    @Test
    public void apronWithoutTestsShowsEmptyListAndNoError() {
        // Apron 1004 has no tests; the screen must show an empty list and no error dialog.
        ApronDetailActivity activity = open("1004", false);
        assertNull(dialogMessage());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.testReportsRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void editSavesAllFieldsOnServer() {
        ApronDetailActivity activity = open("1001", true);
        // The edit-mode extra alone is enough to show the save button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveChangesButton).getVisibility());
        ((EditText) part(activity, R.id.fieldLocationView, 2)).setText("Theatre 2");
        ((EditText) part(activity, R.id.fieldSerialNumberView, 2)).setText("LW-99");
        ((Spinner) part(activity, R.id.fieldConditionView, 2)).setSelection(ApronStatus.POOR.ordinal());
        // The spinner delivers its selection callback through the looper, so idling makes the POOR
        // choice reach the screen before saving.
        idle();
        pick(activity, R.id.fieldLastTestedView, 2024, 5, 9);
        assertEquals("June 2024", shown(activity, R.id.fieldLastTestedView));
        // Month 0 is January, giving 31 January 2020, shown with the "st" suffix.
        pick(activity, R.id.fieldPurchasedView, 2020, 0, 31);
        assertEquals("31st January 2020", shown(activity, R.id.fieldPurchasedView));
        // The last-cleaned field uses the platform DatePickerDialog, opened from its shown value,
        // not the material picker that pick() drives.
        part(activity, R.id.fieldLastCleaned, 1).performClick();
        android.app.DatePickerDialog cleaned = (android.app.DatePickerDialog) latestDialog();
        // updateDate is also zero-based: month 5 gives 3 June 2024.
        cleaned.updateDate(2024, 5, 3);
        cleaned.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3rd June 2024", shown(activity, R.id.fieldLastCleaned));
        // The tap goes through touch events, so this untick only happens because edit mode makes
        // the box accept clicks.
        tap(activity.findViewById(R.id.optRequirements));
        assertFalse(((CheckBox) activity.findViewById(R.id.optRequirements)).isChecked());

        activity.findViewById(R.id.saveChangesButton).performClick();
        // Saving finishes the activity with RESULT_OK; the test waits for that, then re-reads the
        // apron from the server to confirm every edited field was saved.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Apron saved = apron("1001");
        assertEquals("Theatre 2", saved.getLocation());
        assertEquals("LW-99", saved.getSerialNumber());
        assertEquals(ApronStatus.POOR, saved.getCondition());
        assertEquals("2024-06-09", day(saved.getLastTested()));
        assertEquals("2020-01-31", day(saved.getPurchased()));
        assertEquals("2024-06-03", day(saved.getLastCleaned()));
        assertFalse(saved.getMeetsEURegs());
    }

    @Test
    public void photoIsTakenUploadedAndRemoved() throws Exception {
        // Installs an app that handles the capture intent, so the screen has a camera app to
        // start.
        installCameraApp();
        ApronDetailActivity activity = open("1001", false);
        activity.findViewById(R.id.addPhotoLabelView).performClick();
        // takePhoto supplies a red image as the capture result, which the screen then uploads.
        takePhoto(activity, Color.RED);
        LinearLayout gallery = activity.findViewById(R.id.galleryPhotosLayout);
        waitUntil(() -> gallery.getChildCount() == 1 && ((ImageView) gallery.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);
        // One image on the server confirms the upload went through, not just the local gallery
        // entry.
        assertEquals(1, GalsalixApplication.getApi().getApronImages("1001").getData().size());

        gallery.getChildAt(0).findViewById(R.id.clear).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, GalsalixApplication.getApi().getApronImages("1001").getData().size());
        gallery.getChildAt(0).findViewById(R.id.clear).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the removal is asynchronous: the gallery empties first and
        // the server list is checked afterwards.
        waitUntil(() -> gallery.getChildCount() == 0);
        assertTrue(GalsalixApplication.getApi().getApronImages("1001").getData().isEmpty());
    }

    @Test
    public void repairAndReplacementRequestsAreSent() {
        ApronDetailActivity activity = open("1001", false);
        activity.findViewById(R.id.actionButtonRepair).performClick();
        Dialog request = latestDialog();
        assertEquals("Request repair", ((TextView) request.findViewById(R.id.dialogTitle)).getText().toString());
        // Confirming with an empty reason shows an error dialog while the request dialog stays
        // open.
        request.findViewById(R.id.dialogConfirm).performClick();
        latestDialog();
        assertEquals("Enter the reason for the request first.", dialogMessage());
        assertTrue(request.isShowing());
        ((EditText) request.findViewById(R.id.dialogInputView)).setText("Torn strap");
        request.findViewById(R.id.dialogConfirm).performClick();
        // A filled-in reason closes the request dialog at once; the server's confirmation arrives
        // later as a toast.
        assertFalse(request.isShowing());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your repair request for apron 1001 (TABARD at St Aldric's Hospital) has been sent", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.actionButtonReplacement).performClick();
        request = latestDialog();
        assertEquals("Request replacement", ((TextView) request.findViewById(R.id.dialogTitle)).getText().toString());
        ((EditText) request.findViewById(R.id.dialogInputView)).setText("Cracked");
        request.findViewById(R.id.dialogConfirm).performClick();
        // The repair toast is still the latest toast, so waiting for a non-null text would pass at
        // once; the wait keys on "replacement" instead.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("replacement"));
        assertEquals("Your replacement request for apron 1001 (TABARD at St Aldric's Hospital) has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportShowsServerMessage() {
        ApronDetailActivity activity = open("1001", false);
        activity.findViewById(R.id.actionButtonReport).performClick();
        // The report action shows the server's message in a dialog, naming the apron, its hospital
        // and its number of tests.
        latestDialog();
        assertEquals("A report on apron 1001 (TABARD at St Aldric's Hospital, 2 tests) will be e-mailed to anna.price@example.org",
                dialogMessage());
    }

    @Test
    public void withoutEditAllFieldsEditModeUnlocksOnlyTheUsersFields() {
        // Apron 1002 opens in view mode; in this mode dates, checkbox and inputs are locked.
        ApronDetailActivity activity = open("1002", false);
        part(activity, R.id.fieldLastCleaned, 1).performClick();
        // Assumes no dialog was shown earlier in this test, since getLatestDialog would otherwise
        // return that one.
        assertNull(ShadowDialog.getLatestDialog());
        // The box takes no clicks in view mode, so the tap leaves it ticked.
        tap(activity.findViewById(R.id.optRequirements));
        assertTrue(((CheckBox) activity.findViewById(R.id.optRequirements)).isChecked());

        // The screen's own edit button enters a limited edit mode and hides itself.
        activity.findViewById(R.id.editView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.editView).getVisibility());
        assertEquals("Cath lab store", ((EditText) part(activity, R.id.fieldLocationView, 2)).getText().toString());
        Spinner frequency = part(activity, R.id.fieldInspectionFrequencyView, 2);
        assertEquals(View.VISIBLE, frequency.getVisibility());
        // The frequency spinner opens on the apron's stored value, QUARTERLY, matched by ordinal.
        assertEquals(InspectionFrequency.QUARTERLY.ordinal(), frequency.getSelectedItemPosition());
        assertEquals(View.GONE, part(activity, R.id.fieldSerialNumberView, 2).getVisibility());
        // Serial number and condition keep their inputs hidden in this mode, and the last-tested
        // picker does not open.
        assertEquals(View.GONE, part(activity, R.id.fieldConditionView, 2).getVisibility());
        activity.findViewById(R.id.fieldLastTestedView).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("DatePickerDialog"));
        frequency.setSelection(InspectionFrequency.WEEKLY.ordinal());
        // Idling lets the spinner's selection callback record WEEKLY before saving.
        idle();
        ((EditText) part(activity, R.id.fieldPersonalisationView, 2)).setText("Cath lab 2");
        activity.findViewById(R.id.saveChangesButton).performClick();
        waitUntil(activity::isFinishing);
        Apron saved = apron("1002");
        assertEquals(InspectionFrequency.WEEKLY, saved.getInspectionFrequency());
        assertEquals("Cath lab 2", saved.getPersonalisation());
        // Location and serial number come back unchanged, so the save sent only the fields this
        // mode unlocks.
        assertEquals("Cath lab store", saved.getLocation());
        assertEquals("RS-10877", saved.getSerialNumber());
    }

    @Test
    public void cameraPermissionGrantedOnRequestTakesThePhoto() {
        installCameraApp();
        // The camera permission starts denied, so the add-photo action must ask for it before
        // capturing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ApronDetailActivity activity = open("1001", false);
        activity.findViewById(R.id.addPhotoImageView).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // A denied result starts nothing, since the previous started activity was consumed on the
        // line before.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the shadow application before the result is delivered, so
        // any check the screen makes also sees it granted; only then does it start
        // ACTION_IMAGE_CAPTURE.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
