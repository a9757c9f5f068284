package uk.co.syrodex.common.barcode;

public interface OnBarcodeScannedListener {

    /**
     * @return false when the code is not handled, so scanning goes on
     */
    boolean onBarcodeScanned(String code);
}
