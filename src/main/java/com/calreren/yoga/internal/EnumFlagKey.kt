package com.calreren.yoga.internal

import kotlin.reflect.KClass

/**
 * Key of one enum-valued style or layout flag: the enum's class and the bit offset of its field.
 */
data class EnumFlagKey(val enumClass: KClass<*>, val offset: Int)
