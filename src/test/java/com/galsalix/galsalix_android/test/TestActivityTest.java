/*
 * Drives the apron test screen under Robolectric against the seeded stub server, and checks what
 * each action leaves in the stub API. Each test signs in through AppTestBase. It then opens
 * TestActivity either from an apron's detail screen or from an intent built by newTestIntent, taps
 * views by id, and reads the result back through getTests and getApronTestImages. The helpers
 * share no state. They read the live activity's views, and lastTest also asserts how many tests an
 * apron has, so each test's expected counts rest on that apron's seeded test list.
 */
package com.galsalix.galsalix_android.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalix.galsalix_android.AppTestBase;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;
import com.galsalix.galsalix_android.apron.ApronStatus;
import com.galsalix.galsalix_android.apron.ApronUtils;
import com.galsalix.galsalix_android.ui.TitledEditText;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestActivityTest extends AppTestBase {

    @Test
    public void newTestFromDetailScreenIsSavedWithPhotoAndListed() throws Exception {
        installCameraApp();
        ApronDetailActivity detail = openDetail("AP-1001-K7Q2");
        detail.findViewById(R.id.actionButtonTest).performClick();
        // The detail screen starts TestActivity for a result. The same intent builds the test
        // screen here and is later used to hand RESULT_OK back to the detail screen.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, started.intent).setup().get();
        // The number shown is the apron id. The date field is prefilled with today in
        // day.month.year form without leading zeros, and the tester field with the signed-in
        // user's name.
        assertEquals("1001", text(activity, R.id.apronNumberView));
        assertEquals(new SimpleDateFormat("d.M.yyyy").format(new Date()), ((TitledEditText) activity.findViewById(R.id.testDateView)).getValue());
        assertEquals("Anna Price", ((TitledEditText) activity.findViewById(R.id.testedByView)).getValue());

        // Sets a visual and a radiographic answer for front and back and picks Review as the
        // outcome. The last id taps the photo view, which starts the capture that takePhoto
        // answers.
        click(activity, R.id.frontVisualAppearanceGood, R.id.frontRadiographicAppearanceSatisfactory, R.id.backVisualAppearanceGood,
                R.id.backRadiographicAppearancePoor, R.id.actionReviewView, R.id.photoView);
        ((TextView) activity.findViewById(R.id.commentsView)).setText("Seam worn at the back");
        // Must follow the photo tap, because takePhoto takes the next started activity as the
        // capture intent and asserts its action.
        takePhoto(activity, Color.GREEN);
        activity.findViewById(R.id.saveButton).performClick();
        // Saving calls the API in the background, so the main looper is idled until the screen
        // finishes itself.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The apron had two seeded tests, so the saved one is the third and last; lastTest fails
        // if the count differs.
        ApronTest saved = lastTest("1001", 3);
        assertEquals("Seam worn at the back", saved.getComment());
        assertTrue(saved.isReview());
        // One image attached to the new test id shows that the photo was uploaded along with the
        // test.
        assertEquals(1, GalsalixApplication.getApi().getApronTestImages("1001", saved.getTestId()).getData().size());

        // Only once the detail screen gets RESULT_OK does its list grow to three rows. Row index 2
        // is the new test, dated today in ApronUtils's extended verbose form.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> rows(detail).getAdapter().getItemCount() == 3);
        assertEquals(ApronUtils.getExtendedVerboseDate(new Date()), text(rows(detail).getChildAt(2), R.id.testDateView));
        assertEquals("Anna Price", text(rows(detail).getChildAt(2), R.id.testedByView));
    }

    @Test
    public void savedTestOpensReadOnlyWithItsPhotoAndKeepsItOnRecreation() throws Exception {
        ApronDetailActivity detail = openDetail("AP-1001-K7Q2");
        // The image is uploaded to test 2 through the API before the test is opened, so the
        // read-only screen has a photo to fetch.
        assertTrue(GalsalixApplication.getApi().uploadTestImage("1001", 2, "crease.jpg", jpeg()).isSuccess());
        rows(detail).getChildAt(1).performClick();
        // The second row is the test that got the image; its click starts TestActivity with that
        // test's intent.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // The same checks run twice. The first pass runs on the first instance;
        // controller.recreate() sits in the loop's update step, so the second pass runs on a
        // recreated screen, which must fetch the photo and show the saved answers again.
        for (int shown = 0; shown < 2; shown++, controller.recreate()) {
            TestActivity activity = controller.get();
            waitUntil(() -> ((ImageView) activity.findViewById(R.id.photoView)).getDrawable() != null);
            assertEquals("2.5.2024", ((TitledEditText) activity.findViewById(R.id.testDateView)).getValue());
            assertEquals("Anna Price", ((TitledEditText) activity.findViewById(R.id.testedByView)).getValue());
            assertEquals("Small crease, front left", text(activity, R.id.commentsView));
            // Saved answers show as coloured backgrounds: Good and Pass in green, Satisfactory in
            // orange.
            int green = colour(activity, R.color.apronConditionGreen), orange = colour(activity, R.color.apronConditionOrange);
            assertEquals(green, background(activity, R.id.frontVisualAppearanceGood));
            assertEquals(orange, background(activity, R.id.frontRadiographicAppearanceSatisfactory));
            assertEquals(green, background(activity, R.id.actionPassView));
            // Tapping another answer on a saved test leaves the shown one unchanged, and the save
            // button is gone, so the screen can't be edited.
            click(activity, R.id.frontRadiographicAppearancePoor);
            assertEquals(orange, background(activity, R.id.frontRadiographicAppearanceSatisfactory));
            assertEquals(View.GONE, activity.findViewById(R.id.saveButton).getVisibility());
        }
    }

    @Test
    public void answersCommentAndPhotoSurviveRecreationWhileCameraIsInFront() throws Exception {
        installCameraApp();
        Intent intent = newTestIntent("AP-1003-P9D4");
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        TestActivity activity = controller.get();
        // Every answer and the photo tap happen before the simulated process death, so the capture
        // was started by the first instance.
        click(activity, R.id.frontVisualAppearancePoor, R.id.frontRadiographicAppearancePoor, R.id.backVisualAppearanceSatisfactory,
                R.id.backRadiographicAppearanceGood, R.id.actionFailView);
        ((TextView) activity.findViewById(R.id.commentsView)).setText("Crack at the collar");
        click(activity, R.id.photoView);

        // The camera app is in front: the system saves the screen's state and ends its process.
        Bundle state = new Bundle();
        // Pause, stop, save state and destroy, in the order Android uses when another app comes to
        // the front and the process is ended.
        controller.pause().stop().saveInstanceState(state).destroy();
        // Writing the bundle to a parcel and reading it back sends every saved value through real
        // parcelling, as a restart would. The class loader lets the app's own Parcelable types be
        // read back.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = parcel.readBundle(TestActivity.class.getClassLoader());
        // The new instance is built from the same intent and the restored state. takePhoto then
        // answers the capture the old instance started. The result carries no data, so the photo
        // can only show if the screen kept the capture's output location across the restart.
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup(state).get();
        takePhoto(activity, Color.BLUE);

        // Poor and Fail still show in red, so the answers came back from the saved state.
        assertEquals(colour(activity, R.color.apronConditionRed), background(activity, R.id.frontRadiographicAppearancePoor));
        assertEquals(colour(activity, R.color.apronConditionRed), background(activity, R.id.actionFailView));
        assertEquals("Crack at the collar", text(activity, R.id.commentsView));
        assertNotNull(((ImageView) activity.findViewById(R.id.photoView)).getDrawable());
        activity.findViewById(R.id.saveButton).performClick();
        waitUntil(activity::isFinishing);
        // Apron 1003 had one seeded test, so the saved one is the second.
        ApronTest saved = lastTest("1003", 2);
        assertEquals(ApronStatus.SATISFACTORY, saved.getBackVisualAppearance());
        assertTrue(saved.isFail());
        assertEquals("Crack at the collar", saved.getComment());
        assertEquals(1, GalsalixApplication.getApi().getApronTestImages("1003", saved.getTestId()).getData().size());
    }

    @Test
    public void outcomesExcludeEachOtherAndIncompleteTestsAreNotSent() throws Exception {
        installCameraApp();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, newTestIntent("AP-1002-M3X8")).setup().get();
        // With nothing answered, saving shows the appearance warning.
        assertWarning(activity, R.string.test_validation_appearance);
        click(activity, R.id.frontVisualAppearanceGood, R.id.frontRadiographicAppearanceGood, R.id.backVisualAppearanceGood,
                R.id.backRadiographicAppearanceSatisfactory, R.id.actionPassView);
        // All four appearances and an outcome are set but there is no photo yet, and the same
        // warning comes, so the photo is part of this check.
        assertWarning(activity, R.string.test_validation_appearance);
        // A cancelled capture is no photo.
        click(activity, R.id.photoView);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The warning is still the appearance one after the cancelled capture.
        assertWarning(activity, R.string.test_validation_appearance);
        click(activity, R.id.photoView);
        takePhoto(activity, Color.GRAY);
        // The first Review tap moves the outcome from Pass to Review, and the second clears it. No
        // outcome is left, so both backgrounds read 0, the colour of an uncoloured ColorDrawable.
        click(activity, R.id.actionReviewView, R.id.actionReviewView);
        assertEquals(0, background(activity, R.id.actionPassView));
        assertEquals(0, background(activity, R.id.actionReviewView));
        // Only the outcome is missing now, so the warning switches to the pass/fail/review one.
        assertWarning(activity, R.string.test_validation_pass_fail_review);
        // The apron still has just its one seeded test, so no incomplete test reached the API.
        assertEquals(1, GalsalixApplication.getApi().getTests("1002").getData().size());

        // Choosing Fail after Pass clears Pass, so only one outcome is coloured at a time.
        click(activity, R.id.actionPassView, R.id.actionFailView);
        assertEquals(0, background(activity, R.id.actionPassView));
        assertEquals(colour(activity, R.color.apronConditionRed), background(activity, R.id.actionFailView));
        activity.findViewById(R.id.saveButton).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(lastTest("1002", 2).isFail());
    }

    @Test
    public void cameraPermissionIsAskedBeforeThePhotoAndRefusalTakesNone() throws Exception {
        installCameraApp();
        // The camera app exists but the permission is withheld, so the photo tap must ask for it
        // instead of starting a capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, newTestIntent("AP-1003-P9D4")).setup().get();
        click(activity, R.id.photoView);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records the permission request as a started activity with this action.
        // Taking it off the queue lets the later null check see only what follows the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // -1 is PackageManager.PERMISSION_DENIED. After a refusal, no capture is started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED. The grant starts the capture, which takePhoto then answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        takePhoto(activity, Color.ORANGE);
        assertNotNull(((ImageView) activity.findViewById(R.id.photoView)).getDrawable());
    }

    @Test
    public void apronTestSurvivesParcelRoundTrip() {
        signIn();
        Gson gson = new Gson();
        // Checks both a seeded test with its fields filled and a freshly constructed one holding
        // only default values.
        for (ApronTest test : new ApronTest[]{GalsalixApplication.getApi().getTests("1002").getData().get(0), new ApronTest()}) {
            Parcel parcel = Parcel.obtain();
            test.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // Comparing the Gson JSON of the original and the copy checks every field Gson
            // serialises in a single comparison.
            assertEquals(gson.toJson(test), gson.toJson(ApronTest.CREATOR.createFromParcel(parcel)));
        }
    }

    /** The apron's detail screen, signed in, with its test list loaded. */
    private static ApronDetailActivity openDetail(String qrText) {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApronDetailActivity.class)
                .putExtra(ApronDetailActivity.BUNDLE_APRON, GalsalixApplication.getApi().getApronWithQRCode(qrText).getData());
        ApronDetailActivity detail = Robolectric.buildActivity(ApronDetailActivity.class, intent).setup().get();
        // The test list loads in the background, so callers see rows only after this wait.
        waitUntil(() -> rows(detail).getAdapter().getItemCount() > 0);
        return detail;
    }

    /** A new test of the apron, as a dashboard's Test scan opens it. */
    private static Intent newTestIntent(String qrText) {
        signIn();
        return new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra(TestActivity.BUNDLE_APRON, GalsalixApplication.getApi().getApronWithQRCode(qrText).getData());
    }

    /**
     * Asserts that the apron has exactly count tests, and returns the last one in the order the
     * API lists them.
     */
    private static ApronTest lastTest(String apronId, int count) {
        List<ApronTest> tests = GalsalixApplication.getApi().getTests(apronId).getData();
        assertEquals(count, tests.size());
        return tests.get(count - 1);
    }

    private static void assertWarning(Activity activity, int message) {
        // Clearing the recorded dialogs makes sure any message compared comes from this save tap.
        // A save that passed validation would show none, leave null and fail the comparison.
        ShadowDialog.reset();
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals(activity.getString(message), dialogMessage());
        // Dismissed so that later taps reach the screen again.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static RecyclerView rows(Activity detail) {
        return detail.findViewById(R.id.testReportsRecycler);
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int colour(Activity activity, int colourId) {
        return activity.getResources().getColor(colourId);
    }

    /**
     * Answer views show their state as a ColorDrawable background; the cast fails on any other
     * kind of background.
     */
    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /**
     * A 32 x 24 red JPEG encoded in memory, for uploading through the API without the camera.
     */
    private static byte[] jpeg() throws IOException {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 32, 24);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
