package kr.co.selvobex.sugarwallet

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.quarira.transkey.KeyButton
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import kr.co.selvobex.sugarwallet.presentation.main.WebInterface
import kr.co.selvobex.sugarwallet.receiver.FCMService
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import org.robolectric.shadows.ShadowWebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.hardware.biometrics.BiometricPrompt
import android.webkit.ValueCallback
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Runs the app as a phone user would, inside Robolectric: the launcher activity first, then each activity the app
 * starts, a step at a time. Rx work on io runs at once and timers wait for [wait], so every run is repeatable.
 * [log] receives what a person would notice: screens, alerts, toasts, intents to other apps, scripts the app runs in its page.
 */
class AppDriver(private val log: (String) -> Unit = {}) {
    val app = RuntimeEnvironment.getApplication()!!
    private val timer = TestScheduler()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private var dialog: Dialog? = null
    private var toasts = 0
    val scripts = mutableListOf<String>()
    val intents = mutableListOf<Intent>()

    init {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        RxAndroidPlugins.setMainThreadSchedulerHandler { it }
    }

    val activity: Activity get() = controllers.last().get()

    /** Starts the app from its launcher icon. */
    fun launch(): AppDriver = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): AppDriver {
        intent.component?.className?.let { controllers += Robolectric.buildActivity(Class.forName(it).asSubclass(Activity::class.java), intent).setup() }
        return settle()
    }

    /** Lets [ms] milliseconds pass. */
    fun wait(ms: Long): AppDriver {
        timer.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return settle()
    }

    /** Answers the permission request that is up, as the user does in the system dialog. */
    fun answerPermissions(granted: Boolean): AppDriver {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request is up")
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        else shadowOf(app).denyPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        return settle()
    }

    /** Taps the view with id [name] in the dialog that is up, else on the screen. */
    fun tap(name: String): AppDriver {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val view = dialogView()?.findViewById<View>(id) ?: activity.findViewById(id) ?: error("no view $name")
        Thread.sleep(CLICK_GAP_MS)
        view.performClick()
        return settle()
    }

    /** Taps the dialog button with this text. */
    fun press(text: String): AppDriver {
        val button = texts(dialogView() ?: error("no dialog is up")).firstOrNull { it.text.toString() == text } ?: error("no button $text")
        button.performClick()
        return settle()
    }

    /** Types [text] on the secure keypad that is up, a key at a time, as the keys show it (' ' is the space key). */
    fun type(text: String): AppDriver {
        for (char in text) {
            findKey(dialogView() ?: activity.window.decorView, char)?.performClick() ?: error("no key '$char'")
            settle()
        }
        return this
    }

    /** Sends a bridge message as the page does: `android.dlemonclip(message)`. */
    fun bridge(message: String): AppDriver {
        val web = activity.findViewById<WebView>(app.resources.getIdentifier("web", "id", app.packageName))
        (shadowOf(web).getJavascriptInterface("android") as WebInterface).dlemonclip(message)
        return settle()
    }

    /** The page follows a link: the WebView asks its client first and loads the page itself if the client leaves it. */
    fun follow(url: String): AppDriver {
        val web = activity.findViewById<WebView>(app.resources.getIdentifier("web", "id", app.packageName))!!
        if (!shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, linkRequest(url))) {
            web.loadUrl(url)
            log("page $url")
        }
        return settle()
    }

    /** The page's server presents a certificate with this [SslError] primary error; the WebView asks its client. */
    fun sslError(primaryError: Int): AppDriver {
        val web = activity.findViewById<WebView>(app.resources.getIdentifier("web", "id", app.packageName))!!
        val handler = object : SslErrorHandler() {
            override fun proceed() = log("ssl proceed")
            override fun cancel() = log("ssl cancel")
        }
        @Suppress("DEPRECATION") val certificate = SslCertificate("www.sample-host.example", "Sample CA", "2024-01-01", "2025-01-01")
        shadowOf(web).webViewClient.onReceivedSslError(web, handler, SslError(primaryError, certificate, web.url))
        return settle()
    }

    /** Plays the camera or gallery app the screen opened: it keeps a [width] x [height] JPEG and returns RESULT_OK. */
    fun photo(width: Int, height: Int): AppDriver {
        val screen = controllers.map { it.get() }.last { !it.isFinishing }
        val request = generateSequence { shadowOf(screen).nextStartedActivityForResult }
            .first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE || it.intent.action == Intent.ACTION_PICK }
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output?.lastPathSegment ?: "picked.jpg")
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, if (output == null) Intent().setData(Uri.fromFile(file)) else null)
        return settle()
    }

    /** Firebase hands the app a new FCM token. */
    fun newToken(token: String): AppDriver {
        Robolectric.buildService(FCMService::class.java).create().get().onNewToken(token)
        return settle()
    }

    /** Firebase delivers a message with these fields as FCM sends them (`gcm.n.*` the notification part, the rest data). */
    fun push(fields: Map<String, String>): AppDriver {
        val bundle = Bundle().apply { fields.forEach { (key, value) -> putString(key, value) } }
        val before = notifications().lastOrNull()
        Robolectric.buildService(FCMService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        notifications().lastOrNull()?.takeIf { it !== before }?.let { log("notification " + it.extras.getCharSequence(Notification.EXTRA_TEXT)) }
        return settle()
    }

    /** The notifications the app has posted. */
    fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Taps the latest notification. */
    fun tapNotification(): AppDriver {
        (notifications().lastOrNull() ?: error("no notification")).contentIntent.send()
        return settle()
    }

    /** The phone turns: the screen that is up is made anew from its saved state. */
    fun rotate(): AppDriver {
        controllers.last().recreate()
        return settle()
    }

    fun back(): AppDriver {
        @Suppress("DEPRECATION") activity.onBackPressed()
        return settle()
    }

    /** Runs what is due on the main thread, following the activities the app starts and noting what it shows. */
    fun settle(): AppDriver {
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            while (!looper.isIdle) {
                looper.runOneTask()
                noteScript()
            }
            val next = shadowOf(app).nextStartedActivity ?: break
            val target = next.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (target != null && Activity::class.java.isAssignableFrom(target)) {
                controllers += Robolectric.buildActivity(target.asSubclass(Activity::class.java), next).setup()
                log("screen ${target.simpleName}")
                activity.findViewById<WebView?>(app.resources.getIdentifier("web", "id", app.packageName))?.let { log("page " + shadowOf(it).lastLoadedUrl) }
            } else {
                intents += next
                log("intent ${next.toUri(0)}")
            }
        }
        while (controllers.size > 1 && activity.isFinishing) controllers.removeAt(controllers.size - 1).pause().stop().destroy()
        noteScript()
        for (finished in controllers.filter { it.get().isFinishing && it !== controllers.last() }) {
            controllers.remove(finished.pause().stop().destroy())
        }
        val latest = ShadowDialog.getLatestDialog()
        if (latest != null && latest !== dialog && latest.isShowing) {
            dialog = latest
            log("dialog " + texts(latest.window!!.decorView).joinToString(" | ") { it.text })
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            log("toast " + ShadowToast.getTextOfLatestToast())
        }
        return this
    }

    private fun noteScript() {
        val web = (controllers.lastOrNull()?.get() ?: return).findViewById<WebView?>(app.resources.getIdentifier("web", "id", app.packageName)) ?: return
        val recorder = Shadow.extract<Any>(web) as? ScriptWebView
        if (recorder != null) {
            recorder.evaluated.drop(scriptsNoted[web] ?: 0).forEach { scripts += it; log("script $it") }
            scriptsNoted[web] = recorder.evaluated.size
            return
        }
        val script = shadowOf(web).lastEvaluatedJavascript ?: return
        if (scripts.lastOrNull() !== script) {
            scripts += script
            log("script $script")
        }
    }

    /** How many scripts of each web view are noted already (an earlier screen's view keeps its count). */
    private val scriptsNoted = mutableMapOf<WebView, Int>()

    /** Answers the biometric prompt that is up, as the user does with a finger (or by cancelling it). */
    fun biometric(success: Boolean): AppDriver {
        if (success) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        else ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "")
        return settle()
    }

    fun dialogView(): View? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView

    /** The texts of the screen (or of the dialog that is up) that a person sees. */
    fun screen(): String = activity.javaClass.simpleName + ": " + texts(dialogView() ?: activity.window.decorView).joinToString(" | ") { it.text }

    private fun texts(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> if (view.text.isNullOrBlank()) emptyList() else listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun close() {
        stopKoin()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}

/** The shown key of a TransKey keypad under [root] that shows [char] (a space is the space key), as a person picks it. */
fun findKey(root: View, char: Char): KeyButton? = when {
    !root.isShown -> null
    root is KeyButton -> root.takeIf { it.word == if (char == ' ') "Space" else char.toString() }
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findKey(root.getChildAt(it), char) }.firstOrNull()
    else -> null
}

/** A link the page follows, as the WebView hands it to its clients. */
fun linkRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The app drops a tap that comes within 300 ms of the one before (RxClickThrottle, on the wall clock). */
private const val CLICK_GAP_MS = 310L

/** Notes every script the app runs in its page (ShadowWebView keeps only the last): `@Config(shadows = [ScriptWebView::class])`. */
@Implements(WebView::class)
class ScriptWebView : ShadowWebView() {
    val evaluated = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        evaluated += script
        super.evaluateJavascript(script, callback)
    }
}
