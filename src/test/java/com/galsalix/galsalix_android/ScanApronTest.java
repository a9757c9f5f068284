/*
 * Tests the scan flows from the dashboard against a simulated back camera. installCamera runs
 * before each test, registering camera 0 facing back and granting the camera permission; the first
 * test takes the grant away again so that it walks through the permission request. scan stands in
 * for the phone's camera: it opens the scan screen the dashboard started and paints the given text
 * as a QR code into one preview frame. It then hands the screen's result back to the dashboard. A
 * known code opens the detail or a new test, an unknown one shows an error, and a new apron's code
 * leads to the add form.
 */
package com.galsalix.galsalix_android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsalix.galsalix_android.apron.AddApronActivity;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;
import com.galsalix.galsalix_android.apron.InspectionFrequency;
import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.test.TestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import uk.co.syrodex.common.barcode.BarcodeScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ScanApronTest extends AppTestBase {

    /** The phone has a back camera, and the user has let the app use it. */
    @Before
    public void installCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scanningAKnownApronOpensItsDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.actionButtonScan).performClick();
        // A new user is asked for the camera first, and allows it.
        Intent ask = shadowOf(dashboard).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission request shows up as a started activity. Its result is handed back with
        // the name and grant arrays the system would return.
        shadowOf(dashboard).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        scan(dashboard, "AP-1001-K7Q2");
        // peek leaves the intent in place, so the next call still returns it.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ApronDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((Apron) detail.getParcelableExtra("apron")).getNumber());
    }

    @Test
    public void testButtonScansIntoANewTestAndAnUnknownCodeShowsTheError() throws Exception {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.actionButtonTest).performClick();
        scan(dashboard, "AP-1002-M3X8");
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent test = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("1002", ((Apron) test.getParcelableExtra("apron")).getNumber());

        dashboard.findViewById(R.id.actionButtonScan).performClick();
        // An unknown code shows the error dialog and starts no activity.
        scan(dashboard, "AP-9999-ZZZZ");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Unknown QR code: AP-9999-ZZZZ",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void scannedNewApronIsAddedAndListed() throws Exception {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.apronRecyclerView);
        // The adapter's count is used rather than laid-out rows, because the sixth row may lie off
        // screen.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        dashboard.findViewById(R.id.scanFloatingView).performClick();
        scan(dashboard, "AP-1008-N4J9");
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AddApronActivity.class.getName(), intent.getComponent().getClassName());

        // The add form is built from the same intent the dashboard started.
        ActivityController<AddApronActivity> controller = Robolectric.buildActivity(AddApronActivity.class, intent).setup();
        AddApronActivity add = controller.get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.companyView, R.id.idView, R.id.conditionView, R.id.serialNumberView, R.id.manufacturerView,
                R.id.purchasedView, R.id.descriptionView, R.id.protectionLevelFrontView, R.id.protectionLevelBackView,
                R.id.sizeView, R.id.lengthView, R.id.coreMaterialView, R.id.colourView}) {
            shown.append(((TextView) add.findViewById(id)).getText()).append('|');
        }
        // The fields come filled from the server's data for the scanned code, each value followed
        // here by a bar.
        assertEquals("Riverside Radiology Services|1008|Good|RS-40112|RayShield|28.5.2024|TABARD|0.5|0.35|Medium|100 cm|"
                + "Lead-free composite|Teal|", shown.toString());
        ((TextView) add.findViewById(R.id.personalizationView)).setText("C.D.");
        ((TextView) add.findViewById(R.id.locationView)).setText("Theatre 2");
        ((Spinner) add.findViewById(R.id.inspectionFrequencyView)).setSelection(2);
        // The main looper is idled so the spinner's selection, index 2, is handled before the
        // save; the saved apron later reads as QUARTERLY.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.saveApronButton).performClick();
        waitUntil(add::isFinishing);
        // The two activities are built separately, so the add form's result is passed to the
        // dashboard by hand.
        shadowOf(dashboard).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        assertFalse(dashboard.isFinishing());
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // Scrolling and then idling lays out row 5, so its view holder can be found.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("APRON:1008 TABARD 0.5 Theatre 2 May 2024", DashboardTest.texts(list.findViewHolderForAdapterPosition(5).itemView));
        Apron added = GalsalixApplication.getApi().getApronWithQRCode("AP-1008-N4J9").getData();
        // The saved apron is no longer new and keeps the frequency and personalisation chosen on
        // the form.
        assertFalse(added.isNewApron());
        assertEquals(InspectionFrequency.QUARTERLY, added.getInspectionFrequency());
        assertEquals("C.D.", added.getPersonalisation());
    }

    /**
     * Plays the phone's camera for the scan screen the caller started: once the screen has opened the
     * camera, a preview frame shows the text as a QR code, and the screen's result goes back to the caller.
     */
    static void scan(Activity caller, String text) throws Exception {
        // Taking the started intent consumes it, so the caller's next started activity is whatever
        // follows the scan.
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<BarcodeScanActivity> controller = Robolectric.buildActivity(BarcodeScanActivity.class, started).setup();
        ZXingScannerView scanner = controller.get().findViewById(R.id.scanner_view);
        // The preview child must exist before its preview can be started.
        waitUntil(() -> scanner.getChildCount() > 0);
        // Robolectric's surface holder has no surface to report, so the preview starts as its callback would.
        ((CameraPreview) scanner.getChildAt(0)).showCameraPreview();
        // The camera the scanner opened is read by reflection, so its shadow can feed it a frame
        // at its own preview size.
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(scanner, "mCameraWrapper")).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the full preview size with a quiet zone of 16 modules around it.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Collections.singletonMap(EncodeHintType.MARGIN, 16));
        // An NV21 frame holds a full-size luma plane followed by interleaved chroma at half size
        // each way, so a 640 by 480 frame takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is greyscale; the luma part is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Byte i is pixel (i % width, i / width) in row order; a dark module gets luma 0 and a
            // light one 255.
            nv21[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // The test waits for the scan screen to finish before passing its result code and data to
        // the caller.
        waitUntil(controller.get()::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        // The scan screen is taken through pause, stop and destroy so that none of it outlives the
        // scan.
        controller.pause().stop().destroy();
    }
}
