/*
 * Carries one server's address, country names, configuration data and quality grade, as read from
 * the stored server list. Two servers are equal when host name and IP match, the same pair the
 * table keeps unique.
 */
package vpn.turbovpn.vpnmaster.free.model;

// One server of the public server list
public class Server {
    private String hostName;
    private String ip;
    private String countryLong;
    private String countryShort;
    private String configData;
    private int quality;

    public Server(String hostName, String ip, String countryLong, String countryShort, String configData, int quality) {
        this.hostName = hostName;
        this.ip = ip;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.configData = configData;
        this.quality = quality;
    }

    public String getIp() {
        return ip;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getConfigData() {
        return configData;
    }

    public int getQuality() {
        return quality;
    }

    // The same server: the same host at the same address
    @Override
    public boolean equals(Object o) {
        // hostName and ip must be non-null here and in hashCode, or a NullPointerException
        // follows.
        if (!(o instanceof Server)) return false;
        Server server = (Server) o;
        return hostName.equals(server.hostName) && ip.equals(server.ip);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal servers always hash alike.
        return hostName.hashCode() * 31 + ip.hashCode();
    }
}
