package com.calreren.sdk.location

import android.location.Location

/** An Android location as a fix; fix timestamps are in seconds. */
fun Location.toLocationFix(): JGOLocationFix = JGOLocationFix(
    latitude = latitude.toFloat(),
    longitude = longitude.toFloat(),
    altitude = altitude.toFloat(),
    accuracy = accuracy,
    bearing = bearing,
    speed = speed,
    timestamp = time / 1000,
    provider = provider,
)
