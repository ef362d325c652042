/*
 * Box built from a swipe model that turns its left and right actions into two ActionParams, each
 * tagged with its own swipe cause.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.actiondata.ActionParams;
import com.calreren.sdk.actiondata.JGOCauseType;
import com.calreren.sdk.network.models.JGOActionModel;
import com.calreren.sdk.network.models.JGOSwipeBoxModel;

public final class JGOSwipeBox extends JGOModelBox<JGOSwipeBoxModel> {
    public final ActionParams swipeLeftAction;
    public final ActionParams swipeRightAction;

    public JGOSwipeBox(JGOBox.Parameters<JGOSwipeBoxModel> parameters) {
        super(parameters);

        JGOActionModel leftActionModel = parameters.spec.leftAction;
        JGOCauseType leftCause = JGOCauseType.CT_SWIPE_LEFT;

        // Runs after super(parameters), so the base box is ready when handed to fromModel with the
        // left model.
        swipeLeftAction = ActionParams.Companion.fromModel(this, leftActionModel, leftCause);

        JGOActionModel rightActionModel = parameters.spec.rightAction;
        JGOCauseType rightCause = JGOCauseType.CT_SWIPE_RIGHT;

        // Same box as the left action; only the model and cause differ.
        swipeRightAction = ActionParams.Companion.fromModel(this, rightActionModel, rightCause);
    }
}
