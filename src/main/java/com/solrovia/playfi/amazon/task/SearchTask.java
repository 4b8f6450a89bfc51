/*
 * Runs an Amazon keyword search in the background and reports it through local broadcasts.
 * onPreExecute announces loading. doInBackground encodes the query, browses the search path and
 * stores the result in a field. onPostExecute then chooses a tab-results or list-results intent
 * from the result's first display tag, or sends a failure intent carrying the error code.
 */
package com.solrovia.playfi.amazon.task;

import android.content.Intent;

import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class SearchTask extends PriorityTask<Void, Void, AmazonErrorEnum> {

    private final AmazonManager amazonManager;

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private final String query;

    /**
     * Only its name is used, as the encoding argument to URLEncoder.
     */
    private static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");

    /**
     * Written in doInBackground and read in onPostExecute, which runs after it.
     */
    private BrowseSuperSet searchResult;

    public SearchTask(String query, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
        this.query = query;
        this.broadcaster = broadcaster;
        amazonManager = AmazonManager.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.launch_search_results_loading_fragment");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Runs the keyword search through {@link AmazonManager#browseContent(String, String, String)} and keeps its result.
     *
     * @param voids An empty arguments which will be ignored
     * @return SUCCESS, or the error of the search
     */
    @Override
    protected AmazonErrorEnum doInBackground(Void... voids) {
        AmazonErrorEnum errorEnum = AmazonErrorEnum.SUCCESS;
        try {
            // Uses form encoding, so a query of "rock & roll" becomes "rock+%26+roll" and the
            // requested path is "search/?keywords=rock+%26+roll".
            String urlEncoded = URLEncoder.encode(query, UTF_8_CHARSET.name());
            searchResult = amazonManager.browseContent("search/?keywords=" + urlEncoded, "", "");
        } catch (AmazonException e) {
            // Keeps the error code from the exception, and searchResult stays null.
            errorEnum = e.getErrorEnum();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            errorEnum = AmazonErrorEnum.PLAYFI_AMAZON_INVALID_PARAMS;
        }
        return errorEnum;
    }

    /**
     * Broadcasts the search results, or the failure with its error code.
     */
    @Override
    protected void onPostExecute(AmazonErrorEnum result) {
        super.onPostExecute(result);
        // Needs both a SUCCESS code and a stored result; otherwise the failure intent is sent with
        // result as its code.
        if (result == AmazonErrorEnum.SUCCESS && searchResult != null) {
            Intent i;
            // Only the first display tag decides. If it equals the TAB constant's name, the tab
            // fragment is launched; a missing description or an empty tag array falls back to the
            // plain results list.
            if (searchResult.getNodeDescription() != null && searchResult.getNodeDescription().getDisplayTagArray() != null
                    && searchResult.getNodeDescription().getDisplayTagArray().length > 0
                    && searchResult.getNodeDescription().getDisplayTagArray()[0].equals(AmazonPlaybackManager.ListDisplayType.TAB.name())) {
                i = new Intent("com.solrovia.playfi.amazon.launch_search_results_tab_fragment");
            } else {
                i = new Intent("com.solrovia.playfi.amazon.launch_search_results");
            }

            i.putExtra("com.solrovia.playfi.amazon.extra.search_result_object", searchResult);
            // The query goes back in its raw, unencoded form.
            i.putExtra("com.solrovia.playfi.amazon.extra.search_query", query);
            broadcaster.sendBroadcast(i);
        } else {
            Intent i = new Intent("com.solrovia.playfi.amazon.search_results_failure");
            i.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", result);
            broadcaster.sendBroadcast(i);
        }

    }
}
