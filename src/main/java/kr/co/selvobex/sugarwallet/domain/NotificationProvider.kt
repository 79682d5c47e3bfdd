/*
 * Turns push messages into system notifications and reads back the link when a notification is
 * tapped. The constructor registers a high-importance channel on Android O and later. fcmReceived
 * takes the body from the notification payload, or else from the data map, and noti posts it with
 * a broadcast intent to NotificationReceiver that carries type and link extras. notiReceived later
 * reads those same extras from the delivered intent on the main thread.
 */
package kr.co.selvobex.sugarwallet.domain

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.Maybe
import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.receiver.NotificationReceiver

class NotificationProvider(private val app: Application) {
    private val channelId: String = app.getString(R.string.notification_channel_id)

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                channelId,
                app.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                setBypassDnd(true)
                setShowBadge(true)
                setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                lightColor = app.getColor(R.color.primary)
            }.also { chan ->
                val manager = ContextCompat.getSystemService(app, NotificationManager::class.java)
                manager?.createNotificationChannel(chan)
            }
        }
    }

    fun fcmReceived(remoteMessage: RemoteMessage) {
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"]
        val type = remoteMessage.data["type"]
        val link = remoteMessage.data["link"]

        // A message with no body in either place posts nothing.
        body?.let {
            noti(it, type, link)
        }
    }

    fun notiReceived(data: Intent?): Maybe<String> {
        return Maybe.fromCallable<String> {
            val type = data?.getStringExtra(TYPE)
            val link = data?.getStringExtra(LINK)

            // Emits the link only when type is outWebLink, and otherwise returns null so the Maybe
            // completes empty; for example, type "news" or a null intent gives no value.
            return@fromCallable link.takeIf { type == "outWebLink" }
        }.onToMain()
    }

    private fun noti(message: String, type: String?, link: String?) {
        val intent = Intent(app, NotificationReceiver::class.java).apply {
            putExtra(TYPE, type)
            putExtra(LINK, link)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one pending
        // intent whose extras are replaced by the newest message.
        val pendingIntent =
            PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        NotificationCompat.Builder(app, channelId)
            .setAutoCancel(true) //알림 클릭 시 자동 삭제 여부
            .setContentIntent(pendingIntent)
            .setContentText(message)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.noti_small_icon)
            .setColor(app.getColor(R.color.primary))
            .build().apply {
                val manager = ContextCompat.getSystemService(app, NotificationManager::class.java)
                // The fixed id 0 makes each new notification replace the one already shown rather
                // than stack beside it.
                manager?.notify(0, this)
            }
    }

    companion object {
        private const val LINK = "TAG_LINK"
        private const val TYPE = "TAG_TYPE"
    }
}
