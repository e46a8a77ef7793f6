// Stand-in for the store's in-app billing service (com.android.vending.billing): it answers unpaid
// (no purchases, no SKU details, purchases refused). Only a test's own call to
// Stub.setOwnedSubscriptionForTest makes it report a subscription, with no signature.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final int RESULT_OK = 0, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ITEM_NOT_OWNED = 8;
        private static String ownedSku;

        /**
         * Ignores the binder and always returns a new local Stub, whereas an AIDL-generated Stub
         * returns null for a null binder and otherwise the local object or a proxy to the remote
         * service.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return new Stub();
        }

        public static void setOwnedSubscriptionForTest(String sku) {
            ownedSku = sku;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            if (ownedSku != null) {
                skus.add(ownedSku);
                data.add("{\"productId\":\"" + ownedSku + "\",\"purchaseToken\":\"test\"}");
                // The owned subscription gets an empty signature, whereas the store's service
                // sends a signature with each purchase.
                signatures.add("");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
