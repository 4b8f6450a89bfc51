/*
 * Captures the generic type ArrayList<EventInfo> as a Gson TypeToken for EventInfoJson parsing.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;

import java.util.ArrayList;

final class EventInfoListType extends TypeToken<ArrayList<EventInfo>> {
}
