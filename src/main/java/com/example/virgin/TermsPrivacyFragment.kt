/*
 * Hosts the legal pages in a tabbed ViewPager2 and provides the Compose screens for attributions
 * and open-source licenses. The fragment attaches a pager adapter built with itself, names tabs by
 * position through configureTab, and jumps straight to the second page when its "type" argument is
 * "privacy". AttributionsScreen lays out groups of libraries through AttributionItem.
 * LicenseListScreen offers a fixed set of license file names and reports a tap through its
 * callback. LicenseViewerScreen reads the chosen file from assets with loadLicenseText, which
 * returns a message instead of throwing when the file cannot be read.
 */
package com.example.virgin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class TermsPrivacyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_terms_privacy, container, false)

        // Both lookups use !!, so the inflated layout must contain these ids or view creation
        // fails.
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)!!
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)!!

        // The pager adapter receives this fragment as its host.
        val adapter = TermsPrivacyPagerAdapter(this)
        viewPager.adapter = adapter

        // attach() comes after viewPager.adapter is set, because TabLayoutMediator needs an
        // adapter to build its tabs and throws without one. The lambda labels each tab as it is
        // created.
        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            configureTab(tab, pos)
        }.attach()
        // The host's "type" argument names the page to open: "privacy" opens Privacy, else Terms.
        if (arguments?.getString("type") == "privacy") viewPager.setCurrentItem(1, false)

        // The page switch just above uses no smooth scroll, so a "privacy" request opens directly
        // on that page without animating across.
        return view
    }

    private fun configureTab(
        tab: TabLayout.Tab,
        position: Int
    ) {
        // Labels are chosen by index alone; any position past 3 gets an empty label.
        tab.text = when (position) {
            0 -> "Terms"
            1 -> "Privacy"
            2 -> "Attributions"
            3 -> "Licenses"
            else -> ""
        }
    }
}

// ----- AttributionsScreen -----
@Composable
fun AttributionsScreen() {
    // The whole list sits in one vertically scrolling Column, so every item is composed up front.
    Column(
        Modifier
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            "Acme Chat makes use of open-source libraries licensed under permissive terms. " +
                    "Below are the attributions for key components used in this app.",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // Each call adds a title, one bullet per library, the license name, the URL as text and a
        // divider to this Column.
        AttributionItem(
            title = "Firebase & Google Play Services",
            libraries = listOf(
                "Firebase Auth", "Firestore", "Cloud Messaging", "Storage",
                "Google Play Services (Location, ML Kit Barcode)",
                "Google ML Kit", "Google ZXing", "Google Guava"
            ),
            license = "Apache License 2.0",
            url = "https://www.apache.org/licenses/LICENSE-2.0"
        )
        AttributionItem(
            title = "AndroidX & Jetpack",
            libraries = listOf("Room", "CameraX", "AppCompat", "Jetpack Compose"),
            license = "Apache License 2.0",
            url = "https://www.apache.org/licenses/LICENSE-2.0"
        )
        AttributionItem(
            title = "Material Icons & Google Fonts",
            libraries = listOf("Material Components", "Material Icons", "Google Fonts"),
            license = "Apache 2.0 / Open Font License (OFL)",
            url = "https://scripts.sil.org/OFL"
        )
        AttributionItem(
            title = "Glide (Image Loading)",
            libraries = listOf("Glide"),
            license = "BSD License",
            url = "https://github.com/bumptech/glide/blob/master/LICENSE"
        )
        AttributionItem(
            title = "PhotoView (Image Zoom)",
            libraries = listOf("PhotoView by Chris Banes"),
            license = "Apache License 2.0",
            url = "https://github.com/Baseflow/PhotoView/blob/main/LICENSE"
        )
        AttributionItem(
            title = "Kotlin & Coroutines",
            libraries = listOf("Kotlin Standard Library", "Kotlin Coroutines"),
            license = "Apache License 2.0",
            url = "https://kotlinlang.org"
        )

        Spacer(Modifier.height(24.dp))

        // Points to the same assets folder that loadLicenseText reads from.
        Text(
            text = "All licenses are bundled inside the app under: assets/open_source_licenses/",
            fontSize = 14.sp
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "For questions or license requests, contact us at:",
            fontSize = 14.sp
        )
        Text(
            text = "\uD83D\uDCE7 support@acme.example",
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )

        Text(
            text = "\uD83D\uDCCD Sample City",
            fontSize = 14.sp
        )

        // Bottom space keeps the last lines clear of the screen edge when scrolled to the end.
        Spacer(Modifier.height(40.dp))
    }
}

@Composable
fun AttributionItem(
    title: String,
    libraries: List<String>,
    license: String,
    url: String
) {
    // Has no layout of its own, so these elements are emitted straight into the caller's Column
    // and stack in order.
    Text(
        title,
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
    )
    // One bullet line per library; an empty list shows none.
    libraries.forEach {
        Text("• $it", style = MaterialTheme.typography.bodyMedium)
    }
    Spacer(Modifier.height(4.dp))
    Text("License: $license", fontSize = 14.sp)
    // The URL is shown as plain text in the theme's primary color; no click action is attached
    // here.
    Text(
        "More info: $url",
        fontSize = 14.sp,
        color = MaterialTheme.colorScheme.primary
    )
    // The divider separates this item from the next one.
    Divider(modifier = Modifier.padding(vertical = 12.dp))
}

// ----- LicenseListScreen -----
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LicenseListScreen(onLicenseSelected: (String) -> Unit) {
    // Each name must match a file under assets/open_source_licenses for loadLicenseText to find
    // it; the callback receives the name unchanged, with its .txt suffix.
    val licenseFiles = listOf("Apache-2.0.txt", "BSD-Glide.txt", "OFL.txt")
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Open Source Licenses") })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
        ) {
            licenseFiles.forEach { fileName ->
                TextButton(onClick = { onLicenseSelected(fileName) }) {
                    // Only the label drops the extension, so "BSD-Glide.txt" is shown as
                    // "BSD-Glide".
                    Text(fileName.removeSuffix(".txt"))
                }
            }
        }
    }
}

// ----- LicenseViewerScreen -----
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LicenseViewerScreen(licenseFileName: String) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // remember has no key, so the file is read once when the screen enters composition and is not
    // reread on recomposition, even if licenseFileName changes.
    val licenseText = remember {
        loadLicenseText(context, licenseFileName)
    }
    // The Scaffold's padding is applied before the 16 dp padding, so the text starts below the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(licenseFileName) })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = licenseText,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * Reads an entire asset as text. Any exception, such as a missing file, is turned into a readable
 * message like "License file not found: X.txt", so the viewer always gets a string.
 */
fun loadLicenseText(context: Context, fileName: String): String {
    return try {
        val inputStream = context.assets.open("open_source_licenses/$fileName")
        // use closes the reader, and with it the asset stream, even if reading fails.
        inputStream.bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        "License file not found: $fileName"
    }
}
