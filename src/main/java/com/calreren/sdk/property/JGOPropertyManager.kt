package com.calreren.sdk.property

import com.calreren.sdk.persistent.BeaconRegionStore
import com.calreren.sdk.util.DataSource2
import com.calreren.sdk.util.ObservableSubject
import app.JGOApp
import property.PropertyCode

/**
 * The property manager allows the management of configured Calreren properties and also
 * enables the ability to control which property should be the active property that
 * defines the content and the view on the experience
 */
class JGOPropertyManager(
    private val globalSettings: BeaconRegionStore,
    app: JGOApp,
) {
    private val mAllProperties = HashMap<PropertyCode, JGOProperty>()

    /**
     * set/get the active property that controls the experience
    */
    var activeProperty: JGOProperty = app.property
        /**
         * The getter and setter share the instance lock, so a reader never sees a half-applied
         * change.
         */
        @Synchronized
        get
        @Synchronized
        set(aProperty) {
            // putIfAbsent keeps any instance already registered under this code, so the map may
            // hold a different object than the active one.
            mAllProperties.putIfAbsent(aProperty.propertyCode, aProperty)
            field = aProperty

            changeFlow.publish(aProperty)
            globalSettings.activePropertyCode = aProperty.propertyCode
        }

    private val changeFlow = ObservableSubject<JGOProperty>()

    /**
     * This block must stay below changeFlow, because the setter call at the end publishes through
     * it.
     */
    init {
        var initialProperty = app.property
        mAllProperties[initialProperty.propertyCode] = initialProperty

        for (prop in app.switchableProperties) {
            mAllProperties.putIfAbsent(prop.propertyCode, prop)
        }

        globalSettings.activePropertyCode?.let {
            // A stored account is restored only if it matches an additional property; otherwise
            // the main property is used.
            initialProperty = app.switchableProperties.find { p -> p.propertyCode == it } ?: initialProperty
        }

        // This goes through the setter, so the initial property is published and stored back as
        // the account.
        activeProperty = initialProperty
    }

    /**
     * Returns the property using the property code, or null if the property does not exist
     */
    @Synchronized
    fun getProperty(propCode: PropertyCode) = mAllProperties[propCode]

    /**
     * Returns whether a property exists in the manager.
     */
    fun hasProperty(propCode: PropertyCode) = getProperty(propCode) != null

    /**
     * Return all of the property codes that the SDK is using
     */
    val properties get() = mAllProperties.keys

    /**
     * The code of the active property
     */
    val activePropertyCode: PropertyCode
        @Synchronized get() = activeProperty.propertyCode

    val propertyChanges: DataSource2<JGOProperty> get() = changeFlow
}
