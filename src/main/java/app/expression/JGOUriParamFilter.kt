package app.expression

/**
 * Query keys of a launch URI that the app reads itself ("data" carries the deep link, "inspect"
 * opens the data inspector), so they are left out of the URI params kept for scenes and forms.
 */
object JGOUriParamFilter {
    val ignoredKeys: Set<String> = setOf("data", "inspect")
}
