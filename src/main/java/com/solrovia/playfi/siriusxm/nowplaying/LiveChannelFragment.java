/*
 * Drives the now-playing screen for a live channel that can also play behind live, reading the
 * channel, titles and live offset from the SiriusXmManager singleton. While started, it registers
 * a ChannelPlaybackReceiver on the local broadcast manager for elapsed-time and
 * live-playback-completed actions, and it unregisters the receiver in onStop. Pressing next asks
 * SiriusXmPlaybackManager to switch to live playback and shows a progress dialog; a PLAY_STARTED
 * or RESUMED event, or the receiver's completion broadcast, dismisses it. The next button is drawn
 * as an icon with a rendered text label and is hidden while playback is live. The elapsed time
 * shown is 18000 minus the live offset.
 */
package com.solrovia.playfi.siriusxm.nowplaying;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.siriusxm.LiveType;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackManager;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *   Fragment for displaying the Now Playing UI for SiriusXM Live Channels.
 */
public class LiveChannelFragment extends AbstractNowPlayingFragment {

    /**
     * Package-private so that ChannelPlaybackReceiver can read the live offset and live type
     * through this fragment. Assigned in onAttach.
     */
    SiriusXmManager siriusXmManager;
    /**
     * A new receiver is created in each onStart and released in onStop, so one instance is
     * registered while the fragment is started.
     */
    private BroadcastReceiver liveUpdateReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        siriusXmManager = SiriusXmManager.getInstance();
    }

    @Override
    protected CharSequence getTitleText() {
        //Check Raw response then use the title
        if (siriusXmManager.getCurrentContent() instanceof Channel) {
            Channel channel = (Channel) siriusXmManager.getCurrentContent();
            return channel.getName();
        } else {
            return getString(R.string.Now_Playing);
        }
    }

    /**
     * Casts without a type check, so it throws ClassCastException when the current content is not
     * a Channel. onPresetSaved depends on this.
     */
    private String getChannelName() {
        return ((Channel) siriusXmManager.getCurrentContent()).getName();
    }

    /**
     * The total-time label shows the Live string instead of a duration.
     */
    @Override
    protected int getTotalTimeTextResource() {
        return R.string.Live;
    }

    @Override
    protected void setCustomDrawableState(PlaybackControl control, View view) {
        // Only the next-track control gets custom drawables: pressed or focused shows the down
        // image, and every other state shows the up image. WILD_CARD is added last because a
        // StateListDrawable uses the first state that matches, and the wildcard matches
        // everything.
        if (control == PlaybackControl.NEXT_TRACK) {
            ImageButton button = (ImageButton) view;
            BitmapDrawable downDrawable = buildLiveButtonDrawable(getResources(), R.drawable.sirius_now_playing_live_down
                    , createTextBitmap(R.color.siriusxm_goto_live_text_down_color, getString(R.string.Live)));
            BitmapDrawable upDrawable = buildLiveButtonDrawable(getResources(), R.drawable.sirius_now_playing_live_up
                    , createTextBitmap(R.color.siriusxm_goto_live_text_up_color, getString(R.string.Live)));
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, downDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, downDrawable);
            stateListDrawable.addState(StateSet.WILD_CARD, upDrawable);
            button.setImageDrawable(stateListDrawable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver holds this fragment, so the unregister in onStop is what stops updates
        // reaching a stopped fragment.
        liveUpdateReceiver = new ChannelPlaybackReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.siriusxm.now_playing_channel_update_elapsed_time");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.on_live_playback_task_completed");
        getLocalBroadcastManager().registerReceiver(liveUpdateReceiver, intentFilter); // Listen for elapsed time and live playback updates

        //update elapsed/remaining time
        int reversePosition = siriusXmManager.getLiveOffset();
        int currentPosition = 18000 - siriusXmManager.getLiveOffset();
        updateTimeDisplay(currentPosition, reversePosition);
        // The next button is hidden when live, because going live would do nothing new.
        updateNextTrackButton(siriusXmManager.getLiveType() == LiveType.LIVE);

        MediaSourceType currentMediaSourceType = playerManager.getSourceKind(playFiPreferences.getCurrentZone());

        // Report paused SiriusXM radio playback
        if (currentMediaSourceType == MediaSourceType.SIRIUSXM_RADIO && playerManager.isPaused(playFiPreferences.getCurrentZone())) {
            Intent intent = new Intent("com.solrovia.playfi.sdk.siriusxm.playback_paused");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getLocalBroadcastManager().unregisterReceiver(liveUpdateReceiver);
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }


    @Override
    protected boolean shouldShowTimeProgress() {
        return false;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    /**
     * Writes false to the new-playback flag, so a recreated fragment does not show the dialog
     * again, and then dismisses the dialog. It returns nothing.
     */
    public void isProgressHidden() {
        if (getArguments() != null) {
            getArguments().putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false);
        }
        dismissProgressDialog();
    }

    /**
     * ChannelPlaybackReceiver calls this after successful live playback. It does nothing while
     * there is no view. Next is hidden after updateAllControls runs, so whatever that call did to
     * the button is overridden.
     */
    final void showLiveControls() {
        if (getView() != null) {
            ((ImageButton) getControlView(PlaybackControl.PLAY_PAUSE)).setEnabled(true);
            updateAllControls();
            ((ImageButton) getControlView(PlaybackControl.NEXT_TRACK)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onNextClicked(View nextButton) {
        // Next works as a go-live action that requests live playback.
        switchPlayback(true);
    }

    /**
     * Previous has no action; updateTrackInfo uses its button to show the channel logo.
     */
    @Override
    protected void onPreviousClicked(View previousButton) {

    }

    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getAlbumArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.sirius_list_icon);
        intent.putExtra("title_text_string", getChannelName());
        // Groups A and B give "A (+1)", and null or no groups give an empty sub text.
        List<DeviceGroup> deviceGroups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder textBuilder = new StringBuilder();
        if (deviceGroups != null && deviceGroups.size() > 0) {
            textBuilder.append(deviceGroups.get(0).getGroupLabel());
            if (deviceGroups.size() > 1) {
                textBuilder.append(" (+").append(deviceGroups.size() - 1).append(")");
            }
        }
        intent.putExtra("sub_text_string", textBuilder.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.SIRIUSXM_RADIO;
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    /**
     * INVISIBLE instead of GONE keeps the button's space, so the other controls do not shift when
     * it toggles.
     */
    private void updateNextTrackButton(boolean isLive) {
        if (getView() != null) {
            ImageButton nextButton = (ImageButton) getControlView(PlaybackControl.NEXT_TRACK);
            nextButton.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected boolean isLiveStream() {
        return siriusXmManager.getLiveType() == LiveType.LIVE;
    }

    /**
     * The dialog is shown before playback starts, so it is already up when a dismissing event or
     * broadcast comes back. playLive is true from the next button and false when a prepared
     * channel resumes.
     */
    private void switchPlayback(boolean playLive) {

        showProgressDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.siriusxm.is_live_channel_playback", playLive);

        SiriusXmPlaybackManager.getInstance().startPlayback(getLocalBroadcastManager(), bundle, PlaybackReason.SWITCH_PLAYBACK);

    }

    @Override
    protected void onPlaybackStateChanged(ZoneId zoneId, MediaSourceType sourcetype, PlayerEvent playerEvent) {

        super.onPlaybackStateChanged(zoneId, sourcetype, playerEvent);

        switch (playerEvent) {
            case PLAY_STARTED:
                // first clear out the progress dialog
                // then refresh the UI with the correct info
                isProgressHidden();
                updateNextTrackButton(siriusXmManager.getLiveType() == LiveType.LIVE);
                break;
            case RESUMED:
                // first clear out the progress dialog
                // then refresh the UI with the correct info
                isProgressHidden();
                updateNextTrackButton(siriusXmManager.getLiveType() == LiveType.LIVE);
                // When a prepared channel resumes, playback is requested again as non-live, which
                // shows the progress dialog again right after the dismissal above.
                if (siriusXmManager.isChannelPrepared()) {
                    switchPlayback(false);
                }
                break;
            case PAUSED:
            case EXTERNAL_PAUSE:
                // While paused, the go-live button is shown whatever the live type.
                updateNextTrackButton(false);
                break;
        }

    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setHasOptionsMenu(true);

        setRetainInstance(true);

        if (getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request")) {
            showProgressDialog();
        }
    }

    @Override
    protected void updateTrackInfo(ImageView albumArt, TextView primaryText, TextView secondaryText, TextView textTertiary, boolean forceUpdate) {
        if (siriusXmManager.getCurrentContent() instanceof Channel) {
            Channel channel = (Channel) siriusXmManager.getCurrentContent();
            // The primary line is the track title when it is not blank, otherwise the channel
            // name. The secondary line is the artist name, with " - " and the album title appended
            // when that is not blank. For example, "S" and "C" give "S - C".
            String primaryTextStr = StringUtils.isNotBlank(siriusXmManager.getTrackTitle()) ? siriusXmManager.getTrackTitle() : channel.getName();
            String textSecondary = StringUtils.isNotBlank(siriusXmManager.getAlbumTitle()) ? siriusXmManager.getAlbumTitle() : "";
            String artistName = StringUtils.isNotBlank(siriusXmManager.getArtistName()) ? siriusXmManager.getArtistName() : "";
            String secondaryTextStr = artistName;
            if (StringUtils.isNotBlank(textSecondary)) {
                secondaryTextStr = artistName + " - " + textSecondary;
            }
            primaryText.setText(primaryTextStr);
            secondaryText.setText(secondaryTextStr);
            // The previous-track button serves as an image holder for the channel logo and is
            // scaled to fit inside.
            ImageButton previousTrackButton = (ImageButton) getControlView(PlaybackControl.PREVIOUS_TRACK);
            previousTrackButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Bitmap resource = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
            String url = channel.getLargeImageUrl();
            // albumArt can be null, so each use of it is checked first.
            if (albumArt != null) {
            albumArt.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (resource == null) {
                if (albumArt != null) {
                    albumArt.setImageResource(getArtResourceId());
                }
            } else {
                if (albumArt != null) {
                    albumArt.setImageBitmap(resource);
                }
                // The logo is loaded only when the player has a bitmap ready and the channel has a
                // non-blank image URL. The URL is set as the button's tag before display, and the
                // small logo acts as the placeholder.
                if (StringUtils.isNotBlank(url)) {
                    previousTrackButton.setTag(url);
                    ImageManager.getInstance().display(url, previousTrackButton, R.drawable.siriusxm_logo_small);
                }
            }
        }
    }

    @Override
    protected void updateSeekBarState(SeekBar progressSeekBar, ProgressBar progressBar, ZoneId zoneId, MediaSourceType sourceType, long checkPointTimeInSeconds, long totalTrackTimeInSeconds) {
        super.updateSeekBarState(progressSeekBar, progressBar, zoneId, sourceType, checkPointTimeInSeconds, totalTrackTimeInSeconds);

        int reversePosition = siriusXmManager.getLiveOffset();

        // A live stream pins elapsed at 18000 and progress at 100. Otherwise an offset of 3600
        // gives an elapsed time of 14400 and a progress of (14400/18000)*100 = 80. The remaining
        // time always shows the raw offset.
        int currentPosition = 18000;
        if (!this.isLiveStream()) {
            currentPosition = 18000 - reversePosition;
        }

        updateTimeDisplay(currentPosition, reversePosition);

        int progress = (int) ((currentPosition / 18000.0F) * 100.0);
        progressSeekBar.setProgress(progress);
        progressBar.setProgress(progress);
    }

    /**
     * Stacks the icon above the text bitmap: the width is the wider of the two, the height is
     * their sum, and the narrower one is centred. An icon 40 wide with text 60 wide gives a width
     * of 60, the icon at x 10 and the text at x 0.
     */
    private BitmapDrawable buildLiveButtonDrawable(Resources resources, int resId, Bitmap textBitmap) {
        int leftOffset = 0;
        int topOffset = 0;
        Bitmap drawableBitmap = BitmapFactory.decodeResource(resources, resId);

        int bitmapWidth = drawableBitmap.getWidth();
        //increase the width or offset based on the width of the text so its centered
        if (bitmapWidth < textBitmap.getWidth()) {
            bitmapWidth = textBitmap.getWidth();
            leftOffset = (bitmapWidth / 2) - (drawableBitmap.getWidth() / 2);
        }
        int bitmapheight = drawableBitmap.getHeight() + textBitmap.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(drawableBitmap, leftOffset, topOffset, null);

        leftOffset = 0;
        if (textBitmap.getWidth() < bitmapWidth) {
            leftOffset = (bitmapWidth / 2) - (textBitmap.getWidth() / 2);
        }

        canvas.drawBitmap(textBitmap, leftOffset, topOffset+drawableBitmap.getHeight(), null);

        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Scales by densityDpi over 160, so 10 dp at 320 dpi gives 20 px.
     */
    private float dpToPixels(float dpSize) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return dpSize * (displayMetrics.densityDpi / 160.0F);
    }

    /**
     * Sizes the bitmap to the text. The width is the measured advance and the height is ascent
     * plus descent, both rounded. Drawing at the baseline places the ascent inside the top of the
     * bitmap.
     */
    private Bitmap createTextBitmap(int textColor, String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.siriusxm_goto_live_text_size));
        textPaint.setColor(ContextCompat.getColor(getThemedContext(), textColor));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -textPaint.ascent(); // ascent() is negative
        int width = (int) (textPaint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, baseline, textPaint);
        return bitmap;
    }

    /**
     * Nothing is kept across saves; all displayed state comes from siriusXmManager.
     */
    @Override
    protected void restoreState(Bundle bundle) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_SiriusXM_NowPlayingChannel;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.siriusxm_material_colorPrimaryDark;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.siriusxm_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.sirusxm_list_icon;
    }

    @Override
    protected boolean isPlayFiZone() {
        return false;
    }

    /**
     * Returns an empty string instead of null, so the album-art extra is never null.
     */
    private String getAlbumArtUrl() {
        return siriusXmManager.getAlbumArtUrl() != null ? siriusXmManager.getAlbumArtUrl() : "";
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.siriusxm_material_colorPrimaryDark;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // Three controls in this order: previous holds the logo, and next is the go-live button.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        return controls;
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        return true;
    }

}
