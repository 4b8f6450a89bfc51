package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment providing a common implementation for front/rear configurations.
 *
 */
public abstract class RearChannelSetupFragment extends ThemedActionBarFragment implements EventListener {

    /**
     * Every SpeakerType that getSupportedTypes can return needs an entry in each of these maps. A
     * missing entry gives a null extra or bundle key, or a NullPointerException when an Integer
     * label is unboxed.
     */
    static Map<SpeakerType, String> deviceArgKeys = new HashMap<SpeakerType, String>();
    static Map<SpeakerType, String> distanceArgKeys = new HashMap<SpeakerType, String>();

    /**
     * These defaults are read only when getTitleOverride or getLabelOverride returns -1. A missing
     * type then throws NullPointerException on unboxing.
     */
    private static Map<SpeakerType, Integer> setLabelRes = new HashMap<SpeakerType, Integer>();
    private static Map<SpeakerType, Integer> speakerLabelRes = new HashMap<SpeakerType, Integer>();

    /**
     * saveResults and restoreResults must use the same keys, or restored positions come back
     * unassigned.
     */
    private static Map<SpeakerType, String> deviceBundleKeys = new HashMap<SpeakerType, String>();
    private static Map<SpeakerType, String> distanceBundleKeys = new HashMap<SpeakerType, String>();

