/*
 * Gathers static helpers for toasts, network state, country flags and names, the country
 * coordinate table, quality icons, notifications and the subscription flag. The helpers without a
 * Context parameter use the one that init stores, so init must run first, and MyApplication calls
 * it in onCreate.
 */
package vpn.turbovpn.vpnmaster.free.util;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vpn.turbovpn.vpnmaster.free.R;

public class Utility {
    /**
     * Holds the application context, set by init and null until then.
     */
    private static Context context;

    // Called by the Application, so that the calls below need no context of their own
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Needs init to have run, because the context is null otherwise.
     */
    public static void ToastMassage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected() {
        // Returns false when there is no active network or it is not yet connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The flag drawable named after the lower-case country code, else the default flag
    public static void setImageCountry(Context context, String countryCode, ImageView imageView) {
        // Looks up a drawable by name, so "JP" becomes "jp". getIdentifier returns 0 when none
        // exists, which picks the default flag.
        int id = context.getResources().getIdentifier(countryCode.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        imageView.setImageResource(id != 0 ? id : R.drawable.default_flag);
    }

    public static String getCountryName(String countryCode) {
        // Builds a locale holding only a region, so "us" becomes "US" and reads as "United States"
        // in English.
        return new Locale("", countryCode.toUpperCase(Locale.ENGLISH)).getDisplayCountry(Locale.ENGLISH);
    }

    // Country code (as the server list's CountryShort) -> [latitude, longitude], from res/raw/countries
    public static Map<String, List<Double>> createLatLongList(Context context) {
        Map<String, List<Double>> latLongMap = new HashMap<>();
        // Each line of the resource is expected as code,latitude,longitude. Only IOException is
        // caught, and on it the entries read so far are returned.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.countries)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                latLongMap.put(fields[0], Arrays.asList(Double.valueOf(fields[1]), Double.valueOf(fields[2])));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return latLongMap;
    }

    // The drawable name of the connection quality icon, 1 (poor) to 3 (good)
    public static String getConnectIcon(int quality) {
        // Any value other than 2 or 3 shows the poor icon, including the 0 that DBHelper gives a
        // server without speed.
        switch (quality) {
            case 3:
                return "ic_quality_good";
            case 2:
                return "ic_quality_fair";
            default:
                return "ic_quality_poor";
        }
    }

    /**
     * Cancels every notification this app has posted.
     */
    public static void dismissNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    // Stores whether the billing service reports an owned subscription
    public static void getAllSubscribed(Context context, IInAppBillingService service) {
        try {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "subs", null);
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            // Stores true only when the call returns 0 and the owned SKU list is non-empty. A
            // RemoteException leaves the stored flag as it was.
            PreferenceUtil.setBoolean(context, PreferenceUtil.SUBSCRIBE, ownedItems.getInt("RESPONSE_CODE") == 0
                    && ownedSkus != null && !ownedSkus.isEmpty());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
