/*
 * Drives the Qobuz now-playing screen on top of the shared now-playing base class. Shuffle, repeat
 * and seek controls become calls on the Qobuz service singleton, and repeat, shuffle and
 * current-track state are read back from it. onAttach must run first, since it fetches the service
 * and the two UI-manager caches that the callbacks below dereference. updateTrackInfo refreshes
 * the current track, which the options menu then uses for playlist, favorite, artist and album
 * actions and which the preset-saved broadcast also uses. A local receiver for a hide-progress
 * action is registered in onFragmentCreated and removed in onCleanup.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.favorites.FavoriteToggler;
import com.solrovia.playfi.qobuz.favorites.QobuzFavoritesController;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QobuzNowPlayingFragment extends AbstractNowPlayingFragment {

	/**
	 * Set in onAttach; null until the fragment is attached.
	 */
	private QobuzService qobuzController;
	private FavoriteToggler favoritesController;
	private QobuzFavoritesController playlistActions;

	/**
	 * Refreshed by updateTrackInfo and read by the menu handlers and onPresetSaved; it may be null
	 * when the service reports no current track.
	 */
	private Track currentTrack;
	private BroadcastReceiver hideProgressReceiver;

	private final String logTag = "com.solrovia.playfi";
	private final String logPrefix = "AbsQobuzNowPlayingFragment - ";

	@Override
	protected void onCleanup() {
		// Undoes the registration made in onFragmentCreated, using the same local broadcast
		// manager.
		getLocalBroadcastManager().unregisterReceiver(hideProgressReceiver);
	}

	@Override
	protected RepeatMode getRepeatMode() {
		return qobuzController.getRepeatMode();
	}

	@Override
	protected boolean isShuffleOn() {
		return qobuzController.isShuffle();
	}

	@Override
	protected boolean hasPresets() {
		// Presets count as available whenever the stream token differs from the no-content value.
		return !qobuzController.getStreamToken().equals(ContentType2.NO_CONTENT.getValue());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When the zone is neither playing nor paused, every menu item is consumed after a short
		// toast, so none of the actions below run.
		if(!playerManager.isPlaying(getZone()) && !playerManager.isPaused(getZone())){
			if (getActivity() != null) {
				Toast.makeText(getActivity().getApplicationContext(), com.philips.playfi.R.string.Reached_the_end_of_the_playlist,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		switch (item.getItemId()) {
		case com.philips.playfi.R.id.addToPlaylist:
			if (currentTrack != null) {
				playlistActions.openAddToPlaylistDialog(String.valueOf(currentTrack.getTrackId()), currentTrack.getTitle(), getLocalBroadcastManager());
			}
			return true;
		case com.philips.playfi.R.id.addToFavorites:
			playlistActions.updateFavorite(String.valueOf(currentTrack.getTrackId()), currentTrack.getTitle(), String.valueOf(item.getTitle()));
			return true;
		case com.philips.playfi.R.id.seeArtist:
			if (currentTrack != null) {
				playlistActions.openArtistDetails(currentTrack.getArtist(), getLocalBroadcastManager());
			}
			return true;
		case com.philips.playfi.R.id.seeAlbum:
			if (currentTrack != null) {
				playlistActions.openTrackDetails(currentTrack, getLocalBroadcastManager());
			}
			return true;
		case com.philips.playfi.R.id.action_queue: {
			// Asks for the queue screen through a local broadcast instead of opening it from here.
			Intent mIntent = new Intent();
			mIntent.setAction("com.solrovia.playfi.qobuz.now_playing_queue_fragment");
			getLocalBroadcastManager().sendBroadcast(mIntent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onAttach(Context mContext) {
		super.onAttach(mContext);
		// These three lookups must happen before any callback that uses the service or the
		// favorite and playlist caches.
		qobuzController = QobuzService.getInstance();
		favoritesController = QobuzUiManager.getInstance().getArtistCache(mContext);
		playlistActions = QobuzUiManager.getInstance().getPlaylistCache(mContext);
	}

	@Override
	protected void restoreState(Bundle restore) {

	}

	@Override
	protected void saveState(Bundle outState) {

	}

	@Override
	protected void onRepeatClicked(View view) {
		qobuzController.stopPlayback();
		super.onRepeatClicked(view);
	}

	@Override
	protected void onPresetSaved() {
		// Builds a broadcast carrying the audio source, the current track's container image and
		// name, the Qobuz icon and a sub-text naming the zone's devices.
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.qobuz.show_saved_preset_dialog");
		intent.putExtra("audio_content_source_enum", getAudioSource());
		intent.putExtra("album_art_url_string", currentTrack.getContainerImageUrl());
		intent.putExtra("service_icon_drawable_res", com.philips.playfi.R.drawable.qobuz_list_icon);
		intent.putExtra("title_text_string", currentTrack.getContainerName());
		List<DeviceGroup> deviceGroups = PlayFiController.getInstance().getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
		// The sub-text is the first group's label plus a count of the rest. Three groups with the
		// first labeled Kitchen give Kitchen (+2), one group gives just its label, and a null or
		// empty list gives an empty string.
		StringBuilder sBuilder = new StringBuilder();
		if (deviceGroups != null && deviceGroups.size() > 0) {
			sBuilder.append(deviceGroups.get(0).getGroupLabel());
			if (deviceGroups.size() > 1){
				sBuilder.append(" (+");
				sBuilder.append((deviceGroups.size() - 1));
				sBuilder.append(")");
			}
		}
		intent.putExtra("sub_text_string", sBuilder.toString());
		getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	protected void onShuffleClicked(View view) {
		// Flips the service's shuffle flag before the base class handles the click.
		qobuzController.setShuffle(!qobuzController.isShuffle());
		super.onShuffleClicked(view);
	}

	@Override
	protected int getThemeResource() {
		return com.philips.playfi.R.style.Theme_Qobuz_NowPlaying;
	}

	@Override
	protected CharSequence getTitleText() {
		return getString(com.philips.playfi.R.string.Now_Playing);
	}

	@Override
	protected void onFragmentCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solrovia.playfi.qobuz.now_playing_hide_progress");

		hideProgressReceiver = new HideProgressReceiver(this);
		getLocalBroadcastManager().registerReceiver(hideProgressReceiver, intentFilter);
	}

	@Override
	protected MediaSourceType getAudioSource() {
		return MediaSourceType.QOBUZ_TRACK;
	}

	@Override
	protected ZoneId getZone() {
		return AppSession.getInstance().getCurrentZone();
	}

	@Override
	protected int getDefaultStatusBarColor() {
		return com.philips.playfi.R.color.qobuz_material_colorPrimaryDark;
	}

	@Override
	protected int getDefaultActionBarColor() {
		return com.philips.playfi.R.color.qobuz_material_colorPrimary;
	}

	@Override
	protected int getActionBarColorAttr() {
		return com.philips.playfi.R.drawable.qobuz_ab_main_icon;
	}

	@Override
	protected int getActionBarBackgroundColor() {
		return com.philips.playfi.R.color.generic_noskin_material_now_playing_colorPrimary;
	}

	@Override
	protected int getStatusBarColor() {
		return com.philips.playfi.R.color.generic_noskin_material_now_playing_colorPrimaryDark;
	}

	@Override
	protected ArrayList<PlaybackControl> getPlaybackControls() {
		// Returns a new list on each call, holding repeat, previous, play/pause, next and shuffle
		// in that order.
		ArrayList<PlaybackControl> mControlList = new ArrayList<PlaybackControl>();
		mControlList.add(PlaybackControl.REPEAT);

		mControlList.add(PlaybackControl.PREVIOUS_TRACK);
		mControlList.add(PlaybackControl.PLAY_PAUSE);
		mControlList.add(PlaybackControl.NEXT_TRACK);

		mControlList.add(PlaybackControl.SHUFFLE);
		return mControlList;
	}

	protected int isProgressHidden(){
		return com.philips.playfi.R.menu.qobuz_now_playing_menu;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.debug(logTag, logPrefix + " onCreateOptionsMenu ["+this+"]");

		int res;
		// Inflates the menu resource returned by isProgressHidden only when it is non-negative,
		// then lets the base class add its items.
		if ((res = isProgressHidden()) >= 0) {
			inflater.inflate(res, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		// Cancels the favorite-state lookup started in onPrepareOptionsMenu, keyed by the same
		// track id and favorite type; nothing is cancelled when no track is known.
		if (currentTrack != null) {
			favoritesController.cancelStateUpdate(String.valueOf(currentTrack.getID()), QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS.toString());
		}
	}

	@Override
	protected void updateTrackInfo(ImageView albumArtImageView, TextView titleTextView, TextView artistTextView, TextView albumTextView, boolean isCastZone) {
		// Re-reads the current track from the service on every call; the menu actions depend on
		// this refresh.
		currentTrack = qobuzController.getCurrentTrack();
		if(currentTrack != null) {
			titleTextView.setText(currentTrack.getTitle());
			// Without a separate album view, album and artist share one line, joined by " - " only
			// when both are non-empty. Album A and artist B give A - B, and a missing album gives
			// just B.
			if(albumTextView == null) {
				String extraText = "";
				if (currentTrack.getAlbumName() != null && !StringUtils.isEmpty(currentTrack.getAlbumName())) {
					extraText = currentTrack.getAlbumName();
				}

				if (currentTrack.getArtistName() != null && !StringUtils.isEmpty(currentTrack.getArtistName())) {
					if (!StringUtils.isEmpty(extraText)) {
						extraText += " - ";
					}
					extraText += currentTrack.getArtistName();
				}
				artistTextView.setText(extraText);
				artistTextView.setSelected(true);
			} else {
				artistTextView.setText(currentTrack.getArtistName());
				albumTextView.setText(currentTrack.getAlbumName());
			}
			// Uses the zone's cover bitmap when the player has one ready, otherwise the fallback
			// art resource.
			Bitmap coverArt = playerManager.getBitmapIfReady(false, getZone());
			if (coverArt != null) {
				albumArtImageView.setImageBitmap(coverArt);
			} else {
				albumArtImageView.setImageResource(getArtResourceId());
			}
		} else{
			// With no current track the views keep their previous contents and only an error is
			// logged.
			Logger.error(logTag, "onTrackStarted - metadata was null");
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// While a track is known, the favorites item is disabled, retitled as loading and handed
		// to the favorites cache to update its state; with no track it is hidden.
		MenuItem menuItem = menu.findItem(com.philips.playfi.R.id.addToFavorites);
		if(menuItem != null){
			if(currentTrack != null){
				menuItem.setEnabled(false);
				menuItem.setTitle(getString(com.philips.playfi.R.string.Tidal_Loading));
				favoritesController.startStateUpdate(String.valueOf(currentTrack.getID()), menuItem, QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS);
			}
			else{
				menuItem.setVisible(false);
			}
		}
	}

	@Override
	protected boolean hasSeekBar(){
		return true;
	}

	@Override
	protected boolean disableSeekBar(SeekBar mSeekBar) {
		super.disableSeekBar(mSeekBar);
		// Treats the bar's progress as a percentage of the value from getState and truncates the
		// product to an int; progress 25 with 240000 gives 60000.
		int seek = (int) ((mSeekBar.getProgress() * .01) * (playerManager.getState(getZone())));
		qobuzController.seekTo(seek);
		return false;
	}

	@Override
	protected boolean isSeekAllowed(SeekBar mSeekBar) {
		qobuzController.setVolumeLevel(playerManager.getDuration(getZone()));
		return super.isSeekAllowed(mSeekBar);
	}

	@Override
	protected boolean isControlEnabled(PlaybackControl control){
		return false;
	}

	@Override
	protected boolean isPlayFiZone() {
		return true;
	}
}
