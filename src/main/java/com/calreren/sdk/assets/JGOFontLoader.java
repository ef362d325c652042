/*
 * Base for font loaders whose loadFont suspends through a Kotlin continuation and yields the
 * Source of the requested font.
 */
package com.calreren.sdk.assets;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;

public abstract class JGOFontLoader {
    public enum Source {
        NOT_FOUND, PLATFORM, ASSETS, GOOGLE, URL;
    }

    /**
     * Starts as Kotlin's shared empty list and can be replaced.
     */
    public List<String> fontFamilies = EmptyList.INSTANCE;

    public abstract Object loadFont(JGOFontDescriptor fontDescriptor, Continuation<? super Source> continuation);
}
