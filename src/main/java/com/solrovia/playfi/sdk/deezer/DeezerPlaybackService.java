/*
 * Lazily built singleton that implements PlayerControl2 by forwarding each override to
 * PlayFiDeezerSingleton and returning the delegate's result unchanged. Behaviour comes from the
 * delegate call, not the override name. pause() flips the shuffle flag by reading isShuffleOn and
 * writing its inverse, stop() cycles the repeat mode, and reset() calls the delegate's stop().
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerControl2;

/**
 * Playback entry point bound to the PlayFiDeezerSingleton instance captured when this singleton is built.
 */
class DeezerPlaybackService implements PlayerControl2{
	private PlayFiDeezerSingleton delegate=PlayFiDeezerSingleton.getInstance();

	private static class InstanceHolder{
		private final static DeezerPlaybackService INSTANCE=new DeezerPlaybackService();
	}

	static DeezerPlaybackService getInstance(){
		return InstanceHolder.INSTANCE;
	}

	@Override
	public PlayerBase getTrackInfo(MediaSourceType source,ZoneId zone){
		return delegate.getControlState(source);
	}

	@Override
	public void release(){
		delegate.release();
	}

	@Override
	public boolean startPlayback(MediaSourceType source,boolean flag,ZoneId zone){
		return delegate.goToNextTrack(source,flag,zone);
	}

	@Override
	public void pause(){
		// Reads and writes the flag in two separate delegate calls, so a concurrent change in
		// between can be lost.
		delegate.setShuffle(!delegate.isShuffleOn());
	}

	@Override
	public boolean isShuffling(){
		return delegate.isShuffleOn();
	}

	@Override
	public RepeatMode getRepeatMode(){
		return delegate.getRepeatMode();
	}

	private DeezerPlaybackService(){
	}

	@Override
	public boolean queueTrack(MediaSourceType source,boolean flag,ZoneId zone){
		return delegate.skipToNextTrack(source,flag,zone);
	}

	@Override
	public PlayerBase prepareTrack(MediaSourceType source,boolean flag,ZoneId zone){
		return delegate.getNextControlState(source,flag);
	}

	@Override
	public void stop(){
		delegate.cycleRepeatMode();
	}

	@Override
	public void reset(){
		delegate.stop();
	}

	@Override
	public boolean load(MediaSourceType source,ZoneId zone,boolean flag){
		return delegate.stepTrack(source,zone,flag);
	}

	@Override
	public String getStreamUrl(String key,MediaSourceType source){
		return delegate.getStoredPassword(key);
	}
}
