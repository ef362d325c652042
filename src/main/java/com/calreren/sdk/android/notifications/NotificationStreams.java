/*
 * Groups three subjects for push data: token strings, received Firebase RemoteMessage objects and
 * Unit signals. The tokens, messages and events fields refer to those same subjects, typed raw.
 */
package com.calreren.sdk.android.notifications;

import com.google.firebase.messaging.RemoteMessage;
import com.calreren.sdk.util.ObservableSubject;

import kotlin.Unit;

public final class NotificationStreams {
    public final ObservableSubject<String> tokenSignals = new ObservableSubject<>();

    public final ObservableSubject<RemoteMessage> messageSignals = new ObservableSubject<>();

    public final ObservableSubject<Unit> unitSignals = new ObservableSubject<>();

    public final ObservableSubject tokens = this.tokenSignals;

    public final ObservableSubject messages = this.messageSignals;

    public final ObservableSubject events = this.unitSignals;
}
