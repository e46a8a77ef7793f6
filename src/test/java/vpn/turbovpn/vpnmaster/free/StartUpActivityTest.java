/*
 * Tests of StartUpActivity's first-run gate: the privacy text holds a clickable link to the policy
 * screen, and the get-started button proceeds only once the checkbox is ticked, with the tick
 * switching the button's colour. Accepting stores POLICY_TAG; the second test sets this flag
 * beforehand to show that a later start goes straight to MainActivity and finishes.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vpn.turbovpn.vpnmaster.free.activity.MainActivity;
import vpn.turbovpn.vpnmaster.free.activity.PrivacyPolicyActivity;
import vpn.turbovpn.vpnmaster.free.activity.StartUpActivity;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    @Test
    public void firstRunLinksPolicyAndNeedsTheTick() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        TextView privacy = activity.findViewById(R.id.privacy_tv);
        Spanned text = (Spanned) privacy.getText();
        // The first ClickableSpan must cover exactly the words Privacy Policy, and calling its
        // onClick directly replaces a tap on the text.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View getStarted = activity.findViewById(R.id.btnGetStarted);
        // Unticked, the click only toasts and starts nothing, as the empty started-activity queue
        // shows.
        getStarted.performClick();
        assertEquals("Accept privacy policy first !!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        CheckBox checkBox = activity.findViewById(R.id.checkbox);
        // The background colour follows the tick both ways: colorPrimaryDark when checked,
        // colorAccent when unchecked.
        checkBox.setChecked(true);
        assertEquals(activity.getColor(R.color.colorPrimaryDark), ((ColorDrawable) getStarted.getBackground()).getColor());
        checkBox.setChecked(false);
        assertEquals(activity.getColor(R.color.colorAccent), ((ColorDrawable) getStarted.getBackground()).getColor());
        checkBox.setChecked(true);
        // Ticked, the click saves POLICY_TAG, opens MainActivity and finishes the activity.
        getStarted.performClick();
        assertTrue(PreferenceUtil.getBoolean(activity, PreferenceUtil.POLICY_TAG));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        PreferenceUtil.setBoolean(RuntimeEnvironment.getApplication(), PreferenceUtil.POLICY_TAG, true);
        // Only create() is run, because the redirect to MainActivity is expected to happen already
        // in onCreate.
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
