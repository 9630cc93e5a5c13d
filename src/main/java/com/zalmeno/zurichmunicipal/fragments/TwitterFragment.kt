/*
 * Loads a Twitter profile page in a web view with JavaScript turned on.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zalmeno.zurichmunicipal.R

/**
 * The Twitter page of the handle in "HANDLE".
 */
class TwitterFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_twitter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A leading "@" is dropped, so "@council" and "council" open the same page; a missing
        // handle loads the site's front page.
        val handle = arguments?.getString("HANDLE")?.removePrefix("@") ?: ""
        val webView = view.findViewById<WebView>(R.id.twitterWebView)
        // A plain WebViewClient keeps followed links inside this web view instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://twitter.com/$handle")
    }
}
