/*
 * Immutable pair of a coefficient list and a confidence value.
 */
package motion

data class PolynomialFit(
    val coefficients: List<Float>,
    val confidence: Float,
)
