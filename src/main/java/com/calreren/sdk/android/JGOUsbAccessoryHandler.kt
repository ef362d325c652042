/*
 * Keeps one write channel open to an attached USB accessory and sends the stored account number to
 * it once per connection. Lifecycle callbacks drive the flow: view creation gets the UsbManager,
 * builds the permission PendingIntent and registers the receiver; resume opens the first listed
 * accessory or asks for permission; pause closes it. The receiver and the resume path both lead
 * into connectAccessory, which fills the shared descriptor, stream and accessory fields.
 * writeAccountNumber sends the id only while those fields are set and idWritten is clear, and
 * logout, app stop and data clearing reset that flag.
 */
package com.calreren.sdk.android

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.ParcelFileDescriptor
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSession
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.observeEvent
import java.io.FileOutputStream
import java.io.IOException

/**
 * Handles the one way communication from the application to a USB accessory.
 */
public class JGOUsbAccessoryHandler(
    lifecycleEvents: AppCycleObservable,
    private val appDelegate: JGOAndroidActivityInteractor,
    private val logger: JGOLogger,
    private val propertyManager: JGOPropertyManager,
    private val report: JGOReports,
    private val environment: JGOVariableRepository,
    private val appInteractionState: InteractionState,
    variableRepository: JGOVariableRepository,
    session: JGOSession
) : AppCycleAdapter() {

    private var usbManager: UsbManager? = null
    private var mPermissionIntent: PendingIntent? = null
    /**
     * Lets only one permission request be outstanding; the receiver clears it when the permission
     * broadcast arrives, whether granted or not.
     */
    private var mPermissionRequested: Boolean = false
    /**
     * Set only when openAccessory returns a descriptor; the detach branch compares against it.
     */
    private var mAccessory: UsbAccessory? = null
    private var mParcelFileDescriptor: ParcelFileDescriptor? = null
    /**
     * Wraps the descriptor's file descriptor; disconnect closes the descriptor and then drops this
     * reference without closing it separately.
     */
    private var mFileOutputStream: FileOutputStream? = null
    /**
     * True after a successful write for the current connection, so later triggers skip writing
     * until something resets it.
     */
    private var idWritten: Boolean = false
    /**
     * Re-entry guard for disconnect, true only while the descriptor is being closed.
     */
    private var closing = false

    init {
        lifecycleEvents.observeEvent(this)
    }

    /**
     * Receiver class for communicating with the usb accessory
     */
    private val mUsbAccessoryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                // Locks the receiver object, the same monitor requestUsbPermission uses, so
                // setting and clearing mPermissionRequested cannot interleave.
                synchronized(this) {
                    val accessory: UsbAccessory? = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY)
                    // Only a granted permission opens the accessory; the flag is cleared either
                    // way so a later resume can ask again.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        connectAccessory(accessory, "permission_granted")
                    }
                    mPermissionRequested = false
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED == action) {
                val accessory: UsbAccessory? = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY)
                connectAccessory(accessory, "receiver_attached")
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED == action) {
                val accessory: UsbAccessory? = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY)
                // Only the accessory currently held triggers a disconnect; any other accessory, or
                // a broadcast without one, is ignored.
                if ((accessory != null) && (accessory == mAccessory)) {
                    disconnect()
                }
            }
        }
    }

    init {
        session.logoutEvents.observe2 {
            // Cleared so the next account's number can be sent on the same connection.
            idWritten = false
            report.reportInfo(JGOReportEventType.GT_USB_DIS, "logged out")
        }
        variableRepository.environmentVariableUpdates.observe2 { variable ->
            if (variable.name == "accountnumber") {
                // A changed accountnumber is written at once only while the app is started;
                // otherwise onContentResumed writes it later.
                if (appInteractionState.started) {
                    writeAccountNumber()
                }
            }
        }
    }

    /**
     * Sets up the usb manager and registers the receiver when the view is created
     */
    override fun onViewCreated() {
        idWritten = false
        // Throws if no main activity is set.
        val activity = appDelegate.mainActivity!!

        // obtain the usb manager
        usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // The explicit package limits the broadcast to this app; from Android 12 a mutability flag
        // is required, and FLAG_MUTABLE lets the system add the accessory and permission extras.
        mPermissionIntent = PendingIntent.getBroadcast(
            activity,
            0,
            Intent(ACTION_USB_PERMISSION).setPackage(activity.packageName),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        )

        // update intent filters
        val filter = IntentFilter()
        // Must use the same action string as the PendingIntent for the permission result to reach
        // the receiver.
        filter.addAction(ACTION_USB_PERMISSION)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)

        // register
        activity.registerReceiver(mUsbAccessoryReceiver, filter)
    }

    /**
     * unregisters the receiver when the view is destroyed
     */
    override fun onViewDestroyed() {
        try {
            appDelegate.mainActivity?.unregisterReceiver(mUsbAccessoryReceiver)
        } catch (e: IllegalArgumentException) {
            // receiver was not registered
        }
    }

    /**
     * connects to the attached accessory once the view is resumed
     */
    override fun onViewResumed() {
        val accessories = usbManager!!.getAccessoryList()
        // Only the first accessory is considered; a null or empty list changes nothing.
        val accessory = if (accessories == null || accessories.isEmpty()) null else accessories[0]
        if (accessory != null) {
            if (usbManager!!.hasPermission(accessory)) {
                connectAccessory(accessory, "onResume()")
            } else {
                requestUsbPermission()
            }
        }
    }

    /**
     * disconnects the accessory on pause
     */
    override fun onViewPaused() {
        disconnect()
    }

    /**
     * clears the written state once the app is stopped
     */
    override fun onAllViewsStopped() {
        idWritten = false
    }

    override fun onAppStarted() {}

    /**
     * Clears the written state once the app data is cleared
     */
    override fun onClearAppData() {
        idWritten = false
    }

    /**
     * attempts to write the id once the content is ready
     */
    override fun onContentResumed() {
        writeAccountNumber()
    }

    /**
     * requests permission to access the usb accessory
     */
    fun requestUsbPermission() {
        // Prefers the accessory already held, else the first listed one; with neither, nothing is
        // requested.
        val accessory = mAccessory ?: usbManager?.accessoryList?.firstOrNull()
        if (accessory != null) {
            synchronized(mUsbAccessoryReceiver) {
                if (!mPermissionRequested) {
                    usbManager!!.requestPermission(accessory, mPermissionIntent)
                    mPermissionRequested = true
                }
            }
        }
    }

    /**
     * disconnects the usb accessory
     */
    @Synchronized fun disconnect() {
        // Cleared before the closing check so even a skipped disconnect forces a fresh write on
        // reconnect.
        idWritten = false
        if (closing) return

        closing = true
        try {
            mParcelFileDescriptor?.close()
        } catch (e: IOException) {
            JGOLogger.reportError(logger, e)
        } finally {
            // Runs even when close fails, so connectAccessory can open a new connection
            // afterwards.
            mFileOutputStream = null
            mParcelFileDescriptor = null
            mAccessory = null
            closing = false
        }
    }

    /**
     * Opens a usb accessory for writing
     */
    @Synchronized fun connectAccessory(accessory: UsbAccessory?, @Suppress("UNUSED_PARAMETER") reason: String) {
        // An open connection is kept; any other accessory is ignored until disconnect clears these
        // fields.
        val preBound = mParcelFileDescriptor != null && mAccessory != null
        if (preBound) return

        try {
            // If openAccessory throws, the error is logged and the descriptor stays null, so no
            // fields are set below.
            mParcelFileDescriptor = usbManager!!.openAccessory(accessory)
        } catch (e: IllegalArgumentException) {
            JGOLogger.reportError(logger, e)
        }

        if (mParcelFileDescriptor != null) {
            mAccessory = accessory
            val fileDescriptor = mParcelFileDescriptor!!.fileDescriptor
            mFileOutputStream = FileOutputStream(fileDescriptor)
        }
    }

    /**
     * Writes the account number to the usb controller
     */
    @Synchronized fun writeAccountNumber() {
        // Nothing is written without an open connection.
        if (mAccessory == null || mParcelFileDescriptor == null) return
        if (idWritten) return

        // Without permission the write is deferred until permission is granted and a later trigger
        // calls this again.
        if (!usbManager!!.hasPermission(mAccessory)) {
            requestUsbPermission()
            return
        }

        val outputStream = mFileOutputStream ?: return

        var id = environment.getValue("accountnumber")?.toString()
        // A missing or empty account number leaves idWritten false, so a later update can still
        // write.
        if (id.isNullOrEmpty()) return

        // these properties get a prefix, a zero-padded id and a terminating '?'
        val gtAgentCode = propertyManager.activeProperty.propertyCode.rawValue
        // Example: id "12345" pads to "000012345", so grkt sends "%901000012345?" and jack sends
        // "%4001000012345?"; other codes send the raw id, and ids longer than nine characters are
        // not shortened.
        if (gtAgentCode == "grkt") {
            id = "%901${id.padStart(9, '0')}?"
        } else if (gtAgentCode == "jack") {
            id = "%4001${id.padStart(9, '0')}?"
        }

        try {
            // Kotlin's toByteArray encodes as UTF-8 by default.
            id.toByteArray().let(outputStream::write)
            outputStream.flush()
            // Set only after write and flush succeed; an IOException leaves it false so the next
            // trigger retries.
            idWritten = true
            report.reportInfo(JGOReportEventType.GT_USB_CON, "written playerID to card successfully")
        } catch (ignored: IOException) {
        }
    }

    companion object {
        /**
         * Used both for the PendingIntent and the receiver filter, so the two must stay identical.
         */
        const val ACTION_USB_PERMISSION = "com.calreren.cm2.action.USB_PERMISSION"
    }
}
