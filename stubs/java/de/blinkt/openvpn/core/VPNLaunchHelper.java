// Stand-in for the OpenVPN engine (de.blinkt.openvpn): builds no tunnel, it reports the states a
// connection passes through up to CONNECTED.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        VpnStatus.setContext(context);
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, VpnStatus.ConnectionStatus.START);
        VpnStatus.updateStateString("WAIT", "", 0, VpnStatus.ConnectionStatus.CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateStateString("AUTH", "", 0, VpnStatus.ConnectionStatus.CONNECTING_SERVER_REPLIED);
        VpnStatus.updateStateString("CONNECTED", profile.mName, 0, VpnStatus.ConnectionStatus.CONNECTED);
    }
}
