package com.calreren.sdk.infra;

import com.calreren.sdk.actiondata.Action;
import com.calreren.sdk.actiondata.ActionParams;
import com.calreren.sdk.ui.ShareData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface ActionProvider {
    Action getAction(ActionParams actionParams);

    /**
     * The share action is a suspending function taking ShareData, and its result is untyped.
     */
    Function2<ShareData, Continuation<? super Unit>, Object> getShareAction();
}
