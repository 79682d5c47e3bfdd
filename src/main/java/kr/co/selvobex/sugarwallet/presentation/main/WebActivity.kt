/*
 * Hosts a WebView page and connects it to native screens through one view model. onCreate first
 * subscribes to the view model's streams: scripts to run in the page, secure keypad and PIN
 * dialogs, camera, gallery, permission-denied alerts and external links. It then sets up the
 * WebView and exposes a JavaScript interface that holds the same view model, so page calls drive
 * those streams. Dialog results are pushed into subjects the view model supplies. Camera and
 * gallery results come back through onActivityResult, matched by the two request codes.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.WebSettings
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.databinding.ActivityWebBinding
import kr.co.selvobex.sugarwallet.presentation.base.BaseActivity
import kr.co.selvobex.sugarwallet.presentation.common.AlertBuilder
import kr.co.selvobex.sugarwallet.presentation.pin.PinPassDialog
import kr.co.selvobex.sugarwallet.presentation.securekey.SecureKeyDialog
import kr.co.selvobex.sugarwallet.presentation.securekey.SecureValue

class WebActivity : BaseActivity<ActivityWebBinding>(R.layout.activity_web) {
    private val vm: WebViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These subscriptions are made before initWebSetting loads the page, so they are in place
        // before the page can call the interface.
        vm.observeCallScript()
            .subscribe({ binder.web.evaluateJavascript(it, null) })
            .collect()

        vm.observeShowSecureKeypad()
            .subscribe({ showSecureKeypad(it.first, it.second) })
            .collect()

        vm.observeShowPinPass()
            .subscribe({ showPinPass(it.first, it.second) })
            .collect()

        vm.observeOpenCamera()
            .subscribe(this::openCamera)
            .collect()

        vm.observeOpenGallery()
            .subscribe({ openGallery() })
            .collect()

        vm.observeDenied()
            .subscribe(this::alertDenied)
            .collect()

        vm.observeOpenBrowser()
            .subscribe(this::openBrowser)
            .collect()

        initWebSetting()
    }

    private fun initWebSetting() {
        binder.web.run {
            webViewClient = WebClient()
            webChromeClient = ChromeClient()
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Page JavaScript reaches WebInterface under the global name "android".
            addJavascriptInterface(WebInterface(vm), "android")

            settings.run {
                javaScriptEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                databaseEnabled = true
                domStorageEnabled = true
                // LOAD_NO_CACHE makes loads use the network rather than cached copies.
                cacheMode = WebSettings.LOAD_NO_CACHE
                // A value of 100 holds page text at normal size whatever the system font scale is.
                textZoom = 100
                setSupportMultipleWindows(true)
            }

            loadUrl("https://www.sample-host.example:7000")
        }
    }

    /**
     * Back presses go to the view model and super is never called, so the activity does not finish
     * by default.
     */
    override fun onBackPressed() = vm.backPressed()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results return here, so the view model is not told about them.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == requestCodeForCamera) {
            // The photo was written to the EXTRA_OUTPUT Uri from openCamera, so no Intent data is
            // read.
            vm.takePhoto()
        } else if (requestCode == requestCodeForGallery) {
            // A gallery pick returns the chosen image's Uri in data; if it is absent, nothing is
            // sent.
            data?.data?.let { vm.selectPhoto(it) }
        }
    }

    private fun showSecureKeypad(
        info: SecureKeyInfo,
        completion: SingleSubject<SecureValue>
    ) {
        val dialog = SecureKeyDialog(info)
        // Subscribing the subject forwards the dialog's value or error to whoever holds that
        // subject.
        dialog.observeComplete()
            .subscribe(completion)
        dialog.show(supportFragmentManager, "")
    }

    private fun showPinPass(
        config: PinConfig,
        completion: CompletableSubject
    ) {
        val dialog = PinPassDialog(config)
        dialog.observeComplete()
            .subscribe(completion)
        dialog.show(supportFragmentManager, "")
    }

    private fun openCamera(uri: Uri) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, requestCodeForCamera)
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
            .setType("image/*")
        startActivityForResult(intent, requestCodeForGallery)
    }

    private fun alertDenied(message: String) {
        AlertBuilder(this, message)
            .setPositive("설정", ::openAppSettings)
            .setNegative("확인")
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")
        )
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun openBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private var mBackWait: Long = 0
    /**
     * The two request codes must differ, or onActivityResult could not tell camera results from
     * gallery ones.
     */
    private val requestCodeForCamera = 3681
    private val requestCodeForGallery = 3682
}
