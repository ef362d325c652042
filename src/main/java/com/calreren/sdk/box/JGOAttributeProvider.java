/*
 * Looks up a node attribute by key; the attribute's type parameters are left open.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttribute;
import com.calreren.sdk.box.params.JGONodeAttributeKey;

public interface JGOAttributeProvider {
    JGONodeAttribute<?, ?> findAttribute(JGONodeAttributeKey key);
}
