/*
 * Serializable saved state for a pager, tagged "pager", holding the selected page index.
 */
package com.calreren.sdk.box

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("pager")
data class JGOPagerBoxState(val page: Int) : JGOBoxInstanceState()
