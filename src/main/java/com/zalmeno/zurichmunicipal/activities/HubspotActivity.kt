/*
 * Shows the activity_hubspot layout and nothing more; HelpActivity opens it from its tech-support
 * button.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalmeno.zurichmunicipal.R

class HubspotActivity : AppCompatActivity() {

    lateinit var role : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hubspot)
    }
}
