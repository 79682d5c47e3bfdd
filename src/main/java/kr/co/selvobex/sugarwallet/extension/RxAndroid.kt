/*
 * Gives each RxJava type the same threading: subscription work runs on the io scheduler and
 * downstream emissions arrive on the Android main thread.
 */
package kr.co.selvobex.sugarwallet.extension

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.onToMain() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.onToMain() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Maybe<T>.onToMain() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Completable has no type parameter, so it needs its own non-generic overload.
 */
fun Completable.onToMain() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
