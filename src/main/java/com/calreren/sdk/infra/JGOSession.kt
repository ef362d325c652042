/*
 * Runs the logout flow for a user session and exposes logout and login event streams. logout
 * clears the stored server patron id and session, then resets server variables through the
 * monitor. It next nulls a fixed set of identity and location variables and sets every variable
 * ending in _unread_count to 0. Last, it publishes a logout event.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.persistent.SettingsRepository as UserSession
import com.calreren.sdk.util.ObservableSubject

class JGOSession(
    val store: UserSession,
    val variableMonitor: JGOVariableMonitor,
    val variableRepository: JGOVariableRepository,
) {
    private val _logoutEvents = ObservableSubject<Unit>()
    val logoutEvents: ObservableSubject<Unit> = _logoutEvents
    private val _loginEvents = ObservableSubject<Unit>()
    val loginEvents: ObservableSubject<Unit> = _loginEvents

    /**
     * notifyObservers controls both the variable-change notifications and whether the monitor
     * reloads server variables; the logout event is published either way.
     */
    fun logout(notifyObservers: Boolean) {
        store.setServerPatronId("")
        store.clearSession()
        variableMonitor.resetAllServerVariables(
            reloadServerVariables = notifyObservers
        )
        variableRepository.getVariable("accountnumber")
            ?.setValue(null, notify = notifyObservers, updateTimestamp = true)
        variableRepository.getVariable("patronId")
            ?.setValue(null, notify = notifyObservers, updateTimestamp = true)
        variableRepository.getVariable("property")
            ?.setValue(null, notify = notifyObservers, updateTimestamp = true)
        variableRepository.getVariable("in_fences")
            ?.setValue(null, notify = notifyObservers, updateTimestamp = true)
        variableRepository.getVariable("beacon_regions")
            ?.setValue(null, notify = notifyObservers, updateTimestamp = true)
        variableRepository.getVariable("in_beacon")
            ?.setValue(null, notify = notifyObservers, updateTimestamp = true)
        variableRepository.withLock {
            // The loop runs inside the repository's withLock block, so other work guarded by that
            // lock cannot interleave with it.
            variables.forEach {
                // Matching is by name suffix. For example, "inbox_unread_count" is reset to 0, but
                // "unread_count_total" is not.
                if (it.value.name.endsWith("_unread_count")) {
                    (it.value as? Variable<Int?>)?.setValue(
                        value = 0,
                        notify = notifyObservers,
                        updateTimestamp = true
                    )
                }
            }
        }
        // Published last, so subscribers see the variables already cleared.
        _logoutEvents.publish(Unit)
    }
}
