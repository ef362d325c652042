/*
 * A positioned view whose items arrive as Lazy Lifecycle2 values, so each one is created on first
 * access, with setters for layout, scroll snap and offset plus a timed scroll.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOReplicatorBox;
import com.calreren.sdk.box.JGOScrollSnap;

import java.util.List;
import kotlin.Lazy;

public interface ReplicatorView extends PositionedView {
    void setReplicationLayout(JGOReplicatorBox.ReplicationLayout layout);

    void setItems(List<Lazy<Lifecycle2>> list);

    void setScrollSnap(JGOScrollSnap snap);

    void setScrollOffset(float newOffset);

    void scrollTo(float value, int duration);
}
