/*
 * Exercises DBHelper under Robolectric: quality grades at the speed and ping limits, best-first
 * ordering, and rejection of malformed and repeated lines.
 */
package vpn.turbovpn.vpnmaster.free;

import static org.junit.Assert.assertEquals;
import static vpn.turbovpn.vpnmaster.free.ServerListActivityTest.line;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.turbovpn.vpnmaster.free.database.DBHelper;
import vpn.turbovpn.vpnmaster.free.model.Server;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void qualityFollowsSpeedAndPing() {
        db.putLine(line("good", "JP", "50", "10000000", 1));
        db.putLine(line("slow-ping", "KR", "51", "10000000", 1));
        db.putLine(line("fair", "US", "150", "2000000", 1));
        db.putLine(line("poor", "GB", "151", "2000000", 1));
        db.putLine(line("no-ping", "FR", "-", "50000000", 1));
        db.putLine(line("no-speed", "CA", "1", "", 1));
        String[] countries = {"JP", "KR", "US", "GB", "FR", "CA", "ZZ"};
        int[] quality = {3, 2, 2, 1, 1, 0, 0};
        for (int i = 0; i < countries.length; i++) {
            assertEquals(countries[i], quality[i], db.getConnectionQuality(countries[i]));
        }
    }

    @Test
    public void bestQualityThenFewestSessionsFirst() {
        // DE has the fewest sessions but only grade 2, so it ranks last behind both grade-3
        // servers, and of those US with 5 sessions leads JP with 90.
        db.putLine(line("fair-idle", "DE", "100", "5000000", 0));
        db.putLine(line("good-busy", "JP", "10", "20000000", 90));
        db.putLine(line("good-idle", "US", "10", "20000000", 5));
        assertEquals("US", db.getUniqueServerLowSessions().getCountryShort());
        Server[] order = db.getUniqueServers().toArray(new Server[0]);
        assertEquals("US", order[0].getCountryShort());
        assertEquals("JP", order[1].getCountryShort());
        assertEquals("DE", order[2].getCountryShort());
    }

    @Test
    public void malformedLinesAreNotStoredAndRepeatsOnce() {
        // "*" has one field and the seven-field line falls short of 15, so neither is stored. The
        // two identical lines collide on host and IP, which leaves one row.
        db.putLine("*");
        db.putLine("host,198.51.100.1,1,10,20000000,Japan,JP");
        db.putLine(line("same", "JP", "10", "20000000", 1));
        db.putLine(line("same", "JP", "10", "20000000", 1));
        assertEquals(1, db.getUniqueServers().size());
        db.clearTable();
        assertEquals(null, db.getUniqueServerLowSessions());
    }
}
