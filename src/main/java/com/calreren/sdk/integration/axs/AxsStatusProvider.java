/*
 * Exposes one boolean query, isEnabled, for implementers to answer.
 */
package com.calreren.sdk.integration.axs;

public interface AxsStatusProvider {
    boolean isEnabled();
}
