/*
 * Stages an upload can report, each with its lower-case JSON string: started, error or success.
 */
package com.calreren.sdk.infra;

public enum JGOUploadStatus {
    STARTED("started"),
    ERROR("error"),
    SUCCESS("success");

    private final String jsonValue;

    JGOUploadStatus(String json) {
        jsonValue = json;
    }

    public final String getJsonValue() {
        return this.jsonValue;
    }
}
