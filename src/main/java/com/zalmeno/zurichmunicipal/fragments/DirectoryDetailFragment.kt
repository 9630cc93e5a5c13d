/*
 * Shows one directory entry from the fragment arguments: the authority name fills a header and the
 * other fields become label/value rows, with null values dropped. A tap on a row is routed by its
 * label to a dialer, an email chooser, a URL viewer or a maps directions page, so the labels also
 * act as keys for the click handling.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.DirectoryDetailsAdapter
import com.zalmeno.zurichmunicipal.models.directorymodels.Directory

class DirectoryDetailFragment: Fragment() {


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_directory_detail, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The Directory is expected under the "DIRECTORY" key, which is where DirectoryFragment's
		// item click puts it.
		val directory = arguments?.get("DIRECTORY") as Directory
		val laName = requireView().findViewById<TextView>(R.id.laDetailName)

		laName.text = directory.localAuthority
		// List order here is the display order, and each label is also matched by text in
		// setUpRecyclerClickListener.
		val detailList = mutableListOf(Pair("Phone", directory.phone),
			Pair("Email", directory.email),
			Pair("Address", directory.address),
			Pair("Procedures", directory.procedures),
			Pair("Phone out duty", directory.phoneOutDuty),
			Pair("Mash Phone", directory.mashPhone),
			Pair("Threshold of need", directory.thresholdOfNeed),
			Pair("Website", directory.website),
			Pair("Postcode", directory.postcode),
			Pair("How To Refer A Child", directory.howToReferChild),
			Pair("Safeguarding Children", directory.safeguardingChildren)
		)

		// Entries without a value are not shown
		val emptyEntries = mutableListOf<Pair<String, String?>>()
		// Nulls are collected first and removed afterwards, because removing from detailList while
		// iterating it would throw; e.g. if only email is null, ten pairs remain.
		detailList.forEach {
			if (it.second == null){
				emptyEntries.add(it)
			}
		}
		detailList.removeAll(emptyEntries)

		setUpRecycler(detailList)
	}

	private fun setUpRecycler(items: List<Pair<String, String?>>) {
		val directoryDetailsAdapter = DirectoryDetailsAdapter(items)
		requireView().findViewById<RecyclerView>(R.id.directoryDetailRecycler).layoutManager =
			LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.directoryDetailRecycler).adapter =
			directoryDetailsAdapter

		setUpRecyclerClickListener(directoryDetailsAdapter)
	}

	private fun setUpRecyclerClickListener(adapter: DirectoryDetailsAdapter) {
		adapter.onItemClick = {
			when {
				// Matched by substring, so "Phone", "Phone out duty" and "Mash Phone" all open the
				// dialer; this branch is tested first.
				it.first.contains("Phone") -> {
					val intent = Intent(Intent.ACTION_DIAL)
					intent.data = Uri.parse("tel:${it.second}")
					startActivity(intent)
				}
				it.first.contains("Email") -> {
					val intent = Intent(
						Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto",
							it.second, null
						)
					)
					intent.putExtra(
						Intent.EXTRA_SUBJECT,
						"Subject"
					)
					intent.putExtra(Intent.EXTRA_TEXT, "Body")
					startActivity(Intent.createChooser(intent, "Send email"))
				}
				// These exact labels have their values opened as URLs, and a label matching no
				// branch, such as "Threshold of need" or "Postcode", does nothing on tap.
				it.first == "Procedures" || it.first == "How To Refer A Child" || it.first == "Safeguarding Children" || it.first == "Website" -> {
					val url = it.second
					startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
				}


				it.first.contains("Address") -> {
					// The address is URL-encoded so spaces and commas survive as the destination
					// query parameter.
					val gmmIntentUri =
						Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${Uri.encode(it.second)}&travelmode=driving")
					val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
					startActivity(mapIntent)
				}

			}
		}
	}
}
