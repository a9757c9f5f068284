/*
 * Base activity that adds a scan-to-apron flow on top of the app bar. requestScanBarcode stores
 * the caller's request code, makes sure the camera permission is held, and starts the barcode
 * scanner for a result. The scanned code is looked up on the server, and the returned apron opens
 * the add screen if it is new, or the detail screen if not. The request code is kept in the saved
 * instance state so it survives the activity being recreated while the scanner is open. When the
 * add screen returns OK and this activity was itself started for a result, it passes OK to its own
 * caller and finishes.
 */
package com.galsalix.galsalix_android;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galsalix.galsalix_android.apron.AddApronActivity;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;

import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.barcode.BarcodeScanActivity;
import uk.co.syrodex.common.ui.listener.OnAsyncTaskFinishedListener;
import uk.co.syrodex.common.util.DialogUtils;

public abstract class BarcodeActivity extends AppbarActivity {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart.
     */
    private static final int REQUEST_BARCODE = 1000;
    private static final int PERMISSIONS_REQUEST_CAMERA = 1002;

    private static final int REQUEST_APRON_DETAIL = 1002;
    /**
     * Protected so subclasses can start the add screen themselves and still get the pass-up
     * handling below.
     */
    protected static final int REQUEST_APRON_ADD = 1003;

    private static final String BUNDLE_SCAN_REQUEST_CODE = "scan_request_code";

    /**
     * Caller's tag for the current scan, handed back to onBarcodeScanned; 0 when none was
     * restored.
     */
    private int scanRequestCode;

    protected void requestScanBarcode(int scanRequestCode) {
        // Stored before the permission request because the scan result arrives in a later
        // callback.
        this.scanRequestCode = scanRequestCode;
        requestCameraPermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SCAN_REQUEST_CODE, scanRequestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tag, so a scan finished after the activity is recreated still reaches
            // onBarcodeScanned with the caller's code.
            scanRequestCode = savedInstanceState.getInt(BUNDLE_SCAN_REQUEST_CODE, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_BARCODE:
                // A cancelled scan or a result without data is ignored.
                if (resultCode == RESULT_OK && data != null) {
                    onBarcodeScanned(data.getStringExtra("code"), scanRequestCode);
                }
                break;
            case REQUEST_APRON_ADD:
                // getCallingActivity is non-null only when this activity was started with
                // startActivityForResult, so a plain launch stays open.
                if (resultCode == RESULT_OK && getCallingActivity() != null) {
                    // Pass up result to a caller that waits for one
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues only if the first grant result is granted and the permission is also confirmed
        // as held. A denial ends the scan with no message.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA &&
                (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            onCameraPermissionGranted();
        }
    }

    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        } else {
            // True when the user has denied before, so an explanation dialog is shown first; its
            // button then makes the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                DialogUtils.showDialog(this, getCameraPermissionRationaleTitle(), getCameraPermissionRationaleText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BarcodeActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    private void onCameraPermissionGranted() {
        startActivityForResult(new Intent(this, BarcodeScanActivity.class), REQUEST_BARCODE);
    }

    protected void onBarcodeScanned(String code, int scanRequestCode) {
        loadApron(code, new OnAsyncTaskFinishedListener<ApiResponse<Apron>>() {
            @Override
            public void taskFinished(ApiResponse<Apron> response) {
                // The server's isNewApron flag chooses the screen. Both screens get the apron
                // under the "apron" extra.
                if (response.getData().isNewApron()) {
                    Intent intent = new Intent(BarcodeActivity.this, AddApronActivity.class);
                    intent.putExtra("apron", response.getData());
                    startActivityForResult(intent, REQUEST_APRON_ADD);
                } else {
                    Intent intent = new Intent(BarcodeActivity.this, ApronDetailActivity.class);
                    intent.putExtra("apron", response.getData());
                    startActivityForResult(intent, REQUEST_APRON_DETAIL);
                }
            }
        });
    }

    protected void loadApron(final String qrCode, final OnAsyncTaskFinishedListener<ApiResponse<Apron>> listener) {
        showProgress();
        new AsyncTask<Void, Void, ApiResponse<Apron>>() {

            @Override
            protected ApiResponse<Apron> doInBackground(Void... voids) {
                return GalsalixApplication.getApi().getApronWithQRCode(qrCode);
            }

            @Override
            protected void onPostExecute(ApiResponse<Apron> response) {
                hideProgress();
                // Results that arrive while the activity is paused are dropped with no callback
                // and no dialog.
                if (isActivityResumed()) {
                    if (response.isSuccess()) {
                        // The listener is called only on success, so callers such as
                        // onBarcodeScanned can use response.getData() directly.
                        listener.taskFinished(response);
                    } else {
                        // On failure the error dialog's button finishes this activity, so a failed
                        // lookup closes the screen.
                        ActivityUtils.showApiCallErrorDialog(BarcodeActivity.this, response, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BarcodeActivity.this.finish();
                            }
                        });
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @StringRes
    protected int getCameraPermissionRationaleText() {
        return R.string.barcode_permission_rationale_text;
    }

    @StringRes
    protected int getCameraPermissionRationaleTitle() {
        return R.string.barcode_permission_rationale_title;
    }
}
