// The start: boots the app under Robolectric (the phone's stand-in) through MainActivity, with the
// stand-ins and the seed, runs an optional script of user actions (one a line, -Dstart.script=FILE)
// and prints every screen it reaches; the last screen is saved as a PNG (-Dstart.png, default
// target/start.png). Run it with the README's start command.
package com.example.virgin.start

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.CameraStandIn
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.example.virgin.FCMService
import com.example.virgin.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var pending: Pair<Activity, PendingRequest>? = null
    private var toasts = 0
    private var notified = 0
    private val services = ArrayList<ServiceController<out Service>>()

    private class PendingRequest(val intent: Intent, val requestCode: Int)

    @Test
    fun start() {
        Phone.boot()
        // -Dstart.activity=NAME starts the app's activity NAME (one reached by its intent) instead of MainActivity
        val first = System.getProperty("start.activity")?.takeIf { it.isNotBlank() }
        launch(if (first == null) Intent(app, MainActivity::class.java) else Intent().setClassName(app, "com.example.virgin.$first"))
        settle()
        show("start")
        val script = System.getProperty("start.script")?.takeIf { it.isNotBlank() }
        script?.let { File(it).readLines() }?.map { it.trim() }?.filter { it.isNotEmpty() && !it.startsWith("#") }
            ?.forEach { line ->
                println("\n> $line")
                try { step(line) } catch (e: Throwable) { println("  step failed: $e") }
                settle()
                show(line)
            }
        savePng(File(System.getProperty("start.png", "target/start.png")))
    }

    private val top get() = stack.last().get()

    private fun step(line: String) {
        val cmd = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (cmd) {
            // a row of a list (a dialog's choices) is tapped through its list's item click
            "tap" -> find(rest)?.let { v -> if (usable(v, rest)) (v.parent as? AdapterView<*>)?.let { it.performItemClick(v, it.getPositionForView(v), 0) }
                ?: clickable(v).performClick() } ?: println("  no view $rest")
            // "{sms}" types the code of the last SMS the phone received (the phone-auth stand-in's OTP)
            "type" -> (find(rest.substringBefore(' ')) as? EditText)?.let { e -> if (usable(e, rest.substringBefore(' '))) e.setText(rest.substringAfter(' ', "")
                .replace("{sms}", com.google.firebase.auth.PhoneAuthProvider.lastSmsCode() ?: "")) }
                ?: println("  no text field ${rest.substringBefore(' ')}")
            "choose" -> choose(rest.substringBefore(' '), unquote(rest.substringAfter(' ', "")))
            "menu" -> shadowOf(top).clickMenuItem(id(rest))
            "back" -> dialog()?.cancel() ?: top.onBackPressed()
            "photo" -> photo(File(rest))
            "push" -> push(rest)
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            "restart" -> restart()
            "show" -> {}
            else -> println("  unknown step $cmd")
        }
    }

    private fun unquote(s: String) = s.trim().removeSurrounding("\"")

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun root(): View = dialog()?.window?.decorView ?: top.window.decorView

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** A view by id name, or by its shown text when quoted. */
    private fun find(ref: String): View? {
        if (ref.startsWith("#")) return views(root()).filter { it.isShown && it is EditText }.getOrNull(ref.drop(1).toInt() - 1)
        // the dialog's views first, then the screen's
        val all = listOf(root(), top.window.decorView).distinct().flatMap(::views)
        if (ref.startsWith("\"")) return all.firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == unquote(ref) }
        // the first shown view with that id; else a hidden one, which the step then refuses
        val id = id(ref)
        return all.firstOrNull { it.id == id && it.isShown } ?: all.firstOrNull { it.id == id }
    }

    /** A person can only use a shown, enabled view: else the step does nothing and says so. */
    private fun usable(v: View, ref: String): Boolean {
        val why = if (!v.isShown) "hidden" else if (!clickable(v).isEnabled || !v.isEnabled) "disabled" else return true
        println("  $ref is $why")
        return false
    }

    private fun clickable(v: View): View {
        var c: View? = v
        while (c != null && !c.isClickable) c = c.parent as? View
        return c ?: v
    }

    private fun choose(ref: String, item: String) {
        val spinner = find(ref) as? AdapterView<*> ?: return println("  no list $ref")
        val pos = (0 until spinner.adapter.count).firstOrNull { spinner.adapter.getItem(it).toString() == item }
            ?: return println("  no item $item")
        spinner.setSelection(pos)
        spinner.onItemSelectedListener?.onItemSelected(spinner, spinner.selectedView, pos, spinner.adapter.getItemId(pos))
    }

    /** Answers the pending camera, gallery or scanner request with an image file. */
    private fun photo(file: File) {
        if (top.javaClass.simpleName == "BarcodeScannerActivity") return CameraStandIn.setFrameSource(file)
        val (requester, req) = pending ?: return println("  no camera or gallery request is open")
        pending = null
        val out = req.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val data = if (out != null) {
            app.contentResolver.openOutputStream(out)!!.use { o -> file.inputStream().use { it.copyTo(o) } }
            Intent()
        } else {
            val copy = File(app.cacheDir, file.name).also { file.copyTo(it, true) }
            Intent().setData(Uri.fromFile(copy))
        }
        shadowOf(requester).receiveResult(req.intent, Activity.RESULT_OK, data)
    }

    private fun push(args: String) {
        val data = Regex("(\\w+)=(\"[^\"]*\"|\\S+)").findAll(args)
            .associate { it.groupValues[1] to unquote(it.groupValues[2]) }
        val service = Robolectric.setupService(FCMService::class.java)
        val note = if ("title" in data || "body" in data) RemoteMessage.Notification(data["title"], data["body"]) else null
        service.onMessageReceived(RemoteMessage(data, note))
    }

    /** The user leaves the app and opens it again: every activity is finished, the stored data stays. */
    private fun restart() {
        dialog()?.dismiss()
        stack.reversed().forEachIndexed { i, c -> if (i == 0) c.pause().stop(); c.destroy() }
        stack.clear(); caller.clear(); pending = null
        launch(Intent(app, MainActivity::class.java))
    }

    /** Runs a service the app started, as Android would: created once, then given each start. */
    private fun runService(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        val running = services.firstOrNull { it.get().javaClass == cls }
            ?: Robolectric.buildService(cls, intent).create().also { services.add(it) }
        // The start id given is the number of running services, so it can repeat from one start to
        // the next, whereas Android gives each start of a service a new id.
        running.withIntent(intent).startCommand(0, services.size)
        println("  service started: ${cls.simpleName}")
    }

    private fun launch(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The activity below is paused and stopped before the new one is set up, whereas Android
        // creates and resumes the new activity first and only then stops the one below.
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Runs the main looper and background work until the app is quiet, then follows navigation. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
            follow()
        }
    }

    private fun follow() {
        if (stack.isEmpty()) return
        val act = top
        // Each permission request is answered at once with zeros, which is PERMISSION_GRANTED for
        // every permission, where Android would show its prompt and report what the user chose.
        shadowOf(act).lastRequestedPermission?.let { p ->
            act.onRequestPermissionsResult(p.requestCode, p.requestedPermissions,
                IntArray(p.requestedPermissions.size))
        }
        val forResult = shadowOf(act).nextStartedActivityForResult
        // every start is logged twice (with and without a result): take its twin off too
        val next = forResult?.intent?.also { shadowOf(app).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
        if (next != null) {
            // An intent for another package is never started here: one asked for with a
            // non-negative request code waits for a photo step and any other is only printed,
            // where Android would open the other app.
            if (next.component?.packageName == app.packageName) {
                launch(next)
                if (forResult != null) caller[top] = act to forResult.intent
            } else if (forResult != null && forResult.requestCode >= 0) {
                pending = act to PendingRequest(next, forResult.requestCode)
                println("  waiting for a photo: ${next.action}")
            } else println("  outside intent: ${next.action} ${next.data ?: ""} ${next.type ?: ""}")
        }
        generateSequence { shadowOf(app).nextStartedService }.forEach(::runService)
        services.removeAll { s -> shadowOf(s.get()).isStoppedBySelf.also { if (it) s.destroy() } }
        for (done in stack.filter { it.get().isFinishing }.reversed()) {
            val wasTop = done === stack.last()
            stack.remove(done)
            val finished = done.get()
            if (wasTop) done.pause().stop()
            done.destroy()
            caller.remove(finished)?.let { (c, request) ->
                shadowOf(c).receiveResult(request, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            }
            if (wasTop) stack.lastOrNull()?.restart()?.start()?.resume()
        }
    }

    private val caller = HashMap<Activity, Pair<Activity, Intent>>()

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun show(step: String) {
        if (stack.isEmpty()) return println("[$step] the app has closed")
        val act = top
        println("[$step] activity: ${act.javaClass.simpleName}")
        (act as? FragmentActivity)?.let { fa ->
            fun list(fs: List<Fragment>): List<String> = fs.filter { it.isVisible }
                .flatMap { listOf(it.javaClass.simpleName) + list(it.childFragmentManager.fragments) }
            list(fa.supportFragmentManager.fragments).takeIf { it.isNotEmpty() }?.let { println("  fragments: $it") }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        notes.drop(notified).forEach { n ->
            println("  notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} — ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        notified = notes.size
        dialog()?.let { println("  dialog:"); texts(it.window!!.decorView, "    ") }
        texts(act.window.decorView, "  ")
    }

    private fun texts(root: View, indent: String) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST))
        var field = 0
        for (v in views(root)) {
            if (!v.isShown || v !is TextView) continue
            if (v is EditText) field++
            val text = v.text?.toString()?.takeIf { it.isNotBlank() }
                ?: (v as? EditText)?.let { e -> e.hint?.let { "(hint) $it" } ?: "(empty field)" } ?: continue
            val name = if (v.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val error = v.error?.let { "  [error: $it]" } ?: ""
            println("$indent${name ?: if (v is EditText) "#$field" else "-"}: ${text.replace('\n', ' ')}$error")
        }
    }

    private fun savePng(file: File) {
        if (stack.isEmpty()) return
        val views = listOfNotNull(top.window.decorView, dialog()?.window?.decorView)
        val w = 1080; val h = 2400
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        for (v in views) {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            canvas.save()
            if (v !== views[0]) canvas.translate(0f, (h - v.measuredHeight) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("\nlast screen saved to ${file.absolutePath}")
    }
}
