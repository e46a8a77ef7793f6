/*
 * Wraps the store's in-app billing service for subscriptions. startSetup binds to the service and
 * reports through its listener once connected, and only after that do the query, purchase and
 * consume calls have a service to use. Queries and consumption run on their own threads and post
 * results to the main thread through a shared Handler. The purchase flow keeps its request code
 * and listener until handleActivityResult picks up the matching result. Purchase data is checked
 * against the app's RSA public key before a Purchase is built from it, and dispose unbinds and
 * drops the context, service and pending listener.
 */
package vpn.turbovpn.vpnmaster.free.inapputils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3) for subscriptions: setup, owned
 * purchases, the purchase flow and consumption. Every purchase's signature is verified against
 * the app's public key; a purchase that does not verify is not taken.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Codes from -1001 down are this helper's own and are kept negative, apart from the service's
     * response codes. Every non-zero code counts as a failure in IabResult.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context mContext;
    private final String mSignatureBase64;
    /**
     * The Handler is bound to the main looper, so listener callbacks from both worker threads run
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * This is null until onServiceConnected runs, and again after a disconnect or dispose. A call
     * made then throws inside its try and reports a failure.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Remembered by launchSubscriptionPurchaseFlow, so handleActivityResult can tell its result
     * apart from the activity's other results.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding goes through the application context, so the binding does not depend on the
        // lifecycle of the context passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Asks whether API version 3 supports subscriptions for this package, and any
                    // non-zero answer is passed on as a failed setup.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_SUBS);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Subscriptions not available."));
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When the bind cannot even start, the listener is told at once with code 3, and
        // onServiceConnected never runs.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinding happens only while a connection is held, so a second dispose call does
        // nothing.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mContext = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // Runs off the main thread because the call blocks on the remote service.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_SUBS, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // A non-OK response skips the loop, which leaves the inventory empty while the
                    // result carries that response code.
                    for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
                        // Signatures pair with purchase data by index. A purchase that fails
                        // verification is only logged and left out, and the overall result can
                        // still be a success.
                        if (verifyPurchase(data.get(i), signatures.get(i))) {
                            Purchase purchase = new Purchase(data.get(i));
                            inv.mPurchaseMap.put(purchase.mSku, purchase);
                        } else {
                            logDebug("Purchase signature verification failed: " + data.get(i));
                        }
                    }
                    result = new IabResult(response, "Inventory refresh.");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            // Runs on the caller's thread, and the empty string is sent as the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_SUBS, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code and listener are stored only once a buy intent exists, so a refused
            // buy intent leaves no purchase pending.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The store's answer arrives later in the activity's onActivityResult, which must pass
            // it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False means the result belongs to someone else, and with no pending listener even a
        // matching code is ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before the callback, so a repeated delivery of the same result
        // is ignored.
        mPurchaseListener = null;
        // A non-OK result code and a missing intent both report as a user cancellation.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing response extra counts as OK, so the outcome then rests on signature
        // verification.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                // Purchase parsing throws JSONException on malformed data, which is reported as a
                // bad response instead of a success.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase's token identifies it to the service, and the response code,
                    // success or not, is handed to the listener.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
                    result = new IabResult(response, "Consume " + purchase.mSku);
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** True only when the signature is the store's RSA signature of the data under the app's key. */
    boolean verifyPurchase(String signedData, String signature) {
        // An empty key, data or signature fails verification without trying any crypto.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from Base64 as an X.509 public key spec on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            // Any decoding or key error lands in the catch below and counts as a failed check.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification error: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Messages appear only after enableDebugLogging(true).
        if (mDebugLog) Log.d(TAG, msg);
    }
}
