/*
 * Shows a saved group's name and join code and draws that code as a QR bitmap; the group is looked
 * up in the local store by the "CHANNELID" extra.
 */
package com.zalmeno.zurichmunicipal.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import kotlinx.android.synthetic.main.activity_share_group.*

/**
 * Shows a group's join code as text and as a QR code, which JoinGroupActivity reads back raw.
 */
class ShareGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_group)

        val channel = intent.getStringExtra("CHANNELID")?.let { RealmManager().getChannelById(it) }
        // With no id or no stored group, the code is empty, the name falls back to the "NAME"
        // extra and no QR image is set.
        val joinCode = channel?.joinCode ?: ""

        shareGroupName.text = channel?.name ?: intent.getStringExtra("NAME")
        shareGroupCode.text = joinCode
        if (joinCode.isNotEmpty()) {
            shareGroupQr.setImageBitmap(createQrCode(joinCode))
        }
    }

    private fun createQrCode(code: String): Bitmap {
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400)
        // Pixels are row-major: index i is column i % width and row i / width, so with width 400
        // index 401 is the pixel at (1, 1).
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
