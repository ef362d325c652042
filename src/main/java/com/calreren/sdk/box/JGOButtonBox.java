/*
 * Box built from an action-box model that turns the model's action into ActionParams tagged as a
 * button press.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.actiondata.ActionParams;
import com.calreren.sdk.actiondata.JGOCauseType;
import com.calreren.sdk.network.models.JGOActionBoxModel;
import com.calreren.sdk.network.models.JGOActionModel;

public final class JGOButtonBox extends JGOModelBox<JGOActionBoxModel> {
    public final ActionParams buttonPressAction;

    public JGOButtonBox(JGOBox.Parameters<JGOActionBoxModel> parameters) {
        super(parameters);

        JGOActionModel actionModel = parameters.spec.action;
        JGOCauseType cause = JGOCauseType.CT_BUTTON_PRESS;

        // Runs after super(parameters), so the base box is initialized when it is passed to
        // fromModel.
        this.buttonPressAction = ActionParams.Companion.fromModel(this, actionModel, cause);
    }
}
