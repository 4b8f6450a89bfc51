package com.solrovia.playfi.sdk.rhapsody;

/**
 * A class containing various constants for use in the Rhapsody service.
 */
public class RhapsodyConstants {

	/**
	 * This enum is used to define Rhapsody subscription tiers.
	 */
	public enum ServiceTier {
		ON_DEMAND,
		
		BASICRADIO,
		
		PREM_RADIO;
	}

	/**
	 * Not final, unlike the two arrays below, so the reference itself can be reassigned.
	 */
	protected static String[] trackIdPrefixes = { "mp.", "pp.", "alb." };
	static final String[] playlistIdPrefixes = { "ps." };
	static final String[] allIdPrefixes = { "sas.", "sts.", "mas.", "smas.", "mts.", "smts.", "ps." };

	/**
	 * These denote various Rhapsody play events, corresponding to the start and end of playback.
	 */
	protected enum PlayEvent {
		PLAY_START,
		PLAY_STOP;

		/**
		 * The index is the declaration ordinal: 0 gives PLAY_START, 1 gives PLAY_STOP, any other
		 * value throws ArrayIndexOutOfBoundsException. Reordering the constants changes this
		 * mapping.
		 */
		public static PlayEvent fromIndex(int index) {
			return PlayEvent.values()[index];
		}
	}

	/**
	 * These denote the various content types.
	 */
	public enum ContentType2 {
		/**
		 * getValue returns the lowercase string given to each constant here.
		 */
		TRACK("track"),
		MEDIA_TRACK("media_track"),
		RADIO("radio");

		private final String value;

		ContentType2(String value) {
			this.value = value;
		}

		/**
		 * Get the string value of the content type.
		 * 
		 * @return A string value corresponding to the content type.
		 */
		@Deprecated
		public String getValue() {
			return this.value;
		}
	}
}
