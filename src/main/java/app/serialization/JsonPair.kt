package app.serialization

/**
 * Packages a value along with its original JSON string representation
 */
data class JsonPair<T: Any>(val value: T, val json: String) {
}
