package app.serialization

import com.calreren.sdk.network.models.JGOSceneModel

/**
 * Reads a scene reply's `data`, which the server sends either as the scene object itself or as a
 * string holding that object's JSON; the pair keeps the scene and its JSON text for the cache.
 */
object ResponseWrapperSerializer : EncodedPairSerializer<JGOSceneModel>(JGOSceneModel.serializer())
