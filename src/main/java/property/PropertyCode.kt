package property

/**
 * The code that identifies a Calreren property. It keys the per-property stores and settings, so
 * its string form is the bare code (file names like "<code>-<propId>.ser", keys like "<code>:<key>").
 */
data class PropertyCode(val rawValue: String) {
    override fun toString(): String = rawValue
}
