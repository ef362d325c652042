/*
 * Wraps the platform WebView with fixed settings, a JavaScript message bridge, custom page and
 * chrome clients, and pause/resume tied to the view's lifecycle owner. A caller hands a
 * destination to setDestination, and it loads only once the view is visible. A URL ending in .pdf
 * goes to an embedded viewer page, a POST goes through postUrl, and any other destination loads as
 * a GET with a locale header. A POST that carries headers is also stored so that
 * shouldInterceptRequest can send it again with those headers. After each page load a script
 * routes window messages to JsMessageListener, which asks the listener for a reply and posts that
 * reply back into the page. destroy runs in two phases: while the view is attached, the real
 * destroy waits for onDetachedFromWindow, which also unregisters the network callback and the
 * download receiver that were registered on attach.
 */
package com.calreren.sdk.android.ui.view

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.box.JGOWebviewBox
import com.calreren.sdk.box.JGOWebviewBox.NavigationResult
import com.calreren.sdk.box.applyDestination
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.ui.WebviewContainer
import com.calreren.sdk.ui.tasks.JGOExecutor

import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.request
import io.ktor.http.userAgent
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.charset
import io.ktor.http.contentType
import io.ktor.utils.io.jvm.javaio.toInputStream

import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

import webviewsupport.WebViewSupport

/**
 * A wrapper around the android [WebView] which provides things like destroy, pause and resume
 * logic
 */
