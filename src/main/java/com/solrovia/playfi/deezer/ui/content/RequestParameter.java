/*
 * Carries the settings of one track-loading request: createRequestParameter fills only the
 * section, and playTrackList then sets offset, start position and the load-all, duplicates,
 * replace-queue and auto-play flags before passing it to DeezerSingleton.loadTracks. Unset fields
 * keep Java defaults of null, 0 and false.
 */
package com.solrovia.playfi.deezer.ui.content;

import com.solrovia.playfi.deezer.ui.DeezerSection;

public class RequestParameter {
	private Object parameter;
	private DeezerSection tracksProvider;
	private int position;
	/**
	 * True when playback starts in shuffle from the header, asking for the whole list.
	 */
	private boolean loadAll;
	private boolean replaceQueue;
	private int offset;
	private boolean allowDuplicates;
	private boolean autoPlay;

	public void setParameter (Object parameter) {
		this.parameter = parameter;
	}

	public Object getParameter () {
		return this.parameter;
	}

	public int getPosition () {
		return this.position;
	}

	public DeezerSection getTracksProvider () {
		return tracksProvider;
	}

	public boolean isAutoPlay () {
		return autoPlay;
	}

	public boolean isAllowDuplicates () {
		return allowDuplicates;
	}

	public boolean isLoadAll () {
		return this.loadAll;
	}

	public boolean isReplaceQueue () {
		return this.replaceQueue;
	}

	@Override
	public String toString () {
		// Only the section and parameter appear in the text; position, offset and flags are left
		// out.
		return "Parameter{" +
			"mTracksProviderEnum=" + tracksProvider +
			", mParameter=" + parameter +
			'}';
	}

	public void setTracksProvider (DeezerSection tracksProvider) {
		this.tracksProvider = tracksProvider;
	}

	public void setPosition (int position) {
		this.position = position;
	}

	public void setLoadAll (boolean loadAll) {
		this.loadAll = loadAll;
	}

	public void setReplaceQueue (boolean replaceQueue) {
		this.replaceQueue = replaceQueue;
	}

	public int getOffset () {
		return offset;
	}

	public void setAllowDuplicates (boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	public void setOffset (int offset) {
		this.offset = offset;
	}

	public void setAutoPlay (boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
}
