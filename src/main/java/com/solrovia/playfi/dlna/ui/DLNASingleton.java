/*
 * Coordinates DLNA media-server discovery, paged content browsing and queue playback through one
 * lazily created instance. Discovery runs as a PollingThread built with the handler and a 500 ms
 * interval, and each message that SearchHandler receives calls checkSearchResults, which ends the
 * search through cleanUp once servers appear, a poll limit is reached or the server is held.
 * Playback goes through startPlayback, which marks the state BUSY and runs a PlayItemsTask;
 * onPlaybackEnded frees the state and, when more tracks are wanted, enqueues a BrowseAsyncTask on
 * the async service. Browse results come back to onResultSet, which appends the items to the end
 * of the current zone's queue and returns how far the next page request should advance.
 * BrowseAsyncTask gets all its inputs through SelectionListener callbacks and reports its outcome
 * as local broadcasts whose action tells the UI which screen to show.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.dlna.ui.listener.PlaybackResultListener;
import com.solrovia.playfi.dlnaplayback.tasks.AddItemToQueueEndTask;
import com.solrovia.playfi.dlnaplayback.tasks.AddItemToQueueStartTask;
import com.solrovia.playfi.dlnaplayback.tasks.AddItemsToQueueEndTask;
import com.solrovia.playfi.dlnaplayback.tasks.AddItemsToQueueStartTask;
import com.solrovia.playfi.dlnaplayback.tasks.PlayItemsTask;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResultCode;
import com.solrovia.playfi.sdk.dlna.CleanupListener;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.dlna.RefreshListener;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.widget.AsyncServiceHelper;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DLNASingleton implements PlaybackResultListener, CleanupListener, RefreshListener, AsyncTaskExecutorService.TaskCallback {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only on the
     * first getInstance call, and does it exactly once.
     */
    private static  class  SingletonHolder
    {
        private static final DLNASingleton INSTANCE = new DLNASingleton();
    }

    public static DLNASingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gates startPlayback so only one PlayItemsTask runs at a time; onPlaybackEnded sets it back
     * to FREE.
     */
    public enum PlaybackState {
        FREE,
        BUSY
    }

    /**
     * Holds the singleton weakly, so a message still in the queue never keeps it reachable; if the
     * reference is cleared the message is ignored.
     */
    static class SearchHandler extends Handler
    {
        private final WeakReference<DLNASingleton> singletonRef;

        SearchHandler(Looper l, DLNASingleton singleton )
        {
            super(l);
            singletonRef = new WeakReference<>(singleton);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final DLNASingleton singleton = singletonRef.get();

            if( singleton != null )
            {
                singleton.checkSearchResults();
            }
        }
    }

    /**
     * Counts every poll and asks the facade to refresh its server list. The condition reduces to
     * "any server found, or 40 or more polls, or keepServer set"; e.g. the first poll that returns
     * one server stops the search. It calls cleanUp(false), so discovery is never reset from here
     * and a pending hold is cleared.
     */
    private void checkSearchResults()
    {
        searchCount++;

        ArrayList<MediaServer> listOfMediaServer = DlnaFacade.getInstance().refreshMediaServers(true);
        Logger.debug(appPackage, logTag + "DLNA handleSearch called" + " Count = "
                + searchCount + " listOfMediaServer = " + ((listOfMediaServer == null) ? "null" : listOfMediaServer.size())) ;

        // searchCount is only incremented in the shown code, so after 40 polls every later poll
        // also ends the search at once.
        if ((searchCount < 40 && listOfMediaServer != null && listOfMediaServer.size() > 0 )
                || searchCount >= 40 || keepServer) {
            cleanUp(false);
        }
    }

    /**
     * Private so that only SingletonHolder creates it; registers this instance with the facade as
     * soon as it is built.
     */
    private DLNASingleton() {
        DlnaFacade.getInstance().setEventListener(this);
    }

    /**
     * Stops the search thread and, when forced and the server is not held, cleans up the DLNA search.
     *
     * @param priority force cleanup
     */
    public void cleanUp(boolean priority)
    {
        Logger.debug(appPackage, logTag + "DLNA cleanUp called" + " Count = " + searchCount + " bForceCleanup = " + priority);

        // Nulling the field lets a later startSearch create a fresh PollingThread.
        if (this.searchThread != null)
        {
            this.searchThread.cancel();
            this.searchThread = null;
        }

        // A hold survives exactly one cleanup: after holdServer, cleanUp(true) skips
        // resetDiscovery but clears keepServer, so the next cleanUp(true) does reset discovery.
        if(priority && !keepServer)
        {
            DlnaFacade.getInstance().resetDiscovery();
        }
        else
        {
            keepServer = false;
        }
    }

    /**
     * Does nothing while a search thread exists, so repeated calls never start a second poller.
     */
    final void startSearch()
    {
        Logger.debug(appPackage, logTag + " searchForMediaServer called ");

        if (this.searchThread == null)
        {
            Logger.debug(appPackage, logTag + "starting the search thread ");
            this.searchThread = new PollingThread(this.handler, 500L, "DLNA SearchThread");
            this.searchThread.start();
        }
    }

    /**
     * Binds lazily and only once; startPlayback calls this for non-queue playback, and release
     * unbinds it.
     */
    private void bindAsyncService()
    {
        if (asyncService == null)
        {
            Logger.debug(appPackage, logTag + "Binding async service");
            asyncService = new AsyncServiceHelper();
            asyncService.bindService();
        }
    }

    private void unbindAsyncService()
    {
        if (asyncService != null)
        {
            Logger.debug(appPackage, logTag + "Unbinding async service");
            asyncService.unbindService();
            asyncService = null;
        }
    }

    public List<DeviceGroup> getContainerList() {
        return containerList;
    }

    public DeviceGroup getCurrentContainer() {
        return currentContainer;
    }
  
    /**
     * Has no constructor arguments; its fields are filled through the SelectionListener callbacks
     * below (facade, offset, page size, content id, list count, action and broadcast manager), and
     * all of them must be set before doInBackground runs, since it dereferences dlnaService and
     * onPostExecute uses broadcastManager.
     */
    public static class BrowseAsyncTask extends PriorityTask<Void, Void, BrowseResultCode> implements SelectionListener {

        private static String logTag = "BrowseAsyncTask: ";
        private DlnaFacade dlnaService;
        private LocalBroadcastManager broadcastManager;
        private String contentId;
        private String containerPath;
        private String action;
        private int offset;
        private int listCount;
        private int pageSize;
        private int retryCounter;
        private BrowseContentSuperSet resultSet;

        @Override
        public void onItemChanged(Object item) {
            dlnaService = (DlnaFacade)item;
        }

        @Override
        protected BrowseResultCode doInBackground(Void[] params) {

            BrowseResultCode result;

            try {

                // Loops until a page returns something other than NO_AUDIO_FOUND_FOR_THIS_CALL.
                // Each such page moves offset forward by pageSize and counts a retry; e.g. offset
                // 0 and pageSize 100 after two empty pages gives offset 200 and retryCounter 2.
                // Any other error ends with that code, and no error ends with SUCCESS.
                do {
                    boolean loop = false;

                    Logger.verbose(logTag, "DLNA calling AsyncContentBrowseDataTask = " + contentId + " mOffset = " + offset);
                    resultSet = dlnaService.browseContent(contentId, offset, pageSize);

                    if (resultSet != null && resultSet.getBrowseResponse() != null)
                    {
                        Logger.verbose(logTag, "DLNA mResultSet SIZE" +
                                " MaxContentIds = " + resultSet.getBrowseResponse().getMaxContentIds() +
                                " MaxItemIds =  " + resultSet.getBrowseResponse().getMaxItemIds() +
                                " MaxNumberIds = " + resultSet.getBrowseResponse().getMaxNumberIds() +
                                " NumberReturn = " + resultSet.getBrowseResponse().getNumberReturn() +
                                " TotalMatch = " + resultSet.getBrowseResponse().getTotalMatch());
                    }
                    if (resultSet != null && resultSet.getResponseError() != null)
                    {
                        if (resultSet.getResponseError() == BrowseResultCode.NO_AUDIO_FOUND_FOR_THIS_CALL)
                        {
                            // Try the next page
                            offset += pageSize;
                            retryCounter++;
                            Logger.verbose(logTag, " NO_AUDIO_FOUND_FOR_THIS_CALL..... Retry for mOffset = " + offset +
                             " mRetryCounter = " + retryCounter);

                            loop = true;
                        }
                        else
                        {
                            //Any error other than this lets break it !!!
                            result = resultSet.getResponseError();
                            break;
                        }

                    }

                    if (loop)
                    {
                        continue;
                    }

                    result = BrowseResultCode.SUCCESS;
                    break;

                } while (true);
            }
            catch (DlnaException e)
            {
                Logger.verbose(logTag, "DLNA DlnaException  DlnaErrorEnum =  " + e.getErrorEnum());
                if (e.getErrorEnum() == DlnaErrorCode.PLAYFI_SERVER_CONNECTING_FAILED ||
                        e.getErrorEnum() == DlnaErrorCode.PLAYFI_SERVER_SELECTION_FAILED ||
                        e.getErrorEnum() == DlnaErrorCode.PLAYFI_MEDIALIST_EMPTY)
                {
                    result = BrowseResultCode.BROWSE_REQUEST_FAILED;
                }
                else if (e.getErrorEnum() == DlnaErrorCode.PLAYFI_BROWSER_ERROR ||
                        e.getErrorEnum() == DlnaErrorCode.PLAYFI_BROSER_RESPONSE_NULL)
                {
                    result = BrowseResultCode.NO_AUDIO_FOUND;
                }
                else
                {
                    result = BrowseResultCode.FAILURE;
                }

                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(BrowseResultCode result) {

            // Content id "0" is the root browse; it only broadcasts on success when a response
            // exists, and always flags NoMoreData.
            if (result == BrowseResultCode.SUCCESS)
            {
                Logger.verbose(logTag, "DLNA CallBackRespTypeEnum SUCCESS = " + result);
                if (contentId != null && contentId.contentEquals("0"))
                {
                    if (resultSet != null && resultSet.getBrowseResponse() != null)
                    {
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent();
                    if (resultSet != null && resultSet.getBrowseResponse() != null)
                    {
                        Logger.verbose(logTag, "DLNA SubContent browse : SUCCESS !!!! ");

                        intent.setAction(action);

                        int totalMatch = resultSet.getBrowseResponse().getTotalMatch();
                        boolean noMoreData;

                        // && binds tighter than ||, so this is "offset past totalMatch, or first
                        // page of a small result". E.g. offset 0 and totalMatch 50 gives true;
                        // offset 200 and totalMatch 150 gives true; offset 100 and totalMatch 500
                        // gives false.
                        if (offset > totalMatch || offset == 0 && totalMatch < 100)
                        {
                            noMoreData = true;
                        }else
                        {
                            noMoreData = false;
                        }
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", noMoreData);
                        // Passes the count of skipped empty pages so onResultSet can add them to
                        // the returned advance.
                        intent.putExtra("increment_offset", retryCounter);
                    }

                    else

                    if(resultSet == null && listCount > 0)
                    {
                        Logger.verbose(logTag, "DLNA No more data !!!! ");
                        intent.setAction(action);
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", true);
                    }
                    else if (resultSet == null)
                    {
                        Logger.verbose(logTag, "DLNA browseContentSuperSet is Null = ");
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                    }

                    broadcastManager.sendBroadcast(intent);
                }

            }
            else
                {

                // Root browse failures: no audio or a failed request still go to the caller's
                // action with NoMoreData; a read/write timeout and unknown codes go to the content
                // fragment; a socket connect failure goes to the no-connection fragment.
                if (contentId != null && contentId.contentEquals("0"))
                {
                    Intent intent = new Intent();
                    if (result == BrowseResultCode.NO_AUDIO_FOUND ||
                            result == BrowseResultCode.BROWSE_REQUEST_FAILED)
                    {
                        Logger.verbose(logTag, "DLNA NO AUDIO FOUND, so get back ");
                        intent.setAction(action);
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", true);
                    }

                    else
                    if (result == BrowseResultCode.UPNP_SOCKET_READ_WRITE_TIMEOUT)
                    {
                        Logger.verbose(logTag, "DLNA UPnP SOCKET READ WRITE TIMEOUT, so get back ");
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                    }
                    else if (result == BrowseResultCode.UPNP_SOCKET_CONNECT)
                    {
                        Logger.verbose(logTag, "DLNA UPnP SOCKET CONNECT" +
                                ", all attempts failed .... Seems server has been lost ");
                        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
                    }

                    else
                    {
                        Logger.verbose(logTag, "DLNA CallBackRespTypeEnum = " + result);
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                    }
                    broadcastManager.sendBroadcast(intent);
                }
                else
                {
                    // Sub-container failures differ from the root case: BROWSE_REQUEST_FAILED here
                    // goes to the no-connection fragment, and DATA_MORE_THAN_REQUESTED is
                    // delivered to the caller as the last page.
                    Intent intent = new Intent();
                    // Both NO_AUDIO_FOUND branches end the listing with NoMoreData; they differ
                    // only in the log line and in resetting retryCounter.
                    if (result == BrowseResultCode.NO_AUDIO_FOUND && listCount <= 0)
                    {
                        Logger.verbose(logTag, "DLNA NO AUDIO FOUND, so get back COUNT = " + listCount);
                        intent.setAction(action);
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", true);
                    }
                    else if (result == BrowseResultCode.NO_AUDIO_FOUND)
                    {
                        // Reset the retry counter
                        Logger.verbose(logTag, "DLNA Assuming No more data, to be fetched !!!! ");
                        retryCounter = 0;

                        intent.setAction(action);
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", true);
                    }

                    else
                    if (result == BrowseResultCode.UPNP_SOCKET_READ_WRITE_TIMEOUT)
                    {
                        Logger.verbose(logTag, "DLNA UPnP SOCKET READ WRITE TIMEOUT, so get previous screen ");
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                    }
                    else if (result == BrowseResultCode.BROWSE_REQUEST_FAILED)
                    {
                        Logger.verbose(logTag, "DLNA BROWSE_REQUEST_FAILED" +
                                " .... Seems server has been lost ");
                        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
                    }
                    else if (result == BrowseResultCode.UPNP_SOCKET_CONNECT)
                    {
                        Logger.verbose(logTag, "DLNA UPnP SOCKET CONNECT" +
                                ", all attempts failed .... Seems server has been lost ");
                        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
                    }
                    else if (result == BrowseResultCode.DATA_MORE_THAN_REQUESTED)
                    {
                        Logger.verbose(logTag, "DLNA DATA MORE THAN REQUESTED ");
                        intent.setAction(action);
                        intent.putExtra("ResultSet", resultSet);
                        intent.putExtra("NoMoreData", true);
                    }
                    else
                    {
                        Logger.verbose(logTag, "DLNA CallBackRespTypeEnum = " + result);
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                    }

                    broadcastManager.sendBroadcast(intent);
                }

            }
        }

        /**
         * Receives the starting offset into the container for the first browseContent call.
         */
        @Override
        public void onCountChanged(int count) {
            offset = count;
        }

        @Override
        public void onTextChanged(String text) {
            containerPath = text;
        }

        /**
         * Only a Bundle is read: it carries the content id to browse and how many items the caller
         * already holds, which decides the null-result branches in onPostExecute.
         */
        @Override
        public void onValueChanged(Object value) {

            if (value != null && value instanceof Bundle)
            {
                Bundle bundle = (Bundle) value;
                contentId = bundle.getString("com.solrovia.playfi.dlna.extras.content_id");
                listCount = bundle.getInt("list_data_count");
            }
        }

        /**
         * The action string used for broadcasts that carry a result set.
         */
        @Override
        public void onLabelChanged(String text) {
            action = text;
        }

        /**
         * The page size passed to browseContent and used to step offset past empty pages.
         */
        @Override
        public void onIndexChanged(int value) {
            pageSize = value;
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager value) {
            broadcastManager = value;
        }
    }

    /**
     * Each of the queue helpers starts its task and returns true at once, whatever the task's
     * outcome.
     */
    boolean addMetaDataListToNextInQueue(Context context, List<ItemId> metaDataList, ZoneId zoneId)
    {
        Logger.info(appPackage, logTag + "addMetaDataToNextInQueue - " + metaDataList.size());
        AddItemsToQueueStartTask addToStartOfQueueTask = new AddItemsToQueueStartTask(context, metaDataList, zoneId);
        addToStartOfQueueTask.execute();
        return true;
    }

    /**
     * Used both to enqueue incremental loads and to cancel them in refresh, so the two match by
     * class.
     */
    public Class<? extends SelectionListener> getBrowseTaskClass()
    {
        return BrowseAsyncTask.class;
    }

    public void setCurrentContainer(DeviceGroup currentContainer,
                                    List<DeviceGroup> containerList) {
        this.currentContainer = currentContainer;
        this.containerList = containerList;
    }


    /**
     * isMovedToHead is passed through to AddItemToQueueStartTask unchanged.
     */
    boolean addMetaDataToNextInQueue(Context context, ItemId itemId, ZoneId zoneId, boolean isMovedToHead)
    {

        Logger.info(appPackage, logTag + "addMetaDataToNextInQueue - " + itemId.getSongName());
        AddItemToQueueStartTask playItemTask = new AddItemToQueueStartTask(context, itemId, zoneId, isMovedToHead);
        playItemTask.execute();
        return true;
    }

    boolean addMetaDataToLastInQueue(Context context, ItemId itemId, ZoneId zoneId)
    {

        Logger.info(appPackage, logTag + "addMetaDataToLastInQueue - " + itemId.getSongName());
        AddItemToQueueEndTask addItemToEndOfQueueTask = new AddItemToQueueEndTask(context, itemId, zoneId);
        addItemToEndOfQueueTask.execute();
        return true;
    }

    boolean addMetaDataListToLastInQueue(Context context, List<ItemId> metaDataList, ZoneId zoneId)
    {
        Logger.info(appPackage, logTag + "addMetaDataToLastInQueue - " + metaDataList.size());
        AddItemsToQueueEndTask addToEndOfQueueTask = new AddItemsToQueueEndTask(context, metaDataList, zoneId);
        addToEndOfQueueTask.execute();
        return true;
    }

    /**
     * Starts a new plain thread on each call; nothing here stops repeated calls from running
     * several DlnaInitTask instances.
     */
    public void startBackgroundTask()
    {
        Thread thread = new Thread(new DlnaInitTask(this));
        thread.start();
    }

    /**
     * Makes the next checkSearchResults end the search and the next cleanUp skip resetDiscovery.
     */
    void holdServer() {
        keepServer = true;
    }

    /**
     * Cancels pending incremental browse tasks by class; does nothing when no async service is
     * bound.
     */
    @Override
    public void refresh()
    {
        if (asyncService != null) {
            Logger.debug(appPackage, logTag + "Stop Incremental Execution task");
            asyncService.cancelTask(getBrowseTaskClass());
        }
    }

    /**
     * Returns false without side effects when a playback is already BUSY or the list is null. For
     * a queue addition the offset, request data and service binding are left untouched, so
     * incremental loading afterwards relies on whatever the last normal playback stored and bound.
     */
    public boolean startPlayback(LocalBroadcastManager broadcastManager, ItemId[] playbackList, int index, int pageSize, Object requestData, boolean isQueueAddition, boolean clearQueueOnFailure, boolean bNeedMoreData)
    {
        Logger.debug(appPackage, logTag + "startPlayback called for position : " + index + ", queue playback : " + isQueueAddition + ", clearQueueOnFailure : " + clearQueueOnFailure + ", bNeedMoreData : " + bNeedMoreData);
        boolean result = true;

        if (state.equals(PlaybackState.FREE) && playbackList != null) {
            this.broadcastManager = broadcastManager;
            this.needMoreData = bNeedMoreData;

            if (isQueueAddition == false) {
                // The page size of the first load becomes the starting offset for the first
                // incremental browse.
                this.playbackOffset = pageSize;
                this.playbackData = requestData;
                bindAsyncService();
            }
            setState(PlaybackState.BUSY);
            PlayItemsTask playItemsTask = new PlayItemsTask(playbackList, broadcastManager, this, isQueueAddition, clearQueueOnFailure);
            playItemsTask.execute(index);
        } else {
            result = false;
        }

        return result;
    }

    public void setState(PlaybackState state)
    {
        this.state = state;
    }

    /**
     * Always frees the state first, even when no further loading follows. Loading continues only
     * when more data was requested, playback ended without error and the async service is bound,
     * which a queue-only session never does by itself.
     */
    @Override
    public void onPlaybackEnded(FileCheckError lastError, String containerName, String containerPath, String containerArtUrl)
    {
        setState(PlaybackState.FREE);
        if (needMoreData && lastError == FileCheckError.NO_ERROR && this.asyncService != null)
        {
            // Stored so that onResultSet can stamp each loaded item with the container it came
            // from.
            this.containerName = containerName;
            this.containerPath = containerPath;
            this.containerArtUrl = containerArtUrl;
            Logger.debug(appPackage, logTag + "Starting Incremental Execution task");
            // Registers this as the facade's pending cancellable; onResultSet clears it with null
            // once the last page arrives.
            DlnaFacade.getInstance().setPendingCancellable(this);

            // Starts at playbackOffset with a page size of 100, and sends the results back to this
            // instance through getAsyncListener.
            asyncService.enqueueTask(playbackOffset, 100, getBrowseTaskClass(),
                    getIncrementalSuccessAction(), getIncrementalFailureAction(), DlnaFacade.getInstance(),
                    null, getAsyncListener(), playbackData, true, true);
        }
    }

    private AsyncTaskExecutorService.TaskCallback getAsyncListener()
    {
        return this;
    }

    private String getIncrementalFailureAction()
    {
        return "com.solrovia.playfi.rhapsody.extra.incremental_failure";
    }

    private String getIncrementalSuccessAction()
    {
        return "com.solrovia.playfi.rhapsody.extra.incremental_success";
    }

    /**
     * Failure callback for the incremental load: only logs and returns false.
     */
    @Override
    public boolean onResult(String tag, Intent intent)
    {
        Logger.error(appPackage, logTag + "onIncrementalLoadFailure");

        return false;
    }

    /**
     * Returns how far the next page request should move: 0 when the data is not a browse result or
     * has no items, otherwise 100 plus 100 for each skipped empty page. E.g. an intent with
     * increment_offset 2 gives 100 + 200 = 300.
     */
    @Override
    public int onResultSet(String tag, Object data, Intent intent, boolean noMoreData)
    {
        Logger.debug(appPackage, logTag + "onIncrementalLoadSuccess called with data type : " + tag + ", noMoreData : " + noMoreData);

        // Clears the pending cancellable once the last page is in, so later calls no longer route
        // through this instance.
        if (noMoreData)
        {
            DlnaFacade.getInstance().setPendingCancellable((RefreshListener)null);
        }

        if (data instanceof BrowseContentSuperSet)
        {

            BrowseContentSuperSet browseContentSuperSet = (BrowseContentSuperSet) data;

            if (browseContentSuperSet.getBrowseResponse() != null && browseContentSuperSet.getBrowseResponse().getItemIds() != null) {
                for (ItemId itemId : browseContentSuperSet.getBrowseResponse().getItemIds()) {
                    if (itemId != null) {
                        itemId.setContainerPath(containerPath);
                        itemId.setContainerName(containerName);
                        itemId.setContainerArtUrl(containerArtUrl);
                    }
                }
                // Appends the page to the zone that is current now, which may differ from the zone
                // where playback started.
                DlnaFacade.getInstance().addItemsToEndOfQueue(browseContentSuperSet.getBrowseResponse().getItemIds(), AppSession.getInstance().getCurrentZone());

                // While shuffle is on it is set again, so the shuffled order takes in the new tracks.
                if(DlnaFacade.getInstance().isShuffle())
                {
                    DlnaFacade.getInstance().setShuffleAndRepeat(true);
                }

                if (broadcastManager != null) {
                    Intent broadcastIntent = new Intent("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_loaded");
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // A missing or zero extra falls through to the plain 100.
                if (intent != null && intent.getIntExtra("increment_offset", 0) != 0)
                {
                    return 100 +
                            100 * intent.getIntExtra("increment_offset", 0);
                }else
                {
                    return 100;
                }
            }
        }
        return 0;
    }

    @Override
    public void onTaskCanceled(String tag)
    {
        Logger.error(appPackage, logTag + "onIncrementalLoadCanceled");
    }

    /**
     * Called as a CleanupListener; only unbinds the async service and leaves playback state and
     * the search thread as they are.
     */
    @Override
    public void release()
    {
        unbindAsyncService();
    }

    private final String appPackage = "com.solrovia.playfi";

    private final String logTag = "DLNASingleton - ";

    /**
     * Starts FREE, so the first startPlayback is accepted.
     */
    private PlaybackState state = PlaybackState.FREE;
    /**
     * Package-private and handed to each new PollingThread in startSearch; it must be assigned
     * before that call.
     */
    SearchHandler handler;
    private PollingThread searchThread;
    private Object playbackData;

    private List<DeviceGroup> containerList;
    private DeviceGroup currentContainer;
    /**
     * Number of discovery polls; compared against 40 in checkSearchResults.
     */
    int searchCount;
    /**
     * Set by holdServer and cleared by the next cleanUp.
     */
    boolean keepServer;
    private LocalBroadcastManager broadcastManager;
    private AsyncServiceHelper asyncService;
    /**
     * Set from the pageSize argument of a non-queue startPlayback and used as the first offset for
     * incremental loading.
     */
    private int playbackOffset;
    /**
     * Set on every accepted startPlayback, queue additions included; read in onPlaybackEnded.
     */
    private boolean needMoreData;
    private String containerName;
    private String containerPath;
    private String containerArtUrl;
}
