/*
 * Implements PlayFiDeviceController as a lazily created singleton. Most calls turn a group index
 * into a ZoneId through PlayFiController and forward it to PlayerSingleton. A few calls pass the
 * raw index instead. Four setters write only to local boolean arrays of length four, and some
 * getters read those arrays back: surround to isUpdating, treble to isPaused, equalizer to
 * isStopped, and mute to getMuteState. Those array-backed calls accept indices 0 to 3 only; any
 * other index throws ArrayIndexOutOfBoundsException.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDeviceController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

@SuppressWarnings("unused")
public class PlayerControllerImpl implements PlayFiDeviceController {
	/**
	 * The manager is captured once, when the singleton is constructed.
	 */
	private PlayerSingleton manager = PlayerSingleton.getInstance();

	private boolean[] surroundFlags = new boolean[4];
	private boolean[] trebleFlags = new boolean[4];
	private boolean[] equalizerFlags = new boolean[4];
	private boolean[] muteFlags = new boolean[4];

	/**
	 * The index-to-zone lookup is repeated on every call; nothing is cached here.
	 */
	private ZoneId resolveItem( int groupIndex ) {
		return PlayFiController.getInstance().getZoneForIndex( groupIndex );
	}

	@SuppressWarnings("WeakerAccess")
	/*package*/ static PlayerControllerImpl getInstance() {
		return InstanceHolder.INSTANCE;
	}

    @Override
    public void resetGroup(int groupIndex) {
    	manager.registerCallbacksOnReconnect( resolveItem( groupIndex ) );
    }

	@Override
	public boolean isSourceReady( int groupIndex ) {
		return manager.isPreparing( resolveItem( groupIndex ) );
	}

	@Override
	public boolean isLinked( int groupIndex ) {
		return manager.isRepeating( resolveItem( groupIndex ) );
	}

	@Override
	public SongMetadata getDeviceInfo( int groupIndex ) {
		return manager.getPlayableSong( resolveItem( groupIndex ) );
	}

	@Override
	public String getDeviceName( int groupIndex ) {
		// The zone's pending count becomes a decimal string. For example, 3 gives "3", while 0 or
		// less gives an empty string.
		int count = manager.getPendingCountForZone( groupIndex );
		return count > 0 ? Integer.toString( count ) : "";
	}

	public boolean getMuteState( int groupIndex ) {
		return muteFlags[ groupIndex ];
	}

	@Override
	public void setMuteState( boolean enabled, int groupIndex ) {
		muteFlags[ groupIndex ] = enabled;
	}

	@Override
	public void stopPlayback( int groupIndex ) {
		// The zone is stopped first, then its playback offset is reset to 0. The zone is resolved
		// separately for each call.
		manager.stopZone( resolveItem( groupIndex ) );
		manager.setPlaybackOffset( 0L, resolveItem( groupIndex ) );
	}

	@Override
	public void setEqualizer( boolean enabled, int groupIndex ) {
		equalizerFlags[ groupIndex ] = enabled;
	}

	@Override
	public void setLoudness( boolean enabled, int groupIndex ) {
		manager.setZoneOption( enabled, resolveItem( groupIndex ) );
	}

	@Override
	public void setSurround( boolean enabled, int groupIndex ) {
		surroundFlags[ groupIndex ] = enabled;
	}

	@Override
	public synchronized void setCrossfade( boolean enabled, int groupIndex ) {
		manager.setZoneEnabled( enabled, resolveItem( groupIndex ) );
	}

	@Override
	public void setTreble( boolean enabled, int groupIndex ) {
		trebleFlags[ groupIndex ] = enabled;
	}

	@Override
	public void setBass( boolean enabled, int groupIndex ) {
		manager.setSessionEnabled( enabled, resolveItem( groupIndex ) );
	}

	@Override
	public synchronized void setNightMode( boolean enabled, int groupIndex ) {
		manager.setZonePlaying( enabled, resolveItem( groupIndex ) );
	}

    public void syncItemState( boolean enabled, int groupIndex ) {
        manager.setScreenOffForZone( enabled, resolveItem( groupIndex ) );
    }

	@Override
	public void muteDevice( int groupIndex ) {
		// The raw index is passed here, not a ZoneId.
		manager.notifyBufferUnderrun( groupIndex );
	}

	@Override
	public void unmuteDevice( int groupIndex ) {
		manager.markRequested( resolveItem( groupIndex ) );
	}

	@Override
	public boolean isPlaying( int groupIndex ) {
        return manager.isSeekable( resolveItem( groupIndex ) );
	}

	@Override
	public boolean isPaused( int groupIndex ) {
		// Reads the flag written by setTreble; getTranscodingCompleted returns the same value.
		return trebleFlags[ groupIndex ];
	}

	@Override
	public boolean getAlreadySentAllTheData( int groupIndex ) {
		// Delegates to isPlaying, so both report the manager's seekable state.
		return isPlaying( groupIndex );
	}

	@Override
	public boolean getTranscodingCompleted( int groupIndex ) {
		return isPaused( groupIndex );
	}

	@Override
	public boolean isStopped( int groupIndex ) {
		return equalizerFlags[ groupIndex ];
	}

	@Override
	public void clearQueue( int groupIndex ) {
		manager.clearQueue( groupIndex );
	}

	@Override
	public void restartService( int groupIndex ) {
		manager.restartZone( groupIndex );
	}

	@Override
	public synchronized void saveSettings( int groupIndex ) {
		// saveSettings and ejectDisc use the (ZoneId, boolean) overload with fixed false and true
		// values. setBalance uses the (boolean, ZoneId) overload.
		manager.setZoneFlag( resolveItem( groupIndex ), false );
	}

	@Override
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isConnected( int groupIndex ) {
		return manager.isTrackCached( resolveItem( groupIndex ) );
	}

	@Override
	public String getIpAddress( int groupIndex ) {
		// Maps the zone's format to a codec name. MP3 gives "mp3"; M4A or AAC gives "aac"; OPUS or
		// WAV gives "opus". Any other value, including null, gives "flac", so the initial "aac" is
		// always replaced.
		AlbumColumns.AudioFormat format = manager.getAudioFormat( resolveItem( groupIndex ) );
		String codec = "aac";
		if ( AlbumColumns.AudioFormat.MP3 == format ) {
			codec = "mp3";
		} else if ( AlbumColumns.AudioFormat.M4A == format || AlbumColumns.AudioFormat.AAC == format ) {
			codec = "aac";
		} else if ( AlbumColumns.AudioFormat.OPUS == format || AlbumColumns.AudioFormat.WAV == format ) {
			codec = "opus";
		} else {
			codec = "flac";
		}
		return codec;
	}

	@Override
	public boolean hasVideo( int groupIndex ) {
		return manager.isReadyToPlay( resolveItem( groupIndex ) );
	}

	@Override
	public boolean isGrouped( int groupIndex ) {
		// Same test as isIdle: true whenever the zone's current source is anything other than
		// NO_MUSIC_SOURCE.
		return manager.getCurrentSource( resolveItem( groupIndex ) ) != MediaSourceType.NO_MUSIC_SOURCE;
	}

	@Override
	public boolean isUpdating( int groupIndex ) {
		return surroundFlags[ groupIndex ];
	}

	@Override
	public boolean isIdle( int groupIndex ) {
		return manager.getCurrentSource( resolveItem( groupIndex ) ) != MediaSourceType.NO_MUSIC_SOURCE;
	}

	@Override
	public boolean isAvailable( int groupIndex ) {
		return manager.isPlaybackStarted( resolveItem( groupIndex ) );
	}

    @Override
	public void setChannelName( String input, int groupIndex ) {
		manager.setChannelName( input , resolveItem( groupIndex ) );
	}

	@Override
	public void setBalance( boolean value, int groupIndex ) {
		manager.setZoneFlag( value, resolveItem( groupIndex ) );
	}

	@Override
	public void pausePlayback(int groupIndex) {
		manager.startPositionTimer( resolveItem( groupIndex ) );
	}

	@Override
	public void startPlayback(int groupIndex) {
		manager.updatePairingState( resolveItem( groupIndex ) );
	}

	@Override
	public String getCurrentTrackTitle( int groupIndex ) {
		// Unlike getDeviceName, this uses getPendingCount with the raw index. The count becomes a
		// string, or an empty string when it is not positive.
		int pending = manager.getPendingCount( groupIndex );
		return pending > 0 ?
				Integer.toString( pending ) : "";
	}

	@Override
	public void previousTrack( int groupIndex ) {
		manager.setTrackPending( groupIndex );
	}

	@Override
	public void refreshStatus( int groupIndex ) {
		manager.handleExternalShuffle( resolveItem( groupIndex ) );
	}

	@Override
	public void rebootDevice( int groupIndex ) {
		manager.releaseZone( groupIndex );
	}

	@Override
	public boolean setPowerState( int groupIndex, boolean value ) {
		return manager.setPowerState( resolveItem( groupIndex ), value );
	}

	@Override
	public boolean isPowerOn( int groupIndex ) {
		ZoneId zoneId = resolveItem( groupIndex );
		// True if the zone reports power on, or if its paired streaming is paused.
		return manager.isPowerOn( zoneId ) || manager.isPairedStreamingPaused( zoneId );
	}

	@Override
	public void setShuffle( boolean enabled, int groupIndex ) {
		manager.setZoneShuffle( enabled, resolveItem( groupIndex ) );
	}

	@Override
	public void nextTrack( int groupIndex ) {
		manager.handleExternalRepeat( resolveItem( groupIndex ) );
	}

	@Override
	public synchronized void ejectDisc( int groupIndex ) {
		manager.setZoneFlag( resolveItem( groupIndex ), true );
	}

	@Override
	public boolean skipTrack( int groupIndex, boolean flagA, boolean flagB, boolean flagC ) {
		// The caller's three flags are forwarded around the zone argument, and the final argument
		// is always false.
		return manager.goToNextTrack( flagA, resolveItem( groupIndex ), flagB, flagC, false );
	}

	@Override
	public void setVolumeLevel( int level, int groupIndex ) {
		// The level is forwarded unchanged as the zone's elapsed time.
		manager.setElapsedTime( level, resolveItem( groupIndex ) );
	}

	@Override
	public boolean setRepeatMode( int groupIndex, boolean value ) {
		// Uses the returning (ZoneId, boolean) overload of setZoneEnabled; setCrossfade uses the
		// (boolean, ZoneId) one.
		return manager.setZoneEnabled( resolveItem( groupIndex ), value );
	}

	@Override
	public void selectSource( int groupIndex ) {
		manager.selectSource( groupIndex );
	}

	@Override
	public boolean playPreset( int groupIndex, String presetIdentifier, String flagA, String flagB ) {
		return manager.tryServiceLogin( groupIndex, presetIdentifier, flagA, flagB );
	}

	@Override
	public PlayFiSession getPlayerState() {
        // Ignores any group and returns the manager's current track session.
        return manager.getCurrentTrack();
	}

	private PlayerControllerImpl() {
		// Empty constructor
	}

	/**
	 * Lazy-holder idiom: INSTANCE is built when getInstance first touches this class.
	 */
	private static class InstanceHolder {
		private static final PlayerControllerImpl INSTANCE =
                new PlayerControllerImpl();
	}
}
