package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.TypeConverter

/**
 * Holds one observer registry per attribute key; every access to the map is synchronized on
 * observers.
 */
abstract class AttributeHolder {
    abstract val env: LoggerContext
    /** Where this holder's attributes get their logger and converter: its env unless overridden. */
    open fun dispatcher(): AttributeDispatcher = env
    /** Converts raw values when attributes of this holder parse them: the env's converter. */
    open val stateScope: TypeConverter get() = env.scheduler!!
    open fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) = Unit

    var destroyed = false
    val observers = HashMap<JGONodeAttributeKey, AttributeObserverRegistry>()
    /**
     * The registry is taken out under the lock and cleared outside it. notifyChanged has no effect
     * here.
     */
    open fun unobserve(key: JGONodeAttributeKey, notifyChanged: Boolean) {
        val registry = synchronized(observers) {
            observers.remove(key)
        } ?: return
        registry.clearObservers()
    }

    val logger: JGOLogger get() = env.logger

    /**
     * Set up observation for attribute value changes.
     *
     * @param observableAttribute is the attribute in *this* instance
     * @param observer is a box that should be notified when the observed attribute changes
     * @param observerAttribute is the attribute in the observer that should be changed in response
     */
    fun addObserver(
        observableAttribute: JGONodeAttributeKey,
        observer: AttributeHolder?,
        observerAttribute: JGONodeAttributeKey
    ) {
        // A null observer is ignored.
        if (observer == null) return

        // don't allow observation of the same node/attribute
        if (observableAttribute == observerAttribute && this == observer) return

        // register the observer with the registry of the observable attribute
        val registry = synchronized(observers) {
            // The first observer of an attribute creates its registry. Registering happens outside
            // the lock on the registry that was returned.
            observers.getOrPut(observableAttribute) {
                AttributeObserverRegistry()
            }
        }
        registry.addObserver(observer, observerAttribute)
    }

    /**
     * Removes the given node from every registry, whichever attribute it observed.
     */
    fun notifyObservers(node: JGOBox) {
        synchronized(observers) {
            for (registry in observers.values) {
                registry.removeNode(node)
            }
        }
    }

    /** A box that is gone stops observing this holder's attributes. */
    fun unregister(node: JGOBox) = notifyObservers(node)

    open fun destroy() {
        // A second call does nothing.
        if (destroyed) return
        destroyed = true

        synchronized(observers) {
            observers.clear()
        }
    }
}
