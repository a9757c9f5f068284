/*
 * Shows the barcode scan fragment from its layout and hands the first handled code back to the
 * caller. The code goes out as a RESULT_OK extra under BUNDLE_CODE, and then the activity closes.
 */
package uk.co.syrodex.common.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BarcodeScanActivity extends AppCompatActivity {

    public static final String BUNDLE_CODE = "code";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);

        final Activity activity = this;

        BarcodeScanFragment barcodeScanFragment = (BarcodeScanFragment) getSupportFragmentManager().findFragmentById(R.id.barcodeScanFragmentView);
        // Returning true tells the fragment that the code was taken, so it does not resume the
        // camera preview while the activity finishes.
        barcodeScanFragment.setOnBarcodeScannedListener(result -> {

            Intent resultData = new Intent();
            resultData.putExtra(BUNDLE_CODE, result);

            activity.setResult(RESULT_OK, resultData);
            activity.finish();

            return true;
        });
    }
}
