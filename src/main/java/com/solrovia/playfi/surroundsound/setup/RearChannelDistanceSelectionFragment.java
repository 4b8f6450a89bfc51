/*
 * Lets the user choose the distance from the listener to one surround speaker during setup, shown
 * as a single counter row under a header image. newInstance packs the device, speaker types, setup
 * type and a distance string into arguments, and onCreate reads them back, parses the distance and
 * falls back to a per-speaker default. createContentView adds a header picked from the static
 * per-speaker tables plus a Next button, and getItems builds the one row from distanceValue. Text
 * gestures post a DistanceAdjustRunnable through the main-thread handler, a text change opens a
 * popup listing 2 to 20 m, and applyDistance writes the chosen value into both distanceValue and
 * the row's DistanceHolder.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*!This fragment lets the user set the distance between the listener and a surround sound speaker.*/
public class RearChannelDistanceSelectionFragment extends ThemedActionBarFragment {
    //=================================================================================================
	// VARIABLES
	//=================================================================================================
    private static Map<SpeakerType, Integer> distanceTextIds = new HashMap<SpeakerType, Integer>();
    /**
     * Together with distanceTextIds above, these static tables are keyed by displayDeviceType,
     * filled once in the static block and only read in createContentView. Each holds all four
     * speaker types.
     */
    private static Map<SpeakerType, Integer> baseImageIds = new HashMap<SpeakerType, Integer>();
    private static Map<SpeakerType, Integer> setDistanceImageIds = new HashMap<SpeakerType, Integer>();
    private static Map<SpeakerType, Integer> selectSpeakerImageIds = new HashMap<SpeakerType, Integer>();
    private String title;
    /**
     * Bound to the main looper, so posted adjustments run on the UI thread, where they can touch
     * views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently posted adjustment, so that cancelPendingUpdate and onPause can
     * remove it from the handler's queue.
     */
    private Runnable pendingRunnable;
    /**
     * The open distance popup, if any; it is created in onTextChanged and dismissed and cleared in
     * onDestroyView.
     */
    ListPopupWindow popupWindow;

    //=================================================================================================
	// CONSTANTS
	//=================================================================================================
    private static final String ARGUMENT_SETUP_TYPE = "SetupType";
    private static final String ARGUMENT_DEVICE_TYPE = "DeviceType";
    private static final String ARGUMENT_DISPLAY_DEVICE_TYPE = "DisplayDeviceType";
    private static final String ARGUMENT_DISTANCE = "Distance";
    private static final String ARGUMENT_DEVICE = "Device";
    private static final String ARGUMENT_REAR_PROCEED_TO_SETUP_PREVIEW = "RearProceedToSetupPreview";
    /**
     * Inclusive meter range offered by the popup: 2 to 20 gives 19 entries, and a value's list
     * position is its meters minus METER_MIN_DISTANCE.
     */
    private static final int METER_MIN_DISTANCE = 2;
    private static final int METER_MAX_DISTANCE = 20;
    /**
     * When this character appears in the distance argument, the string is treated as several
     * dollar-separated distances rather than one number.
     */
    private static final String PARAM_NO_SPLIT_CHAR = "$";

