/*
 * Supplies the PIN screen's changeView step, which BasePinFragment calls. It hides the keyboard,
 * clears the entered PIN and opens the test screen with the question file and course data.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.chaos.view.PinView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil

/**
 * This Fragment asks for a PIN and then opens the digital test.
 */
class DigitalTestPinFragment : BasePinFragment(){

    override fun changeView() {
        context?.let { hideKeyboardFrom(it, requireView().findViewById(R.id.pinView)) }
        requireView().findViewById<PinView?>(R.id.pinView)?.text?.clear()
        val courseData = arguments?.getStringArrayList(COURSE_DATA)
        val returnData = Bundle()
        returnData.apply {
            // A missing name is forwarded as an empty string. The test screen then receives a
            // non-null value, and its staff-file default doesn't apply.
            val file = arguments?.getString(QUESTIONFILE) ?: ""
            this.putString(QUESTIONFILE, file)
            this.putStringArrayList(COURSE_DATA, courseData)
        }
        NavigationUtil.openFragmentWithBundle(R.id.digitalTestFragment, returnData, findNavController())
    }

    companion object {
        /**
         * These keys must match those read by DigitalTestFragment.
         */
        private const val QUESTIONFILE = "QUESTIONFILE"
        private const val COURSE_DATA = "COURSE_DATA"
    }
}
