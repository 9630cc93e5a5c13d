/*
 * Shows a full-width dialog describing a feature. The TITLE and DESC arguments fill two text
 * views, the ANIMATION argument names a Lottie animation that loops without end, and a button
 * closes the dialog. The text is set before links are added. The width is applied in onResume,
 * when the dialog's window can be reached.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zalmeno.zurichmunicipal.R

class AvailableFeatureDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_available_feature, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Text Views
        requireView().findViewById<TextView>(R.id.activateHeader)!!.text = arguments?.getString("TITLE")
        requireView().findViewById<TextView>(R.id.activateDesc)!!.text = arguments?.getString("DESC")
        //Anim
        playAnimation(arguments?.getString("ANIMATION"))

        // Linkify scans the text already in the view, so this must follow the DESC assignment; web
        // addresses, emails and phone numbers in the description become tappable.
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.activateDesc)!!, Linkify.ALL)

        requireView().findViewById<Button>(R.id.dismissActivateDialog)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() { //Sets width on resume so its displayed correctly
        super.onResume()
        // If the dialog or its window is null, every step here does nothing.
        val params = dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        // Writing the attributes back is what makes the window apply the new width; only the width
        // changes, and the height stays as laid out.
        dialog?.window?.attributes = params
    }

    //Animation
    private fun playAnimation(animationFileName: String?){
        // Lottie looks this name up as an animation file in the app's assets.
        requireView().findViewById<LottieAnimationView>(R.id.activateAnim)!!.setAnimation(animationFileName)
        requireView().findViewById<LottieAnimationView>(R.id.activateAnim)!!.playAnimation()
        // INFINITE makes the animation restart after each cycle for as long as the view lives.
        requireView().findViewById<LottieAnimationView>(R.id.activateAnim)!!.repeatCount = LottieDrawable.INFINITE
    }
}
