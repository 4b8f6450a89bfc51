/*
 * Gives Gson the List<Integer> type to parse into.
 */
package com.solrovia.playfi.preset.data.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class IntegerListTypeToken extends TypeToken<List<Integer>> {
}