class JGOWebView(context: Context) :
    WebView(context, null, android.R.attr.webViewStyle) {
    companion object {
        val calendarMimeTypes = setOf("text/calendar")
    }

    /**
     * Keep stops shrinking tools from removing or renaming this class, because page JavaScript
     * calls its methods by name through the names registered in init.
     */
    @Keep
    inner class JsMessageListener {
        /**
         * The one-argument form used by the injected message listener; it delegates with a null
         * targetOrigin.
         */
        @JavascriptInterface
        fun postMessage(urlParam: String?): Boolean = postMessage(urlParam, null)

        /**
         * Maps a page message to a reply through listener.getUrlParam; targetOrigin does not
         * affect the result.
         */
        @JavascriptInterface
        fun postMessage(urlParam: String?, targetOrigin: String?): Boolean {
            // With no listener, or a null or blank reply, nothing is posted back to the page.
            val destinationUrl = listener?.getUrlParam(urlParam)
            // JavascriptInterface methods run on a WebView background thread, so the reply is
            // posted to the UI thread, where evaluateJavascript must be called.
            if (!destinationUrl.isNullOrBlank()) {
                // Post the listener's reply back to the page being viewed
                this@JGOWebView.post {
                    // The reply text is spliced into the script as a JavaScript expression and
                    // passed through JSON.stringify, so page listeners receive it as a string.
                    this@JGOWebView.evaluateJavascript("window.postMessage(JSON.stringify($destinationUrl),'*');") {}
                }
            }
            // Returns true whether or not a reply was produced.
            return true
        }
    }

    /**
     * Callback used when the script injected in onPageFinished completes
     */
    private class JGOWebViewValueCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            // The result of the script is not used
        }
    }

    /**
     * Injects the message bridge after each load, falls back to a blank page on errors, sends one
     * stored request itself, and asks the listener about navigations.
     */
    inner class JGOWebViewClient : WebViewClient() {

        /**
         * window.parent is replaced by an object whose prototype is window, so parent.postMessage
         * reaches AndroidListener along with targetOrigin, while other parent lookups fall through
         * to window.
         */
        override fun onPageFinished(view: WebView, url: String?) {
            // Forward window messages and parent.postMessage calls to AndroidListener
            view.evaluateJavascript(
                /*language=javascript*/ """
            window.addEventListener('message', function(e) {
                var data = e.data;
                if (!(typeof data === 'string' || data instanceof String)) {
                    data = JSON.stringify(data);
                }
                AndroidListener.postMessage(data);
            });
            window.parent = {};
            window.parent.__proto__ = window;
            window.parent.postMessage = function(message, targetOrigin) {
                var data = message;
                if (!(typeof data === 'string' || data instanceof String)) {
                    data = JSON.stringify(data);
                }
                AndroidListener.postMessage(data, targetOrigin)
            }
        """,
                JGOWebViewValueCallback(),
            )
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // Errors for about:blank itself are ignored
            if (failingUrl != "about:blank") {
                // Loading about:blank clears the failed page, and because failures of about:blank
                // are skipped, that load cannot start an error loop.
                SdkDelegate.getSdkContext().logger.warn("JGOWebView", null) {
                    "onReceivedError($errorCode, $description, $failingUrl)"
                }

                loadUrl("about:blank")
            }
        }

        /**
         * WebView calls this off the UI thread, so runBlocking waits for the HTTP call without
         * freezing the UI.
         */
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            // interceptedDestination is used once: the first request seen after it is set,
            // whatever its URL, takes it and clears it. Returning null lets WebView load the
            // request itself.
            val destination = interceptedDestination ?: return null
            interceptedDestination = null

            // The request is sent with the shared SDK HTTP client rather than by WebView, so that
            // the destination's headers are included.
            val (httpResponse, bodyStream) = try {
                runBlocking(EmptyCoroutineContext) {
                    val response = SdkDelegate.getInstance().network.httpClient.request {
                        // Turned off so that non-2xx responses are returned instead of thrown,
                        // which lets their status and body reach the page.
                        expectSuccess = false
                        headers.append(
                            HttpHeaders.Accept,
                            "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"
                        )
                        // The same user agent that init sets in the WebView settings.
                        userAgent(this@JGOWebView.userAgent)
                        applyDestination(destination)
                    }
                    // The body is kept as a channel, so WebView reads it as a stream as the page
                    // consumes it.
                    response to response.bodyAsChannel()
                }
            } catch(e: Exception){
                SdkDelegate.getSdkContext().logger.warn("JGOWebView", e) { "Error executing intercepted request" }
                // Falls back to WebView's own loading of this request.
                return null
            }

            // Each Set-Cookie header is stored in CookieManager under the request URL, so later
            // WebView requests to that site send those cookies.
            httpResponse.headers.getAll(HttpHeaders.SetCookie)?.forEach { cookie ->
                CookieManager.getInstance().setCookie(request.url.toString(), cookie)
            }

            // For example, "text/html; charset=UTF-8" gives mimeType "text/html" and encoding
            // "UTF-8". Both are null when there is no Content-Type header.
            val mimeType = httpResponse.contentType()?.withoutParameters()?.toString()
            val encoding = httpResponse.contentType()?.charset()?.toString()
            val webResourceResponse = WebResourceResponse(mimeType, encoding, bodyStream.toInputStream())
            try {
                // This call throws IllegalArgumentException for 3xx codes, which the catch below
                // handles.
                webResourceResponse.setStatusCodeAndReasonPhrase(
                    httpResponse.status.value,
                    httpResponse.status.description
                )
            } catch(e: IllegalArgumentException) {// WebResourceResponse rejects 3xx status codes
                val statusCode = httpResponse.status.value
                // For 301, 302, 303, 305 and 307 with a non-blank Location, WebView is told to
                // load the target and gets an empty HTML body here. A blank Location falls through
                // to the unchanged response.
                if (statusCode == HttpStatusCode.MovedPermanently.value
                    || statusCode == HttpStatusCode.Found.value
                    || statusCode == HttpStatusCode.SeeOther.value
                    || statusCode == HttpStatusCode.UseProxy.value
                    || statusCode == HttpStatusCode.TemporaryRedirect.value) {
                    val location = httpResponse.headers[HttpHeaders.Location]
                    if (!location.isNullOrBlank()) {
                        // loadUrl must run on the UI thread, so it is posted from this background
                        // thread.
                        view.post { view.loadUrl(location) }
                        val byteArray = byteArrayOf()
                        return WebResourceResponse("text/html", "utf-8", ByteArrayInputStream(byteArray))
                    }
                }else{
                    // Any other rejected status is reported, and the response is still returned
                    // with WebView's default status.
                    SdkDelegate.getSdkContext().logger.report(JGOLogger.ReportedError.Severity.ERROR, e)
                }
            }
            return webResourceResponse
        }

        /**
         * Handled, or no listener, consumes the navigation. Allow lets WebView load it. Blocked
         * opens the URL in an external app when one resolves. Script runs the given code in the
         * current page.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val shouldOverride = listener?.run { getWebview(request.url.toString()) }
            when (shouldOverride) {
                NavigationResult.Handled, null -> Unit
                NavigationResult.Allow -> return false
                NavigationResult.Blocked -> {
                    val packageManager = view.context.packageManager
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    // The resolve check avoids ActivityNotFoundException when no app handles the
                    // URL.
                    if (intent.resolveActivity(packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
                is NavigationResult.Script ->
                    view.loadUrl("javascript:${shouldOverride.script}")
            }
            return true
        }
    }

    /**
     * Forwards load progress to the listener and answers file chooser requests from the page
     * through an activity result.
     */
    inner class JGOWebChromeClient : WebChromeClient() {
        /**
         * The coroutine for the chooser that is open now; a new request cancels it so only one
         * callback is pending.
         */
        private var fileChooserJob: Job? = null
        /**
         * newProgress runs from 0 to 100 and goes to the listener unchanged.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            listener?.setProgress(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            // no-op
        }

        /**
         * Returning true tells WebView that filePathCallback will be answered here.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // Double check that we don't have any existing callbacks
            fileChooserJob?.cancel(CancellationException("New file chooser shown"))
            // Runs in the FOREGROUND scope and suspends until the activity started with
            // REQUEST_CODE_AWAIT returns a result.
            fileChooserJob = SdkDelegate.getSdkContext().executor.launchInScope(
                JGOExecutor.Scope.FOREGROUND,
                EmptyCoroutineContext
            ) {
                val result = try {
                    val intent = fileChooserParams.createIntent()
                    SdkDelegate.getInstance().activityInteractor.awaitActivityResult { activity ->
                        activity.startActivityForResult(intent, JGOMainActivity.REQUEST_CODE_AWAIT)
                    }
                } catch (e: Throwable) {
                    // The callback must always be answered, also when the chooser fails
                    filePathCallback.onReceiveValue(null)
                    // Rethrown after the callback is answered, so a cancellation still ends the
                    // coroutine.
                    throw e
                }
                // parseResult turns the result code and data into picked URIs, or into null when
                // nothing was picked.
                filePathCallback.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                )
            }
            return true
        }
    }

    /**
     * Builds a page whose only content is a borderless full-size iframe to an external document
     * viewer, with src URL-encoded as its url parameter; for example, a space becomes %20.
     */
    fun loadPdfViewer(src: String) {
        val html = /*language=html*/"""
            <meta name="viewport" content="width=device-width, initial-scale=1.0">
            <style type="text/css">html, body {padding:0;margin:0}</style>
            <iframe src="https://docs.google.com/gview?embedded=true&url=${Uri.encode(src)}"
              width="100%" height="100%" style="border: none;"></iframe>
            """
        settings.allowFileAccess = true
        // The HTML is loaded as data, so there is no page URL to fetch.
        loadData(html, "text/html", "UTF-8")
    }

    /**
     * Receives progress, navigation decisions and bridge messages; while it is null, none of these
     * reach anyone.
     */
    var listener: WebviewContainer? = null
    /**
     * Built once from the default user agent plus a suffix, so the settings and intercepted
     * requests send the same value.
     */
    private val userAgent = settings.userAgentString + " Calreren/3.2.230315"

    /** The lifecycle owner this view follows; see [View.lifecycleOwner]. */
    private fun lifecycleOwner() = lifecycleOwner

    /**
     * Forwards the owner's pause and resume to WebView's own onPause and onResume.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            this@JGOWebView.onPause()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            this@JGOWebView.onResume()
        }
    }

    // For file downloads
    var downloadId: Long? = null
    /**
     * Together with downloadId, read by downloadReceiver: only a completed download whose id
     * matches is opened, using this MIME type.
     */
    var downloadMimeType: String? = null

    /**
     * Set when destroy runs while the view is attached, so that onDetachedFromWindow completes it.
     */
    private var destroyPending = false
    /**
     * Makes destroy run only once.
     */
    private var isDestroyed = false

    /**
     * A POST destination with headers, waiting to be sent by shouldInterceptRequest.
     */
    private var interceptedDestination:JGOWebviewBox.Destination? = null

    /**
     * Kotlin runs initializers in source order, so every field used here must be declared above
     * this block.
     */
    init {
        // This is a static setting, so it disables content debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // The page is laid out at its viewport meta width and then zoomed out to fit the screen.
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true

        settings.setSupportZoom(true)
        // Pinch zoom works, but no on-screen zoom buttons are shown.
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        settings.userAgentString = userAgent
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY)

        this.setWebChromeClient(JGOWebChromeClient())
        this.setWebViewClient(JGOWebViewClient())

        // Each name gets its own listener instance, but both use this view's listener.
        this.addJavascriptInterface(JsMessageListener(), "AndroidListener")

        // The same interface is also exposed under a second name
        this.addJavascriptInterface(JsMessageListener(), "YWebViewHandler")
        this.setDownloadListener(DownloadStartListener(this, context))
        // lifecycleOwner must already be available when the view is constructed.
        lifecycleOwner().lifecycle.addObserver(lifecycleObserver)
        // The cast throws ClassCastException if the owner is not an AppCompatActivity.
        WebViewSupport.newInstance(lifecycleOwner() as AppCompatActivity, this)
    }

    override fun destroy() {
        if (isDestroyed) {
            return
        }
        isDestroyed = true

        // Disable javascript first.
        settings.javaScriptEnabled = false
        // Stops further chrome client callbacks, like more onProgressChanged events
        this.webChromeClient = null
        // Stops anything further with regards to the webpage view.
        this.webViewClient = WebViewClient()
        // Stop any current loading
        stopLoading()
        // Clear the page. about:blank is what you can use to clear a webview.
        loadUrl("about:blank")
        // Stops pause and resume calls from reaching the view after this point.
        lifecycleOwner().lifecycle.removeObserver(lifecycleObserver)
        // If still attached, the actual destroy happens in onDetachedFromWindow
        if (isAttachedToWindow) {
            // Destroying an attached WebView is deferred, so it happens after the view leaves the
            // window.
            destroyPending = true
        } else {
            // A view that is not attached is destroyed at once.
            super.destroy()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // Registered on each attach and removed on detach. A failed registration only skips
            // the redraw that the callback triggers.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                networkCallback
            )
        } catch (re: RuntimeException) {
            // A failed registration is ignored.
        }
        // Listens for completed DownloadManager downloads while the view is attached.
        context.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            // These unregister calls tolerate missing registrations, so detach also works after a
            // failed attach.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            // Thrown when the callback is not registered; nothing to do.
        }
        try {
            context.unregisterReceiver(downloadReceiver)
        } catch (e: IllegalArgumentException) {
            // Thrown when the receiver is not registered; nothing to do.
        }
        // Finishes a destroy that was deferred while the view was attached.
        if (destroyPending) {
            destroyPending = false
            super.destroy()
        }
    }

    /**
     * Set the url to load when this [WebView] is visible on screen
     */
    fun setDestination(destination: JGOWebviewBox.Destination?) {
        // Replaces any destination not yet loaded, and loads it at once if the view is visible.
        pendingDestination = destination
        loadPendingDestination()
    }

    private var pendingDestination: JGOWebviewBox.Destination? = null

    /**
     * Intercept visibility changes in order to defer loading the destination page until the
     * webview is visible.
     */
    override fun setVisibility(visibility: Int) {
        // Every visibility change retries the pending load, so a destination set while hidden
        // loads when the view is shown.
        super.setVisibility(visibility)
        loadPendingDestination()
    }

    /**
     * If the [WebView] is both _visible_ and there is a [pendingDestination] that has not been
     * loaded yet, load the destination URL.
     */
    private fun loadPendingDestination() {
        // INVISIBLE and GONE both keep the destination pending.
        if (visibility != View.VISIBLE) {
            return
        }

        val destination = pendingDestination ?: return
        // Stops any load in progress before the new one starts.
        stopLoading()

        val destinationUri = destination.url
        // The suffix check ignores case and comes first, so a URL ending in "Report.PDF" opens the
        // viewer even when its method is POST.
        if (destinationUri.endsWith(".pdf", false)) {
            loadPdfViewer(destinationUri)
        } else if (destination.method == JGOWebviewBox.Destination.Method.POST) {
            // Requests with headers are sent again by shouldInterceptRequest
            if(destination.headers.isNotEmpty()){
                // postUrl cannot send custom headers, so the destination is stored and the next
                // intercepted request sends it again with them.
                interceptedDestination = destination
            }
            // A null postData is posted as an empty body.
            val postBytes = destination.postData?.toByteArray(Charsets.UTF_8) ?: byteArrayOf()
            postUrl(destinationUri, postBytes)
        } else {
            // The locale is sent as a language tag in the x-locale header.
            val localeHeader = SdkDelegate.getSdkContext().globalVariables.getLocale().languageTag()
            loadUrl(destinationUri, mapOf("x-locale" to localeHeader))
        }

        // Cleared so that later visibility changes do not load the same destination again.
        pendingDestination = null
    }

    /**
     * Looked up from the context on each use instead of being stored.
     */
    private val connectivityManager: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Network callbacks arrive off the UI thread, so the redraw is posted to the view.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network:Network){
            super.onAvailable(network)
            post { invalidate() }
        }
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the extra gives 0.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            // Only the download recorded in downloadId is handled; while downloadId is null,
            // nothing matches.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action && id == downloadId) {
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // This is null when the download has no file to open, and then nothing is shown.
                val downloadUri = downloadManager.getUriForDownloadedFile(id)
                if (downloadUri != null) {
                    try {
                        // The intent grants read access so that the viewing app can open the
                        // downloaded file.
                        val shareIntent = Intent(Intent.ACTION_VIEW)
                            .setDataAndType(downloadUri, downloadMimeType)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(shareIntent)
                    } catch (e: ActivityNotFoundException) {
                        // we tried to open a file we couldn't open. nothing else we can do :(
                    }
                }
            }
        }
    }
}

/**
 * Short access to the SDK HTTP component, used above for intercepted requests.
 */
private val SdkDelegate.network get() = sdkContext.http
