// Stand-in for an outside web-view helper library that isn't served and whose work the app's code
// doesn't show (the web view only hands it its activity and itself, and keeps nothing). It does
// nothing, so the web view runs with its own clients alone.
package webviewsupport

import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class WebViewSupport private constructor() {
    companion object {
        @JvmStatic
        fun newInstance(activity: AppCompatActivity, webView: WebView): WebViewSupport = WebViewSupport()
    }
}
