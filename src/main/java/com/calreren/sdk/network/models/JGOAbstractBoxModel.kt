package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import app.serialization.JGOBoxTypeSerializer
import com.calreren.sdk.box.params.JGOBoxType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Property declaration order defines the serial element indices.
@Serializable
abstract class JGOAbstractBoxModel {
    /**
     * Element 0. A payload without a type decodes with the default BOX.
     */
    @Serializable(with = JGOBoxTypeSerializer::class)
    val type: JGOBoxType = JGOBoxType.BOX

    /**
     * Each field's JSON key is its name (or its @SerialName), the jsonName of the attribute key it
     * feeds. flexGrow and alignSelf are read by a flex parent for each of its children.
     */
    var id: String? = null
    var name: String? = null

    var visible: JGOValueModel? = null
    var pressable: JGOValueModel? = null
    var pressConfirmation: JGOValueModel? = null
    var pressConfirmationMessage: JGOValueModel? = null
    var pressConfirmationNoLabel: JGOValueModel? = null
    var pressConfirmationYesLabel: JGOValueModel? = null
    var accessibilityLabel: JGOValueModel? = null
    var scrollable: JGOValueModel? = null
    var scrollDirection: JGOValueModel? = null
    var scrollX: JGOValueModel? = null
    var scrollY: JGOValueModel? = null
    var left: JGOValueModel? = null
    var top: JGOValueModel? = null
    var width: JGOValueModel? = null
    var height: JGOValueModel? = null
    var marginLeft: JGOValueModel? = null
    var marginTop: JGOValueModel? = null
    var marginRight: JGOValueModel? = null
    var marginBottom: JGOValueModel? = null
    var paddingLeft: JGOValueModel? = null
    var paddingTop: JGOValueModel? = null
    var paddingRight: JGOValueModel? = null
    var paddingBottom: JGOValueModel? = null
    var borderLeft: JGOValueModel? = null
    var borderTop: JGOValueModel? = null
    var borderRight: JGOValueModel? = null
    var borderBottom: JGOValueModel? = null
    var borderColorLeft: JGOValueModel? = null
    var borderColorTop: JGOValueModel? = null
    var borderColorRight: JGOValueModel? = null
    var borderColorBottom: JGOValueModel? = null
    @SerialName("roundedCornerTopLeft")
    var cornerTopLeft: JGOValueModel? = null
    @SerialName("roundedCornerTopRight")
    var cornerTopRight: JGOValueModel? = null
    @SerialName("roundedCornerBottomRight")
    var cornerBottomRight: JGOValueModel? = null
    @SerialName("roundedCornerBottomLeft")
    var cornerBottomLeft: JGOValueModel? = null
    var bgColor: JGOValueModel? = null
    var fgColor: JGOValueModel? = null
    var opacity: JGOValueModel? = null
    var elevation: JGOValueModel? = null
    var blur: JGOValueModel? = null
    @SerialName("grow")
    var flexGrow: JGOValueModel? = null
    var alignSelf: JGOValueModel? = null
    /**
     * The two press actions hold actions through their own serializer. Every other slot holds a
     * value model.
     */
    @Serializable(with = JGOActionModelSerializer::class)
    var pressAction: JGOActionModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    var afterPressAction: JGOActionModel? = null
    var fontSize: JGOValueModel? = null
    var fontFamily: JGOValueModel? = null
    var fontStyle: JGOValueModel? = null
    var fontWeight: JGOValueModel? = null
    var fontVariant: JGOValueModel? = null

    /**
     * Element 52, after all other fields. It defaults to an empty list, so a box without
     * children needs no entry for them.
     */
    val children: List<JGOAbstractBoxModel> = listOf()

    val childSpecs: List<JGOAbstractBoxModel> get() = children
}
