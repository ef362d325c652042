package com.calreren.sdk.property

import com.calreren.sdk.ui.SystemBarTheme
import com.calreren.sdk.util.Color2
import property.PropertyCode

/**
 * Represents a single Calreren property
 */
class JGOProperty(
    /**
     * The unique code to identify the property
     */
    val propertyCode: PropertyCode,

    /**
     * The Calreren API key for this property
     */
    val apiKey: String,
    overrideSmsKeyword: String? = null,

    /**
     * An optional URL to a website providing information about the property
     */
    val propertyWebsiteUrl: String? = null,

    /**
     * An optional Facebook App ID
     */
    val fbAppId: String? = null,
    splashLoaderBar: Color2? = null,
    val navigationBarTheme: SystemBarTheme? = null,
    val statusBarTheme: SystemBarTheme? = null,
    val supportUSB: Boolean = false,
    val propName: String? = null,
    scheme: String? = null
) {
    init {
        // A blank or empty API key throws IllegalArgumentException here, including one passed
        // through the map constructor.
        require(apiKey.isNotBlank())
    }

    /**
     * The SMS keyword, falling back to the property code
     */
    val smsKeyword: String = overrideSmsKeyword?.takeIf { it.isNotBlank() } ?: propertyCode.rawValue

    /**
     * Both constructors fall back to the same default color when no value is given or the value
     * can't be parsed.
     */
    val splashLoaderBar: Color2 = splashLoaderBar ?: Color2("#0067c0")

    /**
     * A null or blank scheme falls back to the raw property code, just as smsKeyword does.
     */
    val scheme: String = scheme?.takeIf { it.isNotBlank() } ?: propertyCode.rawValue

    /**
     * Creates a new property using the supplied configuration
     *
     * @param propertyCode the property code the property is matched to
     * @param apiKey the Calreren API key for the property
     */
    constructor(
        propertyCode: String,
        apiKey: String,
    ) : this(
        propertyCode = PropertyCode(propertyCode),
        apiKey = apiKey
    )

    /**
     * Creates a new property using the supplied configuration
     *
     * @param propCode the property code the property is matched to
     * @param config the property configuration parameters.
     */
    constructor(
        propCode: String,
        config: Map<String, String?>,
    ) : this(
        propertyCode = PropertyCode(propCode),
        apiKey = requireNotNull(config["apiKey"]) { "API key must not be blank" },
        overrideSmsKeyword = config["overrideSmsKeyword"],
        propertyWebsiteUrl = config["websiteUrl"],
        fbAppId = config["fbAppId"],
        splashLoaderBar = Color2.parseOrNull(config["splashLoaderBar"]) ?: Color2("#0067c0"),
        navigationBarTheme = config["navigationBarTheme"]?.let { SystemBarTheme.Companion.fromJsonValue(it) },
        statusBarTheme = config["statusBarTheme"]?.let { SystemBarTheme.Companion.fromJsonValue(it) },
        supportUSB = config["supportUSB"]?.toBoolean() ?: false,
        propName = config["propName"],
        scheme = config["scheme"],
    )

    /**
     * The API key is left out of the string form.
     */
    override fun toString(): String = "property($propertyCode), websiteURL=$propertyWebsiteUrl fbAppId=$fbAppId"
}
