/*
 * Adds no members, so a scope is queried only through findAttribute.
 */
package com.calreren.sdk.box;

public interface JGOAttributeScope extends JGOAttributeProvider {
}
