package vpn.turbovpn.vpnmaster.free.inapputils;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that the billing service reports as owned, by SKU.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Returns the purchase of the given SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
