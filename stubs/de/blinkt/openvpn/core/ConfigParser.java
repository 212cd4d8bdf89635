// Stand-in for ConfigParser of the OpenVPN for Android library (ics-openvpn). It really parses
// OpenVPN client config text (directives one per line, "#" / ";" comments, double quotes, inline
// blocks such as <ca>...</ca>) but converts only what a VpnGate client config holds: remote,
// proto, port, dev, cipher, auth and the CA. A config without a remote is an error.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    /** Each directive's occurrences, each one as its words (the directive name first). */
    private final Map<String, List<List<String>>> options = new HashMap<>();
    /** Inline blocks by tag, e.g. "ca" -> the text between <ca> and </ca>. */
    private final Map<String, String> inlineBlocks = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    // ==== Parsing
    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;

        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;

            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.ROOT);
                inlineBlocks.put(tag, readInlineBlock(in, tag));
                continue;
            }

            List<String> words = splitWords(line);
            options.computeIfAbsent(words.get(0).toLowerCase(Locale.ROOT), key -> new ArrayList<>()).add(words);
        }
    }

    private static String readInlineBlock(BufferedReader in, String tag) throws IOException, ConfigParseError {
        StringBuilder text = new StringBuilder();
        String line;

        while ((line = in.readLine()) != null) {
            if (line.trim().equalsIgnoreCase("</" + tag + ">"))
                return text.toString();

            text.append(line).append('\n');
        }

        throw new ConfigParseError("Unterminated inline block <" + tag + ">");
    }

    private static List<String> splitWords(String line) throws ConfigParseError {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;

        // A backslash is kept here as a plain character. ics-openvpn's parser treats a backslash
        // as an escape for the character after it.
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inWord)
                    words.add(word.toString());
                word.setLength(0);
                inWord = false;
            } else {
                word.append(c);
                inWord = true;
            }
        }

        if (quoted)
            throw new ConfigParseError("Unterminated quote in: " + line);
        if (inWord)
            words.add(word.toString());

        return words;
    }

    // ==== Conversion
    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null)
            throw new ConfigParseError("No remote host found in the config");

        // Only the first remote is used. ics-openvpn's parser instead turns each remote line into
        // its own connection entry of the profile.
        List<String> remote = remotes.get(0);
        if (remote.size() < 2)
            throw new ConfigParseError("remote has no host");

        String dev = lastArgument("dev", "tun");
        if (!dev.startsWith("tun"))
            throw new ConfigParseError("Only tun devices are supported, not " + dev);

        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        profile.mName = profile.mServerName;
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : lastArgument("port", "1194");

        try {
            int port = Integer.parseInt(profile.mServerPort);
            if (port < 1 || port > 65535)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new ConfigParseError("Invalid port: " + profile.mServerPort);
        }

        String proto = remote.size() > 3 ? remote.get(3) : lastArgument("proto", "udp");
        profile.mUseUdp = proto.toLowerCase(Locale.ROOT).startsWith("udp");

        profile.mCipher = lastArgument("cipher", null);
        profile.mAuth = lastArgument("auth", null);
        profile.mCaFilename = inlineBlocks.containsKey("ca") ? inlineBlocks.get("ca") : lastArgument("ca", null);

        return profile;
    }

    /** The first argument of the directive's last occurrence, or the fallback. */
    private String lastArgument(String directive, String fallback) throws ConfigParseError {
        List<List<String>> occurrences = options.get(directive);
        if (occurrences == null)
            return fallback;

        List<String> words = occurrences.get(occurrences.size() - 1);
        if (words.size() < 2)
            throw new ConfigParseError(directive + " needs an argument");

        return words.get(1);
    }
}
