/*
 * Receives FCM messages and turns their notification part into a system notification.
 * onMessageReceived passes the title and body to sendNotification. sendNotification makes sure the
 * channel exists and then posts a notification whose tap relaunches the app's launcher activity
 * with the push flag extra. Messages without a notification part produce nothing. onNewToken
 * forwards a refreshed token to Repro only when the applicationType string resource is "1".
 */
package jp.co.elsadex.postcard.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.repro.android.Repro;

import jp.co.elsadex.postcard.R;
import jp.co.elsadex.postcard.constants.AppIConstants;

/**
 * <pre>
 * FCMでプッシュ通知を受け取るサービス
 * </pre>
 */
public class PcFirebaseMessagingService extends FirebaseMessagingService {

    /** TAG */
    private static final String LOG_TAG = PcFirebaseMessagingService.class.getSimpleName();

    /**
     * 通知の番号
     */
    private static final int NOTIFICATION_PUSH  = 1;

    /**
     * プッシュ通知の受信
     * @param remoteMessage 受信メッセージ
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "Message Notification onMessageReceived");
        // Payloadメッセージを取得
        if (remoteMessage.getNotification() != null) {
            Log.d(LOG_TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(LOG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }


    /**
     * 通知チャンネルの生成
     * @param channelId チャンネルID
     */
    private void createNotificationChannel(String channelId) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        // The channel is created only on first use. Later calls find it and leave its existing
        // settings untouched.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            String name = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * 通知の作成
     * @param title 通知のタイトル
     * @param body 通知の本文
     */
    private void sendNotification(String title, String body) {
        // Every push notification goes through the single channel "0".
        String channelId = "0";
        createNotificationChannel(channelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.putExtra(AppIConstants.PUSH_NOTIFICATION, AppIConstants.FLAG_TRUE);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each push. FLAG_IMMUTABLE stops the receiver from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        builder
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed ID 1 makes each new push replace the previous notification instead of stacking
        // a second one.
        notificationManager.notify(NOTIFICATION_PUSH,builder.build());
    }


    /**
     * トークンの更新
     * @param token トークン
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // repro用
        if (getString(R.string.applicationType).equals("1")) {
            Repro.setPushRegistrationID(token);
        }
    }
}
