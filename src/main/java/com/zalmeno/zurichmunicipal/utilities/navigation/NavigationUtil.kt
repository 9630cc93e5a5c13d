package com.zalmeno.zurichmunicipal.utilities.navigation

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavOptions

/**
 * An object to create [NavOptions] and open a new fragment programmatically
 */

object NavigationUtil {

    /**
     * Built once on first use and shared by every navigation from this object.
     */
    private val navOptions by lazy{
        NavOptions.Builder()
            .setEnterAnim(android.R.anim.fade_in)
            .setExitAnim(android.R.anim.fade_out)
            .setPopEnterAnim(android.R.anim.fade_in)
            .setPopExitAnim(android.R.anim.fade_out)
            .build()
    }


    /**
     *
     * [fragmentId] The fragmentID in the navigation graph
     * [bundle] The bundle of any parameters required - can be empty
     * [navController] The NavController
     */
    fun openFragmentWithBundle(fragmentId: Int, bundle: Bundle, navController: NavController){
        // Every screen opened here fades in and out, both forwards and on back navigation.
        navController.navigate(fragmentId, bundle, navOptions)
    }

}
