package com.solrovia.playfi.speaker.util;

import android.app.Activity;
import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.speaker.TintUtils;

import java.io.Serializable;

/**
 * Describes one menu item; the title parameter is stored as name.
 */
public class MenuEntry implements Serializable {

	/**
	 * All fields are final and set only in the constructor.
	 */
	private final AppSession.MusicService zone;
	private final String name;
	private final String serial;
	private final Intent intent;
	private final Class<? extends Activity> activityClass;
	private final String action;
	private final int titleRes;
	private final int subtitleRes;
	private final int order;
	private final int type;
	private final String key;
	private final int iconRes;
	private final int priority;
	private final int style;
	private final int flags;
	private final int extra;
	private final TintUtils.BackgroundMode transition;

	public MenuEntry(final AppSession.MusicService zone, final String title,
					 final String serial, final Intent intent, final Class<? extends Activity> activity,
					 final String action, final int titleRes, final int subtitleRes, final int order,
					 final int type, final String key, final int iconRes, final int priority,
					 final int style, final int flags, final int extra, final TintUtils.BackgroundMode transition) {
		this.zone = zone;
		this.name = title;
		this.serial = serial;
		this.intent = intent;
		this.activityClass = activity;
		this.action = action;
		this.titleRes = titleRes;
		this.subtitleRes = subtitleRes;
		this.order = order;
		this.type = type;
		this.key = key;
		this.iconRes = iconRes;
		this.priority = priority;
		this.style = style;
		this.flags = flags;
		this.extra = extra;
		this.transition = transition;
	}

	public int getPrimaryColorRes() {
		return iconRes;
	}

	public String getSerial() {
		return serial;
	}

	@Override
	public boolean equals(Object o) {
		// Equality looks only at the zone, so entries with the same zone but different titles,
		// intents or keys are equal. A null zone on this entry throws.
		return o != null && o instanceof MenuEntry && this.getService().equals(((MenuEntry) o).getService());
	}

	@Override
	public int hashCode() {
		return zone == null ? 0 : zone.hashCode();
	}

	public AppSession.MusicService getService() {
		return zone;
	}

	public int getListIconRes() {
		return titleRes;
	}

	public int getSourceIconRes() {
		return subtitleRes;
	}

	public String getIconFileName() {
		return key;
	}

	public int getIconRawRes() {
		return type;
	}

	public int getBackgroundRes() {
		return order;
	}

	public String getName() {
		return name;
	}

	public Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	public String getAction() {
		return action;
	}

	public TintUtils.BackgroundMode getTransition() {
		return transition;
	}

}
