package com.calreren.sdk.infra

internal fun List<LocaleSpec>.toLanguageTags(): String =
    joinToString(separator = ",") { it.languageTag }
