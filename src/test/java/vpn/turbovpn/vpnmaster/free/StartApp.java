/*
 * Runs the app as a launch would: StubServers and the host set-up come first, then the package
 * manager's launch intent names the activity, which is built and brought to resume. After
 * runFor(3000) it prints the screen's class, plus the next activity it started if there is one.
 * The window's decor view is then drawn into a bitmap and written out as a PNG.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StubServers;

/**
 * The host's part of a start (mvn -B test -Dtest=StartApp): the servers stand-in, the VPN service
 * binding, then the manifest's launcher activity; prints the screen shown and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServers.start();
        AppTestSupport.setUpHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class named in the manifest is loaded by reflection, and asSubclass makes a
        // non-Activity class fail here with ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        AppTestSupport.runFor(3000);
        // peekNextStartedActivity leaves the started intent in the queue, unlike
        // getNextStartedActivity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("Screen shown: " + activity.getClass().getSimpleName()
                + (next != null ? " (then " + next.getComponent().getShortClassName() + ")" : ""));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 has no effect; the target folder must
            // already exist or FileOutputStream throws FileNotFoundException.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
