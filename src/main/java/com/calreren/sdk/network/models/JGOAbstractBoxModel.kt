package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import app.serialization.JGOBoxTypeSerializer
import com.calreren.sdk.box.params.JGOBoxType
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
     * Each numeric suffix equals the serial index: type is 0 and stringField1 is 1, so valueModel3
     * is element 3. Keep names and order in step when adding fields.
     */
    var stringField1: String? = null
    var stringField2: String? = null

    var valueModel3: JGOValueModel? = null
    var valueModel4: JGOValueModel? = null
    var valueModel5: JGOValueModel? = null
    var valueModel6: JGOValueModel? = null
    var valueModel7: JGOValueModel? = null
    var valueModel8: JGOValueModel? = null
    var valueModel9: JGOValueModel? = null
    var valueModel10: JGOValueModel? = null
    var valueModel11: JGOValueModel? = null
    var valueModel12: JGOValueModel? = null
    var valueModel13: JGOValueModel? = null
    var valueModel14: JGOValueModel? = null
    var valueModel15: JGOValueModel? = null
    var valueModel16: JGOValueModel? = null
    var valueModel17: JGOValueModel? = null
    var valueModel18: JGOValueModel? = null
    var valueModel19: JGOValueModel? = null
    var valueModel20: JGOValueModel? = null
    var valueModel21: JGOValueModel? = null
    var valueModel22: JGOValueModel? = null
    var valueModel23: JGOValueModel? = null
    var valueModel24: JGOValueModel? = null
    var valueModel25: JGOValueModel? = null
    var valueModel26: JGOValueModel? = null
    var valueModel27: JGOValueModel? = null
    var valueModel28: JGOValueModel? = null
    var valueModel29: JGOValueModel? = null
    var valueModel30: JGOValueModel? = null
    var valueModel31: JGOValueModel? = null
    var valueModel32: JGOValueModel? = null
    var valueModel33: JGOValueModel? = null
    var valueModel34: JGOValueModel? = null
    var valueModel35: JGOValueModel? = null
    var valueModel36: JGOValueModel? = null
    var valueModel37: JGOValueModel? = null
    var valueModel38: JGOValueModel? = null
    var valueModel39: JGOValueModel? = null
    var valueModel40: JGOValueModel? = null
    var valueModel41: JGOValueModel? = null
    var valueModel42: JGOValueModel? = null
    var valueModel43: JGOValueModel? = null
    var valueModel44: JGOValueModel? = null
    /**
     * Elements 45 and 46 hold actions through their own serializer. Every other numbered slot
     * holds a value model.
     */
    @Serializable(with = JGOActionModelSerializer::class)
    var actionModel45: JGOActionModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    var actionModel46: JGOActionModel? = null
    var valueModel47: JGOValueModel? = null
    var valueModel48: JGOValueModel? = null
    var valueModel49: JGOValueModel? = null
    var valueModel50: JGOValueModel? = null
    var valueModel51: JGOValueModel? = null

    /**
     * Element 52, after all numbered slots. It defaults to an empty list, so a box without
     * children needs no entry for them.
     */
    val children: List<JGOAbstractBoxModel> = listOf()
}
