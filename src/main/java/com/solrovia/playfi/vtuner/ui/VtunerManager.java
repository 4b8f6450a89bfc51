/*
 * Process-wide holder, built on the first getInstance call, for shared objects of the vtuner UI:
 * the search history store, the favorites store, the image helper and the chosen device group.
 * Building it registers it as the facade's callback. A FREE/BUSY flag lets handlePlayAction start
 * one PlaybackLaunchTask at a time until onFinished frees it, and onFinished2 releases the cached
 * helpers. Gson turns objects to and from JSON, choosing the class by media source type.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VTunerMediaKind;
import com.solrovia.playfi.sdk.vtuner.VtunerCallback;
import com.solrovia.playfi.sdk.vtuner.VtunerCommonDataSet;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.searchhistory.SearchHistoryItem;
import com.solrovia.playfi.searchhistory.SearchHistoryStore;
import com.solrovia.playfi.vtuner.ui.playback.PlaybackLaunchTask;
import com.solrovia.playfi.vtuner.ui.listener.PlaybackFinishListener;
import com.solrovia.playfi.vtuner.ui.favorites.FavoritesMenuHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.List;

public class VtunerManager implements VtunerCallback, PlaybackFinishListener
{

    private DeviceGroup currentItem;
    private List<DeviceGroup> currentItems;
    /**
     * getCache opens this store on demand, and onFinished2 sets it back to null. getCacheEntries,
     * releaseCache and SaveStringRunnable use it without a null check, so getCache must have run
     * first.
     */
    SearchHistoryStore cache;

    public static VtunerManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private FavoriteStore vtunerRepository;

    private FavoritesMenuHelper imageLoader;

    public SearchHistoryStore getCache( Context context )
    {
        if( cache == null )
        {
            // The store gets the application context, so the singleton never keeps an activity
            // reachable.
            cache = new SearchHistoryStore( context.getApplicationContext() );
            cache.openDatabase();
        }
        return cache;
    }

    public List<SearchHistoryItem> getCacheEntries()
    {
        return cache.getSearchHistory( "" );
    }

    private VtunerManager()
    {
        // Runs once, when SingletonHolder creates the instance, so the facade's callback is this
        // object from then on.
        VTunerFacade.getInstance().setCallback( this );
    }

    public FavoritesMenuHelper getImageLoader( Context context )
    {
        if( imageLoader == null )
        {
            imageLoader = new FavoritesMenuHelper( context.getApplicationContext() );
        }
        return imageLoader;
    }

    public FavoriteStore getLibrary()
    {
        if( vtunerRepository == null )
        {
            vtunerRepository = FavoriteStore.getInstance();
        }
        return vtunerRepository;
    }

    /**
     * Starts as FREE. handlePlayAction sets BUSY, and only onFinished sets it back.
     */
    private PlaybackState playbackState = PlaybackState.FREE;

    public enum PlaybackState
    {
        FREE, BUSY
    }

    private void setPlaybackState( PlaybackState playbackState )
    {
        this.playbackState = playbackState;
    }

    public void releaseCache()
    {
        cache.close();
    }

    public boolean handlePlayAction( LocalBroadcastManager localBroadcastManager,
                                            Bundle pArguments, VTunerMediaKind mediaKind )
    {
        // Returns true only when the state is FREE, the arguments are present and mediaKind is
        // PLAYABLE. For example, a second tap while a task runs finds BUSY, starts nothing and
        // returns false.
        if( playbackState.equals( PlaybackState.FREE ) )
        {
            if( pArguments != null )
            {
                // Only playable content starts a playback task.
                switch( mediaKind )
                {
                    case PLAYABLE:
                        // BUSY is set before the task starts, so a request arriving in the
                        // meantime is turned away.
                        setPlaybackState( PlaybackState.BUSY );
                        Serializable genericObject = pArguments.getSerializable( "com.solrovia.playfi.vtuner.extras.general_object" );
                        // When no podcast_object is stored, getSerializable yields null, and the
                        // task receives null.
                        Podcast2 podcastObject = (Podcast2) pArguments.getSerializable( "com.solrovia.playfi.vtuner.extras.podcast_object" );
                        new PlaybackLaunchTask( localBroadcastManager, this, genericObject, podcastObject ).execute();
                        return true;
                }
            }
        }

        return false;
    }

    public void saveAsync( String content )
    {
        // Each call starts its own thread. Nothing is saved while cache is null, that is, before
        // getCache or after onFinished2.
        if( VtunerManager.getInstance() != null && cache != null )
        {
            Thread t = new Thread( new SaveStringRunnable( this, content ) );
            t.start();
        }
    }

    public String toJson( Object o )
    {
        return new Gson().toJson( o );
    }

    /**
     * The target class is chosen by source type: VTUNER_RADIO parses a VtunerStation and
     * VTUNER_PODCAST a VtunerCommonDataSet. Any other type returns null without parsing.
     */
    public Object fromJson( String json, MediaSourceType type )
    {
        Object object = null;
        Gson gson = new Gson();
        if( type == MediaSourceType.VTUNER_RADIO )
        {
            object = gson.fromJson( json, VtunerStation.class );
        }
        else if( type == MediaSourceType.VTUNER_PODCAST )
        {
            object = gson.fromJson( json, VtunerCommonDataSet.class );
        }
        return object;
    }

    /**
     * Both references are stored as given, so later changes by the caller to the list are seen
     * through getCurrentItems.
     */
    public void setCurrent( DeviceGroup device, List<DeviceGroup> deviceGroups )
    {
        this.currentItem = device;
        this.currentItems = deviceGroups;
    }

    public List<DeviceGroup> getCurrentItems()
    {
        return currentItems;
    }

    public DeviceGroup getCurrentItem()
    {
        return currentItem;
    }

    @Override
    public void onFinished()
    {
        setPlaybackState( PlaybackState.FREE );
    }

    /**
     * Closes and drops the search store, and cancels and drops the image helper, so the next
     * getCache or getImageLoader builds fresh ones. The favorites store is cleared but kept, the
     * device selection is forgotten, and the playback state is left unchanged.
     */
    @Override
    public void onFinished2()
    {
        if( cache != null )
        {
            cache.close();
            cache = null;
        }
        if( imageLoader != null )
        {
            imageLoader.cancelAll();
            imageLoader = null;
        }
        if( vtunerRepository != null )
        {
            vtunerRepository.clear();
        }
        currentItem = null;
        currentItems = null;
    }

    /**
     * The JVM initializes INSTANCE when SingletonHolder is first used, and class initialization
     * runs once even with concurrent callers.
     */
    private static class SingletonHolder
    {
        private static final VtunerManager INSTANCE = new VtunerManager();
    }

}
