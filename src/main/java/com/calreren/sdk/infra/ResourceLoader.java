package com.calreren.sdk.infra;

/**
 * Reads the resource with the given name and returns its content as a byte array.
 */
public interface ResourceLoader {
    byte[] readBytes(String name);
}
