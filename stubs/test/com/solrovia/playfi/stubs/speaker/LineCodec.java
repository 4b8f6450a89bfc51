package com.solrovia.playfi.stubs.speaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The wire framing shared by the SSLSocketJNI shadow and the speaker stand-in (it stands in for the
 * framing of the native phsslsocket library): one message per line, fields separated by '|'.
 * Inside a field '\' is written "\\", '|' "\p", a line feed "\n", a carriage return "\r", and a
 * null field is "\0".
 */
public final class LineCodec {

    private LineCodec() {
    }

    public static String encode(List<String> fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                line.append('|');
            }
            line.append(escape(fields.get(i)));
        }
        return line.toString();
    }

    public static String encode(String... fields) {
        List<String> list = new ArrayList<>();
        for (String field : fields) {
            list.add(field);
        }
        return encode(list);
    }

    public static String[] decode(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean isNull = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char next = line.charAt(++i);
                switch (next) {
                    case 'p':
                        field.append('|');
                        break;
                    case 'n':
                        field.append('\n');
                        break;
                    case 'r':
                        field.append('\r');
                        break;
                    case '0':
                        isNull = true;
                        break;
                    default:
                        field.append(next);
                        break;
                }
            } else if (c == '|') {
                fields.add(isNull ? null : field.toString());
                field.setLength(0);
                isNull = false;
            } else {
                field.append(c);
            }
        }
        fields.add(isNull ? null : field.toString());
        return fields.toArray(new String[0]);
    }

    private static String escape(String field) {
        if (field == null) {
            return "\\0";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '|':
                    out.append("\\p");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
