/*
 * Logs a debug message prefixed with the file and line of the first stack frame whose class name
 * contains the receiver's simple class name, and logs nothing if no frame matches.
 */
package kr.co.selvobex.sugarwallet.extension

import android.util.Log

/**
 * 디버그를 위한 커스텀 로그 출력
 */
fun Any.log(message: String) {
    val stackTrace : Array<StackTraceElement> = Thread.currentThread().stackTrace
    val element: StackTraceElement? = stackTrace.find {
        it.className.contains(javaClass.simpleName)
    }
    element?.let {
        Log.d("DEBUG_LOG", "(${it.fileName}:${it.lineNumber}) :: $message")
    }
}
