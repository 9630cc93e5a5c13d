/*
 * Lets a user join a chat channel by typing a join code of up to five characters or by scanning a
 * QR code. Both paths end in joinChannel, which looks the code up through FireStoreManager. A
 * match is saved to Realm, announced in a toast and added to the user's channels in Firestore, and
 * then the screen closes. A miss hides the spinner and shows a snackbar that stays until
 * dismissed. scanQrCode starts the scan, and its result arrives in onActivityResult.
 */
package com.zalmeno.zurichmunicipal.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import kotlinx.android.synthetic.main.activity_join_group.*

class JoinGroupActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_group)

        // Caps typed or pasted input at five characters; a longer paste is cut to its first five.
        joinGroupEntry.editText?.filters = arrayOf<InputFilter>(LengthFilter(5))

        joinGroupSubmit.setOnClickListener {
            hideKeyboard(this)
            joinGroupProgress.visibility = View.VISIBLE
            val joinCode = joinGroupEntry.editText?.text.toString()
            // Typed codes are uppercased, so "ab12c" is looked up as "AB12C". Scanned codes in
            // onActivityResult are passed on unchanged.
            joinChannel(joinCode.toUpperCase())
        }

        barcodeEntry.setOnClickListener {
            scanQrCode(this)
        }
    }

    private val user = FirebaseAuth.getInstance().currentUser

    private fun joinChannel(joinCode: String){
        // Reads the user from FireStoreManager; inside this method, this local name hides the
        // class-level user field.
        val user = FireStoreManager.user

        FireStoreManager.getChannelByJoinCode(joinCode) { channel ->

            if (channel != null) {

                RealmManager().saveUserChatChannel(channel)
                Toast.makeText(applicationContext, "You have joined ${channel.name}", Toast.LENGTH_LONG).show()
                // finish only schedules the close, so the Firestore update below still runs.
                finish()

                if (user != null) {
                    channel.channelId?.let {
                        FireStoreManager.addChannelIdToUser(user.uid, it)
                    }
                }

            } else {
               
                joinGroupProgress.visibility = View.INVISIBLE
                // The empty OK action gives the user a way to dismiss a snackbar that otherwise
                // stays on screen.
                Snackbar.make(joinGroupSubmit, "Unable to join group with the code $joinCode", Snackbar.LENGTH_INDEFINITE).setAction("OK") {}.show()
            }

        }
    }

    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for request codes it does not recognise, and those fall
        // through to super. A null contents means the scan was backed out of.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
            } else {
               joinChannel(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /** Starts a QR scan with MyScanner; the code comes back in the activity's onActivityResult. */
        fun scanQrCode(activity: Activity) {
            val integrator = IntentIntegrator(activity)
            integrator.setCaptureActivity(MyScanner::class.java)
            // Only QR codes are accepted, the scanner may rotate with the device, and scanning is
            // silent.
            integrator.setDesiredBarcodeFormats("QR_CODE")
            integrator.setOrientationLocked(false)
            integrator.setBeepEnabled(false)
            integrator.initiateScan()
        }
    }
}
