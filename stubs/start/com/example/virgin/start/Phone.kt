// Stand-in of the phone and its outside world for the start runner and the tests: grants the app's
// permissions, gives the device a validated network, a location, a camera app and a PDF viewer, installs
// the Android keystore stand-in, fills the Firestore stand-in from stubs/seed.json, and answers the app's
// outside HTTP endpoints (connectivity probe, update check, SMS gateway) from a small server on 127.0.0.1.
package com.example.virgin.start

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import com.example.virgin.device.AndroidKeyStoreStandIn
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.example.virgin.security.SecureConfig
import com.google.firebase.firestore.FirestoreSeed
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object Phone {
    /** Hosts the app names in its code, answered by the local server instead of the internet. */
    private val MAPPED_HOSTS = listOf("clients3.google.com", "api.mobilesasa.com")

    private const val STORE = "https://play.google.com/store/apps/details?id=com.example.virgin"

    /** Version the update stand-in announces; a test or the runner may raise it. Kept in a system
     *  property, as the one server answers for every Robolectric sandbox. */
    var latestVersion: String
        get() = System.getProperty("stub.latest.version", "1.0")
        set(v) { System.setProperty("stub.latest.version", v) }

    /** SMS messages the gateway stand-in has accepted: (phone, text). */
    val sentSms = mutableListOf<Pair<String, String>>()

    fun boot(seed: Boolean = true): Application {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        setLocation(-1.2921, 36.8219)
        AndroidKeyStoreStandIn.install()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // A camera app answers ACTION_IMAGE_CAPTURE (its picture is the runner's `photo` step or a test's result)
        shadowOf(app.packageManager).addResolveInfoForIntent(android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        // A PDF viewer answers ACTION_VIEW of application/pdf (the order picklists the app downloads)
        val viewer = android.content.ComponentName("com.android.pdfviewer", "PdfViewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, android.content.IntentFilter(android.content.Intent.ACTION_VIEW, "application/pdf")
            .apply { addCategory(android.content.Intent.CATEGORY_DEFAULT) })
        val port = server()
        SecureConfig.setUpdateUrl(app, "http://127.0.0.1:$port/update")
        // The SMS gateway API token, a setting of MobileSasaSMSService; the gateway stand-in takes any token
        app.getSharedPreferences("mobilesasa_config", Context.MODE_PRIVATE).edit().putString("api_token", "local-token").apply()
        FirestoreSeed.reset()
        if (seed) FirestoreSeed.load(File(System.getProperty("stub.seed", "stubs/seed.json")))
        return app
    }

    fun setLocation(lat: Double, lng: Double) {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(lm).simulateLocation(Location(p).apply {
                latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /** Starts the local server once per JVM (Robolectric sandboxes share it) and returns its port. */
    @Synchronized
    private fun server(): Int {
        System.getProperty("stub.server.port")?.let { return it.toInt() }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/generate_204") { it.responseHeaders.add("Content-Length", "0"); it.sendResponseHeaders(204, -1); it.close() }
        http.createContext("/update") { reply(it, 200, "{\"version\":\"$latestVersion\",\"download_link\":\"$STORE\"}") }
        http.createContext("/") { ex -> SmsGatewayStandIn.handle(ex, ::reply, sentSms) }
        http.start()
        val port = http.address.port
        System.setProperty("stub.server.port", port.toString())
        for (h in MAPPED_HOSTS) System.setProperty("stub.host.$h", "127.0.0.1:$port")
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection {
                    val to = System.getProperty("stub.host.${u.host}")
                        ?: throw java.io.IOException("No network on this machine: ${u.host}")
                    return URL("http://$to${u.file}").openConnection()
                }
            }
        }
        return port
    }

    fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
