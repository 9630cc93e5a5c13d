/*
 * Fills a header from the arguments and loads a web page or an asset file below it.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalmeno.zurichmunicipal.R

/**
 * A web view of "LINK" (a web address, or a file in the app's assets) under a header: the drawable
 * named by "HEADERNAME" and/or the "TITLE" text, each shown only when given.
 */
class WebViewWithHeaderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view_with_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = arguments?.getString("TITLE")
        val titleView = view.findViewById<TextView>(R.id.webHeaderTitle)
        if (title.isNullOrEmpty()) titleView.visibility = View.GONE else titleView.text = title

        val headerName = arguments?.getString("HEADERNAME")
        // getIdentifier returns 0 for an unknown name, so an empty, missing or unknown
        // "HEADERNAME" all hide the image.
        val imageId = if (headerName.isNullOrEmpty()) 0
            else resources.getIdentifier(headerName, "drawable", requireContext().packageName)
        val imageView = view.findViewById<ImageView>(R.id.webHeaderImage)
        if (imageId == 0) imageView.visibility = View.GONE else imageView.setImageResource(imageId)

        val link = arguments?.getString("LINK") ?: ""
        val webView = view.findViewById<WebView>(R.id.headerWebView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // Pages that do not declare their own encoding are read as UTF-8.
        webView.settings.defaultTextEncodingName = "utf-8"
        // isNetworkUrl is true only for http and https addresses. Anything else is read as a path
        // under the asset folder, so "about.html" loads from the assets, and a missing link loads
        // the folder location itself.
        webView.loadUrl(if (URLUtil.isNetworkUrl(link)) link else HelpFragment.assetFolderLocation + link)
    }
}
