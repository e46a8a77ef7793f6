/*
 * Shared connection status codes with their display labels, plus one date format.
 */
package vpn.turbovpn.vpnmaster.free.util;

import java.text.SimpleDateFormat;

public class ConstantsVar {
    public static int DISCONNECTED_INT = 0;
    public static String DISCONNECTED = "Disconnected";

    public static int CONNECTED_INT = 1;
    public static String CONNECTED = "Connected";

    /**
     * Day, short month name, four-digit year and 24-hour time, in the default locale.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

}
