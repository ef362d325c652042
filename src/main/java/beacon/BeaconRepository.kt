package beacon

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.persistent.FenceStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.ObservableSubject

/**
 * The beacon data of the active property, kept in the fence store under its "beacons" entry.
 */
class BeaconRepository(
    private val fenceStore: FenceStore,
    private val logger: JGOLogger,
    private val propertyManager: JGOPropertyManager,
) {
    val beaconsChangedSignal = ObservableSubject<Unit>()

    var beacons: HashMap<String, Any> = HashMap()
        private set

    /** Loads the active property's beacon data from disk. */
    fun load() {
        beacons = fenceStore.loadFenceData(propertyManager.activePropertyCode) ?: HashMap()
        logger.debug("BeaconRepository") { "loaded ${beacons.size} beacon entries" }
    }

    fun reload() = load()

    /** Drops the beacon data in memory and on disk. */
    fun clear() {
        beacons = HashMap()
        fenceStore.saveFenceData(propertyManager.activePropertyCode, beacons)
    }
}
