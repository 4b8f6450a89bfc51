/*
 * Adapts the RhapsodySingleton2 manager to LegacyQueuePlaybackControl: each interface method
 * forwards to one manager call and returns its result, passing on only the arguments that call
 * takes. A single lazily created instance holds the manager obtained at construction.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyQueuePlaybackControl;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;

/**
 * A class that implements the {@link LegacyQueuePlaybackControl} interface for Rhapsody queueing.
 */
class RhapsodyPlayer implements LegacyQueuePlaybackControl {

	private final RhapsodySingleton2 manager;

	static RhapsodyPlayer getInstance() {
		return RhapsodyPlayer.InstanceHolder.INSTANCE;
	}

	/**
	 * Only the zone reaches gotoPrevious; the source type and flag are dropped.
	 */
	@Override
	public boolean queueTrack(MediaSourceType mediaSourceType, boolean b, ZoneId zoneId) {
		return manager.gotoPrevious(zoneId);
	}

	@Override
	public PlayerBase getTrackInfo(MediaSourceType mediaSourceType, ZoneId zoneId) {
		return manager.getPreviousAction(mediaSourceType, zoneId);
	}

	@Override
	public PlayerBase prepareTrack(MediaSourceType mediaSourceType, boolean b, ZoneId zoneId) {
		return manager.getNextAction(mediaSourceType, b, zoneId);
	}

	@Override
	public void reset() {
		manager.shutdown();
	}

	/**
	 * Reads the shuffle state and sets its inverse, so each call toggles shuffle.
	 */
	@Override
	public void onQueueSkip() {
		manager.setShuffleEnabled(!manager.isShuffleOn());
	}

	@Override
	public boolean onQueueRequested(MediaSourceType mediaSourceType, ZoneId zoneId, boolean b) {
		return this.manager.startPlayback(mediaSourceType, zoneId, b);
	}

	@Override
	public void onQueueStop() {
		manager.cycleRepeatMode();
	}

	@Override
	public boolean startPlayback(MediaSourceType mediaSourceType, boolean b, ZoneId zoneId) {
		return manager.goToNextTrack(b, zoneId);
	}

	@Override
	public RepeatMode getRepeatMode() {
		return manager.getRepeatMode();
	}

	@Override
	public boolean isQueueActive() {
		return manager.isShuffleOn();
	}

	@Override
	public void release() {
		manager.stop();
	}

	/**
	 * Answers with the manager's session-expired result for the zone.
	 */
	@Override
	public boolean canHandleDevice(ZoneId zoneId) {
		return manager.isSessionExpired(zoneId);
	}

	@Override
	public String getStreamUrl(String aoIdStr, MediaSourceType audioSource) {
		return manager.getPassword(aoIdStr, audioSource);
	}

	/**
	 * Class initialization of the holder creates the instance on the first getInstance call, and
	 * the JVM runs that initialization once.
	 */
	private static class InstanceHolder {

		private static final RhapsodyPlayer INSTANCE = new RhapsodyPlayer();
	}

	/**
	 * RhapsodySingleton2.getInstance must work by the time getInstance here is first called.
	 */
	private RhapsodyPlayer() {
		manager = RhapsodySingleton2.getInstance();
	}
}
