package com.calreren.sdk.infra;

import com.calreren.sdk.actiondata.Action;
import com.calreren.sdk.actiondata.ActionParams;
import com.calreren.sdk.ui.ShareData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface ActionProvider extends ShareActionSource {
    Action getAction(ActionParams actionParams);

    /*
     * The share action is a suspending function taking ShareData, declared as
     * ShareActionSource.shareAction (getShareAction()) since Java cannot spell a suspend function type.
     */
}
