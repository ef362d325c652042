/*
 * Exposes the child Lifecycle2 items of a container as a list.
 */
package com.calreren.sdk.ui;

import java.util.List;

public interface ChildrenProvider {
    List<Lifecycle2> getChildren();
}
