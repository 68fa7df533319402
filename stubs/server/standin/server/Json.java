/*
 * Part of the stand-in server (see StandInServer): a tiny JSON reader and writer, so the server needs
 * nothing beyond the JDK. Objects become LinkedHashMap, arrays ArrayList, numbers Long (whole) or
 * Double, true/false Boolean, and JSON null a Java null.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    /** Parses one JSON value; throws IllegalArgumentException on malformed input. */
    static Object parse(String text) {
        Json reader = new Json(text);
        Object value = reader.value();
        if (reader.skipSpace() != '\0') {
            throw reader.error("trailing characters");
        }
        return value;
    }

    private Object value() {
        char c = skipSpace();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            if (skipSpace() == '}') {
                pos++;
                return map;
            }
            do {
                if (skipSpace() != '"') {
                    throw error("expected a key");
                }
                String key = string();
                expect(':');
                map.put(key, value());
            } while (more('}'));
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            if (skipSpace() == ']') {
                pos++;
                return list;
            }
            do {
                list.add(value());
            } while (more(']'));
            return list;
        }
        if (c == '"') {
            return string();
        }
        for (String word : new String[] {"true", "false", "null"}) {
            if (text.startsWith(word, pos)) {
                pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String n = text.substring(start, pos);
        try {
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        } catch (NumberFormatException e) {
            throw error(n.isEmpty() ? "unexpected '" + c + "'" : "bad number " + n);
        }
    }

    /** After an element: true on ',', false on the closing character. */
    private boolean more(char close) {
        char c = skipSpace();
        pos++;
        if (c == ',' || c == close) {
            return c == ',';
        }
        throw error("expected ',' or '" + close + "'");
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                int at = "bfnrt".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if (at >= 0) {
                    c = "\b\f\n\r\t".charAt(at);
                }
            }
            sb.append(c);
        }
        throw error("unterminated string");
    }

    /** Skips white space and returns the next character, or '\0' at the end. */
    private char skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) {
        if (skipSpace() != c) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("Invalid JSON at " + pos + ": " + what);
    }

    /** Writes maps, lists, strings, numbers, booleans and null (anything else as its text). */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            sb.append(isMap ? '{' : '[');
            Iterable<?> items = isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value;
            for (Object item : items) {
                if (sb.charAt(sb.length() - 1) != (isMap ? '{' : '[')) {
                    sb.append(',');
                }
                if (isMap) {
                    quote(sb, String.valueOf(((Map.Entry<?, ?>) item).getKey()));
                    sb.append(':');
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(sb, item);
            }
            sb.append(isMap ? '}' : ']');
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d));
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            quote(sb, value.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
