/*
 * Decoded replicator settings: replicationData, replicationLayout, replicationTemplate, scrollSnap
 * and gap, each left null when its JSON key is absent.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the replicator box types (replicator, nonscrollingreplicator).
 */
@Serializable
class JGOReplicatorBoxModel : JGOAbstractBoxModel() {
    var replicationData: JGOValueModel? = null
    var replicationLayout: JGOValueModel? = null
    var replicationTemplate: JGOValueModel? = null
    var scrollSnap: JGOValueModel? = null
    var gap: JGOValueModel? = null
}
