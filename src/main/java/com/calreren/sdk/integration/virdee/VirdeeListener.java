/*
 * Empty interface that declares no methods, so implementers take on no obligations.
 */
package com.calreren.sdk.integration.virdee;

public interface VirdeeListener {
}
