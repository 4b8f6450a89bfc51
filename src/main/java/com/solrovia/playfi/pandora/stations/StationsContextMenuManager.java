/*
 * Runs station delete and rename requests against the shared PlaybackManager on background tasks
 * and reports the outcome to the user. Each request is registered in pendingTasks under a key
 * built from the action and station token, then executed, and its entry is removed when
 * onPostExecute runs. On success a toast is shown if the context still exists and a local
 * broadcast announces the change; selected error codes go to ErrorDispatcher, and other codes are
 * logged and shown as a toast. cancelAll cancels every registered task and empties the map.
 */
package com.solrovia.playfi.pandora.stations;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.FragmentNameTracker;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A context menu manager for station-related actions.
 */
public class StationsContextMenuManager {
	//**********************************************************************************************************
	// Instance Variables
	//**********************************************************************************************************
	private final String packageName = "com.solrovia.playfi";
	private final String logTag = "StationsContextMenuManager - ";
	/**
	 * Insertion-ordered map from action key to task; a second request for the same action and
	 * station token replaces the earlier entry.
	 */
	private final Map<String, StationTask> pendingTasks = new LinkedHashMap<>();
	/**
	 * Format strings read once in the constructor; deletedMessage takes the station name, and
	 * renamedMessage takes the old and new names.
	 */
	private final String deletedMessage;
    private final String renamedMessage;
	/**
	 * Held weakly so pending tasks do not keep the context alive; each toast checks for null
	 * first.
	 */
	private final WeakReference<Context> contextRef;
	private final PlaybackManager userSession = PlaybackManager.getInstance();
	private final androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    //**********************************************************************************************************
	// Inner Class
	//**********************************************************************************************************
	/**
	 * An inner class to leverage a background thread for delete station tasks.
	 */
	private class DeleteStationTask extends StationTask {
        final Station2 station;
        /**
         * When true, the success broadcast carries the pop_now_playing extra set to true;
         * otherwise that extra is absent.
         */
        private final boolean popNowPlaying;

		public DeleteStationTask(Station2 station, boolean popNowPlaying) {
			super();

            this.station = station;
            this.popNowPlaying = popNowPlaying;
		}

        @Override
		protected ErrorCode doInBackground(Void... params) {
			ErrorCode error = ErrorCode.SUCCESS;
			try {
				// Runs off the main thread; an ErrorCodeException is turned into its error code,
				// and a normal return yields SUCCESS.
				userSession.enqueue(station);
			} catch (ErrorCodeException e) {
				error = e.getError();
			}
			return error;
		}

