/*
 * Lets the user start group creation only after entering a four-character code. When the view is
 * created, it copies the group-chat codes of the organisation in the stored last login into
 * groupCodeList and then watches the PIN field. A matching code hides the soft keyboard and opens
 * CreateGroupActivity through changeView. Any other four-character entry shows a snackbar and
 * clears the field.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.chaos.view.PinView
import com.google.android.material.snackbar.Snackbar
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.CreateGroupActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager

class CreateGroupPinFragment : BasePinFragment() {

    /**
     * Codes that open group creation: the organisation's codes from the last login, and no other.
     */
    var groupCodeList = mutableListOf<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.pinMsg)?.text = "Enter Code To Create Group"

        val loginResponse = RealmManager().getLastLoginResponse()
        val organisationResponse = loginResponse?.organisation
        val groupChatCodes = organisationResponse?.createGroupChatPinCodes

        // With no stored login or no codes, no code is accepted.
        if (!groupChatCodes.isNullOrEmpty()) {
            // Only the code strings are kept, so the check below is an exact, case-sensitive
            // string match.
            groupChatCodes.forEach {
                groupCodeList.add(it.code)
            }
        }

        requireView().findViewById<PinView>(R.id.pinView)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This runs after onTextChanged for the same edit, so a correct code has already
                // opened the next screen and is left in place. Clearing a wrong code fires the
                // watcher again with length 0, which does nothing.
                if (s.toString().length == 4 && !groupCodeList.contains(s.toString())) {
                    Snackbar.make(requireView().findViewById(R.id.pinView), "Incorrect Pin try again", Snackbar.LENGTH_SHORT).show()
                    requireView().findViewById<PinView>(R.id.pinView).text?.clear()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length == 4 && groupCodeList.contains(s.toString())) {
                    // The keyboard is hidden before the new activity starts, so it is not left
                    // open for the next screen.
                    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    changeView()
                }
            }

        })
    }

    /**
     * This opens group creation as a new activity on top and does not finish this fragment.
     */
    override fun changeView() {
        startActivity(Intent(context,CreateGroupActivity::class.java))
    }



}
