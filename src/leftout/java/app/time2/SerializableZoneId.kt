/*
 * A time zone reference serialized through SerializableZoneIdSerializer, built from offset data
 * converted to a zone offset, or from a given zone id.
 */
package app.time2

import app.serializers.SerializableZoneIdSerializer
import java.time.ZoneId
import kotlinx.serialization.Serializable

@Serializable(with = SerializableZoneIdSerializer::class)
class SerializableZoneId : TimeZoneRef {
    constructor(type: ZoneOffsetData): super(type.toZoneOffset())
    constructor(type: ZoneOffsetData, zoneId: ZoneId): super(zoneId)
}
