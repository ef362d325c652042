package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Holds on to observers and the attributes they observe
 */
class AttributeObserverRegistry {
    /**
     * Only touched inside the synchronized methods; a set keeps each attribute once per holder.
     */
    private val observers = HashMap<AttributeHolder, MutableSet<JGONodeAttributeKey>>()

    /**
     * Add observer for a given attribute
     *
     * @param observer the attribute holder to add as an observer
     * @param observerAttr the attribute to register on
     */
    @Synchronized
    fun addObserver(observer: AttributeHolder, observerAttr: JGONodeAttributeKey) {
        observers.getOrPut(observer) { mutableSetOf() }.add(observerAttr)
    }

    @Synchronized
    fun hasObservers(): Boolean = observers.isNotEmpty()

    /**
     * Notify every observer of each of its attributes with a null value, then forget all observers
     */
    @Synchronized
    fun clearObservers() {
        // Each holder gets null for every attribute it registered, while the lock is held, before
        // the map is emptied.
        observers.forEach { (holder, attrs) ->
            attrs.forEach { attr ->
                holder.onAttributeChanged(attr, null)
            }
        }
        observers.clear()
    }

    @Synchronized
    fun removeNode(node: JGOBox) {
        // Drops the node without notifying it, unlike clearObservers.
        observers.remove(node)
    }
}
