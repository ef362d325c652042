package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOReplicatorBox;
import com.calreren.sdk.box.JGOScrollSnap;

import java.util.ArrayList;

public interface ReplicatorView extends PositionedView {
    void setReplicationLayout(JGOReplicatorBox.ReplicationLayout layout);

    void setItems(ArrayList list);

    void setScrollSnap(JGOScrollSnap snap);

    void setScrollOffset(float newOffset);

    /**
     * Unlike setScrollOffset, this also takes an int duration.
     */
    void scrollTo(float value, int duration);
}
