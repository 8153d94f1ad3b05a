/*
 * Reads a URL's whole body into memory on the IO dispatcher and decodes it as UTF-8; errors
 * propagate to the caller.
 */
package com.example.virgin

import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchUrlText(url: String): String = withContext(Dispatchers.IO) {
    URL(url).openStream().use { it.readBytes().toString(Charsets.UTF_8) }
}
