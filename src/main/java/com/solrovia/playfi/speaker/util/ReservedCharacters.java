/*
 * Holds a static set of 28 punctuation and currency characters, filled once by the static
 * initializer when the class loads.
 */
package com.solrovia.playfi.speaker.util;

import java.util.HashSet;
import java.util.Set;

public class ReservedCharacters {

    /**
     * Lookups take a boxed Character. For example, contains('/') is true, while contains('-'),
     * contains('!') and contains(' ') are false.
     */
    public static Set<Character> RESERVED_CHARACTERS = new HashSet<>();

    static {
        RESERVED_CHARACTERS.add('"');
        RESERVED_CHARACTERS.add('#');
        RESERVED_CHARACTERS.add('¤');
        RESERVED_CHARACTERS.add('/');
        RESERVED_CHARACTERS.add('(');
        RESERVED_CHARACTERS.add(')');
        RESERVED_CHARACTERS.add('=');
        RESERVED_CHARACTERS.add('?');
        RESERVED_CHARACTERS.add('@');
        RESERVED_CHARACTERS.add('£');
        RESERVED_CHARACTERS.add('$');
        RESERVED_CHARACTERS.add('€');
        RESERVED_CHARACTERS.add('{');
        RESERVED_CHARACTERS.add('[');
        RESERVED_CHARACTERS.add(']');
        RESERVED_CHARACTERS.add('}');
        RESERVED_CHARACTERS.add('\\');
        RESERVED_CHARACTERS.add('+');
        RESERVED_CHARACTERS.add('<');
        RESERVED_CHARACTERS.add('>');
        RESERVED_CHARACTERS.add('|');
        RESERVED_CHARACTERS.add(',');
        RESERVED_CHARACTERS.add('.');
        RESERVED_CHARACTERS.add(';');
        RESERVED_CHARACTERS.add(':');
        RESERVED_CHARACTERS.add('~');
        RESERVED_CHARACTERS.add('_');
        RESERVED_CHARACTERS.add('*');
    }
}
