/*
 * Box built from an action-box model that converts its action into ActionParams with the
 * pull-to-refresh cause.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.actiondata.ActionParams;
import com.calreren.sdk.actiondata.JGOCauseType;
import com.calreren.sdk.network.models.JGOActionBoxModel;
import com.calreren.sdk.network.models.JGOActionModel;

/**
 * Action box holding the pull-to-refresh action
 */
public final class JGOPullToRefreshBox extends JGOModelBox<JGOActionBoxModel> {
	public final ActionParams pullToRefreshAction;

	public JGOPullToRefreshBox(JGOBox.Parameters<JGOActionBoxModel> parameters) {
		super(parameters);

		JGOActionModel actionModel = parameters.spec.action;
		JGOCauseType cause = JGOCauseType.CT_PULL_TO_REFRESH;

		// Runs after super(parameters), so the base box is ready when passed to fromModel.
		pullToRefreshAction = ActionParams.Companion.fromModel(this, actionModel, cause);
	}

}
