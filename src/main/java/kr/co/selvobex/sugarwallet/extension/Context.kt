/*
 * Starts activities and services from a KClass, with Intent extras filled in by a receiver lambda,
 * and checks runtime permissions and biometric availability.
 */
package kr.co.selvobex.sugarwallet.extension

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment

import kotlin.reflect.KClass

fun <T : Activity> Activity.startActivity(
    kClazz: KClass<T>,
    isFinish: Boolean = true,
    extras: Intent.() -> Unit = {}
) {
    val intent = Intent(this, kClazz.java)
    extras(intent)
    startActivity(intent)
    // By default the calling activity is finished after the launch, so back navigation does not
    // return to it unless isFinish is false.
    if (isFinish) finish()
}

fun <T : Activity> Fragment.startActivity(
    kClazz: KClass<T>,
    isFinish: Boolean = true,
    extras: Intent.() -> Unit = {}
) {
    // Does nothing when the fragment is not attached to an activity.
    activity?.startActivity(kClazz, isFinish, extras)
}

fun <T : Service> Activity.startService(
    kClazz: KClass<T>,
    extras: Intent.() -> Unit = {}
) {
    val intent = Intent(this, kClazz.java)
    extras(intent)
    startService(intent)
}

fun Context.checkPermissions(vararg permissions: String): List<Boolean> =
    permissions.map { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

/**
 * True only if every permission is granted, and with no arguments all() returns true.
 */
fun Context.checkPermission(vararg permissions: String): Boolean = checkPermissions(*permissions).all { it }

fun Context.canBioAuthenticate(): Boolean = BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
