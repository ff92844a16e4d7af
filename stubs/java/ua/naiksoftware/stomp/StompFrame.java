/* Stand-in for StompProtocolAndroid (not served anywhere reachable): only the members Mobile-Pak calls. */
package ua.naiksoftware.stomp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STOMP 1.2 frame codec: COMMAND EOL, header:value EOLs, a blank line, the body and a NUL byte.
 * Header escaping (\\ \n \r \c) applies to every frame except CONNECT and CONNECTED.
 */
final class StompFrame {

    static final String CONNECT = "CONNECT";
    static final String CONNECTED = "CONNECTED";
    static final String SEND = "SEND";
    static final String SUBSCRIBE = "SUBSCRIBE";
    static final String UNSUBSCRIBE = "UNSUBSCRIBE";
    static final String MESSAGE = "MESSAGE";
    static final String ERROR = "ERROR";

    private static final char NUL = '\u0000';

    final String command;
    final Map<String, String> headers;
    final String body;

    StompFrame(String command, Map<String, String> headers, String body) {
        this.command = command;
        this.headers = headers != null ? headers : new LinkedHashMap<String, String>();
        this.body = body;
    }

    String compile() {
        boolean escape = !CONNECT.equals(command) && !CONNECTED.equals(command);
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(escape ? escape(header.getKey()) : header.getKey())
                    .append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue())
                    .append('\n');
        }
        sb.append('\n');
        if (body != null) {
            sb.append(body);
        }
        return sb.append(NUL).toString();
    }

    /**
     * Parses every frame in one WebSocket message. EOLs between frames are heart-beats and yield
     * nothing, so a message that is only "\n" gives an empty list.
     */
    static List<StompFrame> parseAll(String text) {
        List<StompFrame> frames = new ArrayList<>();
        int pos = 0;
        int length = text.length();
        while (pos < length) {
            while (pos < length && (text.charAt(pos) == '\n' || text.charAt(pos) == '\r' || text.charAt(pos) == NUL)) {
                pos++;
            }
            if (pos >= length) {
                break;
            }

            int eol = lineEnd(text, pos);
            String command = stripCr(text.substring(pos, eol));
            pos = Math.min(eol + 1, length);

            boolean unescape = !CONNECTED.equals(command);
            Map<String, String> headers = new LinkedHashMap<>();
            while (pos < length) {
                eol = lineEnd(text, pos);
                String line = stripCr(text.substring(pos, eol));
                pos = Math.min(eol + 1, length);
                if (line.isEmpty()) {
                    break;
                }
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (unescape) {
                    key = unescape(key);
                    value = unescape(value);
                }
                // STOMP 1.2: the first of repeated headers wins.
                if (!headers.containsKey(key)) {
                    headers.put(key, value);
                }
            }

            String body;
            int contentLength = parseInt(headers.get("content-length"), -1);
            int nul = text.indexOf(NUL, pos);
            if (contentLength >= 0) {
                int end = charIndexAfterBytes(text, pos, contentLength);
                body = text.substring(pos, end);
                pos = end;
                if (pos < length && text.charAt(pos) == NUL) {
                    pos++;
                }
            } else if (nul >= 0) {
                body = text.substring(pos, nul);
                pos = nul + 1;
            } else {
                body = text.substring(pos);
                pos = length;
            }
            frames.add(new StompFrame(command, headers, body));
        }
        return frames;
    }

    static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int lineEnd(String text, int from) {
        int eol = text.indexOf('\n', from);
        return eol < 0 ? text.length() : eol;
    }

    private static String stripCr(String line) {
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /**
     * content-length counts UTF-8 octets; returns the char index where that many octets end.
     */
    private static int charIndexAfterBytes(String text, int from, int byteCount) {
        int bytes = 0;
        int i = from;
        while (i < text.length() && bytes < byteCount) {
            int codePoint = text.codePointAt(i);
            bytes += new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            i += Character.charCount(codePoint);
        }
        return i;
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case ':':
                    sb.append("\\c");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String unescape(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                switch (next) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 'c':
                        sb.append(':');
                        break;
                    default:
                        sb.append(next);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
