// Stand-in for the OpenVPN engine (de.blinkt.openvpn): parses an OpenVPN config's option lines,
// comments and inline <tag> blocks; a config naming no remote server does not convert.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private final Map<String, List<String[]>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseException {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String inner;
                while ((inner = br.readLine()) != null && !inner.trim().equals("</" + tag + ">")) {
                    block.append(inner).append('\n');
                }
                if (inner == null) {
                    throw new ConfigParseException("No closing tag found for <" + tag + ">");
                }
                add(new String[]{tag, block.toString()});
            } else {
                add(line.split("\\s+"));
            }
        }
    }

    private void add(String[] option) {
        if (!options.containsKey(option[0])) {
            options.put(option[0], new ArrayList<String[]>());
        }
        options.get(option[0]).add(option);
    }

    public VpnProfile convertProfile() throws ConfigParseException {
        List<String[]> remotes = options.get("remote");
        if (remotes == null || remotes.get(0).length < 2) {
            throw new ConfigParseException("No remote server found in config");
        }
        // Returns a blank profile without applying any parsed option, whereas the engine's parser
        // fills the profile's settings from the config.
        return new VpnProfile();
    }
}
