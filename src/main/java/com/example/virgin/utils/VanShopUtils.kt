package com.example.virgin.utils

import java.util.Locale

/**
 * Utility object for normalizing vanshop values throughout the app
 */
object VanShopUtils {

    /**
     * Normalizes a vanshop by removing spaces and converting to uppercase,
     * then formats it consistently with a single space after the first three characters
     * @param vanShop The vanshop string to normalize
     * @return Normalized vanshop (e.g., "UAO 926M")
     */
    fun normalizeVanShop(vanShop: String): String {
        // Input made only of spaces also returns an empty string.
        if (vanShop.isBlank()) return ""

        // Remove all spaces and convert to uppercase
        val cleanVanShop = vanShop.replace(" ", "").uppercase(Locale.ROOT)

        // Only spaces are removed, so tabs count toward the length. For example, "uao926m" becomes
        // "UAO 926M" and "kbx 1234z" becomes "KBX 1234Z". Other lengths keep their original spacing
        // and are only uppercased.
        return when {
            // If it's 7 or 8 characters, format with a space after the first three characters
            cleanVanShop.length == 7 -> {
                val firstPart = cleanVanShop.substring(0, 3)
                val middlePart = cleanVanShop.substring(3, 6)
                val lastPart = cleanVanShop.substring(6)
                "$firstPart $middlePart$lastPart"
            }
            // All eight characters are kept
            cleanVanShop.length == 8 -> {
                val firstPart = cleanVanShop.substring(0, 3)
                val middlePart = cleanVanShop.substring(3)
                "$firstPart $middlePart"
            }
            // If it's 9 characters and already has spaces, keep it as is (uppercase)
            cleanVanShop.length == 9 && vanShop.contains(" ") -> {
                vanShop.uppercase(Locale.ROOT)
            }
            // For any other format, just return uppercase version
            else -> vanShop.uppercase(Locale.ROOT)
        }
    }
}