    // Header text and image resources for each speaker type
    static
    {
        distanceTextIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Front_Speaker);
        distanceTextIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Left_Speaker);
        distanceTextIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Right_Speaker);
        distanceTextIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Set_The_Distance_Between_Listener_And_Rear_Speaker);

        baseImageIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_set_distance_base_image);
        baseImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_base_image);
        baseImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_base_image);
        baseImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_base_image);

        setDistanceImageIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_set_distance);
        setDistanceImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_set_distance);
        setDistanceImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_set_distance);
        setDistanceImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_set_distance);

        // The front entry holds -1 instead of a drawable id, and createContentView passes it
        // unchanged to createPulseLayerDrawable.
        selectSpeakerImageIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, -1);
        selectSpeakerImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_select_speaker);
        selectSpeakerImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_select_speaker);
        selectSpeakerImageIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_select_speaker);
    }

    //=================================================================================================
	// ARGUMENT VALUES
	//=================================================================================================
    private SpeakerType displayDeviceType;

    // DEVICE
    DeviceGroup device;

    SetupType setupType;
    SpeakerType deviceType;

    // DISTANCE
    String distance;
    /**
     * Meters shown in the row: set in onCreate from the parsed argument or the per-speaker
     * default, overwritten by applyDistance, and read by getItems when it builds the row.
     */
    int distanceValue;
    boolean rearProceedToSetupPreview;

	//=================================================================================================
	// GETTERS
	//=================================================================================================

	@Override
	public String getLogTag(){return "RearChannelSpeakerDistanceSelectionFragment";}

    @Override
    protected int getThemeResId() { return R.style.Theme_RearChannel; }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        int resId = SurroundSettings.getSpeakerIcon(displayDeviceType);

        Drawable drawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resId);
        // mutate gives this drawable its own state, so tinting it does not recolor other drawables
        // loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(SurroundSettings.getSpeakerTypeName(displayDeviceType));
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

	//=================================================================================================
	// METHODS
	//=================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected to come from newInstance; without them getArguments returns null
        // and the reads below throw.
        Bundle args = getArguments();

        setupType = (SetupType) args.getSerializable(ARGUMENT_SETUP_TYPE);
        // Only displayDeviceType drives the header, title, home icon and default distance here;
        // deviceType and setupType are just stored.
        deviceType = (SpeakerType) args.getSerializable(ARGUMENT_DEVICE_TYPE);
        displayDeviceType = (SpeakerType) args.getSerializable(ARGUMENT_DISPLAY_DEVICE_TYPE);
        device = (DeviceGroup) args.getSerializable(ARGUMENT_DEVICE);
        distance = args.getString(ARGUMENT_DISTANCE);
        // This must be read before parseDistance below, which uses it to choose between
        // dollar-separated values.
        rearProceedToSetupPreview = args.getBoolean(ARGUMENT_REAR_PROCEED_TO_SETUP_PREVIEW);

        distanceValue = parseDistance(distance);

        // Falls back to a default distance for the speaker type when no distance was given
        if(distanceValue == -1) {
            // Example: with no distance given, a left or right surround speaker gets 6 m, the
            // front speaker 10 m and the stereo rear 3 m. Any other type keeps -1.
            switch(displayDeviceType) {
                case SPEAKER_TYPE_FRONT_DEVICE:
                    distanceValue = 10;
                    break;
                case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                    distanceValue = 6;
                    break;
                case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                    distanceValue = 3;
                    break;
                default:
                    break;
            }
        }

        title = getString(R.string.Distance);
    }
    /*!  Parses the passed in String of distance to an int, or -1 if it is null
    * @param distance a string representation of a distance between listener and device*/
    private int parseDistance(String distance) {
        // -1 tells onCreate that no distance was given, and onCreate then applies the per-speaker default.
        int inputValue = -1;
        if (distance != null) {
            // A '$'-separated value holds several distances; the rear preview flag picks which one is used.
            // Otherwise the whole string is the distance.
            if(distance.contains(PARAM_NO_SPLIT_CHAR)) {
                List<String> distanceList = SurroundSettings.splitDollarSeparated(distance);
                // Example: if the split yields 4 and 7, the result is 7 when
                // rearProceedToSetupPreview is set and 4 otherwise.
                int distanceUsingIndex = rearProceedToSetupPreview ? 1 : 0;

                // A single value with the flag set leaves -1, so onCreate falls back to the
                // default.
                if (distanceUsingIndex < distanceList.size()) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text, and
                    // nothing here catches it.
                    inputValue = Integer.valueOf(distanceList.get(distanceUsingIndex));
                }
            } else {
                // The same exception applies here when the whole string is not a number.
                inputValue = Integer.valueOf(distance);
            }
        }

        return inputValue;
    }

    @Override
    protected boolean onItemHoverStart(ListItem2 item, int itemIndex) {
        // Hover at either end cancels any queued adjustment, but only while the fragment is
        // resumed; the event is reported as handled either way.
        if(isResumed()) {
            cancelPendingUpdate();
        }
        return true;
    }

    @Override
    protected boolean onItemHoverEnd(ListItem2 item, int itemIndex) {
        if(isResumed()) {
            cancelPendingUpdate();
        }
        return true;
    }

    @Override
    protected boolean onTextLongClick(ListItem2 item, int itemIndex, TextView vw) {
        // A long press queues a downward adjustment (ascending false), while the double tap below
        // queues an upward one.
        if(isResumed()) {
            updateDistance((DistanceHolder) item.getData(), vw, false);
        }
        return true;
    }

    @Override
    protected boolean onTextDoubleTap(ListItem2 item, int itemIndex, TextView vw) {
        if(isResumed()) {
            updateDistance((DistanceHolder) item.getData(), vw, true);
        }
        return true;
    }

    //=================================================================================================
	// FACTORY
	//=================================================================================================
	public static RearChannelDistanceSelectionFragment newInstance(DeviceGroup device, SpeakerType deviceType, SpeakerType displayDeviceType, SetupType setupType, String distance, boolean rearProceedToSetupPreview) {

		// These argument keys must match the ones read in onCreate. distance may be null, which selects
		// the default for displayDeviceType.
		RearChannelDistanceSelectionFragment fragment = new RearChannelDistanceSelectionFragment();

		// DeviceGroup must be Serializable for putSerializable to accept it.
		Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_SETUP_TYPE, setupType);
        args.putSerializable(ARGUMENT_DEVICE_TYPE, deviceType);
        args.putSerializable(ARGUMENT_DISPLAY_DEVICE_TYPE, displayDeviceType);
        args.putSerializable(ARGUMENT_DEVICE, device);
        args.putString(ARGUMENT_DISTANCE, distance);
        args.putBoolean(ARGUMENT_REAR_PROCEED_TO_SETUP_PREVIEW, rearProceedToSetupPreview);

		fragment.setArguments(args);

		return fragment;
	}

	//=================================================================================================
	// VIEWS AND DISTANCE UPDATES
	//=================================================================================================
    @Override
	protected View createContentView(final Context context, ViewGroup r, Bundle savedInstanceState) {
        /* Create the main content view for this fragment */
        View contentView = super.createContentView(context, r, savedInstanceState);

        // Unboxing these lookups throws NullPointerException for a displayDeviceType that is
        // missing from the tables.
        int distanceTextId = distanceTextIds.get(displayDeviceType);
        int baseImageId = baseImageIds.get(displayDeviceType);
        int setDistanceImageId = setDistanceImageIds.get(displayDeviceType);
        int selectSpeakerImageId = selectSpeakerImageIds.get(displayDeviceType);

        /* Build the header above the setting list */
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.rearchannel_list_header_layout, null);
        layout.setOnTouchListener(new ConsumeTouchListener(this));

        TextView headerText = (TextView) layout.findViewById(R.id.header_text);
        headerText.setText(distanceTextId);

        ImageView headerImage = (ImageView) layout.findViewById(R.id.header_image);
        Drawable layerDrawable = SurroundSettings.createPulseLayerDrawable(context, baseImageId, setDistanceImageId, selectSpeakerImageId, false);
        headerImage.setImageDrawable(layerDrawable);

        /* Add the header above the setting list */
        ListView list = getListView();
        list.addHeaderView(layout);

        /* Set up the next button in the content view*/
        Button next = (Button) contentView.findViewById(R.id.button1);
        next.setText(R.string.Next);
        next.setOnClickListener(new SetupNextClickListener(this));

        return contentView;
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.generic_loading_list_with_footer_button;
	}

    /**
     * Row clicks are ignored; the distance is changed through the text callbacks and the popup
     * instead.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View vw, int which, long id, ListItem2 item) {

    }

    @Override
    protected void onTextChanged(ListItem2 item, int itemIndex, final TextView vw) {
        // holder is the DistanceHolder that getItems attached to the row.
        DistanceHolder holder = (DistanceHolder) item.getData();
        Context context = vw.getContext();
        List<CharSequence> items = new ArrayList<>();
        // One entry per whole meter, from 2 through 20, each formatted in feet and meters.
        for (int i = METER_MIN_DISTANCE; i <= METER_MAX_DISTANCE; i++) {
            items.add(SurroundSettings.formatFeetAndMeters(i , getResources()));
        }
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                context, R.layout.popup_list_item_text, items
        );
        popupWindow = new ListPopupWindow(context);
        // The listener receives METER_MIN_DISTANCE, the same offset used for the initial selection
        // below, together with the holder and the text view to update.
        popupWindow.setOnItemClickListener(new DistanceItemClickListener(this, METER_MIN_DISTANCE, holder, vw));
        popupWindow.setModal(true);
        popupWindow.setAnchorView(vw);
        popupWindow.setInputMethodMode(2);
        popupWindow.setAdapter(adapter);
        popupWindow.setContentWidth(AppSession.dpToPx(240));
        popupWindow.show();
        // Set after show because ListPopupWindow applies a selection only while the popup is
        // showing. For example, a holder distance of 6 selects position 4.
        popupWindow.setSelection(holder.distance - METER_MIN_DISTANCE);
    }

    /**
     * Always takes the queued path, so the -1 passed as newDistance is never used.
     */
    private void updateDistance(final DistanceHolder holder, final TextView vw, boolean ascending) {
        /* Apply the distance as a pended command */
        applyDistance(holder, vw, ascending, true, -1);
    }

    /**
     * Works in two modes. With usePending it queues a DistanceAdjustRunnable and ignores
     * newDistance. Otherwise it applies newDistance directly, but only if
     * SurroundSettings.isValidChannelCount accepts it, updating the field, the holder and the
     * shown text together so they stay in step.
     */
    void applyDistance(final DistanceHolder holder, final TextView vw, boolean ascending, boolean usePending, int newDistance) {
        if (usePending) {
            pendingRunnable = new DistanceAdjustRunnable(this, ascending, holder, vw);
            // Replacing pendingRunnable means a later cancel removes only this newest post.
            handler.post(pendingRunnable);
        } else if(SurroundSettings.isValidChannelCount(newDistance)) {
            // Reached only for accepted values; any other value leaves the field, the holder and
            // the text unchanged.
            distanceValue = newDistance;
            holder.distance = newDistance;
            vw.setText(SurroundSettings.formatFeetAndMeters(newDistance, getResources()));
        }
    }

    final void cancelPendingUpdate() {
        // removeCallbacks drops every queued post of this runnable instance, not just one.
        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from staying open after the views it is anchored to are
        // gone, and nulling it avoids a second dismiss on a later call.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same removal as cancelPendingUpdate, so the queued adjustment is dropped whenever the
        // fragment leaves the resumed state.
        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    protected List<ListItem2> getItems() {
		List<ListItem2> items = new ArrayList<ListItem2>();

        // A single increment/decrement counter row. Its DistanceHolder carries the value that the
        // gesture and popup handlers read and update through item.getData().
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_INC_DEC_COUNTERBOX);
        item.setTitle(title);
        item.setSubtitle(SurroundSettings.formatFeetAndMeters(distanceValue, getResources()));
        item.setData(new DistanceHolder(distanceValue));
        items.add(item);

		return items;
	}

    //=================================================================================================
	// DATA CLASSES
	//=================================================================================================
    static class DistanceHolder {
        /**
         * Meters for the row; written by applyDistance and read by onTextChanged to preselect the
         * matching popup entry.
         */
        int distance;

        DistanceHolder(int distance) {
            this.distance = distance;
        }
    }
}
