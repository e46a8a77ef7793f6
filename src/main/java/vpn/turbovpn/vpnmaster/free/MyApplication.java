/*
 * Hands the application context to Utility once at startup, so its static helpers work before any
 * activity runs.
 */
package vpn.turbovpn.vpnmaster.free;

import android.app.Application;

import vpn.turbovpn.vpnmaster.free.util.Utility;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utility.init(this);
    }
}
