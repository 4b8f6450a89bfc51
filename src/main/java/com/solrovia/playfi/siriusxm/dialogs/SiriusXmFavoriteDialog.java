/*
 * Builds one alert dialog for SiriusXM: an error message chosen by a status code, or, when no code
 * is given, a favorites popup, a remove or log-out confirmation, a pause-point warning, a filter
 * warning or a buffer warning. onAttach gathers services and singletons, onCreate reads the
 * arguments bundle, and onCreateDialog picks the content and wires listener objects, each given
 * this fragment. The favorites popup starts FavoriteStatusTask, which disables the three favorite
 * buttons, asks the SDK which assets are favorites, then relabels and re-enables them.
 * toggleFavorite and removeFavorite start separate tasks built from the fields read in onCreate.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.TimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackManager;
import com.solrovia.playfi.siriusxm.aod.EpisodeShowPair;
import com.solrovia.playfi.siriusxm.preset.task.RemoveFavoriteTask;
import com.solrovia.playfi.siriusxm.preset.task.ToggleFavoriteTask;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

public class SiriusXmFavoriteDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set in onAttach; hideKeyboard uses it to dismiss the soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    /**
     * This and the three message strings below are loaded in onCreate and handed to the toggle and
     * remove tasks.
     */
    private String savedToFavoritesMessage;
    private String removedFromFavoritesMessage;
    String unableToAddMessage;
    private String unableToRemoveMessage;
    /**
     * When non-null after onCreate, it takes precedence over dialogType in onCreateDialog.
     */
    public SiriusXmStatus errorCode;
    private FavoriteDialogType dialogType;
    /**
     * Read from the arguments only for CHANNEL_FAVORITE, PAUSE_POINT_LOST and
     * REMOVE_FROM_FAVORITE; it stays null for the other types.
     */
    Channel channel;
    EpisodeShowPair showEpisodeInfo;
    private Button channelFavoriteButton;
    private Button showFavoriteButton;
    private Button episodeFavoriteButton;
    /**
     * Set when the favorites popup starts the status task and cleared in its onPostExecute.
     */
    private FavoriteStatusTask favoriteStatusTask;
    /**
     * Chooses episode data over channel data in the popup, shows or hides the episode button, and
     * is passed to ToggleFavoriteTask.
     */
    private boolean isOnDemandEpisode;

    /**
     * Holds the application context, not the activity, for toasts and for the favorite tasks.
     */
    WeakReference<Context> contextRef;

    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    SiriusXmPlaybackManager siriusXmManager;

    SiriusXmManager siriusXmSdkManager;

    /**
     * Created in onCreateDialog; hideKeyboard looks up views in it, so it must not run before the
     * dialog is built.
     */
    private androidx.appcompat.app.AlertDialog alertDialog;

    /**
     * Tells the toggle and remove tasks which of the three assets a click refers to.
     */
    public enum FavoriteAssetType {
        CHANNEL,
        SHOW,
        EPISODE
    }


    /**
     * A task to determine whether the channel/show/episode is in the user's Favorites and update the button text accordingly
     */
    private class FavoriteStatusTask extends BackgroundTask<Void, Void, Void> {

        private Channel channel;
        private AODShow show;
        private Episode episode;
        /**
         * Computed on the background thread and applied to the buttons only in onPostExecute, on
         * the main thread.
         */
        private String channelButtonText, episodeButtonText, showButtonText;

        public FavoriteStatusTask(final Channel channel, final AODShow show, final Episode episode) {
            this.channel = channel;
            this.show = show;
            this.episode = episode;
        }

        /**
         * Disables the buttons before the lookup so no favorite can be toggled while its state is
         * unknown.
         */
        @Override
        protected void onPreExecute() {
            channelFavoriteButton.setEnabled(false);
            showFavoriteButton.setEnabled(false);
            episodeFavoriteButton.setEnabled(false);
        }

        /**
         * Starts every label at its Add text and switches it to Remove for each asset the SDK
         * reports as a favorite. If a check throws, the later checks are skipped and the labels
         * already set stay: for example, if the channel is a favorite and the show check throws,
         * the channel button says Remove while show and episode say Add.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                channelButtonText = getResources().getString(R.string.Add_Channel_To_Favorites);
                episodeButtonText = getResources().getString(R.string.Add_Episode_To_Favorites);
                showButtonText = getResources().getString(R.string.Add_Show_To_Favorites);

                // The channel must be non-null here; unlike show and episode, it has no null
                // check.
                if (siriusXmSdkManager.isFavorite(channel.getChannelId(), AssetType.CHANNEL)) {
                    channelButtonText = getResources().getString(R.string.Remove_Channel_From_Favorites);
                }

                if(show != null && show.getShow() != null && siriusXmSdkManager.isFavorite(show.getShow().getGuid(), AssetType.SHOW)) {
                    showButtonText = getResources().getString(R.string.Remove_Show_From_Favorites);
                }

                // The episode is checked only for on-demand content, matching the episode button
                // being hidden otherwise.
                if (isOnDemandEpisode && (episode != null && siriusXmSdkManager.isFavorite(episode.getAodEpisodeGuid(), AssetType.EPISODE))) {
                    episodeButtonText = getResources().getString(R.string.Remove_Episode_From_Favorites);
                }
            } catch (SiriusXMException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The buttons are updated only while the dialog still exists; the task reference is
         * cleared either way so a finished task is not kept.
         */
        @Override
        protected void onPostExecute(final Void nothing) {
            if (getDialog() != null) {
                channelFavoriteButton.setText(channelButtonText);

                showFavoriteButton.setText(showButtonText);

                episodeFavoriteButton.setText(episodeButtonText);

                setFavoriteButtonsEnabled(true);
            }
            favoriteStatusTask = null;
        }

        @Override
        protected int getPriority() {
            return 4;
        }

    }

    /**
     * Stored in the arguments by ordinal and read back with values()[index], so reordering these
     * constants changes which dialog each stored index opens.
     */
    public enum FavoriteDialogType {
        LOGOUT,
        PAUSE_POINT_LOST,
        CHANNEL_FAVORITE,
        REMOVE_FROM_FAVORITE,
        INVALID_FILTERS,
        BUFFER_ALMOST_FULL
    }

    /**
     * Runs before onCreate and onCreateDialog, so the managers and context reference are ready
     * when the dialog is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext());
        siriusXmManager = SiriusXmPlaybackManager.getInstance();
        siriusXmSdkManager = SiriusXmManager.getInstance();
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        savedToFavoritesMessage = res.getString(R.string.Has_Been_Saved_To_Favorites);
        removedFromFavoritesMessage = res.getString(R.string.Has_Been_Removed_From_Favorites);
        unableToRemoveMessage = res.getString(R.string.Unable_To_Remove);
        unableToAddMessage = res.getString(R.string.Unable_To_Add);

        if(getArguments() != null){

            // Bundle.getInt returns 0 for a missing key, which selects LOGOUT; an index beyond the
            // constants throws ArrayIndexOutOfBoundsException.
            int index = getArguments().getInt("com.solrovia.playfi.siriusxm.dialog_type");
            errorCode = (SiriusXmStatus) getArguments().getSerializable("com.solrovia.playfi.siriusxm.extra.error_code_enum");
            dialogType = FavoriteDialogType.values()[index];

            // Only these three types carry channel and show/episode data in their arguments.
            if(dialogType != null && (dialogType == FavoriteDialogType.CHANNEL_FAVORITE || dialogType == FavoriteDialogType.PAUSE_POINT_LOST || dialogType == FavoriteDialogType.REMOVE_FROM_FAVORITE)){
                isOnDemandEpisode = getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_on_demand_episode");
                showEpisodeInfo = (EpisodeShowPair)getArguments().getSerializable("com.solrovia.playfi.siriusxm.show_episode_info");
                channel = (Channel)getArguments().getSerializable("com.solrovia.playfi.siriusxm.channel_metadata");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // -1 means no resource id was chosen; some branches set a formatted message on the builder
        // directly and leave this at -1.
        int title = -1;
        int message = -1;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.SiriusXM_AlertDialogStyle);

        if(errorCode != null){
            // Statuses not listed here leave title and message at -1, so the dialog shows only the
            // warning icon and the OK button.
            switch (errorCode) {
                case PLAYFI_SIRIUSXM_UNAVAILABLE_AOD:
                    title = -1;
                    message = R.string.Unavailable_AOD_Episode;
                    break;
                case EPISODE_EXPIRED:
                    title = R.string.Episode_Has_Expired;
                    message = R.string.SiriusXm_Playback_Error_Message;
                    break;
                case PLAYFI_SIRIUSXM_SEARCH_UNAVAILABLE:
                    title = -1;
                    message = R.string.Siriusxm_Search_Bypass_Mode;
                    break;
                case PLAYFI_SIRIUSXM_MYSXM_BYPASS:
                    title = -1;
                    message = R.string.Siriusxm_My_Siriusxm_Bypass_Mode;
                    break;
                case PLAYFI_SIRIUSXM_GUP_LEVEL_BYPASS:
                case PLAYFI_SIRIUSXM_GUP_ID_UNAVAILABLE:
                    title = -1;
                    message = R.string.Siriusxm_GUP_Bypass_Mode;
                    break;
                // This status gets its own log-out and continue buttons instead of the OK button
                // added below.
                case PLAYFI_SIRIUSXM_LOGGED_IN_ELSEWHERE:
                    title = R.string.Logged_SomeWhere_Else;
                    message = R.string.Logged_SomeWhere_Else_Msg;
                    addLogoutButtons(builder);
                    break;
                case CONTENT_UNAVAILABLE:
                    title = -1;
                    message = R.string.Content_Unavailable;
                    break;
                case UNSUPPORTED_PARTNER:
                    title = -1;
                    message = R.string.Unsupported_Partner_SiriusXm;
                    break;
                case INTERNAL_ERROR:
                case CONNECTION_FAILED:
                case UNKNOWN_HOST:
                case SOCKET_TIMEOUT:
                case CONNECTION_TIMEOUT:
                case SSL_PEER_UNVERIFIED:
                case HOST_IS_UNIDENTIFIED:
                case SSL_PROTOCOL_EXCEPTOION:
                case UNKNOWN_NETWORK_EXCEPTION:
                case LIBCURLE_OPERATION_TIMEDOUT:
                    title = R.string.Network_Connection_Failure;
                    message = R.string.Please_Try_Again_Later;
                    break;
                case PLAYFI_SIRIUSXM_UNKNOWN_SESSION:
                case PLAYFI_SIRIUSXM_BAD_SESSION:
                case PLAYFI_SIRIUSXM_INVALID_SESSION:
                    title = R.string.Invalid_Session;
                    message = R.string.Invalid_Session_Please_Login_Again;
                    break;
                case PLAYFI_SIRIUSXM_REQ_AUTHENTICATION:
                    title = R.string.Logged_SomeWhere_Else;
                    message = R.string.Invalid_Session_Please_Login_Again;
                    break;
                case INVALID_ACCOUNT:
                case INVALID_USERNAME:
                case INVALID_PASSWORD:
                    title = R.string.INVALID_LOGIN;
                    message = R.string.Invalid_Session_Please_Login_Again;
                    break;
                case INVALID_SESSION:
                    title = R.string.SiriusXm_Playback_Error;
                    message = R.string.INVALID_LOGIN;
                    break;
                case SERVER_ERROR:
                    title = R.string.SiriusXm_Playback_Error;
                    message = R.string.Server_Error_Please_Try_Again_Later;
                    break;
                case PLAYFI_SIRIUSXM_BYPASS_MODE:
                    title = -1;
                    message = R.string.Server_In_Bypass_Mode;
                    break;
                case PLAYFI_SIRIUSXM_OUT_OF_BYPASS_MODE:
                    title = -1;
                    message = R.string.Server_Out_Of_Bypass_Mode;
                    break;
            }

            // The logged-in-elsewhere dialog keeps only its own log out / continue buttons
            if (errorCode != SiriusXmStatus.PLAYFI_SIRIUSXM_LOGGED_IN_ELSEWHERE) {
                RetryOnClickListener retryOnClickListener = new RetryOnClickListener(this);

                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setPositiveButton(android.R.string.ok, retryOnClickListener);
            }
        }
        else {

            // With no error code, dialogType must be set; without arguments it is null, and the
            // switch throws a NullPointerException.
            switch (dialogType) {
                case INVALID_FILTERS:
                    title = R.string.Filter_Warning;
                    message = R.string.Filter_All_Content_Is_Not_Allowed;
                    builder.setPositiveButton(android.R.string.ok, new DismissOnConfirmListener(this));
                    break;
                case BUFFER_ALMOST_FULL:
                    title = R.string.Buffer_Almost_Full;
                    message = R.string.Buffer_Almost_Full_Description;

                    builder.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this));
                    break;
                // The favorites popup supplies its own view, so title and message stay -1.
                case CHANNEL_FAVORITE:
                    setupFavoritePopup(builder);
                    break;
                case PAUSE_POINT_LOST:
                    title = R.string.SiriusXm_Pause_Point_Title;
                    message = R.string.SiriusXm_Pause_Point_Message;

                    addDontShowAgainButtons(builder);
                    break;
                case REMOVE_FROM_FAVORITE:
                    title = R.string.Remove_Favorite;

                    // The name is taken from the channel first, then the show title, then the
                    // episode's long title; if none is present, an empty string is formatted into
                    // the message.
                    String nameOrTitle = "";
                    if(channel != null){
                        nameOrTitle = channel.getName();
                    }else if(showEpisodeInfo != null && showEpisodeInfo.getShow() != null){
                        nameOrTitle = showEpisodeInfo.getShow().getShow().getShowTitle();
                    }else if(showEpisodeInfo != null && showEpisodeInfo.getEpisode() != null){
                        nameOrTitle = showEpisodeInfo.getEpisode().getLongTitle();
                    }

                    builder.setMessage(String.format(getResources().getString(R.string.Siriusxm_Remove_From_Favorites_Confirmation_Message), nameOrTitle));
                    // Cancel takes the positive slot and Confirm the negative slot, so the
                    // listener classes, not the button roles, decide each action.
                    builder.setPositiveButton(R.string.Cancel, new CancelOnClickListener(this));
                    builder.setNegativeButton(R.string.Confirm, new PlayCurrentListener(this));
                    break;
                case LOGOUT:
                    String region = siriusXmSdkManager.getRegionCode();
                    title = R.string.Siriusxm_Log_Out;
                    // The SDK's region code is formatted into the log-out confirmation text.
                    builder.setMessage(String.format(getResources().getString(R.string.Siriusxm_Log_Out_Confirmation_Message), region));
                    builder.setPositiveButton(R.string.Cancel, new CancelDialogListener(this));
                    builder.setNegativeButton(R.string.Confirm, new LogOutIntentListener(this));
                    break;
            }
        }

        // Only chosen resource ids are applied, so messages already set as formatted strings are
        // not replaced.
        if (title != -1) {
            builder.setTitle(title);
        }

        if (message != -1) {
            builder.setMessage(message);
        }

        builder.setOnKeyListener(new BackKeyListener(this));
        alertDialog = builder.create();
        // The dialog is made non-cancelable; key presses go to BackKeyListener, and dismiss and
        // cancel each have their own listener.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(new DismissCancelListener(this));
        alertDialog.setOnCancelListener(new SiriusXmCancelListener(this));

        return alertDialog;
    }

    /**
     * Returns true when the SDK reports no error. Otherwise it shows a short bypass-mode toast,
     * but only if the context is still reachable, and returns false.
     */
    final boolean isNotInBypassMode() {
        boolean isNotInBypassMode = false;
        if (SiriusXmManager.getInstance().hasError()) {
            if ((contextRef != null) && (contextRef.get() != null)) {
                Toast.makeText(contextRef.get().getApplicationContext(), getString(R.string.Gup_Bypass_Mode), Toast.LENGTH_SHORT).show();
            }
        } else {
            isNotInBypassMode = true;
        }
        return isNotInBypassMode;
    }

    /**
     * Does nothing when the dialog has no view with the edittext id or the input method manager is
     * not active.
     */
    final void hideKeyboard() {

        EditText edittext = (EditText) alertDialog.findViewById(R.id.edittext);
        if ((edittext != null) && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }

    /**
     * Used only for the logged-in-elsewhere status, giving Log Out as the positive button and
     * Continue as the negative one.
     */
    private void addLogoutButtons(final androidx.appcompat.app.AlertDialog.Builder builder) {

        AppSession.getInstance().getCurrentZone();

        builder.setPositiveButton(R.string.Siriusxm_Log_Out, new LogOutOnConfirmListener(this));
        builder.setNegativeButton(R.string.Continue, new LogOutThreadListener(this));
    }

    /**
     * The button fields must be assigned before the status task starts, because its onPreExecute
     * and onPostExecute use them. Labels show a loading text until the task replaces them.
     */
    private void setupFavoritePopup(final androidx.appcompat.app.AlertDialog.Builder builder) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.siriusxm_favorit_popup_menu, null);
        TextView txtSiriusPopUp = (TextView) dialoglayout.findViewById(R.id.txtSiriusPopUpHeader);
        TextView description = (TextView) dialoglayout.findViewById(R.id.description);
        episodeFavoriteButton = (Button) dialoglayout.findViewById(R.id.addEpisodeToFavorite);
        channelFavoriteButton = (Button) dialoglayout.findViewById(R.id.addChannelToFavorite);
        showFavoriteButton = (Button) dialoglayout.findViewById(R.id.addShowToFavorite);
        Button cancel = (Button) dialoglayout.findViewById(R.id.cancel);
        builder.setView(dialoglayout);

        // The episode button takes no space unless the content is an on-demand episode.
        episodeFavoriteButton.setVisibility(isOnDemandEpisode ? View.VISIBLE : View.GONE);
        description.setMovementMethod(new ScrollingMovementMethod());

        String headerText = null;
        String descriptionText = null;
        AODShow show = null;
        Channel channel = null;
        Episode episode = null;
        // When isOnDemandEpisode is set but no show/episode pair was passed, this falls through to
        // the channel branch, which then needs a non-null channel.
        if (isOnDemandEpisode && showEpisodeInfo != null) {
            episode = showEpisodeInfo.getEpisode();
            show = showEpisodeInfo.getShow();
            // The channel comes from the episode, or from the show if the episode has none.
            channel = getChannelFromShowEpisode(showEpisodeInfo);

            headerText = episode.getShowTitle();
            descriptionText = episode.getLongDescription();
        } else {
            channel = this.channel;

            headerText = channel.getName();
            descriptionText = channel.getMediumDescription();
            // Builds an AODShow around the channel's current show, so the show button refers to
            // what is airing on that channel.
            show = toAodShow(channel);
        }

        txtSiriusPopUp.setText(headerText);
        // The description is rendered as HTML, so markup in the text becomes formatting rather
        // than literal tags.
        description.setText(Html.fromHtml(descriptionText));

        // setting the buttons to loading status while we figure out their states
        channelFavoriteButton.setText(getResources().getString(R.string.Tidal_Loading));
        showFavoriteButton.setText(getResources().getString(R.string.Tidal_Loading));
        episodeFavoriteButton.setText(getResources().getString(R.string.Tidal_Loading));

        // The task gets the local channel, show and episode chosen above, not the fields, so
        // on-demand lookups use the channel derived from the episode.
        favoriteStatusTask = new FavoriteStatusTask(channel, show, episode);
        favoriteStatusTask.execute();

        channelFavoriteButton.setOnClickListener(new ChannelClickListener(this));
        // The show listener receives the same show object the status task checks.
        showFavoriteButton.setOnClickListener(new ShowClickListener(this, show));
        episodeFavoriteButton.setOnClickListener(new EpisodeClickListener(this));
        cancel.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Skipped once the dialog is gone, so a late task result does not touch detached buttons.
     */
    private void setFavoriteButtonsEnabled(boolean buttonsEnabled) {
        if ((getDialog() != null)) {
            channelFavoriteButton.setEnabled(buttonsEnabled);
            showFavoriteButton.setEnabled(buttonsEnabled);
            episodeFavoriteButton.setEnabled(buttonsEnabled);
        }
    }

    /**
     * A new ToggleFavoriteTask is built and run on each call, with the current fields and the
     * messages from onCreate.
     */
    final void toggleFavorite(final FavoriteAssetType favoriteAssetType) {
        final ToggleFavoriteTask favoriteTask = new ToggleFavoriteTask(channel, showEpisodeInfo, isOnDemandEpisode, favoriteAssetType, savedToFavoritesMessage, removedFromFavoritesMessage, unableToRemoveMessage, unableToAddMessage, contextRef);
        favoriteTask.execute();
    }

    /**
     * Like toggleFavorite but uses RemoveFavoriteTask, which also gets the local broadcast
     * manager.
     */
    public void removeFavorite(final FavoriteAssetType favoriteAssetType) {
        final RemoveFavoriteTask removeTask = new RemoveFavoriteTask(channel, showEpisodeInfo, favoriteAssetType, removedFromFavoritesMessage, unableToRemoveMessage, localBroadcastManager, contextRef);
        removeTask.execute();
    }

    /**
     * The checkbox is passed to both listeners so each can read its state when clicked.
     */
    private void addDontShowAgainButtons(final androidx.appcompat.app.AlertDialog.Builder builder) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.siriusxm_dont_show_again_layout, null);
        builder.setView(dialoglayout);
        CheckBox dontShowAgain = (CheckBox) dialoglayout.findViewById(R.id.dontShowAgainCheckBox);

        builder.setPositiveButton(R.string.Cancel, new ClearFavoriteOnConfirmListener(this, dontShowAgain));
        builder.setNegativeButton(R.string.Continue, new PlayOnConfirmListener(this, dontShowAgain));
    }

    /**
     * The episode must be non-null. The like is stamped with the current time, the second legacy
     * id is empty, and the show GUID is set only when the show and its inner show exist.
     */
    public static LikeInfo buildEpisodeLikeInfo(final Episode episode, final AODShow show) {
        LikeInfo likeInfo = new LikeInfo();
        likeInfo.setAssetGUID(episode.getAodEpisodeGuid());
        likeInfo.setAssetName(episode.getLongTitle());
        likeInfo.setAssetType(AssetType.EPISODE.getValue());
        likeInfo.setLegacyId1(episode.getLegacyShortId());
        likeInfo.setLegacyId2("");
        likeInfo.setLikeDateTime(TimeUtils.getCurrentTimestamp());

        if (show != null && show.getShow() != null) {
            likeInfo.setShowGuid(show.getShow().getShowGuid());
        }

        return likeInfo;
    }

    /**
     * The show must be non-null; if its inner show is null, the returned LikeInfo has none of its
     * fields set.
     */
    public static LikeInfo buildShowLikeInfo(final AODShow show) {
        LikeInfo likeInfo = new LikeInfo();

        if (show.getShow() != null) {
            likeInfo.setAssetGUID(show.getShow().getGuid());
            likeInfo.setAssetName(show.getShow().getShowTitle());
            likeInfo.setAssetType(AssetType.SHOW.getValue());
            likeInfo.setLegacyId1(show.getShow().getLegacyShortId());
            likeInfo.setLegacyId2("");
            likeInfo.setLikeDateTime(TimeUtils.getCurrentTimestamp());
        }

        return likeInfo;
    }

    /**
     * Maps the status's ordinal to a local broadcast action, so reordering SiriusXmStatus changes
     * the mapping. The two ordinals mapped to an empty action send nothing, and any ordinal not
     * listed falls to the main-menu action. The status must be non-null.
     */
    final void sendErrorIntent(final SiriusXmStatus error) {
        String intentAction = "";
        // Cases are ordinals of the status enum
        switch (error.ordinal()) {
            case 94:
            case 112:
                intentAction = "com.solrovia.playfi.siriusxm.pop_now_playing_on_error";
                break;
            case 3:
            case 7:
            case 8:
            case 9:
                intentAction = "com.solrovia.playfi.siriusxm.log_out";
                break;
            case 87:
            case 106:
            case 107:
            case 108:
                intentAction = "com.solrovia.playfi.siriusxm.login_fragment";
                break;
            case 53:
            case 54:
            case 55:
            case 56:
            case 69:
                intentAction = "com.solrovia.playfi.siriusxm.handle_bypass_mode_intent_action";
                break;
            case 52:
            case 71:
                intentAction = "";
                break;
            default:
                intentAction = "com.solrovia.playfi.siriusxm.navigate_back_to_main_menu";
                break;

        }
        if (!TextUtils.isEmpty(intentAction)) {
            Intent intent = new Intent(intentAction);

            localBroadcastManager.sendBroadcast(intent);

        }
    }

    /**
     * Returns a new, empty Channel when the pair or its episode is null. Otherwise the show must
     * be non-null whenever the episode has no first channel, and the result is null if neither has
     * one.
     */
    public static Channel getChannelFromShowEpisode(final EpisodeShowPair showEpisodePair) {
        Channel channel = new Channel();
        if (showEpisodePair != null && showEpisodePair.getEpisode() != null) {
            // Fall back to the show's channel when the episode has none.
            channel = (showEpisodePair.getEpisode().getFirstChannel() != null) ? showEpisodePair.getEpisode().getFirstChannel() : showEpisodePair.getShow().getFirstChannel();
        }

        return channel;
    }

    /**
     * Returns an empty AODShow when the channel or its show is null. This changes the channel's
     * own show object: a blank medium title such as "  " is replaced by the long title.
     */
    public static AODShow toAodShow(final Channel channel) {
        AODShow show = new AODShow();
        if (channel != null && channel.getShow() != null) {
            // Fall back to the long title when no medium title is set
            if (org.apache.commons.lang3.StringUtils.isBlank(channel.getShow().getMediumTitle())) {
                channel.getShow().setMediumTitle(channel.getShow().getLongTitle());
            }
            show.setShow(channel.getShow());
        }

        return show;
    }
}
