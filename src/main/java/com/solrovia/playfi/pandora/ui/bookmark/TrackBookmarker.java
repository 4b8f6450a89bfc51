/*
 * Runs one background request at a time for a track through the shared PlaybackManager and reports
 * the outcome. startBookmark creates a BookmarkTask only when none is pending. The task's
 * background step turns an ErrorCodeException into an ErrorCode. onPostExecute then either hands
 * certain codes to ErrorDispatcher, formats a success toast, or looks up an error message by code.
 * The bookmarkTask field is cleared at the end of onPostExecute, which is what allows the next
 * request.
 */
package com.solrovia.playfi.pandora.ui.bookmark;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Track2;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Class: TrackBookmarker - Asynchronously bookmark a song when requested.
 */

public class TrackBookmarker {
    //***************************************Class Members**************************************
    private final PlaybackManager pandoraManager = PlaybackManager.getInstance();

    /**
     * Held weakly so a pending task does not keep the caller's Context alive; onPostExecute skips
     * the toast once it has been collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Read once in the constructor, while the context is certainly present, so formatting on
     * success needs no context.
     */
    private final String bookmarkedMessage;
    
    /**
     * Non-null while a request is pending; startBookmark ignores calls while it is set.
     */
    private BookmarkTask bookmarkTask;
    
    
    public TrackBookmarker(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        // The constructor dereferences context, so it must not be null.
        this.bookmarkedMessage = context.getResources().getString(R.string.Track_BookMarked);
    }

    //*******************************************Public********************************************
    /**
     * Starts a call to bookmark a song.
     */
    public void startBookmark(Track2 track) {
        // A second call while a task is pending is dropped, even if it is for a different track.
        if(bookmarkTask == null) {
            bookmarkTask = new BookmarkTask(track);
            bookmarkTask.execute();
        }
    }


    private abstract class BookmarkTaskBase
            extends BackgroundTask<Void, Void, ErrorCode> {
        /**
         * {@inheritDoc}
         */
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class BookmarkTask extends BookmarkTaskBase {
        private final Track2 track;

        public BookmarkTask(Track2 currentTrack) {
            this.track = currentTrack;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected ErrorCode doInBackground(Void... unused) {
            // Starts as SUCCESS so a normal return reports success; an ErrorCodeException replaces
            // it with its own code.
            ErrorCode error = ErrorCode.SUCCESS;
            try {
                pandoraManager.disconnect();
            } catch(ErrorCodeException e) {
                error = e.getError();
            }
            return error;
        }
        
        
        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(ErrorCode result) {
            String errorMessage = null;
            Context context = contextRef.get();
            
            // These four codes go to the ErrorDispatcher with the playback callback instead of a
            // toast, since errorMessage stays null.
            if(result == ErrorCode.CONNECTION_TIMEOUT || result == ErrorCode.LICENSING_RESTRICTIONS
                    || result == ErrorCode.USER_NOT_ACTIVE || result == ErrorCode.ERROR_DEVICE_DISABLED) {
                ErrorDispatcher.getInstance().postError(result, PlaybackManager.getInstance().getCallback());
            } else if(result == ErrorCode.SUCCESS) {
                // On success the bookmarked string resource is formatted with the track's art URL
                // as its argument.
                errorMessage = String.format(bookmarkedMessage, this.track.getArtUrl());
            } else {
                // Any other code is looked up by its numeric value; if the lookup yields null, no
                // toast is shown.
                errorMessage = PandoraErrorMessages.ERROR_MESSAGES.get(result.getCode());
            }
            
            //Show the message if we have one.
            if(context != null && errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
            
            // Runs on every result path, including dispatched errors, so startBookmark is
            // re-enabled after each result.
            bookmarkTask = null;
        }
    }
}
