/*
 * Process-wide singleton that keeps the latest non-null iHeartRadio status and the zone it came
 * from, and forwards each one to a single listener. publishStatus stores both values, then posts a
 * StatusNotifier to the main looper, so the listener runs later on the main thread. clearStatus
 * resets only the status.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

public class IHeartRadioManager {

	private IHeartRadioError status;
	private ZoneId controller;
	StatusListener listener;

	/**
	 * Returns the Singleton instance of {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager}
	 * 
	 * @return the instance of {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager}
	 */
	public static IHeartRadioManager getInstance() {
		return InstanceHolder.instance;
	}

	public ZoneId getController() {
		return controller;
	}

	public void clearStatus() {
		this.status = null;
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	public void publishStatus(IHeartRadioError status, ZoneId controller) {
		if (status != null) {
			this.status = status;
			this.controller = controller;

			if (listener != null) {
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new StatusNotifier(this, status));
			}
		}

	}

	public IHeartRadioError getStatus() {
		return status;
	}

	private static class InstanceHolder {
		/**
		 * The holder class is initialized on the first getInstance call, and JVM class
		 * initialization makes exactly one instance.
		 */
		private static final IHeartRadioManager instance = new IHeartRadioManager();
	}

	@Deprecated
	public interface StatusListener {

		public void onStatusChanged(IHeartRadioError status);
	}
}
