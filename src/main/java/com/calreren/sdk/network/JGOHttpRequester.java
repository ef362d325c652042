package com.calreren.sdk.network;

import com.calreren.sdk.util.FlowWrapper;

import java.util.Map;

/**
 * Returns a flow of MessageEvent values instead of a single response.
 */
public interface JGOHttpRequester {
    FlowWrapper<MessageEvent> request(String url, Map<String, String> headers);
}
