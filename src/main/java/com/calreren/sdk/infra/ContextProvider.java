package com.calreren.sdk.infra;

/**
 * Hands out an AndroidSoundPool instance through a single getter.
 */
public interface ContextProvider {
    JGOAndroidSoundPoolFactory.AndroidSoundPool getContextProvider();
}
