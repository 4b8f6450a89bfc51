/*
 * Gives Gson the List<String> type to parse into.
 */
package com.solrovia.playfi.preset.data.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListTypeToken extends TypeToken<List<String>> {
}
