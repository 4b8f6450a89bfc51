/*
 * Singleton PlayerFeatures that DeezerFacade lists among its capabilities, answering every query
 * with a fixed value. It reports a DEEZER_TRACK source type and BASIC auth. It requires login and
 * counts as cloud, active, searchable, radio and connected, but reports no account. Both session
 * checks accept every session type, null included. For ten listed types they also build an
 * IllegalStateException and log it without throwing it.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class DeezerPlaybackPolicy implements PlayerFeatures{
	private static class InstanceHolder{
		private final static DeezerPlaybackPolicy INSTANCE=new DeezerPlaybackPolicy();
	}

	/**
	 * The holder class creates the instance once, on first use, so every call returns the same
	 * object.
	 */
	static synchronized DeezerPlaybackPolicy getInstance(){
		return InstanceHolder.INSTANCE;
	}

	/**
	 * For the ten listed types it builds an IllegalStateException and hands it to
	 * DeezerLog.logException, so callers never see it thrown. Null and unlisted sessions return
	 * true without any logging.
	 */
	@Override
	public boolean isSessionSupported(SessionType session){
		if(session!=null){
			switch(session){
				case PLAYFI_SPOTIFY_SESSION:
				case PLAYFI_DIRECT_STREAM_SESSION:
				case PLAYFI_REDISTRIBUTION_SESSION:
				case PLAYFI_TV_MULTIROOM_SESSION:
				case PLAYFI_WINDOWS_VIDEO_SESSION:
				case PLAYFI_EXTERNAL_SOURCE_SESSION:
				case PLAYFI_QPLAY_DMR_SESSION:
				case PLAYFI_DMR_SESSION:
				case PLAYFI_AIRPLAY2_SESSION:
				case PLAYFI_GOOGLE_CAST_SESSION:
					DeezerLog.logException(new IllegalStateException("Unexpected session ["+session+"] for Deezer Previous Track"));
					break;
				default:
					break;
			}
		}

		return true;
	}

	/**
	 * Same rule as isSessionSupported: listed types are logged, and true is returned for
	 * every session, including null.
	 */
	@Override
	public boolean isSessionAllowed(SessionType session){
		if(session!=null){
			switch(session){
				case PLAYFI_SPOTIFY_SESSION:
				case PLAYFI_DIRECT_STREAM_SESSION:
				case PLAYFI_REDISTRIBUTION_SESSION:
				case PLAYFI_TV_MULTIROOM_SESSION:
				case PLAYFI_WINDOWS_VIDEO_SESSION:
				case PLAYFI_EXTERNAL_SOURCE_SESSION:
				case PLAYFI_QPLAY_DMR_SESSION:
				case PLAYFI_DMR_SESSION:
				case PLAYFI_AIRPLAY2_SESSION:
				case PLAYFI_GOOGLE_CAST_SESSION:
					DeezerLog.logException(new IllegalStateException("Unexpected session ["+session+"] for Deezer Next Track"));
					break;
				default:
					break;
			}
		}

		return true;
	}

	@Override
	public MediaSourceType getSourceType(){
		return MediaSourceType.DEEZER_TRACK;
	}

	@Override
	public AuthType getAuthType(){
		return AuthType.BASIC;
	}

	@Override
	public boolean requiresLogin(){
		return true;
	}

	@Override
	public boolean isCloudService(){
		return true;
	}

	@Override
	public boolean isActive(){
		return true;
	}

	@Override
	public boolean supportsSearch(){
		return true;
	}

	@Override
	public boolean isRadio(){
		return true;
	}

	@Override
	public boolean hasAccount(){
		return false;
	}

	@Override
	public boolean isConnected(){
		return true;
	}
}
