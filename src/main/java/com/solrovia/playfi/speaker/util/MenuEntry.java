/*
 * Serializable description of one music-service menu entry. It holds the service, a display name,
 * a launch target (intent, activity class, action), int values for icons, background and theme
 * colors, and a background mode. All fields are final, set once in the constructor and read back
 * through getters. Equality and hashing depend only on the service, so hash-based collections
 * treat entries for the same service as one.
 */
package com.solrovia.playfi.speaker.util;

import android.app.Activity;
import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.speaker.TintUtils;

import java.io.Serializable;

public class MenuEntry implements Serializable {

	private final AppSession.MusicService service;
	private final String name;
	private final String serviceName;
	private final Intent intent;
	private final Class<? extends Activity> activityClass;
	private final String action;
	private final int listIconRes;
	private final int sourceIconRes;
	private final int backgroundRes;
	private final int iconRawRes;
	private final String iconFileName;
	private final int primaryColorRes;
	private final int statusBarColorRes;
	private final int accentColorRes;
	private final int toolbarColorRes;
	private final int hairlineColorRes;
	private final TintUtils.BackgroundMode backgroundMode;

	/**
	 * Stores every argument as given, with no null or range checks. The title argument becomes
	 * name and activity becomes activityClass.
	 */
	public MenuEntry(final AppSession.MusicService service, final String title,
					 final String serviceName, final Intent intent, final Class<? extends Activity> activity,
					 final String action, final int listIconRes, final int sourceIconRes, final int backgroundRes,
					 final int iconRawRes, final String iconFileName, final int primaryColorRes, final int statusBarColorRes,
					 final int accentColorRes, final int toolbarColorRes, final int hairlineColorRes, final TintUtils.BackgroundMode backgroundMode) {
		this.service = service;
		this.name = title;
		this.serviceName = serviceName;
		this.intent = intent;
		this.activityClass = activity;
		this.action = action;
		this.listIconRes = listIconRes;
		this.sourceIconRes = sourceIconRes;
		this.backgroundRes = backgroundRes;
		this.iconRawRes = iconRawRes;
		this.iconFileName = iconFileName;
		this.primaryColorRes = primaryColorRes;
		this.statusBarColorRes = statusBarColorRes;
		this.accentColorRes = accentColorRes;
		this.toolbarColorRes = toolbarColorRes;
		this.hairlineColorRes = hairlineColorRes;
		this.backgroundMode = backgroundMode;
	}

	public int getPrimaryColorRes() {
		return primaryColorRes;
	}

	public String getServiceName() {
		return serviceName;
	}

	@Override
	public boolean equals(Object o) {
		// Equality looks only at the service, so entries with the same service but different titles,
		// intents or icons are equal. A null service on this entry throws.
		return o != null && o instanceof MenuEntry && this.getService().equals(((MenuEntry) o).getService());
	}

	/**
	 * Uses only the service, which keeps it consistent with equals, and returns 0 for a null
	 * service, so such an entry can still be hashed.
	 */
	@Override
	public int hashCode() {
		return service == null ? 0 : service.hashCode();
	}

	public AppSession.MusicService getService() {
		return service;
	}

	public int getListIconRes() {
		return listIconRes;
	}

	public int getSourceIconRes() {
		return sourceIconRes;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public int getIconRawRes() {
		return iconRawRes;
	}

	public int getBackgroundRes() {
		return backgroundRes;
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

	public TintUtils.BackgroundMode getBackgroundMode() {
		return backgroundMode;
	}

}
