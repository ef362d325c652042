/*
 * Maps a file name and a cache scope to a path string.
 */
package com.calreren.sdk.assets;

import com.calreren.sdk.network.JGOEagerFileCache;

public interface JGOCachePathResolver {
    String resolvePath(String fileName, JGOEagerFileCache.Scope scope);
}
