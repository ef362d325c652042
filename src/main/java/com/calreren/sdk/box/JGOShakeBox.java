/*
 * Box built from an action-box model that converts its action into ActionParams with the shake
 * cause.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.actiondata.ActionParams;
import com.calreren.sdk.actiondata.JGOCauseType;
import com.calreren.sdk.network.models.JGOActionBoxModel;
import com.calreren.sdk.network.models.JGOActionModel;

public final class JGOShakeBox extends JGOModelBox<JGOActionBoxModel> {
    public final ActionParams shakeAction;

    public JGOShakeBox(JGOBox.Parameters<JGOActionBoxModel> parameters) {
        super(parameters);

        JGOActionModel actionModel = parameters.spec.action;
        JGOCauseType cause = JGOCauseType.CT_SHAKE;

        // Runs after super(parameters), so the base box is ready when passed to fromModel.
        shakeAction = ActionParams.Companion.fromModel(this, actionModel, cause);
    }
}
