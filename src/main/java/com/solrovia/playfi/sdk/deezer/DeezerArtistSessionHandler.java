/*
 * Fixed PlayerFeatures answers for the DEEZER_ARTIST source, served from one instance created on
 * the first call to getInstance. Both session checks only log: for the ten listed session types
 * they pass an IllegalStateException to DeezerLog.logException, then they return true in every
 * case. All other methods return constants, so the object keeps no state and one instance can be
 * shared.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * Fixed feature answers for playing an artist's tracks on Deezer, shared through one lazily
 * created instance.
 */
class DeezerArtistSessionHandler implements PlayerFeatures {
	/**
	 * The JVM initializes this holder on first access to INSTANCE, so the handler is built once,
	 * lazily.
	 */
	private static class InstanceHolder {
		private final static DeezerArtistSessionHandler INSTANCE = new DeezerArtistSessionHandler();
	}

	static synchronized DeezerArtistSessionHandler getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Session types Deezer does not play are logged as unexpected; the result is true for every
	 * input, including null.
	 */
	@Override
	public boolean isSessionSupported(SessionType session) {
		if (session != null) {
			switch (session) {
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
					DeezerLog.logException(new IllegalStateException("Unexpected session [" + session + "] for Deezer Previous Artist Track"));
					break;
				// Every other session type is accepted without logging, and null skips the switch
				// entirely.
				default:
					break;
			}
		}

		return true;
	}

	@Override
	public boolean isSessionAllowed(SessionType session) {
		// Same list and same outcome as isSessionSupported; only the logged message differs.
		if (session != null) {
			switch (session) {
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
					DeezerLog.logException(new IllegalStateException("Unexpected session [" + session + "] for Deezer Next Artist Track"));
					break;
				// Unlisted session types fall through silently to the true result.
				default:
					break;
			}
		}

		return true;
	}

	@Override
	public MediaSourceType getSourceType() {
		return MediaSourceType.DEEZER_ARTIST;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.BASIC;
	}

	@Override
	public boolean requiresLogin() {
		return true;
	}

	@Override
	public boolean isCloudService() {
		return true;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean supportsSearch() {
		return true;
	}

	@Override
	public boolean isRadio() {
		return false;
	}

	@Override
	public boolean hasAccount() {
		// Fixed at false while requiresLogin is fixed at true; no account state is consulted.
		return false;
	}

	@Override
	public boolean isConnected() {
		// Fixed at true; no connection is checked.
		return true;
	}
}
