/*
 * Defines a closed set of immutable event values, so a when over d2_2 can cover every case. Each
 * class only copies its constructor arguments into public fields named by letter and holds no
 * logic, while the objects carry no data and exist once.
 */
package com.bugsnag.android

/**
 * Events describing changes to configuration, metadata, breadcrumbs, sessions and the user.
 */
sealed class d2_2 {

    class f_2(
        apiKey: String,
        autoNotify: Boolean,
        releaseStage: String?,
        appVersion: String?,
        buildUuid: String?,
        endpoint: String?,
        timeout: Int,
    ) : d2_2() {
        @JvmField val a = apiKey
        @JvmField val b = autoNotify
        @JvmField val c = releaseStage
        @JvmField val d = appVersion
        @JvmField val e = buildUuid
        @JvmField val f = endpoint
        @JvmField val g = timeout
    }

    class b_2(section: String, key: String?, value: Any?) : d2_2() {
        @JvmField val a = section
        @JvmField val b = key
        @JvmField val c = value
    }

    class c_2(section: String) : d2_2() {
        @JvmField val a = section
    }

    class d_2(section: String, key: String?) : d2_2() {
        @JvmField val a = section
        @JvmField val b = key
    }

    /**
     * metadata is stored by reference, so later changes to the caller's map show through.
     */
    class a_2(
        message: String,
        type: BreadcrumbType,
        category: String?,
        metadata: MutableMap<String, Any>?,
    ) : d2_2() {
        @JvmField val a = message
        @JvmField val b = type
        @JvmField val c = category
        @JvmField val d = metadata
    }

    /**
     * Payload-free singletons, so every reference to one is the same instance.
     */
    object g_2 : d2_2()

    object h_2 : d2_2()

    object i_2 : d2_2()

    /**
     * Field letters do not follow parameter order: a is id and c is handledCount, though
     * handledCount is passed first.
     */
    class j_2(
        handledCount: Int,
        unhandledCount: Int,
        id: String,
        startedAt: String,
    ) : d2_2() {
        @JvmField val a = id
        @JvmField val b = startedAt
        @JvmField val c = handledCount
        @JvmField val d = unhandledCount
    }

    object e_2 : d2_2()

    class k_2(context: String?) : d2_2() {
        @JvmField val a = context
    }

    class l_2(enabled: Boolean, source: String?) : d2_2() {
        @JvmField val a = enabled
        @JvmField val b = source
    }

    class p_2(userId: String?) : d2_2() {
        @JvmField val a = userId
    }

    class q_2(user: j2_2) : d2_2() {
        @JvmField val a = user
    }

    /**
     * Unlike the objects, each instance is distinct, and a is always false.
     */
    class m_2 : d2_2() {
        @JvmField val a = false
    }

    class n_2 : d2_2()

    /**
     * o_2 holds only the paused flag it was given.
     */
    class o_2(paused: Boolean) : d2_2() {
        @JvmField val a = paused
    }
}
