package com.calreren.sdk.android

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.calreren.sdk.network.JGONetworkInfo
import com.calreren.sdk.network.NetworkInfoProvider
import com.calreren.sdk.util.ObservableSubject
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class JGOAndroidNetworkConnectivity(private val appContext: Application) : NetworkInfoProvider {

    companion object {
        /**
         * Returns the MAC that WifiManager reports, unless it is "02:00:00:00:00:00" or starts
         * with "00:00:00"; then it reads the wlan0 interface instead. A null or empty reported
         * value is returned as is. Returns null when there is no WifiManager, no wlan0 interface,
         * or any exception.
         */
        fun readMacAddress(context: Application): String? {
            try {
                val wifiMgr = context.getSystemService(Context.WIFI_SERVICE)
                if (wifiMgr is WifiManager) {
                    var wifiMac = wifiMgr.connectionInfo.macAddress

                    // if the mac address read is okay, then return it
                    if (wifiMac != null && wifiMac.isNotEmpty()) {
                        if (!(wifiMac.equals("02:00:00:00:00:00", ignoreCase = true) ||
                                        wifiMac.startsWith("00:00:00"))) {
                            return wifiMac
                        }
                    } else {
                        return wifiMac
                    }

                    // otherwise pull the network interface and read that mac address
                    val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                    return networkInterfaces
                            .firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                            ?.let {
                                val mac = it.hardwareAddress
                                if (mac == null) {
                                    null
                                } else {
                                    val buf = StringBuilder()
                                    // Each byte becomes two lowercase hex digits and a colon, so
                                    // bytes 0x1A, 0x2B give "1a:2b:".
                                    for (aMac in mac) buf.append(String.format(Locale.US, "%02x:", aMac))
                                    // Removes the trailing colon, giving "1a:2b". The length check
                                    // keeps an empty address from indexing at -1.
                                    if (buf.isNotEmpty()) buf.deleteCharAt(buf.length - 1)
                                    buf.toString()
                                }
                            }
                } else {
                    return null
                }
            } catch (ignored: Exception) {
                // any failure while reading the address yields no address
            }

            return null
        }
    }

    /**
     * Computed once as "name/countryIso/operator". It is empty when there is no TelephonyManager
     * or the operator name is null or empty.
     */
    private val carrierInfo: String by lazy {
        val manager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (manager?.networkOperatorName.isNullOrEmpty()) {
            ""
        } else with(manager!!) {
            "${this.networkOperatorName}/${manager.networkCountryIso}/${manager.networkOperator}"
        }
    }

    override fun getAddress(): String = carrierInfo

    private val networkInfoObservable = ObservableSubject<JGONetworkInfo>()

    private var lastNetworkInfo: JGONetworkInfo? = null

    // string form of the last active android network info that was published
    private var lastActiveInfo: String? = null

    // retrieving the mac address takes some work, so cache it for future calls
    @Suppress("MemberVisibilityCanBePrivate")
    var macAddress: String? = null

    /**
     * Returns the cached MAC address. Synchronized so that concurrent callers do not read it at
     * the same time. A null or blank cache is read again on every call.
     */
    override fun getNetworkType(): String? = synchronized(this) {
        if (macAddress.isNullOrBlank()) {
            // look the mac address up again while none is cached
            macAddress = readMacAddress(appContext)
        }
        macAddress
    }

    override fun getNetworkInfo(): JGONetworkInfo? = lastNetworkInfo

    init {
        // on android system, we listen for the network info change broadcast
        // whenever it's received, we manually calculate the JGONetworkInfo
        appContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connManager.activeNetworkInfo
                // to prevent spamming the system with false changes, check to see if there
                // is legitimately an updated, network-info object
                if (lastNetworkInfo == null || info == null || lastActiveInfo != info.toString()) {
                    // Only means an active network exists, not that the internet is reachable.
                    val hasInternet = info != null
                    val status = when (info?.state) {
                        NetworkInfo.State.CONNECTED     -> JGONetworkInfo.WifiStatus.CONNECTED
                        NetworkInfo.State.CONNECTING    -> JGONetworkInfo.WifiStatus.CONNECTING
                        NetworkInfo.State.DISCONNECTED  -> JGONetworkInfo.WifiStatus.NOT_CONNECTED
                        else                            -> JGONetworkInfo.WifiStatus.UNAVAILABLE
                    }
                    // these lookups may throw; a failure leaves the value null
                    val wifiName: String? = try {
                        (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid
                    } catch (e: Exception) {
                        null
                    }
                    val wifiAddress = try {
                        val ipAddress = (context.getSystemService(
                                Context.WIFI_SERVICE) as WifiManager).connectionInfo.ipAddress
                        // format it to be a pretty ip address string
                        String.format(Locale.US, "%d.%d.%d.%d",
                                ipAddress and 0xff,
                                ipAddress shr 8 and 0xff,
                                ipAddress shr 16 and 0xff,
                                ipAddress shr 24 and 0xff)
                    } catch (e: Exception) {
                        null
                    }
                    val netInfo = JGONetworkInfo(hasInternet, status, wifiName, wifiAddress)
                    // Stored before publishing, so an observer calling getNetworkInfo gets this
                    // value.
                    lastNetworkInfo = netInfo
                    lastActiveInfo = info?.toString()
                    networkInfoObservable.publish(netInfo)
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
