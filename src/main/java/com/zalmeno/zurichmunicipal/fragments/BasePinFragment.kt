/*
 * Base screen for entering a pin. It shows how to get a pin, using the organisation from the last
 * stored login, and checks each change in the pin field against the PASSCODE argument. A correct
 * pin hides the soft keyboard and calls changeView, the hook subclasses override to move on. A
 * wrong four-character entry shows a message and clears the field. The base changeView does
 * nothing, so the base class alone only validates.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.chaos.view.PinView
import com.google.android.material.snackbar.Snackbar
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager

open class BasePinFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_digital_test_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val passCode = arguments?.getString("PASSCODE")
        // The last login is read from the local Realm store; with no stored login or no
        // organisation, the contact text keeps the layout's default.
        val realmManager = RealmManager()
        val lastLogin = realmManager.getLastLoginResponse()
        val organisation = lastLogin?.organisation
        if(organisation != null){

            // An organisation without an email gets a general support message; otherwise its own
            // name and email are shown.
            if(organisation.organisationEmail.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.contactTv)?.text = "Don't have a pincode? Please contact a member of our Safer Schools Team. \n Email: support@contact.example"
            }else{
                requireView().findViewById<TextView>(R.id.contactTv)?.text = "Don't have a pincode? Please contact a member of ${organisation.name} \n Email: ${organisation.organisationEmail}"
            }

            // Runs after the text is set, so the email in it becomes a tappable mail link.
            Linkify.addLinks(requireView().findViewById<TextView>(R.id.contactTv)!!, Linkify.EMAIL_ADDRESSES)

        }
        if (passCode != null) requireView().findViewById<PinView>(R.id.pinView)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(text: Editable?) {
                // The pin only matches when the whole typed text equals PASSCODE; with no PASSCODE
                // (CreateGroupPinFragment checks its own codes) this watcher is not added.
                if (text.toString() == passCode) {
                    // Sets the activity window to keep the soft keyboard hidden whenever it gains
                    // focus, before changeView runs.
                    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    changeView()
                } else {
                    // Example with PASSCODE "1234": typing "12" does nothing, and "1299" shows the
                    // message and clears the field. The clear fires this watcher again with an
                    // empty text, whose length 0 triggers nothing.
                    if(text.toString().length == 4){
                        Snackbar.make(requireView().findViewById<PinView>(R.id.pinView)!!, "Incorrect Pin try again", Snackbar.LENGTH_SHORT).show()
                        requireView().findViewById<PinView>(R.id.pinView)?.text?.clear()
                    }

                }
            }
        })


    }

    open fun changeView(){}

    /**
     * Helper for subclasses: hides the keyboard attached to the given view's window, with flags 0
     * meaning no special hide conditions.
     */
    open fun hideKeyboardFrom(context: Context, view: View) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
