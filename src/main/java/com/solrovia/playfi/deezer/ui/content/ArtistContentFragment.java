/*
 * Shows one Deezer artist's page as a list: a Top Tracks section with up to five tracks, a
 * Discography section with up to five albums plus a view-all row when more exist, and a fixed
 * Similar Artists row. Artist id, name, image URL and album count come from the fragment arguments
 * in onCreate. A task built from DeezerSingleton's task class fetches an ArtistDataBundle, and
 * getResultCode stores it in the shared DeezerResultsViewModel, where buildItems and startTrack
 * read it. Taps become local broadcasts that open the album, all-albums or similar-artists
 * screens, while a tapped track is either queued through DeezerSingleton or, if it is already
 * playing, leads to the now playing screen. Subclasses must supply the options menu resource
 * through getMenuResId.
 */
package com.solrovia.playfi.deezer.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.artist.ArtistDataBundle;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ArtistContentFragment extends DeezerContextMenuFragment {
    /**
     * Read from the arguments in onCreate, with 0 as the default when the key is absent. It is
     * passed to the fetch task and reused in the navigation broadcasts and in the ContainerInfo
     * for playback.
     */
    public long artistId;
    public String artistName;
    /**
     * Taken from the arguments on first creation and from saved state afterwards. When it is still
     * 0 once results arrive, getResultCode fills it from the album total.
     */
    protected int numberOfAlbums;
    protected String artistImageUrl;
    /**
     * Set only from saved state or from a result that arrives while numberOfAlbums is 0.
     * saveResults stores it so it survives recreation.
     */
    protected Artist artist;

    /**
     * Holds the AppSession, not a PlayerManager. It is used only to get the current zone that is
     * passed to PlayerManager queries.
     */
    private AppSession playerManager;
    protected DeezerFacade deezerManager;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Both singletons are fetched on attach, and onItemPreview and startTrack read them
        // through these fields.
        playerManager = AppSession.getInstance();
        deezerManager = DeezerFacade.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            artistId = bundle.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0);
            artistName = bundle.getString("com.solrovia.playfi.deezer.extra.artist_name");
            artistImageUrl = bundle.getString("com.solrovia.playfi.deezer.extra.artist_image_url");

            // On recreation the album count and artist come from saved state, because
            // getResultCode may have filled them after the arguments were written. The arguments
            // supply the album count only on first creation.
            if (savedInstanceState == null) {
                numberOfAlbums = bundle.getInt("com.solrovia.playfi.deezer.extra.artist_number_of_albums");
            } else {
                numberOfAlbums = savedInstanceState.getInt("ArtistAlbumNumber");
                artist = (Artist) savedInstanceState.getSerializable("com.solrovia.playfi.deezer.extra.artist_radio");
            }
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DeezerResultsViewModel.class;
    }

    @Override
    protected Object getSavedResult() {
        // Returns the artist bundle kept in the shared view model, which getResultCode writes.
        return ((DeezerResultsViewModel) viewModel).artistResults;
    }

    /**
     * Nothing is restored here, because the album count and artist are read back in onCreate and
     * the results live in the view model.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // no-op
    }
	
	// True when the item is the Deezer track that is already playing
	@Override
	protected boolean onItemPreview(final ListItem2 item, final int position) {
		
		// Stays false unless four things hold. The zone must be playing or paused from a Deezer
		// track or artist source, and the facade must have a loaded track. That track must have
		// the same id as this row's track. Finally, hidesTrackArtistLink must be true or the
		// facade's track count must equal the list position.
		boolean selectingAlreadyPlayingTrack = false;

		//If a song is already playing, better handle the case where
		//the user tries to select that song again
		if ((PlayerManager.getInstance().isPaused(playerManager.getCurrentZone()) || PlayerManager.getInstance().isPlaying(playerManager.getCurrentZone()))
				&& (PlayerManager.getInstance().getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.DEEZER_TRACK
				|| PlayerManager.getInstance().getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.DEEZER_ARTIST)) {
			//If a track is also currently loaded in Deezer manager, let's check that.
			if (deezerManager.getTrack() != null) {
				final Track deezerTrack = (Track) item.getData();
				if (deezerTrack != null) {
					if (deezerManager.getTrack().getId() == deezerTrack.getId()) {
						if (hidesTrackArtistLink() || deezerManager.getTrackCount() == position) {
							selectingAlreadyPlayingTrack = true;
						}
					}
				}
			}
		}
		
		return selectingAlreadyPlayingTrack;
	}	
	
	@Override
	protected int getTitleResId() {
		return -1;
	}
	
	@Override
	protected int getDefaultLimit() {
		return 20;
	}
	
	protected int getEmptyTextResId() {
		return R.string.No_Artists_Found;
	}
	
	@Override
	protected boolean isMultiSelectEnabled() {
		return true;
	}
	
	/**
	 * Builds the fetch description from the section returned by getContainerType and the artist id
	 * as its parameter. playTrackList builds another one the same way and adds playback fields to
	 * it.
	 */
	protected Object createRequestParams() {
		RequestParameter fetchInfo = new RequestParameter();
		fetchInfo.setTracksProvider(getContainerType());
		fetchInfo.setParameter(artistId);
		
		return fetchInfo;
	}	
	
	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
		// The task class is looked up at run time and created through its no-argument constructor.
		// It is then configured through SelectionListener callbacks with the offset, limit,
		// facade, broadcast manager, both action names and the request parameters. The instance
		// must also be a BackgroundTask, or the final cast throws ClassCastException.
		final Class<? extends SelectionListener> taskClass = DeezerSingleton.getTaskClass();
		final SelectionListener task;
		
		try {
			task = taskClass.newInstance();
			task.onCountChanged(offset);
			task.onIndexChanged(limit);
			task.onItemChanged(getDeezerManagerInstance());
			task.onManagerChanged(this.getBroadcastManager());
			task.onLabelChanged(getSecondActionName());
			task.onTextChanged(getFirstActionName());
			task.onValueChanged(createRequestParams());
			return (BackgroundTask<Void, Void, ?>) task;
		} catch (java.lang.InstantiationException e) {
			// Reflection failures are rethrown unchecked, so a task class without an accessible
			// no-argument constructor stops the load with a RuntimeException.
			throw new RuntimeException("InstantiationException while creating instance of [" + taskClass + "]", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("IllegalAccessException while creating instance of [" + taskClass + "]", e);
		}
	}
	
	protected DeezerSection getContainerType() {
		return DeezerSection.ARTIST;
	}

	/**
	 * Returned as Object because it is handed straight to the task's onItemChanged.
	 */
	protected Object getDeezerManagerInstance() {
		return DeezerFacade.getInstance();
	}
	
	@Override
	protected List<ListItem2> buildItems(final Object data) {
		final ArrayList<ListItem2> listItems = new ArrayList<ListItem2>();
		
		// Data of any other type yields an empty list. The section order is fixed: the Top Tracks
		// header and tracks come first, then the Discography header and albums, then Similar
		// Artists. When tracks exist, they therefore start at index 1, which onItemClick3 relies
		// on.
		if (data instanceof ArtistDataBundle) {
			ListItem2 item;
			final ArtistDataBundle artistData = (ArtistDataBundle) data;		
			
			final TrackDataSet trackSet = artistData.getTracks();
			if (trackSet != null && trackSet.getTracks() != null && trackSet.getTracks().size() > 0) {
				item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
				item.setTitle(this.getString(R.string.Top_Tracks));
				listItems.add(item);
				listItems.addAll(buildTrackItems(trackSet));
			}
			
			final AlbumDataSet albumSet = artistData.getAlbums();
			if (albumSet != null && albumSet.getAlbums() != null && albumSet.getAlbums().size() > 0) {
				item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
				item.setTitle(this.getString(R.string.Discography));
				listItems.add(item);
				listItems.addAll(buildAlbumItems(albumSet));
			}
			
			// The Similar Artists header and row are added even when there are no tracks or
			// albums, so a bundle always produces at least these two rows.
			item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
			item.setTitle(this.getString(R.string.Rhapsody_Similar_Artists));
			listItems.add(item);
			
			final ListItem2 similarItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
			similarItem.setTitle(this.getString(R.string.Similar_Artists));
			// The marker object only tags the row, so that onItemClick3 can recognise it by type.
			similarItem.setData(new SimilarArtistsMarker());
			listItems.add(similarItem);
		}
		
		return listItems;
	}
	
	/**
	 * Turns the first five non-null albums into rows with a context menu. Each row is labelled
	 * with this fragment's artistName rather than the album's own artist.
	 */
	private ArrayList<ListItem2> buildAlbumItems(final AlbumDataSet albumSet) {

        final ArrayList<ListItem2> listItems = new ArrayList<ListItem2>();
        
        ListItem2 listItem;
        int loops = 0;
        for (Album album:albumSet.getAlbums()) {
        	
        	//Toss out any null albums that come in
        	if (album == null)
        		continue;
        	
            // The limit is checked after the null skip, so null entries do not use up any of the
            // five slots.
            if (loops >= 5) {
                // got enough.
                break;
            }
            listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);            
            listItem.setTitle(album.getAlbumTitle());
            listItem.setLabel(artistName);
            listItem.setTag(album.getThumbnailUrl());
            // setGravity carries the row's context menu resource here, not a layout gravity.
            listItem.setGravity(R.menu.deezer_album_menu);
            listItem.setData(album);
            listItems.add(listItem);
            
            loops++;
        }
        
        //If we found more Albums than what we're displaying here, we need to
        //display a list item for linked view all albums screen.
        if (albumSet.getAlbums().size() > 5) {
        	// The view-all row appears when the received list holds more than five entries, nulls
        	// included, and its text counts getTotal rather than the list size. For example, 8
        	// albums received with a total of 42 give the plural text for 42.
        	final ListItem2 viewAllAlbums = new ListItem2(ListItemType.LIST_ITEM_TEXT);        	
        	final int totalQuantity = albumSet.getTotal();        	
        	viewAllAlbums.setData(new MoreAlbumsMarker());
        	viewAllAlbums.setTitle(getResources().getQuantityString(R.plurals.Albums_Found, totalQuantity, totalQuantity));
        	listItems.add(viewAllAlbums);
        }
        
        return listItems;
	}
	
	/**
	 * Applies the same five-item and null rules as buildAlbumItems but adds no view-all row. Each
	 * row's hint is its 1-based rank.
	 */
	private ArrayList<ListItem2> buildTrackItems(final TrackDataSet trackSet) {
        final ArrayList<ListItem2> listItems = new ArrayList<ListItem2>();
        
        ListItem2 listItem;
        int loops = 0;
        for (final Track track:trackSet.getTracks()) {
        	
        	//Toss out any null tracks that come in
        	if (track == null)
        		continue;
        	
            if (loops >= 5) {
                // got enough.
                break;
            }
            listItem = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);            
            listItem.setTitle(track.getTitle());
            listItem.setLabel(artistName);
            listItem.setGravity(R.menu.deezer_track_menu);
            listItem.setData(track);
            // loops is incremented before setHint, so the first track shows "1" and the fifth
            // shows "5".
            loops++;
            listItem.setHint(String.valueOf(loops));
            
            listItems.add(listItem);
        }
        
        return listItems;
	}

    @Override
    protected void handleBroadcast(final Intent intent) {
        // Every broadcast handed here is re-sent with its action replaced by the load-failure
        // action, and its extras are kept.
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        // These keys match the ones onCreate reads when the fragment is recreated.
        outState.putInt("ArtistAlbumNumber", numberOfAlbums);
        outState.putSerializable("com.solrovia.playfi.deezer.extra.artist_radio", artist);
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, final int position, final long l, final ListItem2 listItem2) {
        final Intent showAlbumContentsIntent;
        final Bundle launchExtras;

        // Rows are dispatched by the type of their data, and rows whose data is none of the four
        // handled types do nothing.
        if (listItem2.getData() instanceof Album) {
            final Album albumObject = (Album) listItem2.getData();
            launchExtras = new Bundle();
            launchExtras.putBoolean("com.solrovia.playfi.extra.is_favorited_album", isAlbumFavorite());
            launchExtras.putLong("com.solrovia.playfi.deezer.extra.album_id", albumObject.getAlbumId());
            launchExtras.putString("com.solrovia.playfi.deezer.extra.album_name", albumObject.getAlbumTitle());
            launchExtras.putString("com.solrovia.playfi.deezer.extra.album_image_url", albumObject.getAlbumCover());
            launchExtras.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", albumObject.getCoverBig());
            // Falls back to the fragment's artistName when the album carries no artist.
            launchExtras.putString("com.solrovia.playfi.deezer.extra.artist_name", albumObject.getAlbumsArtist() != null ? albumObject.getAlbumsArtist().getArtistName() : artistName);

            showAlbumContentsIntent = new Intent();
            showAlbumContentsIntent.putExtras(launchExtras);
            showAlbumContentsIntent.setAction("com.solrovia.playfi.deezer.album_contents_fragment");
            getBroadcastManager().sendBroadcast(showAlbumContentsIntent);

        } else if (listItem2.getData() instanceof Track) {

            final Track track = (Track) listItem2.getData();
            // A track that is not readable and has no alternative gets an alert instead of
            // playback. A readable track, or one with an alternative, is started.
            if (!track.isReadable() && track.getAlternative() == null) {
                // Instead of starting an invalid track, show an alert dialog
                // saying that the track is unavailable
                //
                showAlbumContentsIntent = new Intent();
                showAlbumContentsIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Track_Unavailable));
                showAlbumContentsIntent.putExtra("alert_dialog_message", getResources().getString(R.string.Track_Unavailable_Message));
                showAlbumContentsIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
                showAlbumContentsIntent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.TRACK_UNAVAILABLE);
                showAlbumContentsIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                getBroadcastManager().sendBroadcast(showAlbumContentsIntent);
            } else {
                // The Top Tracks header sits at index 0, so the first track at position 1 maps to
                // index 0 in the list that startTrack builds.
                startTrack(position - 1, track);
            }

        } else if (listItem2.getData() instanceof MoreAlbumsMarker) {
        	final Intent launchViewAllAlbums = new Intent();
        	launchViewAllAlbums.setAction("com.solrovia.playfi.deezer.launch_artist_albums");
        	launchViewAllAlbums.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        	launchViewAllAlbums.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        	this.getBroadcastManager().sendBroadcast(launchViewAllAlbums);
        	
        } else if (listItem2.getData() instanceof SimilarArtistsMarker) {
        	final Intent launchSimilarArtists = new Intent();
        	launchSimilarArtists.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        	launchSimilarArtists.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);        	
        	launchSimilarArtists.setAction("com.solrovia.playfi.deezer.launch_similar_artists");
        	this.getBroadcastManager().sendBroadcast(launchSimilarArtists);
        }
    }

    /**
     * Empty types used only as row data tags for the view-all and similar-artists rows.
     */
    private class MoreAlbumsMarker {}
    private class SimilarArtistsMarker {}

	/**
	 * Stores an ArtistDataBundle result in the view model and always returns 0. While
	 * numberOfAlbums is 0 it also takes the album total (0 when there are no albums) and the
	 * artist, then rebuilds the header. Intents carrying any other result change nothing.
	 */
	@Override
	protected int getResultCode(Intent intent) {
		//Differing content could come back here
		if (intent.getSerializableExtra("ResultSet") instanceof ArtistDataBundle) {
			((DeezerResultsViewModel) viewModel).artistResults = (ArtistDataBundle) intent.getSerializableExtra("ResultSet");
			
			//Take the total albums and the artist for the radio control
			//out of this result
			if (numberOfAlbums == 0) {
				final AlbumDataSet resultAlbums = ((DeezerResultsViewModel) viewModel).artistResults.getAlbums();
				numberOfAlbums = resultAlbums != null ? resultAlbums.getTotal() : 0;
				artist = ((DeezerResultsViewModel) viewModel).artistResults.getArtist();
				reinitializeHeader();
			}
		}
		
		return 0;
	}

    @Override
    protected int getThemeResId() {
        return R.style.Deezer_ArtistContentStyle;
    }

    /**
     * Options menu resource for this screen; a negative value inflates no menu.
     */
    protected abstract int getMenuResId();

    /*
        NOTES:

        ArtistContentFragment has the artist content and it contains a list of
        top 5 tracks, discography and similar artists.


    */

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        final int menuLayout = getMenuResId();
        if ( menuLayout >= 0 ) {
            menuInflater.inflate(menuLayout, menu);
        }
    }
    
	@Override
	protected View createEmptyView(final LayoutInflater inflater) {
		// Inflated without a parent, and the layout's root must be a TextView for the cast below.
		final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView) emptyView).setText(getEmptyTextResId());
		return emptyView;
		
	}
	
    /**
     * Opens the now playing track list instead of restarting playback.
     */
    private void showNowPlayingTracks() {
		final Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
		getBroadcastManager().sendBroadcast(intent);    	
    }
	
	/**
	 * Chooses between queuing tracks and showing now playing. It uses the same zone, source and
	 * track id test as onItemPreview, but without the track count condition.
	 */
	private void startTrack(final int startingPos, final Track track) {	
		
		final PlayerManager playerManager = PlayerManager.getInstance();
		boolean reselectingNowPlayingTrack = false;
		
		//Catch the case where Deezer is the music source
		//and this track is already loaded
        if (playerManager.isPlaying(this.playerManager.getCurrentZone()) || playerManager.isPaused(this.playerManager.getCurrentZone())) {
            if (playerManager.getSourceKind(this.playerManager.getCurrentZone()) == MediaSourceType.DEEZER_TRACK
                    || playerManager.getSourceKind(this.playerManager.getCurrentZone()) == MediaSourceType.DEEZER_ARTIST) {
                if (deezerManager.getTrack() != null) {
                    if (deezerManager.getTrack().getId() == track.getId()) {
                        reselectingNowPlayingTrack = true;
                    }
                }
            }
        }

        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + reselectingNowPlayingTrack);

        if (!reselectingNowPlayingTrack) {
        	
        	//Collect up to 5 top tracks to play
			final List<Track> listTracks = new ArrayList<Track>();
			int loops = 0;
			// Rebuilds the same first five non-null tracks that buildTrackItems showed, so
			// startingPos indexes both lists alike. This requires artistResults and its track set
			// to be present in the view model.
			for (final Track listTrack:((DeezerResultsViewModel) viewModel).artistResults.getTracks().getTracks()) {
				//Toss out any null tracks that come in
				if (listTrack == null)
					continue;			
				if (loops >= 5) {
			        // got enough.
			        break;
			    }
			                   
			    listTracks.add(listTrack);
			    loops++;
			}        	
        	
			playTrackList(listTracks, startingPos, false);
        } else {	
        	//The track is already playing, so just show the now playing screen
            showNowPlayingTracks();
        }		
	}
	
    /**
     * Sends the tracks to DeezerSingleton together with a ContainerInfo for this artist and a
     * fresh RequestParameter. The parameter is extended with the inherited offset and the start
     * position, with duplicates, queue replacement and autoplay all off. loadAll follows
     * appendToQueueEnd, which startTrack passes as false.
     */
    private void playTrackList(final List<Track> listTracks, final int pos, final boolean appendToQueueEnd) {
		
    	final ContainerInfo containerInfo;
		
    	containerInfo = new ContainerInfo(String.valueOf(artistId), artistName, artistImageUrl, ContentType2.ARTIST.getValue());
		
		final Class<? extends SelectionListener> SelectionPager = DeezerSingleton.getTaskClass();
		final RequestParameter fetchInfo = (RequestParameter) createRequestParams();
		fetchInfo.setOffset(offset);
		fetchInfo.setPosition(pos);
        fetchInfo.setLoadAll(appendToQueueEnd);
		fetchInfo.setAllowDuplicates(false);
		fetchInfo.setReplaceQueue(false);
		fetchInfo.setAutoPlay(false);
		DeezerSingleton.getInstance().loadTracks(listTracks, containerInfo, this.getBroadcastManager(), SelectionPager, fetchInfo);      	
    }
    
}
