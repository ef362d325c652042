/*
 * Holds the values needed to share content: an optional title, description, content URL, image URL
 * and twitter value, plus a required store URL. Equality compares all six fields.
 */
package com.calreren.sdk.ui

class ShareData(
    val title: String?,
    val description: String?,
    val contentUrl: String?,
    val imageUrl: String?,
    val twitter: String?,
    val storeUrl: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ShareData) return false

    if (title != other.title) return false
    if (description != other.description) return false
    if (contentUrl != other.contentUrl) return false
    if (imageUrl != other.imageUrl) return false
    if (twitter != other.twitter) return false
    if (storeUrl != other.storeUrl) return false

    return true
  }

  /**
   * Each nullable field counts as 0 when null, and each step multiplies by 31. Because the fields
   * match those in equals, equal instances always hash equally.
   */
  override fun hashCode(): Int {
    var result = title?.hashCode() ?: 0
    result = 31 * result + (description?.hashCode() ?: 0)
    result = 31 * result + (contentUrl?.hashCode() ?: 0)
    result = 31 * result + (imageUrl?.hashCode() ?: 0)
    result = 31 * result + (twitter?.hashCode() ?: 0)
    // storeUrl is non-null, so it is hashed directly.
    result = 31 * result + storeUrl.hashCode()
    return result
  }

  override fun toString(): String =
      "ShareData(title=$title, description=$description, contentUrl=$contentUrl, imageUrl=$imageUrl, twitter=$twitter, storeUrl=$storeUrl)"
}