        @Override
		protected void onPostExecute(ErrorCode errorCode) {
			// The entry is removed before the outcome is checked, so the map drops the task
			// whether the call succeeded or failed.
			pendingTasks.remove(deleteUpdateKey(station.getToken()));
			if(errorCode == ErrorCode.SUCCESS) {
				//We just deleted this station
				FragmentNameTracker.getInstance().addStationsListFragment();
				Context context = contextRef.get();
				if(context != null) {
					Toast.makeText(context, String.format(deletedMessage, station.getName()), Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent("com.solrovia.playfi.pandora.delete_station_success");
				if(popNowPlaying){
					intent.putExtra("com.solrovia.playfi.pandora.pop_now_playing", true);
				}
				localBroadcastManager.sendBroadcast(intent);
			} else {
				// These five codes go to ErrorDispatcher along with PlaybackManager's callback
				// zone; any other code falls through to the logged toast below.
				if (errorCode == ErrorCode.CONNECTION_TIMEOUT || errorCode == ErrorCode.LICENSING_RESTRICTIONS
						|| errorCode == ErrorCode.USER_NOT_ACTIVE
						|| errorCode == ErrorCode.ERROR_DEVICE_DISABLED
						|| errorCode == ErrorCode.STATION_DOES_NOT_EXIST) {
					//post the error:
					ErrorDispatcher.getInstance().postError(errorCode, PlaybackManager.getInstance().getCallback());
				} else {
					Logger.error(packageName, logTag + "some general error when doing a 'dislike'.... error == " + PandoraErrorMessages.messages.get(errorCode.getCode()));
					Context context = contextRef.get();
					if (context != null) {
						// Prefixing an empty string turns a missing message into the text null
						// instead of failing.
						Toast.makeText(context, "" + PandoraErrorMessages.messages.get(errorCode.getCode()), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

    /**
     * An inner class to leverage a background thread for rename station tasks.
     */
    private class RenameStationTask extends StationTask {
        final String oldName;
        final Station2 station;
        final String newName;

        public RenameStationTask(Station2 station, String newName) {
            this.station = station;
            this.newName = newName;
            // The old name is captured at construction, before the rename runs, so the success
            // toast can show both names.
            oldName = station.getName();
        }

        @Override
        protected ErrorCode doInBackground(Void... params) {
            ErrorCode error = ErrorCode.SUCCESS;
            try {
                userSession.enqueueAs(station, newName);
            } catch (ErrorCodeException e) {
                error = e.getError();
            }
            return error;
        }

        @Override
        protected void onPostExecute(ErrorCode errorCode) {
            pendingTasks.remove(renameUpdateKey(station.getToken()));
            if (errorCode == ErrorCode.SUCCESS) {
                FragmentNameTracker.getInstance().addStationsListFragment();

                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, String.format(renamedMessage, oldName, newName), Toast.LENGTH_SHORT).show();
                }

                // Unlike the delete broadcast, the rename broadcast carries no extras.
                Intent intent = new Intent("com.solrovia.playfi.pandora.rename_station_success");
                localBroadcastManager.sendBroadcast(intent);
            } else {
                // Same routing as delete, except that STATION_NAME_TOO_LONG is also sent to
                // ErrorDispatcher.
                if (errorCode == ErrorCode.CONNECTION_TIMEOUT || errorCode == ErrorCode.LICENSING_RESTRICTIONS
                        || errorCode == ErrorCode.USER_NOT_ACTIVE
                        || errorCode == ErrorCode.ERROR_DEVICE_DISABLED
                        || errorCode == ErrorCode.STATION_DOES_NOT_EXIST
                        || errorCode == ErrorCode.STATION_NAME_TOO_LONG) {
                    //post the error:
                    ErrorDispatcher.getInstance().postError(errorCode, PlaybackManager.getInstance().getCallback());
                } else {
                    Logger.error(packageName, logTag + "some general error when doing a 'dislike'.... error == " + PandoraErrorMessages.messages.get(errorCode.getCode()));
                    Context context = contextRef.get();
                    if (context != null) {
                        Toast.makeText(context, "" + PandoraErrorMessages.messages.get(errorCode.getCode()), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

	/**
	 * Base class for station tasks.
	 */
	private abstract class StationTask extends BackgroundTask<Void, Void, ErrorCode> {
        @Override
        protected int getPriority() {
            // Priority value passed to BackgroundTask, shared by both station task types.
            return 4;
        }
    }
	
	//**********************************************************************************************************
	// Key Building Methods
	//**********************************************************************************************************
	private String deleteUpdateKey(String stationToken) {
		// Delete and rename use distinct prefixes, so a delete and a rename for the same station
		// token are kept as separate entries.
		return "pandoraStationDeleteUpdate-" + stationToken;
	}

    private String renameUpdateKey(String stationToken) {
        return "pandoraStationRenameUpdate-" + stationToken;
    }
	
	//**********************************************************************************************************
	// Constructor
	//**********************************************************************************************************
	/**
	 * Creates a new Station Context Menu Manager
	 * @param context The context to use
	 */
	public StationsContextMenuManager(Context context) {
		// The strong context is used only here, to read both strings and get the broadcast
		// manager; after that only the weak reference is kept.
		contextRef = new WeakReference<>(context);
		Resources resources = context.getResources();
		localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
		deletedMessage = resources.getString(R.string.Pandora_Station_Deleted);
        renamedMessage = resources.getString(R.string.Pandora_Station_Renamed);
	}
	
	//**********************************************************************************************************
	// Semi-public Methods
	//**********************************************************************************************************
	public void deleteStation(Station2 station, boolean popNowPlaying)
	{
		DeleteStationTask task = new DeleteStationTask(station, popNowPlaying);
		// The task is registered before execute, so its entry exists by the time onPostExecute
		// removes it.
		pendingTasks.put(deleteUpdateKey(station.getToken()), task);
		task.execute();
	}

    /**
     * Renames a station.
     *
     * @param station The station to rename
     * @param newName The new name to use
     */
    public void renameStation(Station2 station, String newName) {
        // Follows the same register-then-execute pattern as deleteStation, under the rename key.
        RenameStationTask task = new RenameStationTask(station, newName);
        pendingTasks.put(renameUpdateKey(station.getToken()), task);
        task.execute();
    }

	/**
	 * Cancels all asynchronous tasks, if any of them are pending.
	 */
	public void cancelAll(){
		Collection<StationTask> tasks = pendingTasks.values();
		
		for(StationTask task : tasks){
			// Each task is cancelled with the interrupt flag set; the map is then cleared here,
			// because otherwise entries are removed only in onPostExecute.
			task.cancel(true);
		}
		pendingTasks.clear();
	}
}