    static {
        // intent extra keys for each speaker position's device and distance
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE,
                "com.solrovia.playfi.surround_sound.front_device_serializable_arg");
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE,
                "com.solrovia.playfi.surround_sound.left_device_serializable_arg");
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE,
                "com.solrovia.playfi.surround_sound.right_device_serializable_arg");
        deviceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE,
                "com.solrovia.playfi.surround_sound.rear_device_serializable_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE,
                "com.solrovia.playfi.surround_sound.front_distance_string_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE,
                "com.solrovia.playfi.surround_sound.left_distance_string_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE,
                "com.solrovia.playfi.surround_sound.right_distance_string_arg");
        distanceArgKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE,
                "com.solrovia.playfi.surround_sound.rear_distance_string_arg");

        // shown next to speakers to allow the user to assign a speaker
        setLabelRes.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Set_Front);
        setLabelRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Set_Surround_Left);
        setLabelRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Set_Surround_Right);
        setLabelRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Set_Surround_Rear);

        // shown with the assigned device's name once a speaker is set
        speakerLabelRes.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Front);
        speakerLabelRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Left);
        speakerLabelRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Right);
        speakerLabelRes.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Rear);

        // bundle keys used to save and restore the assigned devices and
        // distances
        deviceBundleKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, "FrontDevice");
        deviceBundleKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, "LeftDevice");
        deviceBundleKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, "RightDevice");
        deviceBundleKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, "RearDevice");
        distanceBundleKeys.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, "FrontDistance");
        distanceBundleKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, "LeftDistance");
        distanceBundleKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, "RightDistance");
        distanceBundleKeys.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, "RearDistance");
    }

    private final PlayFiController deviceManager = PlayFiController.getInstance();
    private Button doneButton;
    ImageView headerImage;
    List<SpeakerType> supportedTypes;
    /**
     * Keys are only ever put from supportedTypes, so the size never exceeds supportedTypes.size().
     * buildLayerDrawable sizes its layer array on that.
     */
    Map<SpeakerType, Drawable> speakerDrawables = new HashMap<SpeakerType, Drawable>();
    /**
     * Every supported type is present as a key; a null value means the position is unassigned.
     * Entries change only together with assignedDistances.
     */
    Map<SpeakerType, DeviceGroup> assignedDevices = new HashMap<SpeakerType, DeviceGroup>();
    /**
     * A distance is a whole-number string, or two of them joined by "$" for a stereo rear
     * position. It is null whenever the device for the same type is null.
     */
    Map<SpeakerType, String> assignedDistances = new HashMap<SpeakerType, String>();

    /** Task posted on the header image while the fragment is resumed. */
    Runnable refreshRunnable = new BlinkTransitionTask(this);

    /**
     * Check each supported type to see if the type has been assigned a device.
     *
     * @return True if a device has been assigned, false otherwise.
     */
    private boolean hasAssignedDevice() {
        for (SpeakerType type : supportedTypes) {
            DeviceGroup assignedDevice = assignedDevices.get(type);
            if (assignedDevice != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the list, header image and button states.
     */
    private void refreshState() {
        setItems(getItems());
        updateHeaderImage(getThemedContext());
        updateDoneButton();
    }

    /**
     * Shows or hides the done button based on whether all surround speaker devices have been set.
     */
    private void updateDoneButton() {
        // The button shows only when every supported position has a device. Clearing any one
        // position hides it again.
        boolean drawButton = true;
        for (SpeakerType type : supportedTypes) {
            if (assignedDevices.get(type) == null) {
                drawButton = false;
                break;
            }
        }
        doneButton.setVisibility(drawButton ? View.VISIBLE : View.GONE);
    }

    @Override
    protected final Drawable getHomeAsUpIndicator() {
        // place generic speaker icon on top of the back arrow
        Drawable combinedDrawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);
        // mutate() keeps the tint from spreading to other drawables that share the same constant
        // state.
        Drawable compatDrawable = DrawableCompat.wrap(combinedDrawable.mutate());
        int menuColor = ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color);
        DrawableCompat.setTint(compatDrawable, menuColor);
        return compatDrawable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same Runnable instance that onResume posted; a different instance would leave
        // the blink task running.
        headerImage.removeCallbacks(refreshRunnable);
        // Resets the header tag to false, the same value onResume and updateHeaderImage set.
        headerImage.setTag(Boolean.valueOf(false));
        // Resetting the transition of the speaker drawables will make sure that
        // the blinking animation effect
        // will not persist when returning to this activity/fragment.
        for (SpeakerType type : supportedTypes) {
            Drawable drawable = speakerDrawables.get(type);
            if (drawable instanceof TransitionDrawable) {
                ((TransitionDrawable) drawable).resetTransition();
            }
        }

        // Paired with addSubscriber in onResume, so onEvent is only delivered while resumed.
        deviceManager.removeSubscriber(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDoneButton();
        headerImage.setTag(Boolean.valueOf(false));
        // The first run of the task comes 1000 ms after resume.
        headerImage.postDelayed(refreshRunnable, 1000);

        deviceManager.addSubscriber(this);
    }

    @Override
    protected final List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<ListItem2>();
        // One row per supported type, in supportedTypes order. Each row's data is its SpeakerType,
        // which onItemClick3 reads back.
        for (SpeakerType type : supportedTypes) {
            DeviceGroup assignedDevice = assignedDevices.get(type);
            String distance = assignedDistances.get(type);
            ListItem2 item = buildListItem(type, assignedDevice, distance, SurroundSettings.getSpeakerIcon(type), getSetLabelRes(type),
                    getSpeakerLabelRes(type));
            items.add(item);
        }
        return items;
    }

    @Override
    protected Drawable getCustomActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    protected final CharSequence getActionBarTitle() {
        return getString(R.string.Surround_Setup);
    }

    /**
     * Updates the header image with the new resources based overridden methods.
     */
    private void updateHeaderImage(Context context) {
        headerImage.setImageDrawable(buildLayerDrawable(context));
        headerImage.setTag(Boolean.valueOf(false));
    }

    /**
     * Returns a label to display with a speaker.
     *
     * @param type The type of speaker to display a label for
     * @return The display label
     */
    private int getSpeakerLabelRes(SpeakerType type) {
        // -1 is the "no override" sentinel, so a subclass cannot use -1 as a real resource.
        int labelOverride = getLabelOverride(type);
        if (labelOverride == -1) {
            return speakerLabelRes.get(type);
        }
        return labelOverride;
    }

    @Override
    protected void saveResults(Bundle results, String action) {
        for (SpeakerType type : supportedTypes) {
            // Unassigned positions are written as null, and restoreResults reads them back as
            // unassigned.
            results.putSerializable(deviceBundleKeys.get(type), assignedDevices.get(type));
            results.putString(distanceBundleKeys.get(type), assignedDistances.get(type));
        }
        super.saveResults(results, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All other methods iterate supportedTypes, so a null or empty list is rejected before
        // super.onCreate runs.
        supportedTypes = getSupportedTypes();

        if (supportedTypes == null || supportedTypes.size() == 0) {
            throw new IllegalStateException("Supported Types Mandatory");
        }

        for (SpeakerType type : supportedTypes) {
            // Each type gets an explicit null entry, meaning unassigned, before any save, restore
            // or event handling.
            assignedDevices.put(type, null);
            assignedDistances.put(type, null);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Returns a label to display with a speaker that has not been assigned to
     * an entity.
     *
     * @param type The type of speaker to display a label for
     * @return The display label
     */
    private int getSetLabelRes(SpeakerType type) {
        int titleOverride = getTitleOverride(type);
        if (titleOverride == -1) {
            return setLabelRes.get(type);
        }
        return titleOverride;
    }

    @Override
    protected final void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {

        // Only rows built by getItems carry a SpeakerType; a null item is ignored.
        if (item != null) {
            SpeakerType type = (SpeakerType) item.getData();
            launchSpeakerSetup(type, assignedDistances.get(type));
        }
    }

    /**
     * Stores the position and distance results of another setup fragment.
     *
     * @param type The speaker type that was assigned.
     * @param device The device that was assigned.
     * @param distance The distance that was assigned.
     */
    public final void assignDevice(SpeakerType type, DeviceGroup device, String distance) {

        // check if the device just set was set in another spot
        for (SpeakerType oldType : supportedTypes) {
            // A device may hold only one position. Example: assigning device X to Left while X is
            // on Right clears Right and its distance, and refreshState then hides the done button.
            // The device must not be null, because equals is called on it.
            if (oldType == type) {
                continue;
            }
            if (device.equals(assignedDevices.get(oldType))) {
                assignedDevices.put(oldType, null);
                assignedDistances.put(oldType, null);
            }
        }

        // set the new device location
        assignedDevices.put(type, device);
        assignedDistances.put(type, distance);

        refreshState();
    }

    /**
     * Builds a single layer drawable for the header image. Includes all
     * associated speaker images.
     *
     * @return A single layer drawable that is the combination of drawables for
     *         the header.
     */
    private LayerDrawable buildLayerDrawable(Context context) {
        // generate all the images for the speakers
        for (SpeakerType type : supportedTypes) {
            // Speaker drawables are rebuilt on every call. Unassigned positions get a pulse
            // transition, which onPause resets.
            int speakerRes = getSpeakerResource(type);
            if (speakerRes == -1) {
                throw new IllegalStateException("Speaker Resource Needed for [" + type + "]");
            }
            Drawable speakerDrawable = createSpeakerDrawable(context, speakerRes, assignedDevices.get(type));
            speakerDrawables.put(type, speakerDrawable);
        }

        // Layer 0 is the background, followed by one layer per speaker. Example: 3 supported types
        // give 4 layers.
        Drawable[] layers = new Drawable[supportedTypes.size() + 1];
        layers[0] = ContextCompat.getDrawable(context, getBackgroundRes());
        int i = 1;
        // Layers follow HashMap value order, not supportedTypes order. This relies on the map
        // holding exactly one drawable per supported type.
        for (Drawable speakerDrawable : speakerDrawables.values()) {
            layers[i++] = speakerDrawable;
        }

        return new LayerDrawable(layers);
    }

    @Override
    public void onEvent(ControllerEvent event, String deviceUdn, ZoneId zoneId) {
        // Events are ignored unless isResumed() returns true.
        if (!isResumed()) {
            return;
        }

        switch (event) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                // Any assigned device missing from the main-zone list loses its position and
                // distance. A null list clears every assignment.
                if (hasAssignedDevice()) {
                    boolean refresh = false;
                    List<DeviceGroup> devices = deviceManager.getMainZoneDevices();
                    for (SpeakerType type : supportedTypes) {
                        if (isNewDevice(assignedDevices.get(type), devices)) {
                            assignedDevices.put(type, null);
                            assignedDistances.put(type, null);
                            refresh = true;
                        }
                    }
                    // The list and header are rebuilt only when at least one position was cleared.
                    if (refresh) {
                        refreshState();
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void restoreResults(Bundle results, String action) {
        for (SpeakerType type : supportedTypes) {
            // A missing key reads back as null, which leaves that position unassigned.
            assignedDevices.put(type, (DeviceGroup) results.getSerializable(deviceBundleKeys.get(type)));
            assignedDistances.put(type, results.getString(distanceBundleKeys.get(type)));
        }
        super.restoreResults(results, action);
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createContentView(themedContext, container, savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // headerImage must be assigned before updateHeaderImage, which sets its drawable and tag.
        View headerView = inflater.inflate(R.layout.rearchannel_list_header_layout, null);

        TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        headerText.setText(R.string.Select_A_Speaker_Position_To_Setup_Speaker);

        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        updateHeaderImage(themedContext);

        ImageView pressHeaderImage = (ImageView) headerView.findViewById(R.id.press_header_image);
        pressHeaderImage.setImageResource(getPressImageRes());

        View imageWrapper = headerView.findViewById(R.id.header_image_container);

        headerText.setOnTouchListener(new NoOpTouchListener(this));

        imageWrapper.setOnTouchListener(new SpeakerTouchListener(this));

        getListView().addHeaderView(headerView);

        // Final progress button for the user to advance.
        doneButton = (Button) contentView.findViewById(R.id.button1);
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(new SetupProgressClickListener(this));

        return contentView;
    }

    /**
     * Tests if two colors are near each other within a certain tolerance.
     *
     * @param color The first color
     * @param near The color to compare against
     * @param t The tolerance per color channel
     * @return True if same, false otherwise.
     */
    protected final boolean colorsNear(int color, int near, int t) {
        // Alpha is ignored, and each RGB channel must differ by at most t, inclusive. Example:
        // 0xFF102030 against 0xFF122E30 with t = 2 gives red 2 (within) and green 14 (outside), so
        // the result is false.
        return Math.abs(Color.red(color) - Color.red(near)) <= t
                && Math.abs(Color.green(color) - Color.green(near)) <= t
                && Math.abs(Color.blue(color) - Color.blue(near)) <= t;
    }

    private ListItem2 buildListItem(SpeakerType type, DeviceGroup device, String distance, int iconResId, int addTitle, int assignedTitle) {
        String title;
        String subTitle;
        ListItemType itemType;
        if (device != null) {

            // the device has been set in this location already
            itemType = ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT;
            // Assigned rows replace the position icon with a check mark.
            iconResId = R.drawable.ic_settings_check_mark;
            title = getString(assignedTitle) + ": " + device.getGroupLabel();

            // distance must be non-null whenever device is set. A value containing "$" becomes a
            // left and a right part; anything else is one integer. A non-numeric part throws
            // NumberFormatException.
            if (distance.contains("$")) {
                // Surround Stereo location, add L & R distances
                // to subtitle

                // Retrieve the left and right distances, and create
                // a subTitle string
                List<String> splitDistances = SurroundSettings.splitDollarSeparated(distance);
                subTitle = "" + getString(R.string.Left) + ": ";
                subTitle += SurroundSettings.formatFeetAndMeters(Integer.valueOf(splitDistances.get(0)), getResources());
                subTitle += ", " + getString(R.string.Right) + ": ";
                subTitle += SurroundSettings.formatFeetAndMeters(Integer.valueOf(splitDistances.get(1)), getResources());
            } else {
                // Retrieve the distance and set in subtitle String
                subTitle = "" + getString(R.string.Distance) + " ";
                subTitle += SurroundSettings.formatFeetAndMeters(Integer.valueOf(distance), getResources());
            }
        } else {

            // speaker has been not been set, show prompt to assign speaker
            itemType = ListItemType.LIST_ITEM_ART_TEXT;
            title = getString(addTitle);
            subTitle = null;
        }

        ListItem2 item = new ListItem2(itemType);
        item.setTextColor(iconResId);
        item.setTitle(title);
        item.setLabel(subTitle);
        item.setData(type);

        return item;
    }

    /**
     * Helper method to get the Color(an integer representation of the RGB
     * color) of the Pixel located at the coordinates x and y in the
     * press header image.<br>
     * NOTE: Performance of this method may not be optimal because a local copy
     * of the bitmap is created, and the image is reprocessed every time this
     * method is called.
     *
     * @param view The view whose children will be searched.
     * @param x The x coordinate of the Pixel being inquired.
     * @param y The y coordinate of the Pixel being inquired.
     * @return The color of the pixel located at x and y.
     */
    int getPixelColor(View view, int x, int y) {

        // x and y must lie inside the view's drawing cache bitmap, or getPixel throws
        // IllegalArgumentException.
        ImageView tempImageView = (ImageView) view.findViewById(R.id.press_header_image);

        // Copy the ImageView's drawing cache into a bitmap
        tempImageView.setDrawingCacheEnabled(true);
        // The copy is taken before the cache is disabled, because disabling it discards the cached
        // bitmap.
        Bitmap imageViewBitmap = Bitmap.createBitmap(tempImageView.getDrawingCache());
        tempImageView.setDrawingCacheEnabled(false);

        return imageViewBitmap.getPixel(x, y);
    }

    /**
     * Helper method to create and initialize a speaker drawable. If a device
     * has not been set, the returned drawable will be a transition drawable
     * useful for blinking when a speaker is not set.
     *
     * @return Initialized speaker drawable.
     */
    private static Drawable createSpeakerDrawable(Context context, int resource, DeviceGroup device) {
        Drawable speakerDrawable;
        if (device == null) {
            speakerDrawable = SurroundSettings.createPulseTransition(context, resource);
        } else {
            speakerDrawable = ContextCompat.getDrawable(context, resource);
        }
        return speakerDrawable;
    }

    void launchSpeakerSetup(SpeakerType type, String distance) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.select_speaker_setup_fragment");
        intent.putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", type);
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", getSetupType());
        intent.putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", distance);
        // The flag is true only when both hasRearReceiver(type) and hasRearDevice() are true.
        intent.putExtra("RearReceiverDevice", hasRearReceiver(type) && hasRearDevice());
        intent.putExtra("RearDeviceCount", getRearDeviceCount());

        // Add the speaker devices to the launch intent.
        for (SpeakerType devTtype : supportedTypes) {
            // Every supported position's current device is sent, including nulls for unassigned
            // positions.
            intent.putExtra(deviceArgKeys.get(devTtype), assignedDevices.get(devTtype));
        }

        getBroadcastManager().sendBroadcast(intent);
    }

    private boolean isNewDevice(DeviceGroup device, List<DeviceGroup> devices) {
        // A null device never counts as new. With a null list, every assigned device counts as
        // gone.
        if (device != null && (devices == null || !devices.contains(device))) {
            return true;
        }
        return false;
    }

    @Override
    protected final int getLayoutId2() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected boolean hasCustomActionBarBackground() {
        return true;
    }

    protected abstract int getSpeakerResource(SpeakerType type);

    protected abstract int getBackgroundRes();

    protected abstract int getPressImageRes();

    protected abstract boolean hasRearReceiver(SpeakerType type);

    @Override
    protected final boolean shouldCustomizeActionBar() {
        return true;
    }

    protected abstract SetupType getSetupType();

    protected abstract List<SpeakerType> getSupportedTypes();

    /**
     * Returns the rear device count passed to the speaker setup screen.
     */
    protected abstract int getRearDeviceCount();

    /**
     * Returns whether the speaker setup screen is told to use a rear receiver
     * device, together with {@link #hasRearReceiver(SpeakerType)}.
     */
    protected abstract boolean hasRearDevice();

    /**
     * Returning -1 keeps the default from setLabelRes; any other value replaces it.
     */
    protected int getTitleOverride(SpeakerType type) {
        return -1;
    }

    /**
     * Returning -1 keeps the default from speakerLabelRes; any other value replaces it.
     */
    protected int getLabelOverride(SpeakerType type) {
        return -1;
    }

    protected abstract SpeakerType getSpeakerType(int index);

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected final int getThemeResId() {
        return R.style.Theme_RearChannel;
    }
}
