/*
 * Handles a notification broadcast by asking the notification provider to interpret the intent,
 * which answers with a Maybe. A URL result opens a browser, and an empty result brings the app's
 * launch activity forward.
 */
package kr.co.selvobex.sugarwallet.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.reactivex.rxkotlin.subscribeBy
import kr.co.selvobex.sugarwallet.domain.NotificationProvider
import org.koin.core.KoinComponent

class NotificationReceiver: BroadcastReceiver(), KoinComponent {

    override fun onReceive(context: Context?, data: Intent) {
        // Without a context no activity can be started, so the broadcast is dropped.
        context ?: return
        getKoin().rootScope.get<NotificationProvider>()
            .notiReceived(data)
            .subscribeBy(
                onSuccess = { url -> openBrowser(context, url) },
                onComplete = { setAppForeground(context) }
            )
    }

    private fun openBrowser(context: Context, url: String) {
        // NEW_TASK is needed because a receiver's context is not an activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun setAppForeground(context: Context) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // CLEAR_TOP closes activities above an already running launch activity.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(it)
        }
    }
}
