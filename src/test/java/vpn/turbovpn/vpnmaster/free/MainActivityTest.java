/*
 * Robolectric tests of MainActivity against StubServers, which serves the files found under
 * StubServers.root. setUp resets the static fields that outlive each activity, and each test then
 * starts the activity and drives the connect button, the VPN permission result, dialogs, the
 * drawer and the back key. The helpers build on each other: startLoaded waits for servers in
 * DBHelper, and connect clicks and answers the permission through allowVpnAndWaitConnected, so a
 * test that needs the connected screen loads servers first. Tests that need one request to fail
 * point root at a trimmed copy made by rootWithout.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vpn.turbovpn.vpnmaster.free.AppTestSupport.runFor;
import static vpn.turbovpn.vpnmaster.free.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import de.blinkt.openvpn.core.VpnStatus;
import stubs.StubServers;
import vpn.turbovpn.vpnmaster.free.activity.AboutActivity;
import vpn.turbovpn.vpnmaster.free.activity.HistoryActivity;
import vpn.turbovpn.vpnmaster.free.activity.InAppPurchaseActivity;
import vpn.turbovpn.vpnmaster.free.activity.MainActivity;
import vpn.turbovpn.vpnmaster.free.activity.PrivacyPolicyActivity;
import vpn.turbovpn.vpnmaster.free.activity.ServerListActivity;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;
import vpn.turbovpn.vpnmaster.free.database.DBHelper;
import vpn.turbovpn.vpnmaster.free.database.DatabaseHandler;
import vpn.turbovpn.vpnmaster.free.model.HistoryModel;
import vpn.turbovpn.vpnmaster.free.util.MyDrawerLayout;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * MainActivity.isConnected, the AdsManager fields and the owned subscription are static and
     * survive from one test to the next, so they are reset here; otherwise a connected or
     * subscribed state left by one test would change what the next activity shows.
     */
    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // Points the served files back at the full data set, because some tests switch root to a
        // trimmed or empty folder.
        StubServers.root = StubServers.DATA;
        MainActivity.isConnected = false;
        AdsManager.vpnServers = "";
        AdsManager.inAppAds = false;
        IInAppBillingService.Stub.setOwnedSubscriptionForTest(null);
        AppTestSupport.setUpHost();
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private MainActivity startLoaded() {
        start();
        // Polls until the background download has written at least one server row, since
        // connecting before that would find no server to pick.
        waitFor(() -> new DBHelper(activity).getUniqueServers().size() > 0);
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Answers the system's VPN-permission dialog and waits for the connected screen. */
    private void allowVpnAndWaitConnected() {
        // A connect first starts the system VPN permission screen for result; returning RESULT_OK
        // is what lets the activity go on to connect.
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        waitFor(() -> "Connected".equals(text(R.id.connectionStatus)));
    }

    private void connect() {
        click(R.id.connectionBtnLayout);
        allowVpnAndWaitConnected();
    }

    /** A copy of the servers' files without the named ones, whose requests then fail. */
    private File rootWithout(String missing) throws Exception {
        File root = Files.createTempDirectory("stubs").toFile();
        // These three relative paths are the files the activity requests; each kept file gets its
        // parent folders created first, because Files.copy does not create directories.
        for (String name : new String[]{"utils/vpn.turbovpn.vpnmaster.free", "servers.csv", "json"}) {
            if (!name.equals(missing)) {
                new File(root, name).getParentFile().mkdirs();
                Files.copy(new File(StubServers.DATA, name).toPath(), new File(root, name).toPath());
            }
        }
        return root;
    }

    @Test
    public void loadsRemoteConfigServerListAndPromo() {
        startLoaded();
        // The remote config supplies the server list address, and in this data set the download
        // yields seven distinct servers.
        assertEquals("https://config.example/servers.csv", AdsManager.vpnServers);
        assertTrue(AdsManager.isAdsShow);
        assertEquals(7, new DBHelper(activity).getUniqueServers().size());
        ImageView promo = activity.findViewById(R.id.adsImageView);
        assertEquals(android.view.View.VISIBLE, promo.getVisibility());
        promo.performClick();
        // Clicking the promo image must open its store page; only the intent's data URI is
        // checked, not its action.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.promo"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void failedServerListDownloadToasts() throws Exception {
        // Without servers.csv the list download fails, and the activity must report this with a
        // toast.
        StubServers.root = rootWithout("servers.csv");
        start();
        waitFor(() -> "Server loading failed, please try again later !!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutNetworkWarnsAndOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connect click must toast, then show an alert whose positive
        // button finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        runFor(100);
        click(R.id.connectionBtnLayout);
        assertEquals("Internet connection not Available !!!", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().startsWith("No internet connection"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectPicksLeastLoadedBestServer() {
        startLoaded();
        connect();
        // As the test's name states, the least loaded of the best servers is chosen, which in this
        // data set is the Japanese host, so both the IP text and the jp flag follow from that
        // choice.
        assertEquals("198.51.100.12", text(R.id.ipAddressTextView));
        assertEquals(R.drawable.jp, shadowOf(((ImageView) activity.findViewById(R.id.countries)).getDrawable()).getCreatedFromResId());
        // The countdown starts at 30 minutes; the pattern also accepts 29:50 to 29:59 because some
        // seconds may pass between connecting and this check.
        waitFor(() -> text(R.id.timerTextView).matches("00:(30:00|29:5\\d)"));
        // The newest history row is at index 0 and records this connection with isConnected set to
        // 1.
        HistoryModel row = new DatabaseHandler(activity).getHistory().get(0);
        assertEquals("jp", row.getCountryCode());
        assertEquals("198.51.100.12", row.getIpAddress());
        assertEquals(1, row.getIsConnected());
        // The connecting dialog, recognised by its msgTextView, must have been shown and then
        // dismissed once the connection succeeded.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.msgTextView) != null && !d.isShowing()));
    }

    @Test
    public void configWithoutRemoteToastsProfileError() throws Exception {
        // An empty root makes every remote request fail, so the only server is the row added by
        // hand below.
        StubServers.root = Files.createTempDirectory("empty").toFile();
        start();
        DBHelper db = new DBHelper(activity);
        // The config has client, dev and proto lines but no remote line, and the test expects this
        // to end in the profile-loading error toast while the status stays Disconnected.
        String config = android.util.Base64.encodeToString("client\ndev tun\nproto udp\n".getBytes(), android.util.Base64.NO_WRAP);
        // The Base64 config is the last comma-separated field, the same layout that line() builds
        // in ServerListActivityTest.
        db.putLine("h,198.51.100.99,1,10,20000000,Japan,JP,1,1,1,1,2weeks,op,," + config);
        click(R.id.connectionBtnLayout);
        assertEquals(activity.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected", text(R.id.connectionStatus));
    }

    @Test
    public void disconnectDialogCancelKeepsAndDisconnectResets() {
        startLoaded();
        connect();
        // While connected, the button opens a confirm dialog instead of disconnecting at once, and
        // Cancel must leave the connection as it is.
        click(R.id.connectionBtnLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("Connected", text(R.id.connectionStatus));
        click(R.id.connectionBtnLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.disconnect).performClick();
        runFor(100);
        assertEquals("Disconnected", text(R.id.connectionStatus));
        // Disconnecting resets the IP, the timer and the static flag, and marks the newest history
        // row as no longer connected (0).
        assertEquals("0.0.0.0", text(R.id.ipAddressTextView));
        assertEquals("00:00:00", text(R.id.timerTextView));
        assertEquals(0, new DatabaseHandler(activity).getHistory().get(0).getIsConnected());
        assertFalse(MainActivity.isConnected);
    }

    @Test
    public void flagButtonConnectsChosenCountryAndAsksToDisconnectFirst() {
        startLoaded();
        click(R.id.countries);
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ServerListActivity.class.getName(), list.getComponent().getClassName());
        // The server list answers with country KR, and after the VPN permission the activity
        // connects to that country's server, 198.51.100.21.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("country", "KR"));
        allowVpnAndWaitConnected();
        assertEquals("198.51.100.21", text(R.id.ipAddressTextView));

        // While connected, the flag button first asks to disconnect; only after confirming does it
        // disconnect and open the server list again.
        click(R.id.countries);
        ShadowDialog.getLatestDialog().findViewById(R.id.disconnect).performClick();
        assertEquals("Disconnected", text(R.id.connectionStatus));
        assertEquals(ServerListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void resetCountdownNeedsConnectionAndSubscription() {
        startLoaded();
        // Reset checks two conditions in order, connection first and then subscription, and each
        // failure has its own toast.
        click(R.id.resetTimerLayout);
        assertEquals("You must be connected with any server !!!", ShadowToast.getTextOfLatestToast());
        connect();
        click(R.id.resetTimerLayout);
        assertEquals("You must be subscribed user for countdown reset !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscribedResetRestartsCountdown() {
        // Owning the monthly product before start lets the activity set SUBSCRIBE, which the
        // waitFor below confirms before connecting.
        IInAppBillingService.Stub.setOwnedSubscriptionForTest(RuntimeEnvironment.getApplication().getString(R.string.vpnsubscrtionmonth1));
        startLoaded();
        waitFor(() -> PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE));
        connect();
        // Waits until the timer shows 29:57 down to 29:50, that is at least three seconds elapsed,
        // so a jump back to 30:00 or 29:59 can only come from the reset.
        waitFor(() -> text(R.id.timerTextView).matches("00:29:(5[0-7])"));
        click(R.id.resetTimerLayout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.timerTextView).matches("00:(30:00|29:59)"));
    }

    @Test
    public void ipDetailsShowServiceAnswerOrToastFailure() throws Exception {
        startLoaded();
        click(R.id.checkIpLayout);
        assertEquals("You must be connected with any server !!!", ShadowToast.getTextOfLatestToast());
        connect();
        click(R.id.checkIpLayout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The IP details sheet fills from the served json answer: Japan and Tokyo for this data,
        // with N/A shown for the organisation.
        waitFor(() -> "Japan".equals(((TextView) sheet.findViewById(R.id.country_name)).getText().toString()));
        assertEquals("Tokyo", ((TextView) sheet.findViewById(R.id.region_name)).getText().toString());
        assertEquals("N/A", ((TextView) sheet.findViewById(R.id.org_name)).getText().toString());

        // Without the json file the lookup fails, so the activity toasts and the sheet must be
        // closed.
        StubServers.root = rootWithout("json");
        click(R.id.checkIpLayout);
        waitFor(() -> "No data found !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        start();
        ListView list = activity.findViewById(R.id.navigationList);
        Class<?>[] screens = {AboutActivity.class, HistoryActivity.class, PrivacyPolicyActivity.class};
        // Drawer positions 0 to 2 open the three screens in this order; position 3 opens the app's
        // store page and position 4 a share chooser.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        list.performItemClick(null, 3, 3);
        assertEquals("https://play.google.com/store/apps/details?id=vpn.turbovpn.vpnmaster.free",
                shadowOf(activity).getNextStartedActivity().getDataString());
        list.performItemClick(null, 4, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(R.id.getProLayout);
        assertEquals(InAppPurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // About and Privacy are built on their own here, since the drawer clicks above only show
        // their start intents.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("VPN (v1.0)", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("VPN Policy", ((TextView) policy.findViewById(R.id.title)).getText().toString());
        assertEquals("https://apps.example/policy/vpn.turbovpn.vpnmaster.free.html",
                shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Lets the drawer's animation settle: no frames are drawn here. */
    private static void settle(MyDrawerLayout drawer) {
        // Advancing the main looper by one second runs the posted animation steps; computeScroll
        // then moves the drawer to its end position, which would otherwise happen while drawing,
        // and the last idle runs any callbacks this queues.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesDrawerThenAsksToRateOnce() {
        start();
        MyDrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        click(R.id.homeNave);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes the drawer and the activity stays open.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back asks for a rating; accepting it stores IS_RATED, opens an
        // ACTION_VIEW intent and finishes the activity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(50);
        assertTrue(PreferenceUtil.getBoolean(activity, PreferenceUtil.IS_RATED));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // The new activity reads the IS_RATED saved by the previous one, so back finishes it at
        // once without the rating dialog.
        MainActivity again = start();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void vpnStatusReportsShowInConnectingDialog() {
        start();
        runFor(100);
        // States are pushed straight into VpnStatus with no connect click, so only the activity's
        // status listener drives the connecting dialog's text here.
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, VpnStatus.ConnectionStatus.START);
        runFor(100);
        Dialog connecting = ShadowDialog.getLatestDialog();
        TextView message = connecting.findViewById(R.id.msgTextView);
        assertEquals("Connecting initiated", message.getText().toString());
        VpnStatus.updateStateString("WAIT", "", 0, VpnStatus.ConnectionStatus.CONNECTING_NO_SERVER_REPLY_YET);
        runFor(100);
        assertEquals(activity.getString(R.string.state_wait), message.getText().toString());
        // AUTH_FAILED ends the attempt with a toast and must dismiss the connecting dialog.
        VpnStatus.updateStateString("AUTH_FAILED", "", 0, VpnStatus.ConnectionStatus.AUTH_FAILED);
        runFor(100);
        assertEquals("Authentication failed, PLease try again later!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(connecting.isShowing());
    }

    @Test
    public void connectingLimitStopsAfterThirtySeconds() {
        start();
        runFor(100);
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, VpnStatus.ConnectionStatus.START);
        runFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 31 seconds without a connected state passes the 30-second connecting limit, so the
        // activity gives up with the toast and closes the dialog.
        runFor(31000);
        assertEquals("Users are more for this server, please select server from server lists !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void returningWhileConnectedRestoresConnectedScreen() {
        startLoaded();
        connect();
        // A second activity started while connected must rebuild the connected screen from the
        // static state instead of showing Disconnected.
        start();
        assertEquals("Connected", text(R.id.connectionStatus));
        assertEquals("198.51.100.12", text(R.id.ipAddressTextView));
    }
}
