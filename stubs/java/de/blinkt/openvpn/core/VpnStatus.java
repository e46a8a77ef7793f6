// Stand-in for the OpenVPN engine (de.blinkt.openvpn): sends each state as the app's
// "VPN_STATUS" broadcast (extras "status" and "detailstatus").
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VpnStatus {
    public enum ConnectionStatus {
        START, CONNECTING_NO_SERVER_REPLY_YET, CONNECTING_SERVER_REPLIED, CONNECTED,
        NOTCONNECTED, NONETWORK, AUTH_FAILED, WAITING_FOR_USER_INPUT
    }

    private static Context context;
    private static ConnectionStatus lastLevel = ConnectionStatus.NOTCONNECTED;

    static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.NOTCONNECTED;
    }

    public static void updateStateString(String state, String message, int resid, ConnectionStatus level) {
        lastLevel = level;
        if (context != null) {
            context.sendBroadcast(new Intent("VPN_STATUS")
                    .putExtra("status", level.name())
                    .putExtra("detailstatus", state));
        }
    }

    /**
     * Only writes to Android's log here, whereas the engine's VpnStatus stores the entry in its
     * own log and passes it to its log listeners.
     */
    public static void logError(int resid) {
        Log.e("VpnStatus", context != null ? context.getString(resid) : String.valueOf(resid));
    }
}
