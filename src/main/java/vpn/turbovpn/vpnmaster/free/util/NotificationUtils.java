package vpn.turbovpn.vpnmaster.free.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

public class NotificationUtils extends ContextWrapper {
    public static final String ANDROID_CHANNEL_ID = "vpn.turbovpn.vpnmaster.free";
    public static final String ANDROID_CHANNEL_NAME = "vpn.turbovpn.vpnmaster.free_Channel";

    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);

        createChannels();
    }

    public void createChannels() {

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);


        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);

        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(false);

        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.GREEN);

        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        androidChannel.setShowBadge(false);
        androidChannel.setSound(null, null);
        androidChannel.setBypassDnd(true);
        androidChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        getManager().createNotificationChannel(androidChannel);


    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }
}
