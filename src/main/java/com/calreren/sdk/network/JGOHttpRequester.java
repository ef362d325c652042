package com.calreren.sdk.network;

import com.calreren.sdk.util.FlowWrapper;

import java.util.Map;

/**
 * Returns a flow of JGOMessageEvent values instead of a single response.
 */
public interface JGOHttpRequester {
    FlowWrapper<JGOMessageEvent> request(String url, Map<String, String> headers);
}
