/*
 * Bridges a web page to native features. Page calls arrive through the WebInterface.Delegate
 * methods, which read or write StorageProvider, call HttpProvider or ScrapingProvider, or push
 * requests to the screen through the PublishSubjects that the observe functions expose. Every
 * answer goes back to the page as a JavaScript call string that requestScript builds and emits on
 * callScript. Keypad and PIN requests carry a subject that the screen completes, and that
 * completion sends the reply. Photo and scraping flows span several calls, so their callback names
 * and the photo path are kept in fields that later calls read.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.util.Base64

import androidx.core.content.FileProvider

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.karumi.dexter.Dexter

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kr.co.selvobex.sugarwallet.App
import kr.co.selvobex.sugarwallet.data.scraping.ScrapingService
import kr.co.selvobex.sugarwallet.domain.HttpProvider
import kr.co.selvobex.sugarwallet.domain.ScrapingProvider
import kr.co.selvobex.sugarwallet.domain.StorageProvider
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.extension.withListener
import kr.co.selvobex.sugarwallet.presentation.base.BaseViewModel
import kr.co.selvobex.sugarwallet.presentation.securekey.SecureValue

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class WebViewModel(private val storageProvider: StorageProvider, private val httpProvider: HttpProvider, private val scrapingProvider: ScrapingProvider) : BaseViewModel(), WebInterface.Delegate {

    /**
     * These are PublishSubjects, so an event sent while nothing observes is lost, not replayed.
     */
    private val showSecureKeypad = PublishSubject.create<Pair<SecureKeyInfo, SingleSubject<SecureValue>>>()
    fun observeShowSecureKeypad(): Observable<Pair<SecureKeyInfo, SingleSubject<SecureValue>>> = showSecureKeypad.onToMain()

    private val showPinPass = PublishSubject.create<Pair<PinConfig, CompletableSubject>>()
    fun observeShowPinPass(): Observable<Pair<PinConfig, CompletableSubject>> = showPinPass.onToMain()

    private val callScript = PublishSubject.create<String>()
    fun observeCallScript(): Observable<String> = callScript.onToMain()

    private val openCamera = PublishSubject.create<Uri>()
    fun observeOpenCamera(): Observable<Uri> = openCamera.onToMain()

    private val openGallery = PublishSubject.create<Unit>()
    fun observeOpenGallery(): Observable<Unit> = openGallery.onToMain()

    private val deniedMessage = PublishSubject.create<String>()
    fun observeDenied(): Observable<String> = deniedMessage.onToMain()

    private val openBrowser = PublishSubject.create<String>()
    fun observeOpenBrowser(): Observable<String> = openBrowser.onToMain()

    /**
     * Camera and gallery requests share this field, so the latest getPhotoFile call decides which
     * callback takePhoto or selectPhoto answers.
     */
    private var photoCallback = ""
    /**
     * Set by doOpenCamera; takePhoto decodes whatever file this path names, so it must follow a
     * camera request.
     */
    private var currentPhotoPath = ""

    /**
     * Read each time a scraping result arrives, so putEngineTwoWay can send the rest of a running
     * executeEngine to a new callback.
     */
    private var scrapingCallback = ""

    /**
     * Passes the back key to the page by calling its onBackPressed function with no arguments.
     */
    fun backPressed() = requestScript("onBackPressed")

    override fun dummy(callback: String) = requestScript(callback)

    override fun showSecureKeypad(callback: String, param: JSONObject?) {
        val single = SingleSubject.create<SecureValue>()

        // optInt gives 0 for a missing key, and the elvis covers a null param, so both lengths
        // default to 0.
        val minLength = param?.optInt("min_length") ?: 0
        val maxLength = param?.optInt("max_length") ?: 0
        // keypad_type 1 selects 4; any other value, a missing key or a null param selects 5.
        val keyType = when (param?.optInt("keypad_type")) {
            1 -> 4
            else -> 5
        }

        // The reply subscription exists before the pair is published, and the page hears back once
        // the screen succeeds the single.
        collect(single.onToMain().map(SecureValueToJson).subscribeBy(onSuccess = {
            requestScript(callback, it.toString())
        }))

        showSecureKeypad.onNext(Pair(SecureKeyInfo(minLength, maxLength, keyType), single))
    }

    override fun showPinPad(callback: String, param: JSONObject?) {
        val completable = CompletableSubject.create()
        // An unknown or missing key_type returns before anything is emitted, so the page's
        // callback is never called.
        val keyType = when (param?.optInt("key_type")) {
            1 -> PinConfig.REGISTER
            2 -> PinConfig.VERIFY
            3 -> PinConfig.CHANGE
            4 -> PinConfig.USE_BIO
            else -> return
        }

        // Completion always reports resultcd "0" with the stored userHashCi; this path has no
        // error reply.
        collect(completable.onToMain().subscribe {
            val result = JSONObject()
                .put("resultcd", "0")
                .put("ci", storageProvider.userHashCi)

            requestScript(callback, result.toString())
        })

        showPinPass.onNext(Pair(keyType, completable))
    }

    override fun putLocalData(callback: String, params: JSONArray?) {
        val length = params?.length() ?: 0

        // Entries with a missing or blank key_name are skipped; the rest are stored in order, so a
        // repeated key keeps its last value.
        for (index in 0 until length) {
            val element = params?.optJSONObject(index)
            val keyName = element?.optString("key_name")
            val keyValue = element?.optString("key_value")

            if (keyName.isNullOrBlank()) continue

            storageProvider[keyName] = keyValue ?: ""
        }

        // The callback runs once after all entries, with no arguments, as "cb()".
        requestScript(callback)
    }

    override fun getLocalData(callback: String, param: JSONObject?) {
        val keyName = param?.optString("key_name")

        // A null param or a null stored value both give an empty string in readdata.
        val data = param?.let { keyName?.let { storageProvider[it] } } ?: ""

        val result = JSONObject().put("readdata", data)

        requestScript(callback, result.toString())
    }

    override fun getLocalDataList(callback: String, params: JSONArray?) {
        val length = params?.length() ?: 0
        val resultArray = JSONArray()

        for (index in 0 until length) {
            val element = params?.optJSONObject(index)
            val keyName = element?.optString("key_name")

            if (keyName.isNullOrBlank()) continue

            val data = storageProvider[keyName]

            // Each entry echoes the requested name under keydata. Skipped names leave no entry, so
            // the array can be shorter than the input.
            resultArray.put(JSONObject().put("keydata", keyName).put("readdata", data))
        }

        requestScript(callback, resultArray.toString())
    }

    override fun getAppInfo(callback: String) {
        // The same token is sent under both pushtoken and fcmToken.
        val token = storageProvider.pushToken

        val params = JSONObject()
            .put("devicegbn", "a")
            .put("version", "3.1.1")
            .put("deviceid", getDeviceId(app))
            .put("isPlanner", "false")
            .put("release", "REAL")
            .put("adid", App.adId)
            .put("pushtoken", token)
            .put("fcmToken", token)

        requestScript(callback, params.toString())
    }

    override fun removeLocalData(callback: String) {
        storageProvider.deleteAll()
        requestScript(callback)
    }

    override fun openBrowser(param: JSONObject?) {
        val url = param?.optString("url")

        if (url.isNullOrBlank()) return

        // The analytics event is logged before the URL reaches observers; blank URLs return
        // earlier and log nothing.
        FirebaseAnalytics.getInstance(app).logEvent("select_item", ParametersBuilder().apply {
            param("item_id", "id-$url")
            param("item_name", "CALL-OUTLINK")
            param("content_type", "url")
        }.bundle)

        openBrowser.onNext(url)
    }

    override fun getPhotoFile(callback: String, param: JSONObject?) {
        // "0" opens the camera and "1" the gallery; any other page_gbn does nothing, and no
        // callback follows.
        when (param?.optString("page_gbn")) {
            "0" -> openCamera(callback)
            "1" -> openGallery(callback)
        }
    }

    private fun openCamera(callback: String) {
        // On denial the page gets no callback; only the screen receives the message through
        // deniedMessage.
        Dexter.withContext(app).withPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener {
            if (it) doOpenCamera(callback) else deniedMessage.onNext("카메라, 저장공간 권한이 필요합니다")
        }.check()
    }

    private fun doOpenCamera(callback: String) {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())
        val directory = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds a unique part after the timestamped prefix, so two shots in the same
        // second get different files.
        val file = File.createTempFile("IMG_${timeStamp}_", ".jpg", directory)

        // The authority must match a FileProvider configured for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)

        // Both fields are set before the URI is emitted, so takePhoto finds them when the camera
        // returns.
        photoCallback = callback
        currentPhotoPath = file.absolutePath

        openCamera.onNext(uri)
    }

    private fun openGallery(callback: String) {
        Dexter.withContext(app).withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE).withListener {
            if (it) doOpenGallery(callback) else deniedMessage.onNext("저장공간 권한이 필요합니다")
        }.check()
    }

    private fun doOpenGallery(callback: String) {
        photoCallback = callback
        openGallery.onNext(Unit)
    }

    fun takePhoto() {
        val bitmap = BitmapFactory.decodeFile(currentPhotoPath)

        // For example, a 6000x4000 photo halves twice to 1500x1000. It is then wider than tall, so
        // it is rotated to 1000x1500.
        var width = bitmap.width
        var height = bitmap.height

        // halve both sides until neither exceeds 2500px
        while (width > 2500 || height > 2500) {
            width /= 2
            height /= 2
        }

        // Scaling runs only if the loop changed a side, so an image already within 2500px is used
        // as is.
        val scaledBitmap = if (bitmap.width != width || bitmap.height != height) Bitmap.createScaledBitmap(bitmap, width, height, true) else bitmap

        // A landscape result is turned 90 degrees to portrait; square and portrait images stay as
        // they are.
        val newBitmap = if (scaledBitmap.height < scaledBitmap.width) {
            val matrix = Matrix()
            matrix.postRotate(90F)

            /* rotated Bitmap */
            Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix,
                true)
        } else {
            scaledBitmap
        }

        val stream = ByteArrayOutputStream()
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        // Base64.DEFAULT inserts line breaks, and the JSON encoding below escapes them, so the
        // picture stays one string value.
        val image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        stream.close()

        // The page receives the object text itself, as
        // cb({"resultcd":"0","pictureData":"data:..."}).
        val result = JSONObject().put("resultcd", "0").put("pictureData", "data:image/jpg;base64, $image")

        requestScript(photoCallback, result.toString())
    }

    fun selectPhoto(uri: Uri) {
        // If no descriptor is returned, the method ends and the page gets no reply.
        val parcelFileDescriptor = app.contentResolver.openFileDescriptor(uri, "r") ?: return
        // use closes the descriptor after decoding, whether or not decoding succeeds.
        val image = parcelFileDescriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }

        // An undecodable file sends no reply; otherwise the same scale, rotate and encode steps as
        // in takePhoto apply.
        if (image != null) {
            var width = image.width
            var height = image.height

            // halve both sides until neither exceeds 2500px
            while (width > 2500 || height > 2500) {
                width /= 2
                height /= 2
            }

            val scaledBitmap = if (image.width != width || image.height != height) Bitmap.createScaledBitmap(image, width, height, true) else image

            val newBitmap = if (scaledBitmap.height < scaledBitmap.width) {
                val matrix = Matrix()
                matrix.postRotate(90F)

                /* rotated Bitmap */
                Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
            } else {
                scaledBitmap
            }

            val stream = ByteArrayOutputStream()
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            val imageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
            stream.close()

            val result = JSONObject().put("resultcd", "0").put("pictureData", "data:image/jpg;base64, $imageBase64")

            requestScript(photoCallback, result.toString())
        }
    }

    override fun parseInsuranceMall(param: JSONObject?) {
        // A missing headers object or a blank url returns with no reply. The callback name and
        // type come from inside param.
        val headers = param?.optJSONObject("headers") ?: return
        val url = param.optString("url")
        val body = param.optString("post_body")

        val callback = param.optString("callback")
        val type = param.optString("type")

        if (url.isBlank()) return

        // A type of "html" in any case sends the URL-encoded body inside backticks, so the page
        // receives it as a template literal string. A failed request calls back with no arguments,
        // as "cb()".
        collect(httpProvider.post(url, headers, body).subscribeBy(onSuccess = {
            val value = it.string()
            // the page gets data, never code: JSON as JSON, any other text as a string
            val json = runCatching { JSONTokener(value).nextValue() }.getOrNull()?.takeIf { v -> v is JSONObject || v is JSONArray }
            requestScript(callback, if ("HTML" == type.uppercase(Locale.ROOT)) "`${URLEncoder.encode(value, "UTF-8")}`" else json?.toString() ?: JSONObject.quote(value))
        }, onError = {
            requestScript(callback, "")
        }))
    }

    override fun executeEngine(callback: String, params: JSONArray?) {
        scrapingCallback = callback

        // Certify results go to the page at once with their require text and are dropped from the
        // stream. The rest are converted to JSON and gathered into one array, which is sent when
        // the build finishes.
        collect(scrapingProvider.build(storageProvider.secureKey, params)
            .filter {
                if (it is ScrapingService.Result.Certify) {
                    requestScript(scrapingCallback, it.require)
                    false
                } else true
            }.map(EngineResultToJson(scrapingProvider)).toList().map(JsonListToArray).subscribeBy(onSuccess = {
                requestScript(scrapingCallback, it.toString())
            }))
    }

    override fun cancelEngine(callback: String) {
        // The callback follows as soon as cancel returns, with no arguments.
        scrapingProvider.cancel()
        requestScript(callback)
    }

    override fun putEngineTwoWay(callback: String, param: JSONObject?) {
        scrapingCallback = callback
        // The callback field changes even when param is null, so later scraping replies go to the
        // new callback.
        param?.also { scrapingProvider.addParamExt(it) }
    }

    private fun requestScript(function: String, vararg params: String) {
        if (function.isNotBlank()) {
            // Arguments are joined unchanged with ", ", so each must already be a JavaScript
            // expression: requestScript("cb", "1", "{\"a\":2}") emits cb(1, {"a":2}). A blank
            // function name emits nothing.
            callScript.onNext("$function(${params.joinToString()})")
        }
    }
}
