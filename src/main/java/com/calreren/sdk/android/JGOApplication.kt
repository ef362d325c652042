package com.calreren.sdk.android

import android.app.Application
import app.JGOApp
import com.calreren.sdk.JGOSDKDataType
import com.calreren.sdk.JGOSDKDelegate
import com.calreren.sdk.JGOSDKEvent
import com.calreren.sdk.SdkConfig
import com.calreren.sdk.infra.BoxRuntime
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.Observer
import org.json.JSONException
import org.json.JSONObject

/**
 * Base application for the SDK.
 * It creates the SDK delegate in init and observes the events it sends.
 */
@Suppress("unused")
abstract class JGOApplication : Application(), Observer<JGOSDKEvent> {

    var sceneStack: BoxRuntime? = null
    lateinit var jgoSDKDelegate: JGOSDKDelegate

    /**
     * Must run before observe reports an error, because jgoSDKDelegate is lateinit.
     */
    fun init(app: JGOApp,
             errorObserver: Observer<JGOLogger.ReportedError>?,
             breadcrumbObserver: Observer<JGOLogger.Breadcrumb>?,
             sdkConfig: SdkConfig?,
             silent: Boolean) {

        // create the SDK delegate and listen for its events
        jgoSDKDelegate = JGOSDKDelegate(
                context = this@JGOApplication,
                app = app,
                errorObserver = errorObserver,
                breadcrumbObserver = breadcrumbObserver,
                sdkConfig = sdkConfig,
                debugMode = !silent)

        jgoSDKDelegate.addObserver(this@JGOApplication)

        sceneStack = jgoSDKDelegate.singletons.stateHolder
    }

    // observes the sdk for results
    override fun observe(data: JGOSDKEvent) {
        val location = data.type
        val jsonData = data.data
        if (location.equals("jgo_get_data", ignoreCase = true) && jsonData != null) {
            // extract the json part of the string, skipping the fixed call prefix "setCalrerenData('" and the two closing characters
            val remainingJsonData = jsonData.substring(17, jsonData.length - 2)
            // do all of this in a try catch block
            try {
                val json = JSONObject(remainingJsonData)
                // if there's no valid data, simply return, without passing back the message
                if (!isDataValid(json)) {
                    return
                }

                // handle the request data
                val dataType = JGOSDKDataType.getDataType(json.getString("requested_data_type"))
                when (dataType) {
                    JGOSDKDataType.API_KEY -> handleCalrerenData_ApiKey(json)
                    JGOSDKDataType.DEVICE_TOKEN -> handleCalrerenData_DeviceToken(json)
                    JGOSDKDataType.LOCATION -> handleCalrerenData_Location(json)

                    JGOSDKDataType.PLAYER_INFO -> handleCalrerenData_PlayerInfo(json)
                    JGOSDKDataType.SESSION_KEY -> handleCalrerenData_SessionKey(json)

                    else -> {
                    }
                }

            } catch (e: JSONException) {
                // log the error here
                JGOLogger.reportError(jgoSDKDelegate.singletons.logger, e)
            }

        }
    }

    private fun isDataValid(data: JSONObject): Boolean {
        try {
            // getString throws when the key is absent, which counts as valid data.
            if (data.getString("error") != null) {
                return false
            }
        } catch (e: JSONException) {
            return true
        }

        return true
    }

    /**
     * Each handler only reads its fields. A missing field throws a JSONException, which observe
     * reports.
     */
    private fun handleCalrerenData_SessionKey(data: JSONObject) {
        data.getString(JGOSDKDataType.SESSION_KEY.jsonName)
    }

    private fun handleCalrerenData_PlayerInfo(data: JSONObject) {
        data.getString("playerid")
    }

    private fun handleCalrerenData_Location(data: JSONObject) {
        data.getString(JGOSDKDataType.LOCATION.jsonName)
        data.getString("location-extra")
    }

    private fun handleCalrerenData_DeviceToken(data: JSONObject) {
        data.getString(JGOSDKDataType.DEVICE_TOKEN.jsonName)
    }

    private fun handleCalrerenData_ApiKey(data: JSONObject) {
        data.getString(JGOSDKDataType.API_KEY.jsonName)
    }

    companion object {
        private const val TAG = "JGOApplication"
    }
}
