/*
 * Shows a paged list of Deezer tracks and starts playback from it, with subclasses supplying the
 * section, container details and list type. A background task built from DeezerSingleton's task
 * class loads each page. getResultCode merges every page into the tracks held by
 * DeezerResultsViewModel, and buildItems turns that set into rows carrying TrackItem data. A tap
 * shows an unavailable alert, opens the now playing view when the track is already playing, or
 * sends the cached tracks to DeezerSingleton.loadTracks. The fragment listens for player metadata
 * in the zone captured in onResume and removed in onPause, refreshing on play start and popping
 * the queue view at its end.
 */
package com.solrovia.playfi.deezer.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SelectionListener;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTrackListFragment extends DeezerContextMenuFragment implements PlaybackMetadataListener {
	/**
	 * Set from the DeezerFacade singleton in onAttach; its current track is what onItemPreview,
	 * startTrack and the queue-end check compare against.
	 */
	public DeezerFacade deezerService;
	private AppSession controllerManager;
	/**
	 * Fetched in onAttach, which runs before onResume registers this fragment as a status
	 * listener.
	 */
	private PlayerManager playbackStateManager;
	/**
	 * The zone captured in onResume, kept so onPause unregisters from that same zone even if the
	 * session's current zone has changed since.
	 */
	private ZoneId listenerZone;

	/**
	 * Chooses the row layout in buildItems: album and recommended rows get no artist and album
	 * label, while the other four types get one.
	 */
	public enum ListType {
		TYPE_NORMAL, TYPE_ALBUM, TYPE_RECOMMENDED, TYPE_PLAYLIST, TYPE_CHARTS, TYPE_SEARCH_TRACK
	}

	/**
	 * Override this method to modify the title
	 * resource of the track list fragment.
	 * 
	 * @return The title resource of the track list
	 *         fragment
	 */
	@Override
	protected int getTitleResId () {
		return -1;
	}

	protected abstract int getMenuResId ();

	/**
	 * Override this value to modify the default limit for
	 * all track list fragment.
	 * 
	 * @return The default limit of all track list fragment.
	 */
	@Override
	protected int getDefaultLimit () {
		return 20;
	}

	/**
	 * Override this value to modify the theme for all
	 * track list fragment.
	 * 
	 * @return The theme value of all track list fragment.
	 */
	@Override
	protected int getThemeResId () {
		return R.style.Theme_Deezer;
	}

	/**
	 * Handed to each background task through onItemChanged in createBackgroundTask; subclasses may
	 * return a different object.
	 */
	protected Object getParameter () {
		return DeezerFacade.getInstance();
	}

	protected abstract DeezerSection getTracksProvider ();

	protected abstract ContentType2 getContainerSource ();

	protected int getEmptyTextResId () {
		return R.string.No_Tracks_Found;
	};

	protected boolean isAutoPlay () {
		return false;
	}

	/**
	 * Queue mode lets loadTracks accept duplicate tracks and changes how onMetadataChanged reacts
	 * to play start and end of track.
	 */
	protected boolean isQueueMode () {
		return false;
	}

	protected int getTrackMenuResId () {
		return R.menu.deezer_track_menu;
	}

	protected ListType getListType () {
		return ListType.TYPE_NORMAL;
	}

	/**
	 * These three, with getContainerSource, form the ContainerInfo that playTrackList sends along
	 * with the tracks.
	 */
	protected abstract String getContainerId ();

	protected abstract String getContainerType ();

	protected abstract String getContainerTitle ();

	/**
	 * Copied into every TrackItem built by buildItems; empty by default.
	 */
	protected String getContextName () {
		return "";
	}

	/**
	 * Stored as each TrackItem's containerId; -1 when the subclass gives no parent.
	 */
	protected long getParentId () {
		return -1;
	}

	@Override
	public void onPause () {
		Logger.debug(logTag, "onPause this [" + this + "]");
		super.onPause();
		// Unregisters from the zone that was registered in onResume, pairing with that
		// registration.
		playbackStateManager.removeStatusListener(this, listenerZone);
	}

	@Override
	public void onResume () {
		Logger.debug(logTag, "onResume this [" + this + "]");
		super.onResume();
		listenerZone = controllerManager.getCurrentZone();
		playbackStateManager.addStatusListener(this, listenerZone);
	}

	@Override
	protected View createContentView (Context context, ViewGroup layout, Bundle savedInstanceState) {
		View content = super.createContentView(context, layout, savedInstanceState);

		if (isHeaderVisible()) {
			// The shuffle header takes list position 0, so startTrack treats a header tap as
			// shuffle and shifts every other position down by one.
			View head = View.inflate(context, R.layout.generic_list_item_shuffle, null);
			AppSession.applyDefaultPadding(head);
			getListView().addHeaderView(head);
		}

		return content;
	}

	/**
	 * Sends the given Intent as a load failure broadcast.
	 * 
	 * @param intent
	 *            The Intent to be sent to broadcastmanager.
	 * 
	 */
	@Override
	protected void handleBroadcast (Intent intent) {
		// The action is overwritten here, so any action the caller set on the intent is replaced.
		intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
		getBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * This function adds the menu inside deezer section to the activity.
	 * 
	 * @param menu
	 *            The menu object to be added.
	 * @param inflater
	 *            The inflater corresponding to the activity.
	 * 
	 */	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		final int resId = getMenuResId();

		// A negative resource id means the subclass has no options menu.
		if (resId >= 0) {
			inflater.inflate(resId, menu);
		}
	}

	@Override
	public void onAttach (Context context) {
		Logger.debug(logTag, "onAttach this [" + this + "]");
		super.onAttach(context);

		// onAttach runs before onResume in the fragment lifecycle, so these managers are ready
		// when the status listener is added.
		playbackStateManager = PlayerManager.getInstance();
		controllerManager = AppSession.getInstance();
		deezerService = DeezerFacade.getInstance();
	}

	@Override
	protected Object getSavedResult () {
		// The cached, merged track set kept in the view model; null until the first page arrives
		// or after a queue refresh clears it.
		return ((DeezerResultsViewModel) viewModel).tracks;
	}

	/**
	 * Tells whether the given item is the track currently playing in the current zone.
	 */
	@Override
	protected boolean onItemPreview (ListItem2 item, int position) {
		boolean nowPlaying = false;

		// All conditions must hold: the current zone is playing or paused, its source is a Deezer
		// track or artist, the facade has a current track and the item has data.
		if ((playbackStateManager.isPaused(controllerManager.getCurrentZone()) || playbackStateManager.isPlaying(controllerManager.getCurrentZone())) &&
				(playbackStateManager.getSourceKind(controllerManager.getCurrentZone()) == MediaSourceType.DEEZER_TRACK || playbackStateManager.getSourceKind(controllerManager.getCurrentZone()) == MediaSourceType.DEEZER_ARTIST) &&
				deezerService.getTrack() != null && item.getData() != null) {
			// buildItems sets a TrackItem as the data of every row it creates, so the cast holds
			// for those rows.
			TrackItem trackItem = (TrackItem) item.getData();
			// An unreadable track is matched by its alternative id, e.g. id 10, unreadable, with
			// alternative 42 is marked as playing when the facade's track id is 42.
			long thisTrackId = trackItem.isReadable() ? trackItem.getId() : trackItem.getAlternativeId();
			if (deezerService.getTrack().getId() == thisTrackId) {
				nowPlaying = true;
			}
		}

		return nowPlaying;
	}

	@Override
	protected void saveResults (Bundle outState, String tag) {
	};

	@Override
	protected void restoreResults (Bundle savedInstanceState, String tag) {
	};

	@Override
	protected Class<? extends ViewModel> getViewModelClass () {
		return DeezerResultsViewModel.class;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask (int offset, int limit) {
		// The task class is created reflectively, so it needs an accessible no-argument
		// constructor; either failure is rethrown unchecked.
		Class taskClass = DeezerSingleton.getTaskClass();
		SelectionListener task;

		try {
			task = (SelectionListener) taskClass.newInstance();
			// The limit goes through onIndexChanged and the offset through onCountChanged,
			// followed by the parameter, broadcast manager, action names and a fresh
			// RequestParameter; the same object is then returned as a BackgroundTask.
			task.onIndexChanged(limit);
			task.onCountChanged(offset);
			task.onItemChanged(getParameter());
			task.onManagerChanged(getBroadcastManager());
			task.onLabelChanged(getSecondActionName());
			task.onTextChanged(getFirstActionName());
			task.onValueChanged(createRequestParameter());
		} catch (java.lang.InstantiationException e) {
			throw new RuntimeException("InstantiationException while creating instance of [" + taskClass + "]", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("IllegalAccessException while creating instance of [" + taskClass + "]", e);
		}

		return (BackgroundTask) task;
	}

	/**
	 * Builds the list items for the tracks of a {@link TrackDataSet}.
	 * 
	 * @param data
	 *            The complete data set.
	 * @return List of track items.
	 * 
	 */
	@Override
	public java.util.List<ListItem2> buildItems (Object data) {
		ArrayList<ListItem2> items = new ArrayList<ListItem2>();
		int count = 0;

		// Any other data type, a null list or an empty list yields an empty result.
		if (data instanceof TrackDataSet) {
			TrackDataSet tracks = (TrackDataSet) data;
			List<Track> list = tracks.getTracks();
			if (list != null) {
				count = list.size();
			}
			if (count > 0) {
				for (Track track : list) {
					// Null entries in the list are skipped.
					if (track != null) {
						ListItem2 item = null;
						String text = track.getTitle();
						boolean isReadable = track.isReadable();
						String artist = track.getArtist() != null ? track.getArtist().getArtistName() : "";
						String album = track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "";
						int noOfAlbum = track.getArtist() != null ? track.getArtist().getArtistNoOfAlbums() : 0;
						String artistPhoto = track.getArtist() != null ? track.getArtist().getThumbnailUrl() : "";
						// Subtext joins artist and album with " - " only when both are non-blank:
						// "Artist" and "Album" give "Artist - Album", and a blank artist gives
						// just "Album".
						String subtext = "";

						if (StringUtils.isNotBlank(artist)) {
							subtext = artist;
						}
						if (StringUtils.isNotBlank(album)) {
							if (StringUtils.isNotBlank(subtext)) {
								subtext += " - ";
							}
							subtext += album;
						}

						// Every ListType value has a case, so item is set before it is used below.
						switch (getListType()) {
							case TYPE_ALBUM:
							case TYPE_RECOMMENDED:
								item = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
								break;
							case TYPE_CHARTS:
							case TYPE_NORMAL:
							case TYPE_PLAYLIST:
								item = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
								item.setLabel(subtext);
								break;
							case TYPE_SEARCH_TRACK:
								item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
								item.setLabel(subtext);
								break;
						}

						item.setTitle(text);
						// The track context menu resource is stored on the row through setGravity.
						item.setGravity(getTrackMenuResId());
						// Missing alternative, album or artist data becomes -1 ids and empty cover
						// URLs rather than nulls.
						long altTrackId = track.getAlternative() == null ? -1 : track.getAlternative().getId();
						long albumId = track.getAlbum() == null ? -1 : track.getAlbum().getAlbumId();
						long artistId = track.getArtist() == null ? -1 : track.getArtist().getArtistId();
						String albumCoverUrl = track.getAlbum() == null ? "" : track.getAlbum().getAlbumCover();
						String albumCoverBigUrl = track.getAlbum() == null ? "" : track.getAlbum().getCoverBig();
						// Arguments go in TrackItem constructor order; the artist's album count
						// fills the index slot and getParentId fills containerId.
						TrackItem trackItem = new TrackItem(
							track.getTitle(), track.getId(), altTrackId, artist, album, track.isReadable(), albumId,
							artistId, getParentId(), noOfAlbum, albumCoverUrl, artistPhoto,
							getContextName(), albumCoverBigUrl);

						// A track that cannot be read and has no alternative is dimmed and flagged
						// focusable; onItemClick3 treats that flag as unavailable and shows an
						// alert instead of playing.
						if (!isReadable && track.getAlternative() == null) {
							item.setFocusable(true);
							item.setDimmed(true);
						} else {
							item.setFocusable(false);
							item.setDimmed(false);
						}

						item.setData(trackItem);
						items.add(item);
					}
				}
			}
		}

		return items;
	}

	@Override
	protected void onItemClick3 (AdapterView<?> av, View view, int position, long id, ListItem2 item) {
		// A null item, such as the shuffle header, goes straight to startTrack.
		if (item != null && item.isFocusable()) {
			showTrackUnavailableAlert();
		} else {
			startTrack(position, item);
		}
	}

	/**
	 * Asks by local broadcast for the track-unavailable dialog; the extras carry its title,
	 * message, button text and task enum.
	 */
	private void showTrackUnavailableAlert () {
		Intent intent = new Intent();
		intent.putExtra("alert_dialog_title", getResources().getString(R.string.Track_Unavailable));
		intent.putExtra(
			"alert_dialog_message", getResources().getString(R.string.Track_Unavailable_Message));
		intent.putExtra(
			"alert_dialog_positive_button_text", getResources().getString(R.string.OK));
		intent.putExtra(
			"alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.TRACK_UNAVAILABLE);
		intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
		getBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * Broadcasts a request to show the now playing tracks view, used when the tapped track is
	 * already playing.
	 */
	private void showNowPlayingTracks () {
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
		getBroadcastManager().sendBroadcast(intent);
	}

	private void startTrack (int position, ListItem2 item) {
		int startIndex = position;
		boolean isShuffle = false;

		if (isHeaderVisible()) {
			// A header tap arrives as a null item at position 0 and turns on shuffle; any other
			// tap drops the header's slot, e.g. position 3 becomes track index 2.
			if ( item == null && position == 0 ) {
				deezerService.setShuffle(true);
				isShuffle = true;
			} else {
				startIndex--;
			}
		}

		boolean selectingAlreadyPlayingTrack = false;

		// Same now-playing test as onItemPreview: tapping the playing track opens the now playing
		// view rather than restarting it.
		if (item != null && item.getData() instanceof TrackItem) {
			TrackItem trackItem = (TrackItem) item.getData();
			if ((playbackStateManager.isPlaying(controllerManager.getCurrentZone())||playbackStateManager.isPaused(controllerManager.getCurrentZone()))&&
					(playbackStateManager.getSourceKind(controllerManager.getCurrentZone()) == MediaSourceType.DEEZER_TRACK || playbackStateManager.getSourceKind(controllerManager.getCurrentZone()) == MediaSourceType.DEEZER_ARTIST) &&
					deezerService.getTrack() != null) {
				long thisTrackId = trackItem.isReadable() ? trackItem.getId() : trackItem.getAlternativeId();
				if (deezerService.getTrack().getId() == thisTrackId){
					selectingAlreadyPlayingTrack = true;
				}
			}
		}

		Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

		if(!selectingAlreadyPlayingTrack) {
			// Without cached tracks the tap does nothing.
			if (((DeezerResultsViewModel) viewModel).tracks != null && ((DeezerResultsViewModel) viewModel).tracks.getTracks() != null) {
				playTrackList(((DeezerResultsViewModel) viewModel).tracks.getTracks(), startIndex, isShuffle);
			}
		} else {
			showNowPlayingTracks();
		}
	}

	/**
	 * Each call returns a new RequestParameter holding only the section; the other fields keep
	 * their defaults until playTrackList sets them.
	 */
	protected Object createRequestParameter () {
		RequestParameter param = new RequestParameter();
		param.setTracksProvider(getTracksProvider());
		return param;
	}

	private void playTrackList (List<Track> list, int startIndex, boolean isShuffle) {
		ContainerInfo containerInfo = new ContainerInfo(getContainerId(), getContainerType(), getContainerTitle(), getContainerSource().getValue());
		RequestParameter param = (RequestParameter) createRequestParameter();
		// offset is the fragment's current paging offset; a shuffle start asks for all tracks
		// through loadAll, and the queue is never replaced.
		param.setOffset(offset);
		param.setPosition(startIndex);
		param.setLoadAll(isShuffle);
		param.setAllowDuplicates(isQueueMode());
		param.setReplaceQueue(false);
		param.setAutoPlay(isAutoPlay());
		DeezerSingleton.getInstance().loadTracks(list, containerInfo, getBroadcastManager(), DeezerSingleton.getTaskClass(), param);
	}

	@Override
	protected int getResultCode (Intent intent) {
		// Returns the number of tracks in the incoming page, or 0 when the extra is not a
		// TrackDataSet or has no tracks.
		int result = 0;

		if (intent.getSerializableExtra("ResultSet") instanceof TrackDataSet) {
			TrackDataSet resultSet = (TrackDataSet) intent.getSerializableExtra("ResultSet");

			// The first page is stored as is; later pages are merged into a new set.
			if (((DeezerResultsViewModel) viewModel).tracks == null) {
				((DeezerResultsViewModel)viewModel).tracks = resultSet;
			} else {
				// The new set takes checksum, limit, offset and total from the latest page plus
				// the accumulated track list: 20 cached and a page of 20 give 40 tracks with the
				// page's offset, and 20 is returned.
				TrackDataSet tracks = new TrackDataSet();

				tracks.setChecksum(resultSet.getChecksum());
				tracks.setLimit(resultSet.getLimit());
				tracks.setOffset(resultSet.getOffset());
				tracks.setTotal(resultSet.getTotal());
				// The cached set's list is created if missing, then the page's tracks are appended
				// to it before it is handed to the new set.
				if (((DeezerResultsViewModel) viewModel).tracks.getTracks() == null) {
					((DeezerResultsViewModel) viewModel).tracks.setTracks(new ArrayList<Track>());
				}
				if (resultSet.getTracks() != null) {
					((DeezerResultsViewModel) viewModel).tracks.getTracks().addAll(resultSet.getTracks());
				}
				tracks.setTracks(((DeezerResultsViewModel) viewModel).tracks.getTracks());
				((DeezerResultsViewModel) viewModel).tracks = tracks;
			}

			if (resultSet.getTracks() != null) {
				result = resultSet.getTracks().size();
			}
		}

		return result;
	}

	@Override
	protected View createEmptyView (LayoutInflater inflater) {
		// The layout's root must be a TextView, since it is cast to one to set the empty text.
		View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView) view).setText(getEmptyTextResId());
		return view;
	}

	/**
	 * Refreshes the list when a Deezer track starts playing in the current zone.
	 * 
	 * <p>
	 * In queue mode, pops the now playing queue fragment when the last track of the queue
	 * ends and playback has stopped.
	 * 
	 * @param zoneId
	 *            The zone of the event.
	 * @param sourceType
	 *            The source of the event.
	 * @param event
	 *            The player event.
	 * 
	 */
	@Override
	public void onMetadataChanged(ZoneId zoneId, MediaSourceType sourceType, PlayerEvent event) {
		// Zones are compared with ==, so only the same ZoneId object the session returns matches.
		if (zoneId == this.controllerManager.getCurrentZone() &&
				(sourceType == MediaSourceType.DEEZER_TRACK ||
				sourceType == MediaSourceType.DEEZER_ARTIST) &&
				event == PlayerEvent.PLAY_STARTED) {
			// In queue mode the cached tracks are dropped so the queue is fetched again. Otherwise
			// refresh(false) runs without clearing the cached tracks.
			if (isQueueMode()) {
				((DeezerResultsViewModel) viewModel).tracks = null;
				// Clearing the cached tracks first makes the reload start from an empty set, so
				// getResultCode stores the fresh queue as its first page.
				reloadListView();
			} else {
				refresh(false);
			}
		} else if (isQueueMode() &&
				((DeezerResultsViewModel) viewModel).tracks != null &&
				((DeezerResultsViewModel) viewModel).tracks.getTracks() != null &&
				((DeezerResultsViewModel) viewModel).tracks.getTracks().size() > 0 &&
				deezerService.getTrackCount() == ((DeezerResultsViewModel) viewModel).tracks.getTracks().size() - 1 &&
				zoneId == this.controllerManager.getCurrentZone() &&
				(sourceType == MediaSourceType.DEEZER_TRACK ||
				 sourceType == MediaSourceType.DEEZER_ARTIST) &&
				event == PlayerEvent.END_OF_TRACK) {
			//the current track is the last of the queue
			if (!playbackStateManager.isPaused(zoneId) && !playbackStateManager.isPlaying(zoneId) && isQueueMode()) {
				// Reached when queue mode is on, the cached list is non-empty, getTrackCount
				// equals its size minus one (4 for 5 cached tracks) and END_OF_TRACK arrives for
				// the current zone's Deezer source; with playback neither paused nor playing, a
				// toast is shown and a broadcast pops the queue view.
				Toast.makeText (getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("com.solrovia.playfi.deezer.pop_now_playing_queue_fragment");
				getBroadcastManager().sendBroadcast(intent);
			}
		}
	}
}
