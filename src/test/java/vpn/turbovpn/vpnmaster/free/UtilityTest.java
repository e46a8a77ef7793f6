/*
 * Checks, under Robolectric, that Utility's country helpers ignore the case of a country code: a
 * flag image chosen by code with a default flag for an unknown one, a country name looked up by
 * code, and a latitude/longitude table built from the app.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vpn.turbovpn.vpnmaster.free.util.Utility;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int flag(String countryCode) {
        ImageView view = new ImageView(app);
        Utility.setImageCountry(app, countryCode, view);
        // Robolectric's shadow records which drawable resource the view's image was made from, so
        // the assertions compare resource ids rather than pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countryCodesInEitherCaseAndUnknownCodes() {
        assertEquals(R.drawable.jp, flag("JP"));
        assertEquals(R.drawable.jp, flag("jp"));
        assertEquals(R.drawable.default_flag, flag("ZZ"));
        assertEquals("South Korea", Utility.getCountryName("kr"));
        assertEquals("South Korea", Utility.getCountryName("KR"));
        Map<String, List<Double>> latLong = Utility.createLatLongList(app);
        // The table must hold exactly 249 entries, so adding or dropping one breaks this check.
        assertEquals(249, latLong.size());
        assertEquals(Arrays.asList(36.0, 138.0), latLong.get("JP"));
    }
}
