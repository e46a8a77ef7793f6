/*
 * Drives HistoryActivity over history rows written through DatabaseHandler. It checks the empty
 * state, row contents and order, the refusal to tick the current connection, and that confirming
 * Clear removes ticked rows but keeps the connected one. Rows are read by binding view holders
 * directly.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vpn.turbovpn.vpnmaster.free.AppTestSupport.runFor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vpn.turbovpn.vpnmaster.free.activity.HistoryActivity;
import vpn.turbovpn.vpnmaster.free.database.DatabaseHandler;
import vpn.turbovpn.vpnmaster.free.model.HistoryModel;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Every row shares one connection time and an empty disconnection time, and only the country,
     * address and connected flag vary.
     */
    private void add(String countryCode, String ip, int connected) {
        HistoryModel model = new HistoryModel();
        model.setCountryCode(countryCode);
        model.setIpAddress(ip);
        model.setConnectedTime("17 Dec 2026 10:00:00");
        model.setDisconnectedTime("");
        model.setIsConnected(connected);
        db.addHistory(model);
    }

    private static View row(RecyclerView list, int position) {
        // Creating and binding a holder by hand yields a filled row view without needing the
        // RecyclerView to have laid out that position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void emptyHistoryShowsNoData() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // With no rows, the no-data text shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.historyList).getVisibility());
    }

    @Test
    public void rowsNewestFirstTickAllAndClearKeepsConnectedRow() {
        add("jp", "198.51.100.12", 0);
        add("kr", "198.51.100.21", 0);
        add("us", "198.51.100.31", 1);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.historyList);
        // Position 0 holds the row added last, and its lower-case code is shown as the English
        // country name.
        View newest = row(list, 0);
        assertEquals("United States", ((TextView) newest.findViewById(R.id.txtCountryName)).getText().toString());
        assertEquals("198.51.100.31", ((TextView) newest.findViewById(R.id.txtIpAddress)).getText().toString());
        assertEquals("17 Dec 2026 10:00:00", ((TextView) newest.findViewById(R.id.txtDateAndTime)).getText().toString());

        CheckBox connectedBox = newest.findViewById(R.id.checkBox);
        // The connected row's box refuses the tick, shows a toast and stays unchecked.
        connectedBox.performClick();
        assertEquals("You can not delete currently connected history !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(connectedBox.isChecked());

        // This finds the first view with that id in the activity, and after ticking it the buttons
        // layout must show.
        activity.findViewById(R.id.checkBox).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsLayout).getVisibility());
        // Clear opens an AlertDialog whose positive button confirms the deletion.
        activity.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // About 50 ms of main looper time lets work started by the confirmation finish before the
        // database is read.
        runFor(50);
        // Both disconnected rows are gone and the connected "us" row remains.
        assertEquals(1, db.getHistory().size());
        assertEquals("us", db.getHistory().get(0).getCountryCode());

        // Cancel ends the activity.
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
