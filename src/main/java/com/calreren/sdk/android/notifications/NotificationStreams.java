package com.calreren.sdk.android.notifications;

import com.google.firebase.messaging.RemoteMessage;
import com.calreren.sdk.util.ObservableSubject;

import kotlin.Unit;

public final class NotificationStreams {
    public final ObservableSubject<String> tokenSubject = new ObservableSubject<>();

    public final ObservableSubject<RemoteMessage> messageSubject = new ObservableSubject<>();

    public final ObservableSubject<Unit> eventSubject = new ObservableSubject<>();

    /**
     * tokens, messages and events are the same objects as the three subjects, exposed as raw
     * types.
     */
    public final ObservableSubject tokens = this.tokenSubject;

    public final ObservableSubject messages = this.messageSubject;

    public final ObservableSubject events = this.eventSubject;
}
