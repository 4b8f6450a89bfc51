/*
 * Shows one post's details: a header image, title, author, date and the post's WEB body rendered
 * from Markdown, with menu actions to open its playlist or play its media. The post is fetched by
 * id in a LoadPostTask, which stores the result in posts and binds it to the views. That cached
 * result is saved to and restored from the instance state, so a recreated fragment binds it again
 * instead of fetching. Lifecycle callbacks cancel a running fetch on pause or state save, record
 * that in tasksCanceled, and start it again on resume.
 */
package com.solrovia.playfi.rhapsody.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.anddown.AndDown;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyContent;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.PriorityTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A {@link Fragment} subclass that shows content details for {@link RhapsodyPosts}.
 */
public class PostDetailFragment extends Fragment{

    private final String logTag = "RhapsodyPostDetailFragment";

    /********************************************************************************
     * Instance fields
     ********************************************************************************/
    private ImageView headerArtView;
    /**
     * Receives the post body. onCreateView throws if the layout lacks it.
     */
    private TextView postDetailView;
    private TextView titleView;
    private TextView authorView;
    private TextView dateView;

    /**
     * Set by bindPosts from the loaded post's type string. It stays NO_TYPE until then, or if the
     * type string matches none of the known names. The menu callbacks use it to decide which item
     * is visible and what gets played.
     */
    private PostType postType = PostType.NO_TYPE;

    // Private non-constant instance variables
    private LoadPostTask loadTask;
    /**
     * Created in onCreateView. It is used to inflate the layout, to resolve the placeholder art
     * attribute, and as the context for the load-failure toast.
     */
    private ContextThemeWrapper themedContext;
    private RhapsodyService rhapsodyService;
    /**
     * Result of the last successful fetch, or the value restored in onCreate. A null value means
     * nothing has loaded yet, so the menu actions show a loading toast.
     */
    private RhapsodyPosts posts;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * True when a fetch was cancelled by onPause or onSaveInstanceState and still has to be
     * restarted. It is carried across recreation under "CanceledBackgroundTasks".
     */
    private boolean tasksCanceled;
    private String postId;
    private String postName;
    private View loadingProgressBar;
    private View listContainer;

    /********************************************************************************
     * Instance Methods
     ********************************************************************************/

    /**
     * Helper method which cancels LoadPostTask if it is running.
     *
     * @return true if the LoadPostTask was running and was cancelled
     */
    private boolean cancelLoadTask() {
        boolean cancelledTask = false;
        // A task that has already finished is neither cancelled nor cleared, so the method returns
        // false for it and startLoadTask will not replace it.
        if (loadTask != null && loadTask.getStatus() != BackgroundTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
            cancelledTask = true;
        }
        return cancelledTask;
    }

    /**
     * Helper method to hide the loading bar and show the list container.
     */
    private void showContent() {
        // The views below are only assigned in onCreateView, so there is nothing to switch before
        // the view exists.
        if(getView() == null) {
            return;
        }
        // The switch happens only once: after the progress bar is gone, later calls change
        // nothing.
        if (loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingProgressBar.setVisibility(View.GONE);

            View listContainerView = listContainer;
            if (listContainerView != null) {
                listContainerView.setVisibility(View.VISIBLE);
            }
            else {
                throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a R.id.list_view_container");
            }
        }
    }

    private Object getSavedPosts() {
        return posts;
    }

    private void setupActionBar() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void startLoadTask() {
        // Prevents a second concurrent fetch if a task object is still held.
        if (loadTask == null) {
            loadTask = new LoadPostTask();
            loadTask.execute(new Void[0]);
        }
    }

    private void restorePosts(Bundle savedInstanceState) {
        // Reads the post cached by savePosts. The value is null if none was loaded before the
        // state was saved.
        posts = (RhapsodyPosts) savedInstanceState.getSerializable("ResultSet");
    }

    private void savePosts(Bundle outState) {
        outState.putSerializable("ResultSet", posts);
    }

