/*
 * Fetches a JSON update config, records in shared preferences when the check ran and whether it
 * succeeded, and shows the update prompt only when the remote version is judged newer than the
 * current one. Any failure, whether network or parsing, marks the check as failed and hides the
 * prompt.
 */
package com.example.virgin

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.json.JSONObject

suspend fun DashboardFragment.checkForAppUpdate(
    sharedPref: SharedPreferences,
    currentVersion: String,
    updatePromptContainer: View,
    updatePromptText: TextView,
    updateDownloadButton: Button,
    updateConfigUrl: String
) {
    try {
        val json = fetchUrlText(updateConfigUrl)
        val config = JSONObject(json)
        // If either key is missing, getString throws, so the catch records the check as failed.
        val downloadLink = config.getString("download_link")
        val version = config.getString("version")
        // Success is recorded after parsing but before the version comparison, so a parsed config
        // counts as a successful check even when no prompt appears.
        sharedPref.edit().apply {
            putLong("last_check_time", System.currentTimeMillis())
            putBoolean("last_check_success", true)
            apply()
        }
        if (isVersionNewer(version, currentVersion)) {
            updatePromptContainer.visibility = View.VISIBLE
            updatePromptText.text = "A new version ($version) is available!"
            // Setting the listener replaces any earlier one, so the button opens this check's
            // link.
            updateDownloadButton.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(downloadLink)
                startActivity(intent)
            }
        } else {
            updatePromptContainer.visibility = View.GONE
        }
    } catch (e: Exception) {
        sharedPref.edit().apply {
            putLong("last_check_time", System.currentTimeMillis())
            putBoolean("last_check_success", false)
            apply()
        }
        updatePromptContainer.visibility = View.GONE
    }
}
