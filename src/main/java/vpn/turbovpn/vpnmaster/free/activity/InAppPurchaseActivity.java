/*
 * Sells subscriptions through the IabHelper billing wrapper. Tapping a plan while the network is
 * up stores that plan's product id in appIds and creates a fresh helper. Setup completion triggers
 * an inventory query, and the query's completion launches the subscription purchase flow for
 * appIds. The purchase result comes back through onActivityResult into the helper and then to the
 * purchase listener, which consumes the purchase. A successful consume sets the subscribe
 * preference and closes the screen. The setup, inventory and consume listeners return early once
 * dispose has set mHelper to null.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;
import vpn.turbovpn.vpnmaster.free.inapputils.IabHelper;
import vpn.turbovpn.vpnmaster.free.inapputils.IabResult;
import vpn.turbovpn.vpnmaster.free.inapputils.Inventory;
import vpn.turbovpn.vpnmaster.free.inapputils.Purchase;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;
import vpn.turbovpn.vpnmaster.free.util.Utility;

public class InAppPurchaseActivity extends AppCompatActivity {
    Activity activity;
    /**
     * Request code passed when launching the purchase flow; the same value arrives in
     * onActivityResult, where it is handed to the helper.
     */
    public static int REQUEST_CODE = 10001;
    private IabHelper mHelper;
    Boolean isSubscribedToAnyPack;
    /**
     * Product id of the plan tapped last. The inventory listener reads it after the asynchronous
     * setup and query, so it must be set before initInApp runs.
     */
    private String appIds = "";

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        activity = this;

        AdsManager.interstitialShow(3);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        Intent intent = getIntent();
        String oneMonthPrice = intent.getStringExtra("oneMonthPrice");
        String oneYearPrice = intent.getStringExtra("oneYearPrice");

        // Empty price extras fall back to fixed display strings. Only the text shown changes, not
        // the product bought.
        if(oneMonthPrice.equalsIgnoreCase("")){
            oneMonthPrice = "8.99 $/Month";
        }
        if(oneYearPrice.equalsIgnoreCase("")){
            oneYearPrice = "49.99 $/Year";
        }

        ((TextView)findViewById(R.id.one_month_tv)).setText(oneMonthPrice);
        TextView oneYearTV = (TextView)findViewById(R.id.one_year_tv);
        if(!oneYearPrice.equalsIgnoreCase("")) {
            oneYearTV.setText(oneYearPrice);
        }

        (findViewById(R.id.one_month_rl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkConnected()) {
                    // The monthly and yearly rows differ only in which string resource supplies
                    // the product id.
                    appIds = activity.getResources().getString(R.string.vpnsubscrtionmonth1);
                    initInApp();
                } else {
                    Utility.ToastMassage(getResources().getString(R.string.no_internet));
                }
            }
        });

        (findViewById(R.id.one_year_rl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkConnected()) {
                    appIds = activity.getResources().getString(R.string.vpnsubscrtionmonth12);
                    initInApp();
                } else {
                    Utility.ToastMassage(getResources().getString(R.string.no_internet));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs after consumeAsync. On success it sets the subscribe preference, which HistoryActivity
     * checks before showing banner ads, and finishes. On failure it only logs, leaving the
     * preference unchanged and the screen open.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            log( "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null){
                return;
            }
            if (result.isSuccess()) {
                log("Consumption successful. Provisioning.");
                PreferenceUtil.setBoolean(activity, PreferenceUtil.SUBSCRIBE, true);
                finish();
            }
            else {
                log("Error while consuming: " + result);
            }
            log( "End consumption flow.");
        }
    };

    /**
     * A failed result ends the flow here with nothing stored. A non-null purchase goes on to
     * consumption, and only the consume listener grants the subscription.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            log( "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                log( "Error purchasing: " + result);
                return;
            }
            if (purchase != null) {
                if (!verifyDeveloperPayload(purchase)) {
                    log( "Error purchasing. Authenticity verification failed.");
                    return;
                }
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Any exception from starting the flow is printed and swallowed, so the purchase simply
     * doesn't start and the user sees no message.
     */
    private void LaunchPurchase(String skuId) {
        try {
            mHelper.launchSubscriptionPurchaseFlow(this,skuId, REQUEST_CODE, mPurchaseFinishedListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * The result is handed to the helper first so it can complete the purchase flow started with
     * REQUEST_CODE. Results it doesn't claim go to the default handler. When mHelper is null the
     * result is passed to neither.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            log("onActivityResult handled by IABUtil.");
        }
    }

    private void initInApp() {
        String base64EncodedPublicKey = getResources().getString(R.string.base64key);

        // Create the helper, passing it our context and the public key to verify signatures with
        log( "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        log("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                log( "Setup finished.");
                // A failed setup disposes the helper, so callbacks that check mHelper afterwards
                // find it null and stop.
                if (!result.isSuccess()) {
                    dispose();
                    log("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null){
                    return;
                }
                //if setup was successful, query inventory
                log( "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Runs only after a successful setup. A failed query ends the chain silently; otherwise the
     * purchase flow is launched for appIds.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Purchase premiumPurchase = inventory.getPurchase(appIds);
            isSubscribedToAnyPack = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

            //starting subscription purchase
            LaunchPurchase(appIds);

        }
    };

    /**
     * Setting mHelper to null is the signal the setup, inventory and consume listeners check
     * before touching the helper.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    private void log(String s) {
    }
}
