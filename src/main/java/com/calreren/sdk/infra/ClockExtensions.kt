package com.calreren.sdk.infra

import com.calreren.sdk.util.Timestamp

/** The clock's wall time as a script timestamp. */
fun Clock.toTimestamp(): Timestamp = Timestamp(currentTimeMillis())
