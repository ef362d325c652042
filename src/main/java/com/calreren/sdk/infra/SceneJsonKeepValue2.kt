/*
 * Like SceneJsonKeepValue, it ignores the first argument and returns the second.
 */
package com.calreren.sdk.infra

private object SceneJsonKeepValue2 : Function2<String, String, String> {
    override fun invoke(p1: String, v: String): String = v
}
