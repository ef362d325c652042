/*
 * Offers share targets for a ShareData and runs the one the user picks. A map from each choice to
 * a suspend action (Facebook only when the extension supplies one, plus a Twitter web intent,
 * email and SMS) is sorted into shareActionList, which backs the dialog adapter. share either
 * hands contentUrl to the system chooser when the other fields are blank, or suspends on a
 * Material dialog until the user picks or cancels. It then runs the chosen action and maps the
 * choice to a JGOShareDestination. The email action attaches an image that it downloads, writes to
 * the cache dir and exposes through FileProvider.
 */
package com.calreren.sdk.android

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.network.JGONetworkError
import com.calreren.sdk.ui.ShareData
import com.calreren.sdk.ui.JGOShareDestination
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.URLConnection
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext
import io.ktor.util.toByteArray

class JGOAndroidShareDialog(
    private val activity: JGOMainActivity,
    private val logger: JGOLogger,
    extension: ActionProvider,
) {
    companion object {
        private const val TAG = "JGOAndroidShareDialog"
    }

    data class ShareActionEntry(
        val choice: JGOSocialShareChoice,
        val action: suspend (ShareData) -> Unit,
    ) {
        /**
         * Delegates to the choice, so the entry's text form is the choice rather than the lambda.
         */
        override fun toString(): String = choice.toString()
    }

    /**
     * Keys are unique, so each choice appears at most once, and FACEBOOK is present only when
     * extension.shareAction is non-null.
     */
    private val shareActions: Map<JGOSocialShareChoice, suspend (ShareData) -> Unit> =
        buildMap<JGOSocialShareChoice, suspend (ShareData) -> Unit> {
        extension.shareAction?.also {
            put(JGOSocialShareChoice.FACEBOOK, it)
        }
        put(
            JGOSocialShareChoice.TWITTER,
            { data ->
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        val postUrl = data.storeUrl
                        // Falls back from twitter to title to empty; with empty text the tweet
                        // holds only the URL.
                        var shareText = (data.twitter ?: data.title ?: "").trim()
                        if (shareText.isNotEmpty()) {
                            // Keeps text plus newline plus URL within 140 chars: with a 23-char
                            // URL, text over 116 chars is cut to 113, trimmed, and given "...\n",
                            // so 113 + 4 + 23 = 140.
                            shareText = if (shareText.length > 140 - postUrl.length - 1)
                                shareText.substring(0, 140 - postUrl.length - 4).trim() + "...\n"
                            else
                                shareText + "\n"
                        }
                        this.data = Uri.parse("https://www.twitter.com/intent/tweet")
                            .buildUpon()
                            .appendQueryParameter("text", shareText + postUrl)
                            .build()
                    }
                )
            }
        )
        put(
            JGOSocialShareChoice.EMAIL,
            { data -> doShareEmail(data) }
        )
        put(
            JGOSocialShareChoice.SMS,
            { data ->
                if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    // Title and description are joined by a semicolon: title "A" and description
                    // "B" give "A;B", and a title alone gives "A;".
                    var body = data.title?.let { "$it;" } ?: ""
                    data.description?.also { body += it }
                    try {
                        val smsUri = Uri.parse("smsto:")
                        val intent = Intent(Intent.ACTION_SENDTO, smsUri).apply {
                            if (body.isNotEmpty()) {
                                putExtra("sms_body", body)
                            }
                        }
                        activity.startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        logger.debug(TAG, ex) {
                            "No SMS app"
                        }
                    }
                }
            }
        )
    }
    @JvmField
    val shareActionList: List<ShareActionEntry> = shareActions.map {
        ShareActionEntry(it.key, it.value)
    }.sortedWith(ShareChoiceComparator())

    private class ShareChoiceComparator : Comparator<ShareActionEntry> {
        override fun compare(lhs: ShareActionEntry, rhs: ShareActionEntry): Int =
            lhs.choice.compareTo(rhs.choice)
    }

    private suspend fun doShareEmail(data: ShareData) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        // resolveActivity returns null when no installed app accepts the rfc822 type.
        if (intent.resolveActivity(activity.packageManager) == null) {
            intent.type = "text/plain" // fall back when nothing handles the email type
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("text/plain", "text/html"))
        if (!data.title.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, data.title)
        }
        // Each newline becomes a paragraph tag: "a\nb" gives "<!DOCTYPE
        // html><html><body>a<p>b</body></html>", and a null description gives an empty body.
        val wrappedDesc = "<!DOCTYPE html><html><body>%s</body></html>".format(
            data.description?.replace("\n", "<p>") ?: ""
        )
        // EXTRA_TEXT gets the rendered spanned text and EXTRA_HTML_TEXT the raw markup, so
        // receivers can use whichever form they support.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(wrappedDesc, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(wrappedDesc)
            }
        )
        intent.putExtra(
            Intent.EXTRA_HTML_TEXT,
            wrappedDesc
        )

        // The download and file write run on the IO dispatcher. A null result sends the email
        // without an attachment; otherwise the read-grant flag lets the receiving app open the
        // content URI.
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            downloadAndCacheImageForSharing(data.imageUrl)
        }?.also {
            intent.putExtra(Intent.EXTRA_STREAM, it)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        activity.startActivity(intent)
    }

    private suspend fun downloadAndCacheImageForSharing(url: String?): Uri? {
        // A null or blank URL means there is no attachment.
        if (url.isNullOrBlank()) return null

        val imageBytes = try {
            SdkDelegate.getSdkContext().http.downloadFile(
                url = url,
                noCache = false,
                accepts = listOf(io.ktor.http.ContentType.Image.Any, io.ktor.http.ContentType.Application.OctetStream)
            ).toByteArray()
        } catch (ex: JGONetworkError) {
            // A network failure is swallowed so the email still goes out without the image.
            return null
        }

        // Picks the extension from the content type sniffed from the leading bytes; an
        // unrecognised type gives no extension, so the file is just "image".
        val ext = ByteArrayInputStream(imageBytes).use { stream ->
            URLConnection.guessContentTypeFromStream(stream)
        }?.let { mime ->
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
        }

        return try {
            // The name is fixed, so each share overwrites the previously cached image.
            val fullName = "image${ext?.let { ".$it" } ?: ""}"
            // mkdirs on the file path creates the parent folder; the leaf directory is removed again
            val path = File(File(activity.cacheDir, "share"), fullName).also {
                it.mkdirs()
                it.delete()
            }
            path.outputStream().use { stream ->
                stream.write(imageBytes)
            }
            // getUriForFile throws IllegalArgumentException when no provider for this authority
            // covers the path; that lands in the Throwable branch below and is reported.
            FileProvider.getUriForFile(activity, "${activity.packageName}.joingofileprovider", path)
        } catch (ex: IOException) {
            null
        } catch (ex: Throwable) {
            logger.report(JGOLogger.ReportedError.Severity.ERROR, ex)
            null
        }
    }

    suspend fun share(data: ShareData): JGOShareDestination? {
        // The native chooser is used only when title, description, twitter and imageUrl are all
        // null or blank and contentUrl is non-null; otherwise the dialog is shown.
        val nativeShare = when {
            listOf(
                data.title,
                data.description,
                data.twitter,
                data.imageUrl
            ).all { it.isNullOrBlank() } -> data.contentUrl
            else -> null
        }
        if (nativeShare != null) {
            logger.debug(TAG) {
                "Using native share"
            }
            activity.startActivity(
                Intent.createChooser(
                    Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, nativeShare)
                        type = "text/plain"
                    },
                    "Share"
                )
            )
            // The chooser does not report which app was picked, so the destination is UNKNOWN.
            return JGOShareDestination.UNKNOWN
        } else {
            // Suspends until a dialog callback resumes it: an item click resumes with the entry,
            // and the cancel button or a back/outside cancel goes through the cancel listener,
            // which resumes with null.
            return suspendCoroutine<ShareActionEntry?> { c ->
                val shareDialog = MaterialAlertDialogBuilder(activity)
                    .setTitle("Share")
                    .setOnCancelListener { c.resume(null) }
                    .setNegativeButton(android.R.string.cancel) { d, _ -> d.cancel() }
                    .setAdapter(
                        ShareDialogAdapter(activity, shareActionList),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, index: Int) {
                                // The index is valid for shareActionList because the same list
                                // backs the adapter.
                                val entry = shareActionList[index]
                                c.resume(entry)
                            }
                        }
                    )
                shareDialog.show()
            }?.also {
                logger.debug(TAG) {
                    "User chose ${it.choice}"
                }
                // The action runs before the choice is mapped, so an exception thrown by it
                // propagates out of share and no destination is returned.
                it.action(data)
            }?.choice?.let {
                when (it) {
                    JGOSocialShareChoice.EMAIL -> JGOShareDestination.EMAIL
                    JGOSocialShareChoice.TWITTER -> JGOShareDestination.TWITTER
                    JGOSocialShareChoice.FACEBOOK -> JGOShareDestination.FACEBOOK
                    JGOSocialShareChoice.SMS -> JGOShareDestination.SMS
                }
            } ?: null.also {
                logger.debug(TAG) {
                    "User cancelled"
                }
            }
        }
    }
}
