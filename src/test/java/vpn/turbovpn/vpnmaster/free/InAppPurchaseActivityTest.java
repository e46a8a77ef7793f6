/*
 * Robolectric tests of InAppPurchaseActivity: start() opens the screen with empty price extras,
 * then a test reads the shown prices or clicks a plan row. Each test then checks the bound service
 * connections, the SUBSCRIBE preference or the toast shown. The owned subscription set on
 * IInAppBillingService.Stub is static state that outlives each test, so the first two tests set it
 * before starting the activity.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static vpn.turbovpn.vpnmaster.free.AppTestSupport.runFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vpn.turbovpn.vpnmaster.free.activity.InAppPurchaseActivity;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseActivityTest {
    private InAppPurchaseActivity start() {
        // Both price extras are empty strings, and the first test expects the screen to show 8.99
        // and 49.99 anyway, so empty extras lead to the activity's own fallback prices.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppPurchaseActivity.class)
                .putExtra("oneMonthPrice", "").putExtra("oneYearPrice", "");
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist when the test gets it.
        return Robolectric.buildActivity(InAppPurchaseActivity.class, intent).setup().get();
    }

    @Test
    public void defaultPricesAndPlanRunsBillingFlowThatStaysUnpaid() {
        // With no owned subscription there is nothing to restore, so SUBSCRIBE must stay false
        // after the plan click.
        IInAppBillingService.Stub.setOwnedSubscriptionForTest(null);
        InAppPurchaseActivity activity = start();
        assertEquals("8.99 $/Month", ((TextView) activity.findViewById(R.id.one_month_tv)).getText().toString());
        assertEquals("49.99 $/Year", ((TextView) activity.findViewById(R.id.one_year_tv)).getText().toString());
        activity.findViewById(R.id.one_month_rl).performClick();
        runFor(300);
        // Exactly one bound connection shows that the click bound the billing service once; a
        // leaked earlier binding or a second bind would raise the count.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertFalse(PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unverifiedOwnedSubscriptionIsNotTaken() {
        // The yearly product is reported as owned, yet SUBSCRIBE is expected to stay false, so
        // ownership alone must not unlock the paid state.
        IInAppBillingService.Stub.setOwnedSubscriptionForTest(RuntimeEnvironment.getApplication().getString(R.string.vpnsubscrtionmonth12));
        InAppPurchaseActivity activity = start();
        activity.findViewById(R.id.one_year_rl).performClick();
        runFor(300);
        // Cleared before the assertion, so the static ownership is reset even when the check below
        // fails and cannot reach later tests.
        IInAppBillingService.Stub.setOwnedSubscriptionForTest(null);
        assertFalse(PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE));
    }

    @Test
    public void planWithoutNetworkToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the click show the no-internet toast and bind nothing, as
        // the zero connection count confirms.
        shadowOf(cm).setActiveNetworkInfo(null);
        InAppPurchaseActivity activity = start();
        activity.findViewById(R.id.one_month_rl).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
