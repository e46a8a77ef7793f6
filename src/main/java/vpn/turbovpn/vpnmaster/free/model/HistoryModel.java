/*
 * Holds one connection history entry for display and deletion: country code, IP address,
 * connection and disconnection times as text, a connected flag and a tick state. It has no logic
 * beyond its getters and setters.
 */
package vpn.turbovpn.vpnmaster.free.model;

// One connection in the history: where to, when, and whether it is still connected
public class HistoryModel {
    private int id;
    private String countryCode;
    private String ipAddress;
    /**
     * Times are kept as preformatted strings and shown as stored, and the disconnection time may
     * be empty.
     */
    private String connectedTime;
    private String disconnectedTime;
    /**
     * An int flag: 1 marks the connection still in use and 0 a finished one.
     */
    private int isConnected;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(String connectedTime) {
        this.connectedTime = connectedTime;
    }

    public String getDisconnectedTime() {
        return disconnectedTime;
    }

    public void setDisconnectedTime(String disconnectedTime) {
        this.disconnectedTime = disconnectedTime;
    }

    public int getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(int isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