    /********************************************************************************
     * Methods inherited from Fragment
     ********************************************************************************/


    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause [" + PostDetailFragment.this + "]");
        super.onPause();
        // Remembers whether a fetch was interrupted, so onResume knows to start it again.
        tasksCanceled = cancelLoadTask();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume [" + PostDetailFragment.this + "]");
        super.onResume();
        // Restarts only a fetch that onPause or a restored state cancelled. Clearing the flag
        // afterwards keeps a later resume from restarting it again.
        if (tasksCanceled) {
            if (loadTask == null) {
                startLoadTask();
            }
            tasksCanceled = false;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // If onPause has already cancelled the task, loadTask is null and cancelLoadTask would
        // return false. Skipping the call keeps that true flag from being overwritten before it is
        // saved.
        if (!tasksCanceled) {
            tasksCanceled = cancelLoadTask();
        }
        Logger.debug(logTag, "onSaveInstanceState this [" + PostDetailFragment.this + "] + Canceled Tasks [" + tasksCanceled + "]");
        outState.putBoolean("CanceledBackgroundTasks", tasksCanceled);
        savePosts(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState){
        Logger.debug(logTag, "onViewStateRestored this [" + PostDetailFragment.this + "]");
        super.onViewStateRestored(savedInstanceState);
        // Runs once the view exists, so this is where the first fetch starts. A cached or restored
        // post is shown straight away without a network call.
        Object posts = getSavedPosts();
        if (posts == null) {
            if (loadTask == null) {
                startLoadTask();
            }
        } else {
            showPosts(posts);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getArguments();
        rhapsodyService = RhapsodyService.getInstance();

        if (extras != null) {
            // Without arguments both stay null. The fetch then requests a null id, and the title
            // starts empty.
            postId = extras.getString("com.solrovia.playfi.rhapsody.extra.post_id");
            postName = extras.getString("com.solrovia.playfi.rhapsody.extra.post_name");
        }
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // Restores the cancelled flag so that onResume restarts the fetch interrupted before
            // recreation.
            tasksCanceled = savedInstanceState.getBoolean("CanceledBackgroundTasks");
            restorePosts(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateView [" + PostDetailFragment.this + "]");

        // Inflating through this wrapper makes the views take Theme_Rhapsody whatever theme the
        // host activity uses.
        themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Rhapsody);

        setupActionBar();

        LayoutInflater localInflater = (LayoutInflater) themedContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v = localInflater.inflate(R.layout.rhapsody_loading_list, container, false);
        View listHeaderView = v.findViewById(R.id.list_header);
        if(listHeaderView != null) {
            listHeaderView.setVisibility(View.VISIBLE);
        }
        else {
            // The layout is required to contain a header, the post text view and the progress bar.
            // A missing one fails immediately here rather than later in showContent or bindPosts.
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a Header View ( R.id.list_header) ");
        }

        headerArtView = (ImageView) v.findViewById(R.id.header_artist_art_background);
        postDetailView = (TextView)v.findViewById(R.id.postDetailTextTextview);
        titleView = v.findViewById(R.id.text1);
        authorView = v.findViewById(butterknife.R.id.text2);
        dateView = v.findViewById(R.id.text3);
        // Shows the name passed in the arguments while loading. bindPosts replaces it with the
        // fetched post's name.
        titleView.setText(postName);
        if (postDetailView == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a ListView");
        }
        loadingProgressBar = v.findViewById(R.id.loading_progress_bar);
        listContainer = v.findViewById(R.id.list_view_container);
        if(loadingProgressBar == null){
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a R.id.loading_progress_bar");
        }

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMI = menu.findItem(R.id.action_queue);
        if(searchMI != null) {
            // The queue item shows only after a post has loaded and its type is PLAYLIST, POSTS or
            // NO_TYPE. For NO_TYPE, tapping it only shows the no-content toast.
            searchMI.setVisible(posts != null && (postType != PostType.STATION && postType != PostType.ALBUM && postType != PostType.VIDEO));
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_queue:
                if(posts != null) {
                    switch (postType) {
                        case PLAYLIST:
                        case POSTS:
                            // Only the first playlist of the post is opened. The request goes out
                            // as a local broadcast, to be handled by whatever receiver listens for
                            // this action.
                            if(posts.getPlaylists() != null && posts.getPlaylists().length > 0) {
                                RhapsodyItem playlist = posts.getPlaylists()[0];
                                Intent showPostTracksIntent = new Intent();
                                showPostTracksIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlist.getId());
                                showPostTracksIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", postName);
                                showPostTracksIntent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                                showPostTracksIntent.putExtra("com.solrovia.playfi.rhapsody.extra.editorial_playlist", true);
                                showPostTracksIntent.setAction("com.solrovia.playfi.rhapsody.playlist_contents_fragment");
                                broadcastManager.sendBroadcast(showPostTracksIntent);
                                return true;
                            }
                            break;
                    }
                    // Reached when the type is not PLAYLIST or POSTS, or the post has no
                    // playlists.
                    Toast.makeText(getActivity(), getString(R.string.No_Content_Found), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.Rhapsody_Loading), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.action_playingIcon:
                if(posts != null) {
                    // The cases fall through on purpose: PLAYLIST and POSTS try the first
                    // playlist, then the first album, then the first station; ALBUM and VIDEO try
                    // the album, then the station; STATION tries only the station. The first match
                    // plays and returns. For example, a POSTS item with no playlists but one album
                    // plays that album.
                    switch (postType) {
                        case PLAYLIST:
                        case POSTS:
                            if(posts.getPlaylists() != null && posts.getPlaylists().length > 0) {
                                String playlistId = posts.getPlaylists()[0].getId();
                                playMedia(playlistId, postName, AlbumPlaylistLoadTask.LoadType.PLAYLIST);
                                return true;
                            }
                        case ALBUM:
                        case VIDEO:
                            if(posts.getAlbums() != null && posts.getAlbums().length > 0) {
                                String albumId = posts.getAlbums()[0].getId();
                                playMedia(albumId, postName, AlbumPlaylistLoadTask.LoadType.ALBUM);
                                return true;
                            }
                        case STATION:
                            if(posts.getStations() != null && posts.getStations().length > 0) {
                                RhapsodyStation station = posts.getStations()[0];
                                // The station is renamed to the post's name before it is handed to
                                // the player.
                                station.setName(postName);
                                playStation(station);
                                return true;
                            }
                            break;
                    }
                    Toast.makeText(getActivity(), getString(R.string.Rhapsody_No_Content_Found), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.Rhapsody_Loading), Toast.LENGTH_SHORT).show();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater userProfileInflater) {
        userProfileInflater.inflate(R.menu.rhapsody_post_details_menu, menu);
        super.onCreateOptionsMenu(menu, userProfileInflater);
    }

    /**
     * Queues the media on the device.
     */
    private void playMedia(String mediaId, String mediaName, AlbumPlaylistLoadTask.LoadType mediaType) {
        // Queues the container through the shared singleton's loader task class, treating its
        // contents as media tracks.
        RhapsodySingleton.getInstance().playContainer(broadcastManager, mediaId, mediaName, mediaType, RhapsodySingleton.getInstance().getLoaderTaskClass(), RhapsodyConstants.ContentType2.MEDIA_TRACK);
    }

    private void playStation(RhapsodyStation station) {
        // Same path as playMedia, but plays a station with the radio content type.
        RhapsodySingleton.getInstance().playStation(broadcastManager, station,RhapsodySingleton.getInstance().getLoaderTaskClass(), RhapsodyConstants.ContentType2.RADIO);
    }

    /**
     * Helper method to hide the loading bar and show the passed in data,
     * if the fragment's view exists.
     *
     * @param data data object to show
     */
    private void showPosts(Object data) {
        // A result delivered while no view exists is dropped. onViewStateRestored shows the cached
        // posts again once the view is recreated.
        if (getView() == null) {
            Logger.debug(logTag, "Ignore Data Set as Fragment [" + this + "] isn't visible");
            return;
        }
        showContent();
        bindPosts((RhapsodyPosts) data);
    }

    /**
     * Helper method to bind the data object to the current view.
     * @param posts
     *      instance of the RhapsodyPosts.
     */
    private void bindPosts(RhapsodyPosts posts) {
        if(getView() == null) {
            return;
        }

        TypedValue typedValue = new TypedValue();

        // The theme attribute resolves to a drawable resource id, which is used as the placeholder
        // while the header art loads.
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        final int placeHolderId = typedValue.resourceId;
        final ImageManager imageManager = ImageManager.getInstance();
        final String artUrl = posts.getImage();
        headerArtView.setTag(artUrl);
        imageManager.display(artUrl, headerArtView, placeHolderId);
        titleView.setText(posts.getName());
        authorView.setText(posts.getAuthor());
        // Maps the type string to a PostType, matching case-sensitively. Any other value leaves
        // postType unchanged.
        switch (posts.getType()) {
            case "PLAYLIST":
                postType = PostType.PLAYLIST;
                break;
            case "ALBUM":
                postType = PostType.ALBUM;
                break;
            case "VIDEO":
                postType = PostType.VIDEO;
                break;
            case "POSTS":
                postType = PostType.POSTS;
                break;
            case "STATION":
                postType = PostType.STATION;
                break;
            default:
                break;
        }

            FragmentActivity activity = getActivity();
            if(activity != null) {
                // Asks the host activity to rebuild the menu, so onPrepareOptionsMenu can
                // re-evaluate the queue item for the new postType.
                activity.supportInvalidateOptionsMenu();
            }
            // Concatenating with an empty string turns the date into text before parsing. This
            // works whatever its declared type, as long as the text is a decimal number of
            // milliseconds; any other text throws NumberFormatException.
            String postDate = formatDate(Long.parseLong("" + posts.getDate()));
            Logger.debug(" Post Date = ", postDate);
            dateView.setText(postDate);
            RhapsodyContent webContent = null;
            // Only the first content item whose media type equals "WEB" (in any letter case)
            // supplies the body. If there is none, the body view is left as it is.
            for (RhapsodyContent content : posts.getContent()) {

                if (content.getMediaType().equalsIgnoreCase("WEB")) {
                    webContent = content;
                    break;
                }
            }

            if (webContent != null && postDetailView != null) {
                // Posts without text content show the No Content Found text.
                if (org.apache.commons.lang3.StringUtils.isBlank(webContent.getContent())) {
                    postDetailView.setGravity(Gravity.CENTER);
                    postDetailView.setText(R.string.Rhapsody_No_Content_Found);

                } else {
                    // The body is treated as Markdown: AndDown converts it to HTML, and
                    // Html.fromHtml turns that into styled text.
                    String htmlContent = new AndDown().markdownToHtml(webContent.getContent());
                    postDetailView.setText(Html.fromHtml(htmlContent));
                }
                // Without this movement method, links in the rendered HTML would not respond to
                // taps.
                postDetailView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    /**
     * Formats milliseconds since the epoch with the pattern "MMM dd, yyyy" in the default locale.
     * It returns null if formatting throws.
     */
    private String formatDate(long postDate) {
        try {
            DateFormat specificFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("gtm"));
                cal.setTimeInMillis(postDate);
                // The formatter must use the calendar's zone, otherwise it would format in the
                // device's default zone.
                specificFormat.setTimeZone(cal.getTimeZone());
                return specificFormat.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Inner class to load the post details in the background.
     */
    private class LoadPostTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Holds the fetched post between doInBackground and onPostExecute. It stays null if the
         * fetch throws.
         */
        private RhapsodyPosts post;

        LoadPostTask() {
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                post = rhapsodyService.getPost(postId);
            } catch (RhapsodyException e) {
                // A failed fetch becomes that exception's error code. Only RhapsodyException is
                // caught here.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            // On success the result is cached in the fragment's posts field before binding, so the
            // menu actions and the saved state can use it. On failure posts stays as it was, and
            // only a toast is shown.
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                showContent();
                Logger.debug(" RESULT ", post.toString());
                posts = post;
                bindPosts(post);
            } else {
                // themedContext is null until onCreateView has run, so no toast is shown before
                // that.
                if(themedContext != null) {
                    Toast.makeText(themedContext, "Load failure...", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    enum PostType{
        ALBUM, PLAYLIST, POSTS, STATION, VIDEO, NO_TYPE;
    }
}
