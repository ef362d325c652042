/*
 * Configures content negotiation to use the shared JSON instance from JGOJsonSerialization, so
 * JSON bodies are converted with its settings.
 */
package com.calreren.sdk.network

import com.calreren.sdk.parsers.JGOJsonSerialization
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

internal object JGOHttpClientJsonInstaller : (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        config.json(JGOJsonSerialization.json)
    }
}
