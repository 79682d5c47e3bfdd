/*
 * Forwards Firebase Cloud Messaging callbacks to providers resolved from the Koin root scope,
 * which is looked up again on every callback.
 */
package kr.co.selvobex.sugarwallet.receiver

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kr.co.selvobex.sugarwallet.domain.NotificationProvider
import kr.co.selvobex.sugarwallet.domain.StorageProvider
import org.koin.android.ext.android.getKoin

class FCMService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // Overwrites any previously stored push token with the refreshed one.
        getKoin().rootScope.get<StorageProvider>().pushToken = token
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        getKoin().rootScope.get<NotificationProvider>().fcmReceived(remoteMessage)
    }
}
