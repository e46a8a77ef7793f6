/*
 * Robolectric tests of ServerListActivity's two tabs, fed from rows that setUp writes through
 * DBHelper. line() builds one server row in the comma-separated format with a Base64 client config
 * in the last field. The tests read each tab back by finding the newest fragment of its class and
 * binding rows by hand from that fragment's RecyclerView adapter. The controller field is kept so
 * that a test can pause and resume the same activity.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vpn.turbovpn.vpnmaster.free.AppTestSupport.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.activity.InAppPurchaseActivity;
import vpn.turbovpn.vpnmaster.free.activity.ServerListActivity;
import vpn.turbovpn.vpnmaster.free.database.DBHelper;
import vpn.turbovpn.vpnmaster.free.fragment.FreeServersFragment;
import vpn.turbovpn.vpnmaster.free.fragment.PaidServersFragment;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    private DBHelper db;
    private ActivityController<ServerListActivity> controller;

    /**
     * The address's last byte comes from the host name's hash: hashCode() % 250 lies in -249..249
     * and Math.abs maps it to 0..249, so each host always gets the same address. Ping, speed and
     * sessions fill fields 4, 5 and 8 of the row.
     */
    static String line(String host, String countryShort, String ping, String speed, int sessions) {
        String config = Base64.encodeToString(("client\nremote " + host + " 1194\n").getBytes(), Base64.NO_WRAP);
        return host + ",198.51.100." + Math.abs(host.hashCode() % 250) + ",100," + ping + "," + speed + ",Country,"
                + countryShort + "," + sessions + ",1,1,1,2weeks,op,," + config;
    }

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        // Six fast rows (ping 10, speed 20000000) for six countries with 1 to 6 sessions; the
        // tests expect the first five in the Fast tab and Singapore, the sixth, in the Free tab.
        String[] fast = {"JP", "KR", "US", "FR", "NL", "SG"};
        for (int i = 0; i < fast.length; i++) {
            db.putLine(line("fast" + i, fast[i], "10", "20000000", i + 1));
        }
        // A second, slower JP row must not list Japan twice, and the expected lists also leave out
        // CA, whose speed is 0.
        db.putLine(line("jp-slow", "JP", "100", "3000000", 0));
        db.putLine(line("de", "DE", "100", "3000000", 1));
        db.putLine(line("gb", "GB", "300", "1000000", 1));
        db.putLine(line("ca", "CA", "10", "0", 1));
    }

    private ServerListActivity start() {
        controller = Robolectric.buildActivity(ServerListActivity.class).setup();
        // Waits until the pager has an adapter before any tab is read.
        waitFor(() -> ((ViewPager) controller.get().findViewById(R.id.viewPager)).getAdapter() != null);
        return controller.get();
    }

    private RecyclerView list(Class<? extends Fragment> tab, int recyclerId) {
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        // Searches from the end so that the newest fragment of the class wins if an older instance
        // is still held by the manager.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (tab.isInstance(fragments.get(i))) {
                return fragments.get(i).getView().findViewById(recyclerId);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Rows are created and bound straight from the adapter instead of being read from laid-out
        // children, so every position can be checked whether or not the list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static List<String> countries(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).itemView.findViewById(R.id.txtCountryName)).getText().toString());
        }
        return names;
    }

    @Test
    public void tabsSplitFastAndFreeOneServerPerCountry() {
        ServerListActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Fast Server", pager.getAdapter().getPageTitle(0));
        assertEquals("Free Server", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Japan", "South Korea", "United States", "France", "Netherlands"),
                countries(list(PaidServersFragment.class, R.id.paidServerRecycler)));
        assertEquals(Arrays.asList("Singapore", "Germany", "United Kingdom"),
                countries(list(FreeServersFragment.class, R.id.freeServerRecycler)));

        // An AU row with zero sessions, added after start, appears only after the refresh click,
        // and it must head the Fast tab because it has the fewest sessions.
        db.putLine(line("au", "AU", "10", "20000000", 0));
        activity.findViewById(R.id.refresh).performClick();
        waitFor(() -> countries(list(PaidServersFragment.class, R.id.paidServerRecycler)).indexOf("Australia") == 0);
    }

    @Test
    public void refreshTappedWhileLoadingListsEachServerOnce() {
        ServerListActivity activity = start();
        // A paused executor holds the AsyncTask work, so both refresh clicks are queued before any
        // load runs; the counts after runAll show that two overlapping loads still list each
        // server once.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.refresh).performClick();
        activity.findViewById(R.id.refresh).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list(PaidServersFragment.class, R.id.paidServerRecycler).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Singapore", "Germany", "United Kingdom"),
                countries(list(FreeServersFragment.class, R.id.freeServerRecycler)));
    }

    @Test
    public void freeRowReturnsItsCountry() {
        ServerListActivity activity = start();
        // Position 1 in the Free tab is Germany, so the click must set RESULT_OK with country DE.
        row(list(FreeServersFragment.class, R.id.freeServerRecycler), 1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("DE", shadowOf(activity).getResultIntent().getStringExtra("country"));
    }

    @Test
    public void paidRowNeedsSubscriptionThenReturnsItsCountry() {
        ServerListActivity activity = start();
        // Position 1 in the Fast tab is South Korea; without a subscription the click opens the
        // purchase screen and sets no result.
        row(list(PaidServersFragment.class, R.id.paidServerRecycler), 1).itemView.performClick();
        assertEquals(InAppPurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getResultIntent());

        PreferenceUtil.setBoolean(activity, PreferenceUtil.SUBSCRIBE, true);
        // Once SUBSCRIBE is set, a pause and resume of the same activity are enough to set the
        // pending KR result, with no second click.
        controller.pause().resume();
        assertEquals("KR", shadowOf(activity).getResultIntent().getStringExtra("country"));
    }
}
