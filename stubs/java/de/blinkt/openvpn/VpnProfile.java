// Stand-in for the OpenVPN engine's profile (de.blinkt.openvpn): no tunnel is built here.
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;
}
