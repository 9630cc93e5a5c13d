/*
 * Shows the terms and conditions page, the file terms_conditions.html under HelpFragment's asset
 * folder location, in a web view.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.fragments.HelpFragment
import kotlinx.android.synthetic.main.activity_terms_conditions.*

class TermsConditionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_conditions)

        // The terms page ships with the app's assets.
        termsWebView.loadUrl(HelpFragment.assetFolderLocation + "terms_conditions.html")
    }
}
