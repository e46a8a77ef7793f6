// Stand-in for the OpenVPN engine's service (de.blinkt.openvpn): bound by the app, it stops the
// stand-in connection and reports NOTCONNECTED.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends Service {
    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        VpnStatus.setContext(this);
        return new LocalBinder();
    }

    public OpenVPNService getManagement() {
        return this;
    }

    public boolean stopVPN(boolean replaceConnection) {
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.NOTCONNECTED);
        return true;
    }
}
