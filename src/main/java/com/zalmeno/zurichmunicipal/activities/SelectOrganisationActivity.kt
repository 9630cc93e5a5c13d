/*
 * Lets the user pick an organisation before signing in, either from a searchable list fetched from
 * the server or by scanning a QR code. onCreate skips the screen when a login is cached; otherwise
 * it starts the fetch. The fetch callback fills organisations and builds the list, and a tap on
 * the list opens the entry code login or starts a scan. A scan comes back through
 * onActivityResult, which looks the name up in organisations, so a scan made before the list loads
 * passes an empty name.
 */
package com.zalmeno.zurichmunicipal.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.SelectOrganisationAdapter
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.YouTubeAlertsFragment
import com.zalmeno.zurichmunicipal.models.organisationmodels.OrganisationInfo
import com.zalmeno.zurichmunicipal.models.organisationmodels.OrganisationResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import kotlinx.android.synthetic.main.activity_select_organisation.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectOrganisationActivity : BaseActivity() {

    /**
     * Holds only the server's organisations, without the scan row, so a scanned code can never
     * match that row; it stays empty until a fetch succeeds.
     */
    private var organisations: List<OrganisationInfo> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A cached login goes straight on to the main screen.
        if (RealmManager().getLastLoginResponse() != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // The return keeps the layout from being inflated and the fetch from starting on an
            // activity that is already finishing.
            return
        }

        setContentView(R.layout.activity_select_organisation)
        getOrganisations()
    }

    private fun getOrganisations() {
        val apiInterface = ApiClient("https://api-host.example/api/").getGsonClient().create(ApiInterface::class.java)
        apiInterface.getOrganisations().enqueue(object : Callback<OrganisationResponse> {
            override fun onResponse(call: Call<OrganisationResponse>, response: Response<OrganisationResponse>) {
                organisationProgress.visibility = View.INVISIBLE
                // Retrofit gives a null body for a non-2xx answer, so an error status and a
                // missing children list both end in the same message.
                val children = response.body()?.children
                if (children == null) {
                    Snackbar.make(organisationRecycler, "Unable to load organisations", Snackbar.LENGTH_LONG).show()
                    return
                }
                organisations = children.map {
                    // Null fields become empty strings, so the adapter and the lookup by code
                    // never meet a null.
                    OrganisationInfo(it.code ?: "", it.id ?: "", it.imageUrl ?: "", it.name ?: "", it.parentId ?: "")
                }
                // The row with id "qr" heads the list and is drawn as the scan button.
                setUpRecycler(listOf(OrganisationInfo("", "qr", "", "", "")) + organisations)
            }

            override fun onFailure(call: Call<OrganisationResponse>, t: Throwable) {
                organisationProgress.visibility = View.INVISIBLE
                Snackbar.make(organisationRecycler, "Unable to load organisations, check connection", Snackbar.LENGTH_LONG).show()
            }
        })
    }

    private fun setUpRecycler(rows: List<OrganisationInfo>) {
        val adapter = SelectOrganisationAdapter(rows, this)
        organisationRecycler.layoutManager = LinearLayoutManager(this)
        organisationRecycler.adapter = adapter
        // Taps are routed by id: the scan row starts a scan, and any other row passes its own code
        // and name on.
        adapter.onItemClick = {
            if (it.id == "qr") JoinGroupActivity.scanQrCode(this) else openEntryCodeLogin(it.code, it.name)
        }

        // The search text filters the adapter's rows on every change and every submit.
        YouTubeAlertsFragment.filterOnSearch(organisationSearch) { adapter.filter.filter(it) }
    }

    private fun openEntryCodeLogin(orgCode: String, schoolName: String) {
        val intent = Intent(this, EntryCodeLoginActivity::class.java)
        intent.putExtra("orgCode", orgCode)
        intent.putExtra("schoolName", schoolName)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult gives null when the request code is not a scan's, and that case goes
        // to the superclass.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // The scanned code is the organisation code; its name comes from the loaded list.
            val code = result.contents
            // Null contents mean the scan screen was left without reading a code.
            if (code == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
            } else {
                openEntryCodeLogin(code, organisations.firstOrNull { it.code == code }?.name ?: "")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
