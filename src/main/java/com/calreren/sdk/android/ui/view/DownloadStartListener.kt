/*
 * Handles downloads started from a JGOWebView. PDFs open in the web view's PDF viewer, and
 * everything else is queued with the system DownloadManager into the public Downloads folder,
 * carrying the page's cookies and user agent. For calendar MIME types, the enqueued download's id
 * and type are stored on the web view.
 */
package com.calreren.sdk.android.ui.view

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil

internal class DownloadStartListener(val webView: JGOWebView, val context: Context) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimeType: String, contentLength: Long) {
        // Only an exact "application/pdf" opens the viewer. A type that carries extra parameters
        // goes down the download path.
        if ("application/pdf" == mimeType) {
            webView.loadPdfViewer(url)
        } else {
            val request = try {
                DownloadManager.Request(Uri.parse(url))
            } catch (e: IllegalArgumentException) {
                // Only http and https links can be handed to the download manager.
                return
            }.apply {
                setMimeType(mimeType)
                // Sending the web view's cookies lets the download manager fetch files that need
                // the page's session.
                addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                addRequestHeader("User-Agent", userAgent)
                val isCalendar = JGOWebView.calendarMimeTypes.contains(mimeType)
                // Calendar files show a notification only while downloading. Other files also
                // notify when the download completes.
                setNotificationVisibility(if (isCalendar) {
                    DownloadManager.Request.VISIBILITY_VISIBLE
                } else {
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                })
                // The file name is taken from Content-Disposition, the URL or the MIME type,
                // whichever gives one.
                val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }

            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = dm.enqueue(request)

            // Only calendar downloads are recorded, and each one overwrites the previously stored
            // id and type.
            if (JGOWebView.calendarMimeTypes.contains(mimeType)) {
                webView.downloadId = downloadId
                webView.downloadMimeType = mimeType
            }
        }
    }
}
