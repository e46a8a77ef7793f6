/*
 * Main screen of a VPN client built on the OpenVPN library classes. From it the user picks a
 * server, connects and disconnects, and sees the connection state, exit IP, a countdown, a map
 * marker, ads and subscription prices. When connectivity returns, GetIsAdsShowTask fetches a JSON
 * config that sets the AdsManager fields and starts getServerList. getServerList fills the server
 * table that loadVpnProfile and the lookups read. A connect tap runs prepareVpn, then
 * loadVpnProfile, then the VpnService permission check, then onActivityResult, which sets the
 * static isConnected and launches OpenVPN. Status broadcasts then pass through receiveStatus and
 * changeServerStatus to settingConnection, which redraws the UI, writes a history row and starts
 * the countdown.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import cz.msebera.android.httpclient.Header;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.adapter.NavigationListAdapter;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;
import vpn.turbovpn.vpnmaster.free.database.DBHelper;
import vpn.turbovpn.vpnmaster.free.database.DatabaseHandler;
import vpn.turbovpn.vpnmaster.free.inapputils.IabHelper;
import vpn.turbovpn.vpnmaster.free.model.HistoryModel;
import vpn.turbovpn.vpnmaster.free.model.Server;
import vpn.turbovpn.vpnmaster.free.util.ConstantsVar;
import vpn.turbovpn.vpnmaster.free.util.MyDrawerLayout;
import vpn.turbovpn.vpnmaster.free.util.NotificationUtils;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;
import vpn.turbovpn.vpnmaster.free.util.Utility;

/**
 * Acts as the map-ready callback, the click handler for every tappable view registered in
 * onCreate, and the listener for connectivity changes.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,InternetConnectivityListener {
    /**
     * Set to this in onCreate and used as the Context for dialogs, preferences and intents, so
     * nothing that reads it may run before onCreate.
     */
    public Activity activity;

    /**
     * Request code for the system VPN permission screen; onActivityResult tells it apart from
     * SERVER_SELECT.
     */
    private static final int START_VPN_PROFILE = 71;
    /**
     * Static, so it outlives a recreated activity within the process. onResume and onMapReady read
     * it to redraw a connected state. It becomes true as soon as permission is granted, before
     * OpenVPN reports CONNECTED.
     */
    public static boolean isConnected = false;
    public static Activity getActivity() {
        return new MainActivity();
    }


    /**
     * Seconds counted by the connecting timeout task; it is reset to 0 only when startTimer
     * creates a fresh Timer.
     */
    private int counter = 0;
    /**
     * Holds the no-internet warning so a later connectivity-restored callback can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Timer for the 30-second connecting timeout; connectingDialogDismiss cancels it and sets it
     * to null.
     */
    private Timer timerHandler;
    /**
     * Status line inside the current connecting dialog. It stays null until the first dialog is
     * built, hence the null checks in changeServerStatus.
     */
    private TextView msgTextView;


    /**
     * Maps a country short code to a two-element list of latitude then longitude; onCreate
     * replaces it with the list from Utility.
     */
    private Map<String, List<Double>> latLongMap = new HashMap<>();
    private Dialog dialogConnecting;
    private Dialog dialogDisconnecting;
    /**
     * Countdown timer for the session; null whenever no countdown is running.
     */
    private Timer connectionTimer;

    private DatabaseHandler databaseHandler;

    /**
     * Starts or stops the once-per-second session countdown. With start true, a Timer is created
     * and the remaining time loaded only when none exists. If one already runs, the remaining time
     * is kept and a further task is scheduled. With start false the display returns to zero and
     * the timer is cancelled.
     */
    private void connectionTimer(final long connectionTime, boolean start) {
        if (start) {
            if (connectionTimer == null) {
                connectionTimer = new Timer();
                this.connectionTime = connectionTime;
            }
            // Zero delay with a 1000 ms period makes the first tick run at once, so a 1800-second
            // limit first shows 00:29:59.
            connectionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.connectionTime--;
                    // Worked example: 3725 seconds left gives hh 1, mm 62 - 60 = 2 and ss 3725 -
                    // 62 * 60 = 5, shown as 01:02:05.
                    final long hh = TimeUnit.SECONDS.toHours(MainActivity.this.connectionTime);
                    final long mm = TimeUnit.SECONDS.toMinutes(MainActivity.this.connectionTime) - (TimeUnit.SECONDS.toHours(MainActivity.this.connectionTime) * 60);
                    final long ss = TimeUnit.SECONDS.toSeconds(MainActivity.this.connectionTime) - (TimeUnit.SECONDS.toMinutes(MainActivity.this.connectionTime) * 60);

                    // While a row was inserted this session (currentId nonzero), each tick stamps
                    // the current time as the disconnection time of the first row getHistory
                    // returns. That row then always records the last second the app saw the
                    // session.
                    List<HistoryModel> historyModels = databaseHandler.getHistory();
                    if (currentId != 0 && historyModels.size() > 0) {
                        HistoryModel historyModel = historyModels.get(0);
                        historyModel.setDisconnectedTime(ConstantsVar.simpleDateFormat.format(new Date()));
                        databaseHandler.updateHistory(historyModel);
                    }
                    // TimerTask runs on the timer's own thread, so the TextView must be updated on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerTextView.setText(String.format("%1$02d", hh) + ":" + String.format("%1$02d", mm) + ":" + String.format("%1$02d", ss));
                        }
                    });


                }
            }, 0, 1000);
        } else {
            // The Timer is set to null after cancel because a cancelled java.util.Timer refuses
            // new tasks. The next start then builds a new one and reloads connectionTime.
            timerTextView.setText("00:00:00");
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer = null;
            }
        }
    }

    /**
     * Builds the confirm-disconnect dialog. redirect is handed to stopVpn, where true reopens the
     * server list after stopping; the flag tap uses that to switch servers.
     */
    private void disconnectingDialogShow(final boolean redirect) {
        dialogDisconnecting = new Dialog(activity);
        dialogDisconnecting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDisconnecting.setContentView(R.layout.disconnection_dialog);
        dialogDisconnecting.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView disconnect = (TextView) dialogDisconnecting.findViewById(R.id.disconnect);
        TextView cancel = (TextView) dialogDisconnecting.findViewById(R.id.cancel);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.dialogDisconnecting.dismiss();
                stopVpn(redirect);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.dialogDisconnecting.dismiss();
            }
        });
        // Banner ads inside the dialog are shown only to users whose SUBSCRIBE preference is
        // false.
        if (!PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)) {
            RelativeLayout loaderAdView = dialogDisconnecting.findViewById(R.id.bannerLayout);
            AdsManager.bannerAds(loaderAdView);
        }
        dialogDisconnecting.show();
    }

    /**
     * Besides closing the dialog, this cancels the timeout timer and sets it to null. The next
     * startTimer then creates a new Timer and restarts the count at 0.
     */
    private void connectingDialogDismiss() {
        if (dialogConnecting != null && dialogConnecting.isShowing()) {
            dialogConnecting.dismiss();
        }
        if (timerHandler != null) {
            timerHandler.cancel();
            timerHandler = null;
        }
    }

    /**
     * A new non-cancelable dialog is built on the UI thread on every call, and msgTextView is
     * repointed at its label. Later status messages therefore go to the newest dialog.
     */
    private void connectingDialogShow() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogConnecting = new Dialog(activity);
                    dialogConnecting.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogConnecting.setCancelable(false);
                    dialogConnecting.setContentView(R.layout.connection_dialog);
                    msgTextView = (TextView) dialogConnecting.findViewById(R.id.msgTextView);
                    ImageView loadingImageView = (ImageView) dialogConnecting.findViewById(R.id.imageview);
                    Glide.with(MainActivity.this).load(R.drawable.loading).into(loadingImageView);
                    dialogConnecting.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Records whether the bind to OpenVPNService in onResume succeeded, so onPause unbinds only a
     * connection that exists.
     */
    private boolean isBindedService = false;
    /**
     * Switches the screen between connected and disconnected states on the UI thread, because
     * callers include timer and broadcast paths. isInsert marks a fresh connection: a history row
     * is added, the full countdown starts and an interstitial may run. onResume and onMapReady
     * pass false only to redraw, so no duplicate row or timer reset follows.
     */
    private void settingConnection(final boolean isConnect, final String countryCode, final String ip, final boolean isInsert) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnect) {
                    if (isInsert) {
                        if (!PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)) {
                            // The startup interstitial repeats after a new connection only for
                            // non-subscribers and only when the remote config set isFirstShow.
                            if (AdsManager.isFirstShow) {
                                new AdShowingTask().execute();
                            }
                        }
                        HistoryModel historyModel = new HistoryModel();
                        historyModel.setCountryCode(countryCode);
                        historyModel.setIpAddress(ip);
                        historyModel.setConnectedTime(ConstantsVar.simpleDateFormat.format(new Date()));
                        historyModel.setDisconnectedTime("");
                        historyModel.setIsConnected(ConstantsVar.CONNECTED_INT);
                        // addHistory's returned id is kept; a nonzero value lets the countdown
                        // ticks update this session's row.
                        currentId = databaseHandler.addHistory(historyModel);
                        connectionTimer(connectionCountDownLimit, true);
                    }

                    connectionStatus.setText(ConstantsVar.CONNECTED);
                    connectionLight.setImageDrawable(getResources().getDrawable(R.drawable.connect_bg));
                    ipAddressTextView.setText(ip);
                    connectionBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_disconnect));
                    connectionBtnText.setText("Disconnect from VPN Server");
                    connectionBtnLayout.setBackground(getResources().getDrawable(R.drawable.disconnect_bg));

                    // Country flag drawn into the countries ImageView.
                    Utility.setImageCountry(activity, countryCode, countries);

                    // Coordinates default to 0,0. If currentServer is null or its country code is
                    // missing from latLongMap, the caught exception leaves the marker at 0,0. The
                    // lookup uses currentServer's code, not the countryCode argument.
                    double latitude = 0.0, longitude = 0.0;
                    try {
                        latitude = latLongMap.get(currentServer.getCountryShort()).get(0);
                        longitude = latLongMap.get(currentServer.getCountryShort()).get(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LatLng current = new LatLng(latitude, longitude);
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin);
                    MarkerOptions option = new MarkerOptions();
                    option.position(current).title(Utility.getCountryName(countryCode)).icon(icon);
                    // gMap stays null until onMapReady runs. clear() first keeps only one marker
                    // on the map.
                    if (gMap != null) {
                        gMap.clear();
                        gMap.addMarker(option).showInfoWindow();
                        gMap.moveCamera(CameraUpdateFactory.newLatLng(current));
                    }
                } else {
                    // Resetting currentId stops the ticks from writing to the last history row.
                    // The countdown is stopped and shows 00:00:00.
                    currentId = 0;
                    connectionStatus.setText(ConstantsVar.DISCONNECTED);
                    connectionLight.setImageDrawable(getResources().getDrawable(R.drawable.disconnect_bg));
                    connectionTimer(connectionCountDownLimit, false);
                    ipAddressTextView.setText(ip);
                    connectionBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_connect));
                    connectionBtnText.setText("Connect to VPN Server");
                    connectionBtnLayout.setBackground(getResources().getDrawable(R.drawable.connect_bg));
                    countries.setImageDrawable(getResources().getDrawable(R.drawable.default_flag));
                    if (gMap != null)
                        gMap.clear();

                    Utility.dismissNotification(activity);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        // The connectivity listener registered here drives billing binding and the remote config
        // fetch. The server list download therefore starts only from
        // onInternetConnectivityChanged.
        InternetAvailabilityChecker.init(this);
        mInternetAvailabilityChecker= InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
        // NotificationUtils is constructed only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationUtils(this);
        }
        if (!PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)) {
            RelativeLayout loaderAdView = findViewById(R.id.bannerLayout);
            AdsManager.bannerAds(loaderAdView);
        }

        // Loaded before any settingConnection call can read it.
        latLongMap = Utility.createLatLongList(activity);
        databaseHandler = new DatabaseHandler(activity);
        dbHelper = new DBHelper(activity);



        // The map loads asynchronously; marker and countdown restoration wait for onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        countries = (ImageView) findViewById(R.id.countries);
        countries.setOnClickListener(this);

        adsImageView = (ImageView) findViewById(R.id.adsImageView);
        adsImageView.setOnClickListener(this);
        // The in-house ad image stays hidden until GetIsAdsShowTask loads one.
        adsImageView.setVisibility(View.GONE);

        connectionStatus = (TextView) findViewById(R.id.connectionStatus);
        connectionLight = (ImageView) findViewById(R.id.connectionLight);

        timerTextView = (TextView) findViewById(R.id.timerTextView);
        LinearLayout resetTimerLayout = (LinearLayout) findViewById(R.id.resetTimerLayout);
        resetTimerLayout.setOnClickListener(this);

        ipAddressTextView = (TextView) findViewById(R.id.ipAddressTextView);
        LinearLayout checkIpLayout = (LinearLayout) findViewById(R.id.checkIpLayout);
        checkIpLayout.setOnClickListener(this);
        LinearLayout getProLayout = (LinearLayout) findViewById(R.id.getProLayout);
        getProLayout.setOnClickListener(this);

        connectionBtnIcon = (ImageView) findViewById(R.id.connectionBtnIcon);
        connectionBtnText = (TextView) findViewById(R.id.connectionBtnText);
        connectionBtnLayout = (LinearLayout) findViewById(R.id.connectionBtnLayout);
        connectionBtnLayout.setOnClickListener(this);

        ImageView homeNave = (ImageView) findViewById(R.id.homeNave);
        homeNave.setOnClickListener(this);

        drawerLayout = (MyDrawerLayout) findViewById(R.id.drawerLayout);
        ListView navigationList = (ListView) findViewById(R.id.navigationList);
        // Labels and icons are parallel arrays, and their order must match the position cases in
        // the click listener below.
        navigationList.setAdapter(new NavigationListAdapter(this,
                new String[]{"My Account", "History", "Privacy Policy", "Rate us", "Tell your friends"},
                new int[]{
                        R.drawable.my_account, R.drawable.history,
                        R.drawable.privacy_policy, R.drawable.rate_us,
                        R.drawable.share
                }));

        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 follow the label order: account, history, privacy policy, store
                // page for rating, and a share chooser with the store link.
                switch (position) {
                    case 0:
                        startActivity(new Intent(activity, AboutActivity.class));
                        break;
                    case 1:
                        Intent intent = new Intent(activity, HistoryActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
                        break;
                    case 3:
                        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        break;
                    case 4:
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // FLAG_ACTIVITY_NEW_DOCUMENT asks for the chosen share target to open as a
                        // separate task entry.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application to connect VPN server :\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                        break;
                }
                // The drawer closes after every item, including positions outside the switch.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        // The same bannerLayout view the subscription check used above; it is kept so
        // GetIsAdsShowTask can load a banner once ad ids arrive.
        bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);

        // Registered here and removed only in onDestroy, so VPN_STATUS broadcasts keep updating
        // the screen while it is paused.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context, intent);
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    /**
     * Binds to the Play Store billing service. Once connected, it refreshes subscription state
     * through Utility and loads prices. It runs each time connectivity returns.
     */
    private void initSubscribe() {
        try {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    Utility.getAllSubscribed(activity, IInAppBillingService.Stub.asInterface(iBinder));
                    getSubscriptionSkuDetails(IInAppBillingService.Stub.asInterface(iBinder));
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            };

            // Billing bind uses an action intent; setPackage makes it explicit, which bindService
            // requires from API 21.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Formatted prices, empty until getSubscriptionSkuDetails fills them. They are passed as
     * extras to the purchase and server list screens, which receive empty strings if the query has
     * not finished.
     */
    private String oneMonthPrice = "", oneYearPrice = "";

    /**
     * Runs on a new thread because getSkuDetails is a blocking IPC call. It asks billing API
     * version 3 for the two subscription products named in resources.
     */
    private void getSubscriptionSkuDetails(final IInAppBillingService mService) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(activity.getResources().getString(R.string.vpnsubscrtionmonth1));
                    skuList.add(activity.getResources().getString(R.string.vpnsubscrtionmonth12));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                    Bundle skuDetails = mService.getSkuDetails(3,
                            activity.getPackageName(), "subs", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (int i = 0; i < responseList.size(); i++) {
                            String productId, price, price_currency_code;
                            try {
                                JSONObject object = new JSONObject(responseList.get(i));
                                price = object.getString("price").trim();
                                StringBuilder price_str = new StringBuilder();
                                // Keeps only digits and dots from the localized price, so
                                // "US$4.99" becomes "4.99".
                                for (int j = 0; j < price.length(); j++) {
                                    char ch = price.charAt(j);
                                    if (ch >= '0' && ch <= '9') {
                                        price_str.append(ch);
                                    } else if (Character.toString(ch).equalsIgnoreCase(".")) {
                                        price_str.append(ch);
                                    }
                                }
                                productId = object.getString("productId");
                                price_currency_code = object.getString("price_currency_code");

                                if (productId.equalsIgnoreCase(activity.getResources().getString(R.string.vpnsubscrtionmonth1))) {
                                    try {
                                        // Monthly case: "4.99" parses to 4.99 and yields "USD
                                        // 4.99/Month". An unparsable string, such as an empty one,
                                        // falls back to the raw digits.
                                        float p = Float.valueOf(price_str.toString());
                                        oneMonthPrice = price_currency_code + " " + p + "/Month";
                                    } catch (Exception e) {
                                        oneMonthPrice = price_currency_code + " " + price_str.toString() + "/Month";
                                    }
                                } else if (productId.equalsIgnoreCase(activity.getResources().getString(R.string.vpnsubscrtionmonth12))) {
                                    try {
                                        float p = Float.valueOf(price_str.toString());
                                        // Yearly price is shown per month with two decimals: 47.99
                                        // / 12 = 3.999..., giving "USD 4.00/Month". On a parse
                                        // failure the raw yearly figure is labelled "/Year".
                                        p = p / 12;
                                        oneYearPrice = price_currency_code + " " + String.format("%.2f", p) + "/Month";
                                    } catch (Exception e) {
                                        oneYearPrice = price_currency_code + " " + price_str.toString() + "/Year";
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Acts on a broadcast only while VpnStatus reports an active VPN; otherwise it tears the UI
     * down at once. It needs both the "status" and "detailstatus" extras. status must name a
     * ConnectionStatus constant, or valueOf throws.
     */
    private void receiveStatus(Context context, Intent intent) {
        if (VpnStatus.isVPNActive()) {

            changeServerStatus(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));

            if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
                // NOPROCESS gets a one-second grace period on the main looper, and the UI is torn
                // down only if the VPN is still inactive then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!VpnStatus.isVPNActive()) {
                            prepareStopVPN();
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(1));
            } else if (intent.getStringExtra("detailstatus").equalsIgnoreCase("DISMISS")) {
                prepareStopVPN();
            }
        } else {
            prepareStopVPN();
        }
    }

    /**
     * Maps each OpenVPN status to dialog, toast and UI actions; any status not listed falls to
     * default and stops.
     */
    private void changeServerStatus(VpnStatus.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case CONNECTED:
                connectingDialogDismiss();
                if (isConnected) {
                    // The isInsert argument receives isConnected, so a CONNECTED status after
                    // permission grant writes a history row. With the flag false the dialog just
                    // closes.
                    settingConnection(true, currentServer.getCountryShort().toLowerCase(), currentServer.getIp(), isConnected);
                }
                break;
            case NOTCONNECTED:
                prepareStopVPN();
                break;
            // START opens the connecting dialog and arms the 30-second timeout before writing its
            // first message.
            case START:
                connectingDialogShow();
                startTimer();
                if (msgTextView != null) {
                    msgTextView.setText("Connecting initiated");
                }
                break;
            case CONNECTING_SERVER_REPLIED:
            case CONNECTING_NO_SERVER_REPLY_YET:
                if (msgTextView != null) {
                    msgTextView.setText(R.string.state_wait);
                }
                break;
            case NONETWORK:
                if (msgTextView != null) {
                    msgTextView.setText(R.string.state_nonetwork);
                }
                break;
            case AUTH_FAILED:
                connectingDialogDismiss();
                Utility.ToastMassage("Authentication failed, PLease try again later!!!");
                break;
            // The VPN is waiting for user input, which here is the VPN permission screen.
            case WAITING_FOR_USER_INPUT:
                Utility.ToastMassage("Permission granted for VPN connection...");
                break;
            // Every unlisted status, for example after a failed connection attempt, resets state
            // and tells the user to retry.
            default:
                prepareStopVPN();
                connectingDialogDismiss();
                Utility.ToastMassage("Something went wrong, please try after some time !!!");
                break;
        }
    }

    /**
     * Counts seconds while connecting. If the count reaches 30 before connectingDialogDismiss
     * cancels the timer, it stops the VPN and suggests another server.
     */
    private void startTimer() {
        if (timerHandler == null) {
            timerHandler = new Timer();
            counter = 0;
        }
        try {
            timerHandler.schedule(new TimerTask() {
                @Override
                public void run() {
                    counter = counter + 1;
                    // The equality test fires once. The UI thread then calls
                    // connectingDialogDismiss, which cancels this timer.
                    if (counter == 30) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectingDialogDismiss();
                                stopVpn(false);
                                Utility.ToastMassage("Users are more for this server, please select server from server lists !!!");
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires network and a loaded profile. VpnService.prepare returns null when permission is
     * already held. In that case onActivityResult is called directly with RESULT_OK, so both
     * routes share one start path.
     */
    private void prepareVpn() {
        if (Utility.isNetworkConnected()) {
            Utility.ToastMassage("VPN connecting started...");
            if (loadVpnProfile()) {
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    // Puts VpnStatus into WAITING_FOR_USER_INPUT before the system permission
                    // screen appears.
                    VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.WAITING_FOR_USER_INPUT);
                    // Ask the user for the VPN permission
                    try {
                        startActivityForResult(intent, START_VPN_PROFILE);
                    } catch (ActivityNotFoundException ane) {
                        VpnStatus.logError(R.string.no_vpn_support_image);
                    }
                } else {
                    onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
                }
            } else {
                // A profile that cannot be built, such as no server or bad config data, closes any
                // connecting dialog and shows an error toast.
                connectingDialogDismiss();
                Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
            }
        } else {
            Utility.ToastMassage("Internet connection not Available !!!");
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Once IS_RATED is stored, back closes the screen at once; until then it asks for a
            // rating first.
            if (PreferenceUtil.getBoolean(this, PreferenceUtil.IS_RATED)) {
                MainActivity.this.finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Rate this app");
                builder.setMessage("I hope you enjoying this app, please take a moment to rate it on Google Play. Thanks for your support!");
                builder.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.setBoolean(MainActivity.this, PreferenceUtil.IS_RATED, true);
                        String url = "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        MainActivity.this.finish();
                    }
                });
                builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The flag opens the server list when disconnected. When connected it asks to
            // disconnect first, then reopens the list.
            case R.id.countries:
                if (!isConnected) {
                    startServersListActivity();
                } else {
                    disconnectingDialogShow(true);
                }
                break;

            // Countdown reset needs both a connection and a subscription.
            case R.id.resetTimerLayout:
                if (isConnected) {
                    if (!PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)) {
                        Utility.ToastMassage("You must be subscribed user for countdown reset !!!");
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Warning");
                    builder.setMessage("Are you sure you want to reset counter ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The first history row's connection time moves to now. The countdown
                            // is then stopped before being started, so start builds a new Timer
                            // and reloads the full limit.
                            List<HistoryModel> historyModelList = databaseHandler.getHistory();
                            HistoryModel historyModel = historyModelList.get(0);
                            historyModel.setConnectedTime(ConstantsVar.simpleDateFormat.format(new Date()));
                            databaseHandler.updateHistory(historyModel);
                            connectionTimer(connectionCountDownLimit, false);
                            connectionTimer(connectionCountDownLimit, true);
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Utility.ToastMassage("You must be connected with any server !!!");
                }
                break;

            case R.id.checkIpLayout:
                if (isConnected) {
                    BottomSheetDialogIpDetails();
                } else {
                    Utility.ToastMassage("You must be connected with any server !!!");
                }
                break;

            case R.id.connectionBtnLayout:
                if (isConnected) {
                    //show disconnectingAlertDialog
                    disconnectingDialogShow(false);
                } else {
                    prepareVpn();
                }
                break;

            // Prices may still be empty if the billing query has not returned.
            case R.id.getProLayout:
                Intent intent = new Intent(activity, InAppPurchaseActivity.class);
                intent.putExtra("oneMonthPrice", oneMonthPrice);
                intent.putExtra("oneYearPrice", oneYearPrice);
                startActivity(intent);
                break;

            case R.id.adsImageView:
                // Opens the store page of the ad package GetIsAdsShowTask picked at random.
                String ads_package_link = "https://play.google.com/store/apps/details?id=" + AdsManager.adsPackage;
                Intent adsintent = new Intent(Intent.ACTION_VIEW);
                adsintent.setData(Uri.parse(ads_package_link));
                startActivity(adsintent);
                break;

            case R.id.homeNave:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }


    /**
     * Shows IP details in a non-cancelable bottom sheet, so only the close icon or a failed
     * request dismisses it. Every field starts as N/A. The close icon spins as a loading indicator
     * until the request ends. Both timeouts are 60 seconds.
     */
    private void BottomSheetDialogIpDetails() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.pop_dialog_check_ip_details);
        dialog.setCancelable(false);
        final ImageView close = (ImageView) dialog.findViewById(R.id.close);
        final TextView org_name = (TextView) dialog.findViewById(R.id.org_name);
        final TextView isp_name = (TextView) dialog.findViewById(R.id.isp_name);
        final TextView time_zone = (TextView) dialog.findViewById(R.id.time_zone);
        final TextView city_name = (TextView) dialog.findViewById(R.id.city_name);
        final TextView region_name = (TextView) dialog.findViewById(R.id.region_name);
        final TextView country_name = (TextView) dialog.findViewById(R.id.country_name);

        org_name.setText("N/A");
        isp_name.setText("N/A");
        time_zone.setText("N/A");
        city_name.setText("N/A");
        region_name.setText("N/A");
        country_name.setText("N/A");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setResponseTimeout(60000);
        client.setConnectTimeout(60000);
        client.get("http://www.ip-api.com/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    try {
                        // Each field is read in its own try. A missing key throws JSONException
                        // and an empty value counts as absent, so either gives N/A for that field
                        // alone.
                        if (!jsonObject.getString("org").equalsIgnoreCase(""))
                            org_name.setText(jsonObject.getString("org"));
                        else
                            org_name.setText("N/A");
                    } catch (Exception e) {
                        org_name.setText("N/A");
                    }
                    try {
                        if (!jsonObject.getString("isp").equalsIgnoreCase(""))
                            isp_name.setText(jsonObject.getString("isp"));
                        else
                            isp_name.setText("N/A");
                    } catch (Exception e) {
                        isp_name.setText("N/A");
                    }
                    try {
                        if (!jsonObject.getString("timezone").equalsIgnoreCase(""))
                            time_zone.setText(jsonObject.getString("timezone"));
                        else
                            time_zone.setText("N/A");
                    } catch (Exception e) {
                        time_zone.setText("N/A");
                    }
                    try {
                        if (!jsonObject.getString("city").equalsIgnoreCase(""))
                            city_name.setText(jsonObject.getString("city"));
                        else
                            city_name.setText("N/A");
                    } catch (Exception e) {
                        city_name.setText("N/A");
                    }
                    try {
                        if (!jsonObject.getString("regionName").equalsIgnoreCase(""))
                            region_name.setText(jsonObject.getString("regionName"));
                        else
                            region_name.setText("N/A");
                    } catch (Exception e) {
                        region_name.setText("N/A");
                    }
                    try {
                        if (!jsonObject.getString("country").equalsIgnoreCase(""))
                            country_name.setText(jsonObject.getString("country"));
                        else
                            country_name.setText("N/A");
                    } catch (Exception e) {
                        country_name.setText("N/A");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                close.clearAnimation();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a failed request the sheet closes and a toast says no data was found.
                dialog.dismiss();
                Utility.ToastMassage("No data found !!!");
                close.clearAnimation();
            }
        });

        // Started after the request is issued and repeated without end; clearAnimation in either
        // callback stops it.
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_refresh);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        close.startAnimation(rotateAnimation);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private LinearLayout connectionBtnLayout;
    private TextView connectionStatus, timerTextView, ipAddressTextView, connectionBtnText;
    private ImageView connectionLight, connectionBtnIcon;
    private ImageView countries;
    private ImageView adsImageView;

    private MyDrawerLayout drawerLayout;

    //  for open vpn
    public static final String BROADCAST_ACTION = "VPN_STATUS";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Request code for ServerListActivity, handled in onActivityResult.
     */
    static final int SERVER_SELECT = 1201;
    /**
     * Set by mConnection while bound to OpenVPNService and null otherwise; stopVpn checks it
     * before using the management interface.
     */
    private OpenVPNService mVPNService;
    /**
     * Built by loadVpnProfile and consumed by VPNLaunchHelper in onActivityResult, so both must
     * run in that order.
     */
    private VpnProfile vpnProfile;
    /**
     * Server table access; onResume recreates it before reading.
     */
    private DBHelper dbHelper;
    /**
     * Billing service connection from initSubscribe, unbound in onDestroy.
     */
    private ServiceConnection serviceConnection;

    private GoogleMap gMap;
    RelativeLayout bannerLayout;
    /**
     * Null until a server is chosen from the list or loadVpnProfile picks one from the database.
     */
    private Server currentServer = null;
    /**
     * Servers read from dbHelper, used to resolve a country code or history row back to a Server.
     */
    private List<Server> serverArrayList = new ArrayList<>();

    private void startServersListActivity() {
        Intent intent = new Intent(activity, ServerListActivity.class);
        intent.putExtra("oneMonthPrice", oneMonthPrice);
        intent.putExtra("oneYearPrice", oneYearPrice);
        startActivityForResult(intent, SERVER_SELECT);
    }

    /**
     * currentId is the history row id of this session (0 when none). connectionTime is the
     * countdown's remaining seconds.
     */
    private long currentId = 0, connectionTime = 0;

    /**
     * Session countdown length: 30 * 60 = 1800 seconds, shown as 00:30:00.
     */
    private long connectionCountDownLimit = 30 * 60;

    /**
     * Results other than RESULT_OK are ignored, so a refused VPN permission or a closed server
     * list does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == START_VPN_PROFILE) {
                // The flag is set here, before the connection exists, so the later CONNECTED
                // status counts as a fresh session.
                isConnected = true;
                VPNLaunchHelper.startOpenVpn(vpnProfile, activity);
            } else if (requestCode == SERVER_SELECT) {
                // Picks the first server whose short code matches, ignoring case. If none matches,
                // currentServer keeps its previous value. A result without a country reopens the
                // list.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("country")) {
                    String country = data.getExtras().getString("country");
                    for (Server server : serverArrayList) {
                        if (server.getCountryShort().equalsIgnoreCase(country)) {
                            currentServer = server;
                            break;
                        }
                    }
                    prepareVpn();
                } else {
                    startServersListActivity();
                    Utility.ToastMassage("Please select another server!!!");
                }
            }
        }
    }

    /**
     * Builds the OpenVPN profile from the chosen server. With no choice,
     * dbHelper.getUniqueServerLowSessions supplies one. The server's config data is Base64 text
     * decoded into an OpenVPN config, parsed, named after the country and registered with
     * ProfileManager. Any exception, including a null server, bad Base64 or a parse error, returns
     * false.
     */
    private boolean loadVpnProfile() {
        boolean isProfileLoaded = true;
        try {
            if (currentServer == null) {
                currentServer = dbHelper.getUniqueServerLowSessions();
            }

            byte[] data = Base64.decode(currentServer.getConfigData(), Base64.DEFAULT);
            ConfigParser cp = new ConfigParser();
            cp.parseConfig(new InputStreamReader(new ByteArrayInputStream(data)));
            vpnProfile = cp.convertProfile();
            vpnProfile.mName = currentServer.getCountryLong();
            ProfileManager.getInstance(this).addProfile(vpnProfile);
        } catch (Exception e) {
            isProfileLoaded = false;
        }
        return isProfileLoaded;
    }

    private void prepareStopVPN() {
        databaseHandler.updateHistoryAll();
        isConnected = false;
        settingConnection(false, "", "0.0.0.0", false);
        connectingDialogDismiss();
    }

    /**
     * Marks the stored profile disconnected and, if bound, asks OpenVPN's management interface to
     * stop. It then resets the UI, and with ischange_server true reopens the server list.
     */
    private void stopVpn(boolean ischange_server) {
        connectingDialogDismiss();
        ProfileManager.setConnectedVpnProfileDisconnected(this);
        if (mVPNService != null && mVPNService.getManagement() != null) {
            mVPNService.getManagement().stopVPN(false);
            prepareStopVPN();
        }
        prepareStopVPN();
        if (ischange_server) {
            startServersListActivity();
        }
    }

    /**
     * Local binder to OpenVPNService. An unexpected disconnect resets the UI before dropping the
     * reference.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mVPNService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            prepareStopVPN();
            mVPNService = null;
        }
    };

    /**
     * Downloads the text server list from the config-supplied URL into the server table. The
     * progress dialog appears only when no servers are cached. The table is cleared before
     * parsing, so an exception part way leaves only the lines read so far, and those are still
     * reloaded.
     */
    private void getServerList() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AdsManager.vpnServers, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.setTitle("Please wait...");
                progressDialog.setMessage(getString(R.string.loading_server));
                progressDialog.setCancelable(false);
                // onStart runs before the request, so with cached servers the download stays
                // silent.
                if (serverArrayList.size() == 0) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // The failure toast is shown only when no cached servers exist.
                if (serverArrayList.size() == 0) {
                    Utility.ToastMassage("Server loading failed, please try again later !!!");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                StringReader sr = new StringReader(responseBody);
                BufferedReader br = new BufferedReader(sr);
                try {
                    dbHelper.clearTable();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Blank lines and lines starting with "#HostName" or "*vpn_servers" are
                        // skipped; every other line goes to dbHelper.putLine.
                        if (!line.equalsIgnoreCase("") && !line.startsWith("#HostName") && !line.startsWith("*vpn_servers")) {
                            //putting line into server table
                            dbHelper.putLine(line);
                        }
                    }
                    serverArrayList = dbHelper.getUniqueServers();
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    serverArrayList = dbHelper.getUniqueServers();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each resume reloads servers from the database and binds OpenVPNService. If a session is
     * flagged, it finds the server matching the first history row's country and IP and redraws
     * without inserting. If no server matches, currentServer may be null, and the caught exception
     * falls back to teardown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dbHelper = new DBHelper(activity);
        serverArrayList = dbHelper.getUniqueServers();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("START_SERVICE");
        isBindedService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (isConnected) {
            List<HistoryModel> historyModelList = databaseHandler.getHistory();
            HistoryModel historyModel = historyModelList.get(0);
            for (Server server : serverArrayList) {
                if (server.getCountryShort() != null && server.getCountryShort().equalsIgnoreCase(historyModel.getCountryCode())
                        && historyModel.getIpAddress().equals(server.getIp())) {
                    currentServer = server;
                    break;
                }
            }
            try {
                settingConnection(true, currentServer.getCountryShort().toLowerCase(), currentServer.getIp(), false);
            } catch (Exception e) {
                e.printStackTrace();
                prepareStopVPN();
            }
        } else {
            prepareStopVPN();
        }
    }

    /**
     * The flag is cleared before unbinding, so an exception from unbindService cannot cause a
     * second unbind.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (isBindedService) {
                isBindedService = false;
                unbindService(mConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each release sits in its own try, so one failure, such as unbinding a connection never
     * bound, does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Glide.with(getApplicationContext()).pauseRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the raw map style and hides the toolbar. If a session is flagged, it restores the
     * marker and the countdown from the first history row, matching the server by country only.
     * With no session it resets the UI.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(MainActivity.this,
                R.raw.map_style);
        gMap.setMapStyle(style);

        gMap.getUiSettings().setMapToolbarEnabled(false);

        if (isConnected) {
            List<HistoryModel> historyModelList = databaseHandler.getHistory();
            HistoryModel historyModel = historyModelList.get(0);
            for (Server server : serverArrayList) {
                if (server.getCountryShort() != null && server.getCountryShort().equalsIgnoreCase(historyModel.getCountryCode())) {
                    currentServer = server;
                    break;
                }
            }
            isConnected = true;
            settingConnection(true, currentServer.getCountryShort().toLowerCase(), currentServer.getIp(), false);
            try {
                Date currentDate = new Date();
                Date connectionDate = ConstantsVar.simpleDateFormat.parse(historyModel.getConnectedTime());
                // Elapsed whole seconds since the stored connection time. Connected 750 s ago, the
                // countdown restarts at 1800 - 750 = 1050, and the first tick shows 00:17:29. If
                // parsing fails, no countdown starts.
                long diff = currentDate.getTime() - connectionDate.getTime();
                diff = diff / 1000;
                connectionTimer(connectionCountDownLimit - diff, true);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            prepareStopVPN();
        }
    }

    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    boolean isLoadRemoteConfig = false;
    /**
     * Every change first turns isAdsShow off. When connectivity returns, billing is bound, the
     * config task runs and any warning is closed. On loss, a warning opens whose OK button closes
     * the screen.
     */
    @Override
    public void onInternetConnectivityChanged(boolean b) {
        AdsManager.isAdsShow = false;
        if (b) {
            initSubscribe();
            if (!isLoadRemoteConfig)
                new GetIsAdsShowTask().execute();
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Warning !!!");
            alertDialog.setMessage("No internet connection, please make sure you connect with internet while using application.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    MainActivity.this.finish();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Fetches the remote config for this package name. The body comes back as one string with line
     * breaks dropped. A non-200 response or any exception yields an empty string, which
     * onPostExecute ignores.
     */
    private class GetIsAdsShowTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL("https://config.example/utils/" + MainActivity.this.getPackageName());
                urlConnection = (HttpURLConnection) url.openConnection();
                // getResponseCode sends the request; only a 200 response reads the body.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                } else {
                    return result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.equals("")) {
                try {

                    JSONObject jsonObject = new JSONObject(s);
                    // vpnServers is set and getServerList started before the other keys are read.
                    // A missing later key throws JSONException, which skips the ad settings but
                    // not the server download.
                    AdsManager.vpnServers = jsonObject.getString("vpnServers");
                    getServerList();

                    AdsManager.isAdsShow = jsonObject.getBoolean("isAdsShow");
                    AdsManager.isFirstShow= jsonObject.getBoolean("isFirstShow");
                    AdsManager.app_unit_id = jsonObject.getString("admob_adunit_id");
                    AdsManager.banner_id = jsonObject.getString("admob_banner_id");
                    AdsManager.inters_id = jsonObject.getString("admob_interstitial_id");
                    AdsManager.inAppAds = jsonObject.getBoolean("inAppAds");
                    if (AdsManager.inAppAds) {
                        AdsManager.adsURL = jsonObject.getString("url");
                        String adsPackage = jsonObject.getString("adsPackage");
                        // adsPackage is a comma-separated list, and one entry is picked at random.
                        // Splitting an empty string gives one empty entry, which the check below
                        // skips. The image URL is adsURL + package + ".png".
                        String[] adsPackList = adsPackage.split(",");
                        if (adsPackList.length > 0) {
                            AdsManager.adsPackage = adsPackList[new Random().nextInt(adsPackList.length)];

                            if (!AdsManager.adsPackage.equals("")) {
                                String ads_url = AdsManager.adsURL + AdsManager.adsPackage + ".png";
                                try {
                                    // Glide.with rejects a destroyed activity, so loading is
                                    // skipped once the screen is finishing.
                                    if (!isFinishing()) {
                                        Glide.with(MainActivity.this).load(ads_url).into(adsImageView);
                                        adsImageView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The Mobile Ads SDK is initialized with an empty completion listener.
                    // AdsManager then loads its ads with the ids parsed above, and the main banner
                    // is shown.
                    MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                    AdsManager.loadAdmob(MainActivity.this, getWindowManager().getDefaultDisplay());
                    AdsManager.bannerAds(bannerLayout);
                    // With isFirstShow set, an interstitial is offered right after the config
                    // loads.
                    if (AdsManager.isFirstShow) {
                        new AdShowingTask().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Shows a "Showing Ads" notice only when an interstitial is already loaded. It waits two
     * seconds on a background thread, closes the notice, then calls
     * AdsManager.interstitialShow(1).
     */
    private class AdShowingTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Information");
            progressDialog.setMessage("Showing Ads...");
            progressDialog.setCancelable(false);
            if (AdsManager.interstitialAd != null && AdsManager.interstitialAd.isLoaded()) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... strings) {
            try {
                // The two-second sleep runs in doInBackground so the UI thread stays free while
                // the notice is shown.
                TimeUnit.SECONDS.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            AdsManager.interstitialShow(1);
        }
    }

}
