// Stand-in for the Zendesk Chat SDK (zendesk.chat:chat, from Zendesk's own Maven repository), which
// isn't served here: it answers as a chat service that isn't there, so the app's own error paths
// run. Only the members the app calls.
package zendesk.chat

import android.app.Activity

object ZendeskChat {
    fun show(activity: Activity, requestCode: Int): Unit =
        throw IllegalStateException("Zendesk Chat not available")
}
