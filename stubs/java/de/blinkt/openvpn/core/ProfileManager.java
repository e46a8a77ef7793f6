// Stand-in for the OpenVPN engine (de.blinkt.openvpn): keeps the profiles the app adds.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.mName, profile);
    }

    // no tunnel is kept here, so there is no connected profile to clear
    public static void setConnectedVpnProfileDisconnected(Context context) {
    }
}
