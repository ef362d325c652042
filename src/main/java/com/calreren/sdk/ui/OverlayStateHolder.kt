package com.calreren.sdk.ui

import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.withLock
import kotlinx.coroutines.flow.MutableStateFlow

// Little class to allow multiple sources to stack calls for
// displaying an overlay screen representing the overlay screen state.
class OverlayStateHolder(
    threads: DispatcherProvider,
) {
    @JvmField
    val lock: Lockable = threads.lifecycle
    @JvmField
    val messages = mutableListOf<Message>()
    var current: Message? = null
    val state = MutableStateFlow<OverlayState>(OverlayState.Hidden)

    /**
     * Each call stacks a new message with empty text and republishes the state while holding the
     * lock; the returned subscription keeps a reference to that message.
     */
    fun push(): PagerSubscription {
        val message = Message("")
        lock.withLock {
            messages.add(message)
            refresh()
        }
        return PagerSubscription(this, message)
    }

    fun clear() {
        lock.withLock {
            current = null
            refresh()
        }
    }

    /**
     * Shows the most recently pushed message other than current, or Hidden when none is left; push
     * and clear call this while holding lock.
     */
    fun refresh() {
        val old: List<Message> = current?.let { listOf(it) } ?: listOf()
        // Message has no equals, so this removes by identity. Example: messages [a, b] with
        // current b leaves [a], which shows a.text.
        val new = messages - old
        state.value = if (new.isEmpty()) {
            OverlayState.Hidden
        } else {
            val top = new.last()
            OverlayState.Overlay(top.text)
        }
    }

    /**
     * Shows current's text (show_spinner's message) while current is set, until clear() takes it
     * down; with no current, the stacked messages show as refresh() gives them.
     */
    fun notifyChanged() {
        current?.let { state.value = OverlayState.Overlay(it.text) } ?: refresh()
    }

    companion object {
        class Message(val text: String)
    }

    sealed class OverlayState {
        object Hidden : OverlayState() {
            override fun toString(): String = "Hidden"
        }

        data class Overlay(val message: String?) : OverlayState()
    }
}
