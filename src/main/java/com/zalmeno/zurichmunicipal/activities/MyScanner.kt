/*
 * Reuses the barcode library's capture screen unchanged under its own activity class.
 */
package com.zalmeno.zurichmunicipal.activities

import com.journeyapps.barcodescanner.CaptureActivity

class MyScanner : CaptureActivity()
