/*
 * Portrait variant of the barcode scanner's capture screen, adding nothing.
 */
package com.ralnedor.gpsmessenger;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
