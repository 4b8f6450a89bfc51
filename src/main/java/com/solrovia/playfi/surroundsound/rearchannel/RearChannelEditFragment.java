/*
 * Base fragment for editing one numeric setting per speaker of a surround setup, shown as one
 * increment/decrement row per enabled channel and always ordered front, left, right, stereo.
 * Starting values are parsed from the subclass's channel labels. Edits go through
 * applySpeakerValue, which checks the value with the subclass, stores it in speakerValues and,
 * when saving, sends both the single device value and the whole set through the abstract send
 * methods. Device state callbacks reach handleUpdateResult, which clears a speaker's pending flag
 * on success, resends on failure and gives up once three sends have been made. All delayed work
 * runs on one main-looper Handler: onResume reloads the setup and registers with the controller,
 * and onPause cancels the pending runnables and calls stopListeningFor for the setup.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.StateCallback;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class RearChannelEditFragment extends ThemedActionBarFragment implements DeviceListListener, StateCallback {

    /**
     * Maps each channel role to the speaker type that keys the value, flag and runnable maps; a
     * channel outside these four roles maps to a null speaker.
     */
    private static final Map<ChannelConfig.ChannelType, SpeakerType> CHANNEL_TO_SPEAKER = new HashMap<>();
    static {
        CHANNEL_TO_SPEAKER.put(ChannelConfig.ChannelType.MASTER_CHANNEL, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        CHANNEL_TO_SPEAKER.put(ChannelConfig.ChannelType.LEFT_CHANNEL, SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        CHANNEL_TO_SPEAKER.put(ChannelConfig.ChannelType.RIGHT_CHANNEL, SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
        CHANNEL_TO_SPEAKER.put(ChannelConfig.ChannelType.REAR_CHANNEL, SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }
    /**
     * -1 means no local change is waiting; markSpeakerChanged stores the current time, and
     * isUpdateAllowed sets it back to -1 when it uses it up.
     */
    private long lastChangeTime = -1;

    /**
     * Current value per speaker, filled from the channel labels and overwritten by accepted edits;
     * getItems unboxes these, so every enabled speaker needs an entry.
     */
    private final Map<SpeakerType, Integer> speakerValues = new HashMap<>();
    /**
     * True while a sent change for that speaker still waits for confirmation, and mirrored into
     * the row's focusable state; onCreate sets every type to false.
     */
    private final Map<SpeakerType, Boolean> speakerFlags = new HashMap<>();
    /**
     * Holds at most one pending delayed apply per speaker, so a new one can cancel the old one and
     * onPause can cancel all of them.
     */
    final Map<SpeakerType, Runnable> speakerRunnables = new HashMap<>();
    /**
     * Keyed by device full name, the same id onStateChanged receives, so a result report finds the
     * value last sent to that device.
     */
    private final Map<String, PendingUpdate> pendingUpdates = new HashMap<>();
    /**
     * One delayed list refresh per speaker, posted when a change is marked.
     */
    private final Map<SpeakerType, ProgressRunnable> progressRunnables = new HashMap<>();
    protected PlayFiController controller;
    private SpeakerSetupConfig setupInfo;
    private Runnable incDecRunnable;
    ListPopupWindow popupWindow;
    /**
     * Bound to the main looper so every posted runnable runs on the UI thread and may touch views.
     */
    final Handler handler = new Handler( Looper.getMainLooper() );

    protected abstract void sendSetupValue(SpeakerSetupConfig setup, String deviceName, String value);

    protected abstract void sendSpeakerValues( String setupId, Map<String, String> speakerValues );

    protected abstract boolean isValidValue(int value, SpeakerType speaker);

    protected abstract String getChannelLabel(final ChannelConfig channelConfig);

    protected abstract String getSpeakerLabel(SpeakerType speaker);

    protected abstract boolean isRelevantState( final OperationState state );

    protected abstract boolean isErrorState( final OperationState state );

    protected abstract boolean isSpeakerEnabled(final SpeakerType speakerType);

    protected abstract int getMinValue();

    protected abstract int getMaxValue();

    protected abstract String formatValue(int value);

    protected abstract int getHeaderTextResId();

    protected abstract int getHeaderImageResId();

    protected abstract int getAnimationBaseResId();

    /**
     * Per-row data attached to each list item: the device full name used as the key for sends and
     * pending updates, the value shown in the row, and the speaker type.
     */
    static final class ItemTag {

        private final String deviceName;

        int value;

        final SpeakerType speaker;

        private ItemTag(String deviceName, int value, SpeakerType speaker) {
            this.deviceName = deviceName;
            this.value = value;
            this.speaker = speaker;
        }

    }

    /**
     * Last value sent to one device and the number of sends since the last reset;
     * handleUpdateResult stops resending once the count reaches 3.
     */
    private static final class PendingUpdate {

        private int value;

        private int attempts = 0;

        private final SpeakerType speaker;

        PendingUpdate(SpeakerType speaker) {
            this.speaker = speaker;
        }

        void setValue(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

        SpeakerType getSpeaker() {
            return speaker;
        }

        void incrementAttempts() {
            ++attempts;
        }

        void resetAttempts() {
            attempts = 0;
        }

        int getAttempts() {
            return attempts;
        }

    }

    /**
     * ready tells updateProgress whether the delayed rebuild has already run; if it has, clearing
     * the flag needs another rebuild, otherwise cancelling the post is enough.
     */
    private final class ProgressRunnable implements Runnable {

        boolean ready = false;

        boolean isReady() {
            return ready;
        }

        @Override
        public void run() {
            setItems(getItems());
            ready = true;
        }
    }

    @Override
    public void onDevicesUpdated(final List<SpeakerSetupConfig> devices) {}

    /**
     * Linear scan returning true when setupId matches none of the channel full names of the
     * current setup, so reports from outside devices are dropped.
     */
    private boolean isNewDevice(String setupId) {
        boolean isNew = true;

        for ( ChannelConfig fsId : setupInfo.getFirstStereoId() ) {
            if ( setupId.equals( fsId.getFullName() ) ) {
                isNew = false;
                break;
            }
        }

        return isNew;
    }

    @Override
    public void onDevicesChanged(List<SpeakerSetupConfig> devices) {}

    /**
     * If the current setup is among the added ones, the screen returns to the surround sound list.
     */
    @Override
    public void onDevicesAdded(List<SpeakerSetupConfig> devices) {
        if ( !isResumed() ) {
            return;
        }

        if ( devices.contains( setupInfo ) ) {
            popToSurroundSoundList();
        }
    }

    /**
     * Only the group id is compared, because matchesSetup passes a null channel; the first match
     * replaces the setup and rebuilds the rows.
     */
    @Override
    public void onDevicesRemoved(List<SpeakerSetupConfig> setups) {
        if ( !isResumed() ) {
            return;
        }

        SpeakerSetupConfig removedSetup = null;

        for (SpeakerSetupConfig setup : setups) {
            if ( matchesSetup( setup ) ) {
                removedSetup = setup;
                break;
            }
        }

        if ( removedSetup != null ) {
            setSetupInfo( removedSetup );
        }
    }

    @Override
    public void onStateChanged(OperationState state, String setupId) {
        boolean ignore = false;

        // Devices that are not part of the current setup are ignored.
        if ( setupId != null ) {
            ignore = isNewDevice( setupId );
        }

        if ( isResumed() && setupId != null && !ignore ) {
            if ( isRelevantState( state ) ) {
                Logger.debug( logTag, "Update for Setup [" + setupInfo.getGroupLabel() + "] Device [" + setupId + "] State [" + state + "]" );
                handleUpdateResult( !isErrorState( state ), setupId );
            }
        } else {
            Logger.debug( logTag, "Ignore stateChanged for [" + setupId + "], Resumed [" + isResumed() + "], Ignore [" + ignore + "]" );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setHasOptionsMenu( true );
        // Every later method dereferences setupInfo, so the fragment must receive it in its
        // arguments under "SetupInfo".
        setupInfo = ( SpeakerSetupConfig ) getArguments().getSerializable( "SetupInfo" );
        if (setupInfo == null) {
            throw new IllegalStateException("Fragment should be created with a bundle having SETUP_INFO");
        }
        controller = PlayFiController.getInstance();

        // Parses each channel label as an integer; a label that is not numeric throws
        // NumberFormatException during creation.
        refreshSpeakerValues();

        SpeakerType[] values = SpeakerType.values();

        // Seeding every speaker type with false lets getItems unbox speakerFlags.get without a
        // null entry.
        for ( SpeakerType value : values ) {
            speakerFlags.put( value, false );
        }

    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_Edit;
    }

    @Override
    protected boolean onItemHoverStart( ListItem2 item, int position ) {
        if ( isResumed() ) {
            postSpeakerRunnable( item );
        }

        return true;
    }

    @Override
    protected boolean onItemHoverEnd( ListItem2 item, int position ) {
        if ( isResumed() ) {
            postSpeakerRunnable( item );
        }

        return true;
    }

    @Override
    protected void onItemContextClosed( ListItem2 item, int position ) {
        // When the row has no pending change (not focusable) 255 is applied; otherwise the stored
        // level for the group is applied instead.
        int value = 255;

        if ( item.isFocusable() ) {
            value = SurroundSettings.getStoredLevel( setupInfo.getGroupId() );
        }

        ItemTag tag = ( ItemTag ) item.getData();

        // On a valid value the value is saved and sent, the rows are rebuilt, and the speaker is
        // marked as waiting for confirmation.
        if ( applySpeakerValue( item, tag.speaker, value, true ) ) {
            setItems( getItems() );

            markSpeakerChanged( tag.speaker );
        }
    }

    /**
     * Setting the flag schedules the delayed refresh, and the timestamp makes the next
     * applySetupInfo be skipped unless zones are paired.
     */
    void markSpeakerChanged( SpeakerType speaker ) {
        setSpeakerFlag( speaker, true );

        lastChangeTime = System.currentTimeMillis();
    }

    private void saveSpeakerValue( String deviceName, int value, SpeakerType speaker ) {
        // The pending entry is recorded before the send so that a failure report arriving later
        // finds it and can resend; each call adds one attempt.
        storePendingUpdate( deviceName, value, speaker );

        sendSetupValue(setupInfo, deviceName, ""+value);
    }

    private void saveSpeakerValues() {
        // Builds a map from device full name to value string for each enabled channel and sends it
        // for the whole group.
        Map<String, String> speakerValueStrings = new HashMap<>();
        String setupId = setupInfo.getGroupId();

        for (ChannelConfig firstStereoId : setupInfo.getFirstStereoId()) {
            SpeakerType speaker = CHANNEL_TO_SPEAKER.get(firstStereoId.getChannel());
            if (isSpeakerEnabled(speaker)) {
                speakerValueStrings.put(firstStereoId.getFullName(), "" + speakerValues.get(speaker));
            }
        }
        sendSpeakerValues(setupId, speakerValueStrings);
    }

    @Override
    protected final List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();
        List<ChannelConfig> setupInfoIds = setupInfo.getFirstStereoId();
        Map<SpeakerType, ListItem2> speakerToItems = new HashMap<>();

        for ( ChannelConfig channelConfig : setupInfoIds ) {
            final SpeakerType speaker = CHANNEL_TO_SPEAKER.get( channelConfig.getChannel() );

            if ( isSpeakerEnabled( speaker ) ) {
                int volume = speakerValues.get( speaker );
                final ListItem2 item = new ListItem2( ListItemType.LIST_ITEM_TEXT_INC_DEC_COUNTERBOX );
                item.setTitle( getSpeakerLabel( speaker ) + ":" );
                item.setSubtitle( formatValue(volume) );
                item.setData(new ItemTag(channelConfig.getFullName(), volume, speaker));
                // Rows with a pending change are focusable, which onItemContextClosed reads to
                // choose between the stored level and 255.
                item.setFocusable( speakerFlags.get(speaker) );

                speakerToItems.put(speaker, item);
            }
        }

        ListItem2 front = speakerToItems.get( SpeakerType.SPEAKER_TYPE_FRONT_DEVICE );
        ListItem2 left = speakerToItems.get( SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE );
        ListItem2 right = speakerToItems.get( SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE );
        ListItem2 stereo = speakerToItems.get( SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE );

        if ( front != null ) {
            items.add( front );
        }

        if ( left != null ) {
            items.add( left );
        }

        if ( right != null ) {
            items.add( right );
        }

        if ( stereo != null ) {
            items.add( stereo );
        }

        return items;
    }

    @Override
    protected boolean onTextDoubleTap( ListItem2 item, int position, TextView textView ) {
        if ( isResumed() ) {
            handleItemClick( item, textView, true );
        }

        return true;
    }

    @Override
    protected void onTextChanged( ListItem2 item, int position, TextView textView ) {
        ItemTag tag = ( ItemTag ) item.getData();
        final int low = getMinValue();
        final int high = getMaxValue();

        Context context = textView.getContext();
        List<String> values = new ArrayList<>();

        for ( int volume = low; volume <= high; ++volume ) {
            values.add( formatValue(volume) );
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.popup_list_item_text, values);
        popupWindow = new ListPopupWindow( context );
        popupWindow.setOnItemClickListener( new ValueItemClickListener( this, low, tag, item, textView ) );
        popupWindow.setModal( true );
        popupWindow.setAnchorView( textView );
        popupWindow.setInputMethodMode( 2 );
        popupWindow.setAdapter( adapter );
        popupWindow.setContentWidth( AppSession.dpToPx( 240 ) );
        popupWindow.show();

        // Fast Forward to the value.
        popupWindow.setSelection( tag.value - low );
    }

    @Override
    protected boolean onTextLongClick( ListItem2 item, int position, TextView textView ) {
        if ( isResumed() ) {
            handleItemClick( item, textView, false );
        }

        return true;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View v, int position, long id, ListItem2 item ) {}

    @Override
    protected View createContentView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.createContentView(context, container, savedInstanceState);
        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.rearchannel_list_header_layout, null);

        headerView.setOnTouchListener(new TouchBlockingListener(this));
        ((TextView)headerView.findViewById(R.id.header_text)).setText(getHeaderTextResId());

        Drawable headerImage = SurroundSettings.createLayerDrawable( context, getAnimationBaseResId(),
                getHeaderImageResId(), false );
        ImageView imageView = headerView.findViewById(R.id.header_image);
        imageView.setImageDrawable( headerImage );
        getListView().addHeaderView(headerView);
        return v;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable drawable = AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);

        //noinspection ConstantConditions
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable,getResources().getColor(R.color.modular_menu_icon_color));

        return drawable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if ( popupWindow != null ) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if ( incDecRunnable != null ) {
            Logger.debug( logTag, "Removing IncDec Runnable [" + incDecRunnable + "]" );
            handler.removeCallbacks(incDecRunnable);
        }

        for ( final ProgressRunnable progressRunnable : progressRunnables.values() ) {
            Logger.debug( logTag, "Removing Progress Runnable [" + progressRunnable + "]" );
            handler.removeCallbacks(progressRunnable);
        }

        for ( final Runnable speaker : speakerRunnables.values() ) {
            Logger.debug( logTag, "Removing Speaker Runnable [" + speaker + "]" );
            handler.removeCallbacks(speaker);
        }

        final String setupId = setupInfo.getGroupId();

        controller.isFeatureEnabled( this );
        controller.setCallbackHandler( this );

        stopListeningFor( setupId );
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSetupInfo();
        controller.addBroadcastListener( this );
        controller.registerCallbackHandler( this );

        saveSpeakerValues();
    }

    private void refreshSetupInfo() {
        // Looks up the controller's setup with the same group id; if there is none the screen
        // leaves, and if it differs it replaces the current one.
        List<SpeakerSetupConfig> networkEntries = controller.getSpeakerSetupConfigs();
        SpeakerSetupConfig networkEntry = null;

        for ( SpeakerSetupConfig s : networkEntries ) {
            if (s.getGroupId().equals(setupInfo.getGroupId())) {
                networkEntry = s;
                break;
            }
        }

        if ( networkEntry == null ) {
            popToSurroundSoundList();
        } else if ( !networkEntry.equals( setupInfo ) ) {
            setSetupInfo( networkEntry );
        }
    }

    private void popToSurroundSoundList() {
        // Shows a toast and sends a local broadcast asking the stack to pop back to the tag
        // "SurroundSoundListFragment".
        Toast.makeText(getContext(), "Rear Channel Setup [" + setupInfo.getGroupLabel() + "] has been deleted", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();

        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");

        getBroadcastManager().sendBroadcast( intent );
    }

    private void handleItemClick(ListItem2 item, TextView textView, boolean restricted) {
        // Click path: posts the increment/decrement runnable, and the -1 value is not read on this
        // path.
        applyValue( item, textView, restricted, true, -1 );
    }

    void handleItemValue(ListItem2 item, TextView textView, int value) {
        // Direct value path: applies without saving and updates the row text, for example from the
        // popup selection.
        applyValue( item, textView, false, false, value );
    }

    protected abstract void stopListeningFor( String channel );

    private void refreshSpeakerValues() {
        // Fills speakerValues from the current setup's channels, overwriting earlier values for
        // the same speaker type.
        for ( ChannelConfig config : setupInfo.getFirstStereoId() ) {
            SpeakerType speaker = CHANNEL_TO_SPEAKER.get( config.getChannel() );
            int value = Integer.valueOf( getChannelLabel( config ) );
            speakerValues.put(speaker, value);
        }
    }

    private void setSetupInfo( final SpeakerSetupConfig setupInfo ) {
        // Adopts the setup without any checks, then reloads values, sends them again and rebuilds
        // the rows.
        this.setupInfo = setupInfo;

        refreshSpeakerValues();
        saveSpeakerValues();

        setItems( getItems() );
    }

    protected final void applySetupInfo( final SpeakerSetupConfig setupInfo, final String channel ) {
        // Same steps as setSetupInfo, but only while resumed, for the current setup, and when
        // isUpdateAllowed does not swallow this update.
        if ( isResumed() && isSetupCurrent( setupInfo, channel ) && isUpdateAllowed() ) {
            this.setupInfo = setupInfo;

            refreshSpeakerValues();
            saveSpeakerValues();

            setItems( getItems() );
        }
    }

    // Right after a local change, one update is skipped unless the volume level is positive.
    private boolean isUpdateAllowed() {
        // Trace: with lastChangeTime at -1 it returns true. Right after markSpeakerChanged, the
        // first call resets it to -1 and returns true only if some zones are paired, and the next
        // call returns true again.
        boolean afterUpdate = false;

        if ( lastChangeTime == -1 ) {
            afterUpdate = true;
        } else {
            lastChangeTime = -1;
        }

        return afterUpdate || controller.getNumberOfPairedZones() > 0;
    }

    private boolean matchesSetup( SpeakerSetupConfig setup ) {
        return isSetupCurrent( setup, null );
    }

    private boolean isSetupCurrent( SpeakerSetupConfig setupInfo, String channel ) {
        // The group id must match; then a null channel, a channel equal to the group id, or any
        // paired zone accepts it. For example, channel "X" with no paired zones is rejected.
        String currentChannel = this.setupInfo.getGroupId();

        return ( setupInfo.getGroupId().equals( currentChannel ) &&
                ( ( channel == null || channel.equals( currentChannel ) ) ||
                        ( controller.getNumberOfPairedZones() > 0 ) ) );
    }

    private void handleUpdateResult( boolean status, String channel ) {
        // Trace: the first send leaves attempts at 1; each failure resends and raises the count
        // until it reaches 3, and the next report then clears the flag, resets the count and shows
        // a toast. A success resets the count and clears the flag without resending, and a channel
        // with no pending entry is ignored.
        PendingUpdate update = pendingUpdates.get( channel );

        if ( update != null ) {
            boolean ignore = update.getAttempts() >= 3;

            if ( status || ignore ) {
                update.resetAttempts();
                setSpeakerFlag( update.getSpeaker(), false );
            }

            if ( ignore ) {
                Toast.makeText(getThemedContext(), R.string.Unable_To_Change_Setting, Toast.LENGTH_SHORT).show();
            } else {
                if ( !status ) {
                    saveSpeakerValue( channel, update.getValue(), update.getSpeaker() );
                }
            }
        }
    }

    private void setSpeakerFlag(SpeakerType speaker, boolean status) {
        // Besides storing the flag, this schedules a delayed refresh when it is set, or handles
        // the pending refresh when it is cleared.
        speakerFlags.put( speaker, status );
        updateProgress( speaker, status );
    }

    private void storePendingUpdate(String key, int value, SpeakerType speaker) {
        // One entry per device key is reused, so attempts keep adding up until handleUpdateResult
        // resets them.
        PendingUpdate update = pendingUpdates.get( key );

        if ( update == null ) {
            update = new PendingUpdate( speaker );
            pendingUpdates.put( key, update );
        }

        update.setValue( value );
        update.incrementAttempts();
    }

    boolean applySpeakerValue(ListItem2 item, SpeakerType speaker, int value, boolean save) {
        // An invalid value leaves all state unchanged and returns false; with save set, the single
        // device value is sent first and then the full set.
        ItemTag tag = ( ItemTag ) item.getData();
        boolean status = isValidValue( value, speaker );

        if ( status ) {
            speakerValues.put(speaker, value);

            if (save) {
                saveSpeakerValue( tag.deviceName, value, speaker );
                saveSpeakerValues();
            }
        }

        return status;
    }

    private void updateProgress(SpeakerType key, boolean status) {
        // Setting the flag posts a new refresh after 500 ms that replaces the map entry; clearing
        // it either rebuilds at once if that refresh has already run, or cancels it.
        if ( status ) {
            final ProgressRunnable progressRunnable = new ProgressRunnable();
            progressRunnables.put(key, progressRunnable);
            //noinspection ConstantConditions
            handler.postDelayed(progressRunnable, 500 );
        } else {
            ProgressRunnable progressRunnable = progressRunnables.get( key );

            if ( progressRunnable.isReady() ) {
                this.setItems( getItems() );
            } else {
                handler.removeCallbacks(progressRunnable);
            }
        }
    }

    void postSpeakerRunnable( ListItem2 item ) {
        // Debounces: cancels any pending inc/dec runnable and this speaker's previous apply, then
        // posts a new apply 500 ms later.
        ItemTag tag = ( ItemTag ) item.getData();

        handler.removeCallbacks(incDecRunnable );
        handler.removeCallbacks(speakerRunnables.get( tag.speaker ) );
        ValueApplyRunnable runnable = new ValueApplyRunnable( this, item, tag );
        speakerRunnables.put(tag.speaker, runnable);
        handler.postDelayed(runnable, 500 );
    }

    private void applyValue( ListItem2 item, TextView textView, boolean forward, boolean timestamp, int value ) {
        ItemTag tag = ( ItemTag ) item.getData();
        // Any delayed apply for this speaker is dropped first, so it cannot overwrite the value
        // set here.
        Runnable runnable = speakerRunnables.remove( tag.speaker );

        if ( runnable != null ) {
            handler.removeCallbacks(runnable);
        }

        if ( timestamp ) {
            // Kept in a field so that onPause and postSpeakerRunnable can cancel it; it is posted
            // without delay.
            incDecRunnable = new IncrementDecrementRunnable(this, forward, tag, item, textView);
            //noinspection ConstantConditions
            handler.post(incDecRunnable);
        } else {
            if ( applySpeakerValue( item, tag.speaker, value, false ) ) {
                // The value is applied without saving, then the tag and the text are updated so
                // that the row shows the accepted value.
                tag.value = value;

                Logger.debug( logTag, "Handle Update [" + this + "], Value [" + tag.value + "]" );
                textView.setText( formatValue(tag.value) );
            }
        }
    }

}
