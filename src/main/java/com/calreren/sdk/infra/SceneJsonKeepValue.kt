/*
 * A two-argument function that ignores the key and returns the value unchanged.
 */
package com.calreren.sdk.infra

private object SceneJsonKeepValue : Function2<String, String, String> {
    override fun invoke(key: String, v: String): String = v
}
