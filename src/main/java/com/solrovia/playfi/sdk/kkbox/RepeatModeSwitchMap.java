/*
 * Builds two lookup tables indexed by enum ordinal: REPEAT_OFF, REPEAT_ONE and REPEAT_ALL get 1, 2
 * and 3, and KKBOX_TRACK gets 1, while every other slot keeps the default 0.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class RepeatModeSwitchMap {

	static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode = new int[RepeatMode.values().length];
	static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType;

	static {
		// Each assignment has its own try, so a constant missing at run time raises
		// NoSuchFieldError and leaves only its own slot at 0, without stopping the rest.
		try {
			$SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode[RepeatMode.REPEAT_OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode[RepeatMode.REPEAT_ONE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode[RepeatMode.REPEAT_ALL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType = new int[MediaSourceType.values().length];
		try {
			$SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.KKBOX_TRACK.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
	}
}
