/*
 * Exposes the text-input settings of a form text field as attributes of its parent box. Each
 * property is built once, at construction, from the matching field of the JGOTextFieldBoxModel
 * through parentBox.createAttribute, and findAttribute lets callers look them up by
 * JGONodeAttributeKey. Keyboard type, capitalization and content type are held as plain strings,
 * not as the enum types declared alongside.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.AttributeHolder
import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOTextFieldBoxModel

class JGOFormTextAttributes(
    parentBox: JGOBox,
    spec: JGOTextFieldBoxModel,
) : JGOAttributeProvider {
    enum class KeyboardType {
        DEFAULT,
        PHONE,
        NUMBER,
        DECIMAL,
        EMAIL;

        companion object
    }

    enum class Capitalization {
        CAPITALIZATION_NONE,
        CAPITALIZATION_FIRST,
        CAPITALIZATION_ALL;

        companion object
    }

    enum class ContentType {
        NONE,
        USERNAME,
        CURRENT_PASSWORD,
        PHONE,
        POSTAL_CODE,
        NAME,
        GIVEN_NAME,
        FAMILY_NAME,
        EMAIL,
        FULL_STREET_ADDRESS,
        STREET_ADDRESS_LINE_1,
        STREET_ADDRESS_LINE_2,
        ADDRESS_LOCALITY,
        ADDRESS_REGION,
        COUNTRY;

        companion object
    }

    val placeholder: JGONodeAttribute<String?, JGOBox> = parentBox.createAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER,
        type = JGONodeAttributeValueType.StringType,
        model = spec.placeholder,
    )

    /**
     * This is one of only two attributes here given a defaultValue; the other is isPassword.
     */
    val placeholderColor: JGONodeAttribute<String?, JGOBox> = parentBox.createAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR,
        type = JGONodeAttributeValueType.StringType,
        model = spec.placeholderColor,
        defaultValue = "0xa9a9a9",
    )

    val keyboardType: JGONodeAttribute<String?, JGOBox> = parentBox.createAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_KEYBOARD,
        type = JGONodeAttributeValueType.StringType,
        model = spec.keyboard,
    )

    /**
     * This is the only attribute typed as a non-null Boolean, with false passed as its
     * defaultValue, unlike the nullable string attributes around it.
     */
    val isPassword: JGONodeAttribute<Boolean, JGOBox> = parentBox.createAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_ISPASSWORD,
        type = JGONodeAttributeValueType.BooleanType,
        model = spec.isPassword,
        defaultValue = false,
    )

    val capitalization: JGONodeAttribute<String?, JGOBox> = parentBox.createAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_CAPITALIZATION,
        type = JGONodeAttributeValueType.StringType,
        model = spec.capitalization,
    )

    val contentType: JGONodeAttribute<String?, JGOBox> = parentBox.createAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_CONTENT_TYPE,
        type = JGONodeAttributeValueType.StringType,
        model = spec.contentType,
    )

    /**
     * Maps each of the six keys to the property created with that same key and returns null for
     * any other key. A new attribute therefore needs both a property and a branch here, and the
     * two keys must match, or lookups by that key return null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, out AttributeHolder>? =
        when (attrKey) {
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER -> placeholder
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR -> placeholderColor
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_KEYBOARD -> keyboardType
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_ISPASSWORD -> isPassword
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_CAPITALIZATION -> capitalization
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_CONTENT_TYPE -> contentType
            else -> null
        }
}
