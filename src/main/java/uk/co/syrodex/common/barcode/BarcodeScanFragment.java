/*
 * Shows a camera barcode scanner and hands each non-empty decoded text to one registered listener.
 * The camera runs only between onResume and onPause. The list of accepted formats lives in
 * barcodeFormats, which is saved with the instance state and read back in onCreate. It is pushed
 * to the scanner view at once by setBarcodeFormats, or by onCreateView when the view does not
 * exist yet.
 */
package uk.co.syrodex.common.barcode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScanFragment extends Fragment {

    private static final String BUNDLE_BARCODE_FORMATS = "barcode_formats";

    protected ZXingScannerView scannerView = null;
    protected OnBarcodeScannedListener onBarcodeScannedListener = null;
    /**
     * Null means no format list has been given, so the scanner view keeps its own setting.
     */
    protected ArrayList<BarcodeFormat> barcodeFormats = null;

    public static BarcodeScanFragment newInstance(Bundle bundle) {
        BarcodeScanFragment fragment = new BarcodeScanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_BARCODE_FORMATS, barcodeFormats);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the list saved by onSaveInstanceState; onCreateView applies it once the
            // view exists.
            barcodeFormats = (ArrayList<BarcodeFormat>) savedInstanceState.getSerializable(BUNDLE_BARCODE_FORMATS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_barcode_scan, container, false);

        scannerView = (ZXingScannerView) view.findViewById(R.id.scanner_view);
        scannerView.setAspectTolerance(0.5f);

        if (barcodeFormats != null) {
            setBarcodeFormats(barcodeFormats);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //set result handler and start camera when fragment resumed
        scannerView.setResultHandler(barcodeResultHandler);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        scannerView.stopCamera();     //stop the camera when fragment paused
    }

    public void setBarcodeFormats(List<BarcodeFormat> barcodeFormats) {

        // Copied into an ArrayList so the caller's list can change freely and the field stays
        // serializable for onSaveInstanceState.
        this.barcodeFormats = new ArrayList<>(barcodeFormats);

        // Before onCreateView the view is null, so the formats wait in the field until the view is
        // built.
        if (scannerView != null) {
            scannerView.setFormats(this.barcodeFormats);
        }
    }

    public void setOnBarcodeScannedListener(OnBarcodeScannedListener onBarcodeScannedListener) {
        this.onBarcodeScannedListener = onBarcodeScannedListener;
    }

    private ZXingScannerView.ResultHandler barcodeResultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result res) {

            // A null result is dropped without resuming the preview. Null or empty text resumes
            // it, so scanning goes on.
            if (res != null) {
                String resultText = res.getText();
                if (resultText != null) {
                    if (!resultText.isEmpty()) {

                        if (onBarcodeScannedListener != null) {
                            // The listener returns true when it has consumed the code; the preview
                            // then stays paused.
                            if (!onBarcodeScannedListener.onBarcodeScanned(resultText)) {

                                //if result not handled, resume camera
                                scannerView.resumeCameraPreview(this);
                            }
                        }

                    } else {

                        scannerView.resumeCameraPreview(this);
                    }
                } else {
                    scannerView.resumeCameraPreview(this);
                }
            }
        }
    };
}
