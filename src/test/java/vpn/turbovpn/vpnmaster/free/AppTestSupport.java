package vpn.turbovpn.vpnmaster.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;

/** What the host does that Robolectric does not, and waiting for the app's background work. */
public class AppTestSupport {
    /**
     * Registers the manifest's OpenVPNService for MainActivity's bindService, and gives the maps SDK
     * the bitmap factory that Google Play services would (its markers are not drawn here).
     */
    public static void setUpHost() {
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(zze.class.getClassLoader(),
                new Class<?>[]{zze.class}, (proxy, method, args) -> ObjectWrapper.wrap(args == null ? null : args[0])));
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        Intent intent = new Intent(app, OpenVPNService.class).setAction("START_SERVICE");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, OpenVPNService.class), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds (AsyncTask and HTTP answers come back on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
        }
    }

    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
