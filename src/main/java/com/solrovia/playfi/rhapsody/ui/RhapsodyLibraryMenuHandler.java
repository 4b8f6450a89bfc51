/*
 * Runs add-to-library and remove-from-library requests for Rhapsody stations as background tasks
 * and reports their outcome. toggleLibraryStation picks the direction from the menu item's title,
 * starts a LibraryUpdateTask, records it in pendingTasks and registers an update with the listing
 * manager. When a task finishes it drops its own entry, shows a toast on success and broadcasts
 * removals. cancelAll and cancelLookup cancel and forget recorded tasks.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.PriorityTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * this class handles the add/remove from library operations
 */
public class RhapsodyLibraryMenuHandler {
	/**
	 * Localized strings read once at construction; toggleLibraryStation matches menu titles
	 * against the two labels, and the two formats take the station name as their argument.
	 */
	private final String addToLibraryLabel;
	private final String removeFromLibraryLabel;
	private final String addedToastFormat;
	private final String removedToastFormat;

	/**
	 * Running tasks keyed by prefix plus station id, so each station has at most one tracked task
	 * per prefix.
	 */
	private final Map<String, LibraryTask> pendingTasks = new LinkedHashMap<>();
	/**
	 * Held weakly so the handler does not keep the context alive; it may read null by the time a
	 * task finishes.
	 */
	private final WeakReference<Context> contextRef;
	private final RhapsodyService rhapsody = RhapsodyService.getInstance();
    private final RhapsodyUpdateTracker navigator;

	public RhapsodyLibraryMenuHandler(Context context) {
		this.contextRef = new WeakReference<>(context);

		Resources resources = context.getResources();

		this.addToLibraryLabel = resources.getString(R.string.Rhapsody_Add_To_My_Library);
		this.removeFromLibraryLabel = resources.getString(R.string.Rhapsody_Remove_From_My_Library);
		this.addedToastFormat = resources.getString(R.string.Rhapsody_String_Added_To_Library);
		this.removedToastFormat = resources.getString(R.string.Rhapsody_String_Removed_From_Library);

        this.navigator = RhapsodySingleton.getInstance().getListingManager();
	}

    /**
     * Separate prefixes keep one station's entries apart: station "42" gives
     * "rhapsodyLibraryLookup-42" here and "rhapsodyLibraryUpdate-42" below.
     */
    private String libraryLookupKey(String stationId) {
        return "rhapsodyLibraryLookup-" + stationId;
    }

    private String libraryUpdateKey(String stationId) {
        return "rhapsodyLibraryUpdate-" + stationId;
    }

    public void cancelAll() {
        for (LibraryTask task : pendingTasks.values()) {
            task.cancel(true);
        }

        // Cleared only after the loop, since removing entries while iterating values() would throw
        // ConcurrentModificationException.
        pendingTasks.clear();
    }

	public void cancelLookup(String stationId) {
        if(pendingTasks.containsKey(libraryLookupKey(stationId))) {
            LibraryTask task = pendingTasks.get(libraryLookupKey(stationId));
            if(task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(libraryLookupKey(stationId));
        }
	}

	public void toggleLibraryStation(LocalBroadcastManager callback, String stationId, String stationName, MenuItem item) {
		boolean addToLibrary;

		// determine if we need to remove or add the station
		String title = item.getTitle().toString();

		// Case-insensitive match; a title equal to neither label returns before any task starts.
		if (title.equalsIgnoreCase(addToLibraryLabel)) {
			addToLibrary = true;
		} else if (title.equalsIgnoreCase(removeFromLibraryLabel)) {
			addToLibrary = false;
		} else {
			return;
		}

		LibraryUpdateTask task = new LibraryUpdateTask(callback, stationId, addToLibrary, stationName);
		// A second toggle for the same station replaces the earlier entry, so only the newest task
		// stays tracked here.
		this.pendingTasks.put(libraryUpdateKey(stationId), task);
		task.execute(new Void[0]);
        // Runs right after the task starts, without waiting for its result.
        navigator.addUpdate("MyMusicStationsFragment", null);
	}

	private abstract class LibraryTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {}

	/**
	 * Adds the station to the library with addStationToLibrary or removes it with removeStationFromLibrary;
	 * succeeded holds the answer.
	 */
	private class LibraryUpdateTask extends LibraryTask {
		private final LocalBroadcastManager callback;
		private final String stationId;
		private final boolean addToLibrary;
		private final String stationName;
		private boolean succeeded;

		LibraryUpdateTask(LocalBroadcastManager callback, String stationId, boolean addToLibrary, String stationName) {
			this.callback = callback;
			this.stationId = stationId;
			this.addToLibrary = addToLibrary;
			this.stationName = stationName;
		}

		@Override
		protected RhapsodyErrorCode doInBackground(Void... params) {
			// Stays SUCCESS unless the service throws RhapsodyException, in which case succeeded
			// remains false, so onPostExecute checks both.
			RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
			try {
				if (addToLibrary) {
					succeeded = rhapsody.addStationToLibrary(stationId);
				} else {
					succeeded = rhapsody.removeStationFromLibrary(stationId);
				}
			} catch (RhapsodyException e) {
				errorCode = e.getErrorEnum();
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(RhapsodyErrorCode result) {
			// Removes the entry only while it still points at this task, so a newer task for the
			// same station keeps its entry.
			if (pendingTasks.get(libraryUpdateKey(stationId)) == this) {
				pendingTasks.remove(libraryUpdateKey(stationId));
			}

			if (result == RhapsodyErrorCode.SUCCESS && succeeded) {
				Context context = contextRef.get();
				if (context != null) {
					Toast.makeText(context, String.format(addToLibrary ? addedToastFormat : removedToastFormat, stationName), Toast.LENGTH_SHORT).show();
				}
				// Only removals are broadcast; additions get just the toast.
				if (!addToLibrary && callback != null) {
					Intent intent = new Intent();
					intent.setAction("com.solrovia.playfi.rhapsody.library_station_removed");
					callback.sendBroadcast(intent);
				}
			}
		}
	}
}
