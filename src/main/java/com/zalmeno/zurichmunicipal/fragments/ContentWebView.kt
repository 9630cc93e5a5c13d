/*
 * Opens the LINK argument in a WebView with JavaScript on, or a fixed default page when LINK is
 * absent, and hides the progress bar once a page finishes. When the page offers a download and
 * write-storage permission is granted, the file's URL is handed to an external app. Otherwise the
 * permission is requested and that download is not retried here. The client is attached before
 * loadUrl so the first page's finish reaches it.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zalmeno.zurichmunicipal.R

import java.util.UUID

class ContentWebView : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_content_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val link = arguments?.getString("LINK")


        val webViewClient: WebViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // INVISIBLE hides the bar but keeps its space; later page loads do not show it
                // again, since onPageStarted leaves it alone.
                this@ContentWebView.view?.findViewById<ProgressBar>(R.id.webProgress)?.visibility = View.INVISIBLE
                super.onPageFinished(view, url)
            }
        }

        // Add listener to watch for to see when a pages content is downloaded
        requireView().findViewById<WebView>(R.id.contentWebView)!!.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (isWritePermissionAllowed()) {
                // Only the URL is used; user agent, content disposition, MIME type and length are
                // ignored.
                openFileInBrowser(url)
            } else {
                // Request code 99 identifies this request in the activity's permission result;
                // activity!! throws if the fragment is detached.
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 99)
            }


        }

        // findViewById returns null if the layout has no such view, in which case no page is
        // loaded.
        if(requireView().findViewById<WebView>(R.id.contentWebView) != null){
            requireView().findViewById<WebView>(R.id.contentWebView)!!.webViewClient = webViewClient
            requireView().findViewById<WebView>(R.id.contentWebView)!!.settings?.javaScriptEnabled = true
            // This encoding applies to pages that don't declare their own charset.
            requireView().findViewById<WebView>(R.id.contentWebView)!!.settings?.defaultTextEncodingName = "utf-8"
            requireView().findViewById<WebView>(R.id.contentWebView)!!.loadUrl(link ?: "https://content.example/")
        }



    }

    private fun openFileInBrowser(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        // startActivity throws ActivityNotFoundException when no installed app can open the URL.
        startActivity(browserIntent)

    }

    //Check has permission for write at external directory.
    private fun isWritePermissionAllowed(): Boolean {
        // activity!! throws if the fragment is not attached; only an explicit grant returns true.
        if (ContextCompat.checkSelfPermission(activity!!.baseContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        return true
    }

    //Start download of the file
    private fun downloadFile(url: String, mimeType: String) {
        val extension = getExtension(mimeType)

        if (extension == null) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
        } else {
            val request = DownloadManager.Request(Uri.parse(url))
            request.allowScanningByMediaScanner()
            request.setMimeType(mimeType)
            request.setTitle("Download")
            request.setDescription("Downloading file")
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "${UUID.randomUUID()}.$extension")

            val downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
        }


    }

    //Get file extension while downloads
    private fun getExtension(mimeType: String): String? {
        return if (mimeType.contains("msword")) {
            "doc"
        } else if (mimeType.contains("pdf")) {
            "pdf"
        } else if (mimeType.contains("powerpoint")) {
            "ppt"
        } else null
    }
}
