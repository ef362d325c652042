/*
 * Keeps one piece of data per action type in an insertion-ordered map. Each write happens under a
 * reentrant lock. A later put for the same type replaces the earlier data.
 */
package com.calreren.sdk.infra;

import com.calreren.sdk.actiondata.JGOActionType;
import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ActionStore {
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * LinkedHashMap keeps first-insertion order, and replacing a type's data leaves its position
     * unchanged.
     */
    public final LinkedHashMap<JGOActionType, Object> actions = new LinkedHashMap<>();

    public final void putAction(JGOActionType actionType, Object actionData) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            actions.put(actionType, actionData);
            Unit unit = Unit.INSTANCE;
        } finally {
            lock.unlock();
        }
    }
}
