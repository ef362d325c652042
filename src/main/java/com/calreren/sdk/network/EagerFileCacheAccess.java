/*
 * Reads cached files looked up by path, scope, property code and version, and stores batches of
 * items under one scope and property code. readCachedFileSuspend is the suspending form that
 * delivers the String through its Continuation.
 */
package com.calreren.sdk.network;

import java.util.List;

import kotlin.coroutines.Continuation;

import property.PropertyCode;

public interface EagerFileCacheAccess {
    String readCachedFile(String path, JGOEagerFileCache.Scope scope, PropertyCode propertyCode, String version);

    Object readCachedFileSuspend(String path, JGOEagerFileCache.Scope scope, PropertyCode propertyCode, String version, Continuation<? super String> continuation);

    void putFiles(List<JGOStartupCacheItem> list, JGOEagerFileCache.Scope scope, PropertyCode propertyCode);
}
