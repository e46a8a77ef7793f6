package vpn.turbovpn.vpnmaster.free.inapputils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and the store's signature of it.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String toString() { return "PurchaseInfo: " + mSku; }
}
