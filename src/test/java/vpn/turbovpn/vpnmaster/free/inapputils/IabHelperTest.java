/*
 * Signs a purchase JSON with a fresh RSA key pair using SHA1withRSA. It then checks that
 * IabHelper.verifyPurchase, given the Base64 public key, accepts the unchanged data with its
 * signature. It must reject the same signature once the product id in the data is altered. It must
 * also reject it when the helper was built with an empty key.
 */
package vpn.turbovpn.vpnmaster.free.inapputils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    @Test
    public void onlyTheKeysOwnSignatureVerifies() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"vpn_subscription_month_1\",\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        // NO_WRAP leaves out line breaks in the Base64 text, the same way the public key is
        // encoded for the helper below.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(),
                Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(helper.verifyPurchase(data, signature));
        assertFalse(helper.verifyPurchase(data.replace("month_1", "month_12"), signature));
        assertFalse(new IabHelper(RuntimeEnvironment.getApplication(), "").verifyPurchase(data, signature));
    }
}
