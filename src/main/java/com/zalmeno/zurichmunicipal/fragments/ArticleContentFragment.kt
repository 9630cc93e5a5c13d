/*
 * Shows an HTML string passed in the CONTENT argument inside a WebView, with a progress bar that
 * appears while a page loads and disappears when it finishes. onCreateView inflates the layout,
 * then onViewCreated builds a WebViewClient that toggles the bar. That client is attached before
 * the string is loaded, so the callbacks for the first load already reach it.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.zalmeno.zurichmunicipal.R

class ArticleContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When CONTENT is missing, nothing is loaded and the progress bar keeps whatever
        // visibility the layout gives it.
        val data = arguments?.getString("CONTENT")

        val webViewClient: WebViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The callback may fire after the view is destroyed, and then touches nothing; the
                // progress bar is shown for every page start, including link navigations.
                this@ArticleContentFragment.view?.findViewById<ProgressBar>(R.id.articleProgress)?.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // GONE rather than INVISIBLE, so the finished page gets the bar's space back.
                this@ArticleContentFragment.view?.findViewById<ProgressBar>(R.id.articleProgress)?.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        }


        //Renders the Content
        if(data != null){
            requireView().findViewById<WebView>(R.id.articleWebview)!!.webViewClient = webViewClient
            // The HTML comes straight from the argument as text/html in UTF-8 rather than from a
            // URL.
            requireView().findViewById<WebView>(R.id.articleWebview)!!.loadDataWithBaseURL("", data, "text/html", "UTF-8", "")
        }
    }


}
