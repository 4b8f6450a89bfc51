/*
 * Keeps one process-wide record of a method name, an id and a name, stored only as JSON text.
 * setParameters serializes the three values and replaces any earlier record. Each getter reparses
 * the text and reads one key, returning null when nothing is stored or the key cannot be read.
 * clear drops the record until the next setParameters call.
 */
package com.solrovia.playfi.sdk.soundmachine;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodParameters {

    private String json;

    public static MethodParameters getInstance() {
        return ParameterStoreHolder.instance;
    }

    public void setParameters(String methodName, String id, String name) {

        //create json object from args and parse when getter is called
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodName", methodName);
            jsonObject.put("parameter_id", id);
            jsonObject.put("parameter_name", name);

            // Assigned only after every put succeeds, so a JSONException leaves the previous
            // record unchanged.
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getMethodName() {


        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // In org.json a null value passed to put removes the key, so getString then throws
                // and this getter returns null; the other two getters behave the same.
                return jsonObject.getString("methodName");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public String getParameterId() {

        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.getString("parameter_id");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    public String getParameterName() {

        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.getString("parameter_name");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    private MethodParameters() {
    }

    public void clear() {
        json = null;
    }


    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class ParameterStoreHolder {

        private static final MethodParameters instance = new MethodParameters();
    }
}
