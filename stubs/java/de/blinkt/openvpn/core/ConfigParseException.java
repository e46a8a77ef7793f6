// Stand-in for the OpenVPN engine (de.blinkt.openvpn): thrown for a config that does not parse.
package de.blinkt.openvpn.core;

public class ConfigParseException extends Exception {
    public ConfigParseException(String message) {
        super(message);
    }
}
