package com.calreren.sdk

/**
 * Settings a host app may hand to the SDK at start (`JGOApplication.init`); the SDK reads none of
 * them yet.
 */
open class SdkConfig
