package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.NetworkType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the app version, copyright, the connected devices and links to the legal documents.
 */
public class AboutFragment extends ThemedActionBarFragment {

    private PlayFiController controller;
    private LocalBroadcastManager broadcastManager;
    /**
     * True when the installed app carries FLAG_DEBUGGABLE; stays false if the lookup in onAttach
     * fails, so device rows then use the shorter layout.
     */
    private boolean isDebuggable;
    /**
     * Falls back to "???" when the package lookup fails, so the version row never shows null.
     */
    private String versionName;
    /**
     * Last line of the bundled version asset, or null when the asset can't be read.
     */
    private String playFiVersion;
    /**
     * Localized position names cached in onCreate and shown on satellite rows in getItems.
     */
    private String leftFront;
    private String rightFront;
    private String leftSurround;
    private String rightSurround;
    private String rearSpeaker;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable drawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_about);
        // mutate gives this drawable its own state, so the tint applied next does not leak into
        // other drawables that share the same resource constant state.
        Drawable mutated = drawable.mutate();
        drawable = DrawableCompat.wrap(mutated);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.verbose(logTag, "onCreateOptionsMenu [" + this + "]");
        // The inflated menu supplies action_refresh, handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.generic_refresh_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_refresh:
                final Activity activity = getActivity();
                // Rebuilds every row from current controller data, so devices that joined or left
                // since the screen opened are shown.
                setItems(getItems());
                Toast.makeText(activity.getApplicationContext(), R.string.Refreshed, Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        // The broadcast manager only reaches receivers registered with it in this process;
        // onItemClick3 relies on it to open documents.
        broadcastManager = LocalBroadcastManager.getInstance(context);

        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // FLAG_DEBUGGABLE reflects the manifest's debuggable attribute; any exception here is
            // logged and leaves the field at its default of false.
            isDebuggable = (applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Logger.error(logTag, "Error: " + e);
        }

        versionName = "???";
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "NameNotFoundException: " + e);
        }

        try {
            // Reads the asset line by line and keeps only the last line, so a file with lines "a"
            // and "b" yields "b"; an empty file leaves playFiVersion null.
            InputStream is = activity.getApplicationContext().getAssets().open("PLAYFI_VERSION.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                Logger.debug(logTag, "get PlayFi Version: " + line);
                playFiVersion = line;
                line = reader.readLine();
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            Logger.error(logTag, "IOException when trying to get PlayFiVersion");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Cached here, after onAttach, so getItems can build satellite rows without resolving
        // these strings for each speaker.
        leftFront = getString(R.string.Left_Front);
        rightFront = getString(R.string.Right_Front);
        leftSurround = getString(R.string.Left_Surround);
        rightSurround = getString(R.string.Right_Surround);
        rearSpeaker = getString(R.string.Rear_Speaker);
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList();
        // The header row always comes first; it is disabled and its data tag 1 makes onItemClick3
        // ignore it.
        ListItem2 settingsListItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT);
        settingsListItem.setTitle(getResources().getString(R.string.Version) + ": " + versionName);
        String label;
        switch (BrandDefaults.DEFAULT_BRAND) {
            case DEFINITIVE:
                label = String.format(getString(R.string.Copyright_License), getString(R.string.Definitive_Technology));
                break;
            case POLK_OMNI:
                label = String.format(getString(R.string.Copyright_License), getString(R.string.Polk_Audio));
                break;
            default:
                label = "";
                break;
        }
        settingsListItem.setLabel(String.format(getResources().getString(R.string.Copyright), String.valueOf(Calendar.getInstance().get(Calendar.YEAR))) + label + " " + getResources().getString(R.string.All_Rights_Reserved) + ".");
        String ipAddress = controller.getLocalIpAddress();
        // A null local address is shown as "???" rather than the word null.
        if (ipAddress == null) {
            ipAddress = "???";
        }
        settingsListItem.setDescription(getResources().getString(R.string.IP_Address) + ": " + ipAddress);
        settingsListItem.setEnabled(false);
        settingsListItem.setData(1);
        items.add(settingsListItem);
        // Only zone 0 is listed, in alphabetical order; a null list or null group is skipped, and
        // each group yields one row per device name.
        List<DeviceGroup> devices = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (devices != null) {
            for (DeviceGroup listMediaPlayer : devices) {
                if (listMediaPlayer != null) {
                    for (String deviceId : listMediaPlayer.getDeviceNames()) {
                        ListItem2 settingsListItem2;
                        // Debuggable builds use the taller layout because they fill one more line,
                        // the partner info set below.
                        if (isDebuggable) {
                            settingsListItem2 = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT);
                        } else {
                            settingsListItem2 = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
                        }
                        settingsListItem2.setEnabled(false);
                        settingsListItem2.setData(1);
                        // Only DeviceType2.SPEAKER is labelled a speaker. Every other type is shown
                        // as a receiver.
                        if (DeviceType2.SPEAKER == listMediaPlayer.getSpeakerRoleByName(deviceId)) {
                            settingsListItem2.setTitle(getString(R.string.PlayFi) + " " + getString(R.string.Speaker) + " - " + listMediaPlayer.getDisplayNameByName(deviceId));
                        } else {
                            settingsListItem2.setTitle(getString(R.string.PlayFi) + " " + getString(R.string.Receiver) + " - " + listMediaPlayer.getDisplayNameByName(deviceId));
                        }
                        // The SDK carries no partner, product, module or hardware ids.
                        String partnerId = null;
                        // For this receiver row any old MCU part of the controller's capability
                        // text is cut off before the version decoded from getMcuVersion is
                        // appended; see buildCapabilityText.
                        String capabilityText = buildCapabilityText(partnerId, controller.getMcuVersion(deviceId), controller.getCapabilities(deviceId), true, null, "");
                        // The label shows how this device reaches the network, or is empty if its
                        // type can't be found.
                        String buildConnectionDescription = buildConnectionDescription(listMediaPlayer, deviceId);
                        settingsListItem2.setLabel(buildConnectionDescription);
                        settingsListItem2.setDescription(capabilityText);
                        // The thumbnail slot carries text here: the device's setting value and the
                        // id with its first six characters dropped, so "abcdef1234" shows as
                        // "1234"; an id shorter than six characters throws
                        // StringIndexOutOfBoundsException.
                        settingsListItem2.setThumbnailUrl(getString(R.string.IP_Address) + ": " + controller.getSettingValue(deviceId) + ", " + getString(R.string.ID) + ": " + deviceId.substring(6));
                        if (isDebuggable) {
                            // With all three arguments null this yields "Partner: null, Product:
                            // null".
                            settingsListItem2.setImageUrl(buildPartnerInfo(partnerId, null, null));
                        }
                        items.add(settingsListItem2);
                        // Home-theater groups add one row per satellite after the receiver's row,
                        // each labelled with its position in the setup.
                        if (listMediaPlayer instanceof SpeakerSetupConfig) {
                            SpeakerSetupConfig homeTheaterReceiver = (SpeakerSetupConfig) listMediaPlayer;
                            // When true, left and right channels below are both named with the
                            // rear-speaker string instead of the surround names.
                            boolean singleReceiverTwoRearSetup = homeTheaterReceiver.getFirstStereoSecondaryId() == SpeakerSetupConfig.RearSetupType.SINGLE_RECEIVER_TWO_REAR_SETUP;
                            String soundBarName = getString(R.string.SoundBar);
                            label = getString(R.string.Subwoofer);
                            String secondSubwooferName = getString(R.string.Subwoofer_Second);
                            SpeakerSetupConfig.SetupType surroundSetup = homeTheaterReceiver.getFirstSpeakerId();
                            // In the six setups with two subwoofers the first one gets its own
                            // name, so it can be told apart from the LOW_FREQUENCY_EFFECTS_2
                            // speaker.
                            if (surroundSetup == SpeakerSetupConfig.SetupType.TV_WITH_TWO_SUBWOOFERS_SETUP || surroundSetup == SpeakerSetupConfig.SetupType.TV_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP || surroundSetup == SpeakerSetupConfig.SetupType.SOUNDBAR_WITH_TWO_SUBWOOFERS_SETUP || surroundSetup == SpeakerSetupConfig.SetupType.SOUNDBAR_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP || surroundSetup == SpeakerSetupConfig.SetupType.TWO_FRONT_SPEAKERS_WITH_TWO_SUBWOOFERS_SETUP || surroundSetup == SpeakerSetupConfig.SetupType.TWO_FRONT_SPEAKERS_WITH_TWO_SPEAKERS_AND_TWO_SUBWOOFERS_SETUP) {
                                label = getString(R.string.Subwoofer_First);
                            }
                            for (ChannelConfig slaveSpeaker : homeTheaterReceiver.getFirstStereoId()) {
                                String positionName = null;
                                // A configured setup names each satellite by its source position;
                                // while the setup is NOT_YET_SETUP only its channel is used.
                                if (homeTheaterReceiver.getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP) {
                                    switch (slaveSpeaker.getSource()) {
                                        case SOUNDBAR_2CH:
                                        case SOUNDBAR_3CH:
                                        case SOUNDBAR_31CH:
                                        case SOUNDBAR_51CH:
                                            positionName = soundBarName;
                                            break;
                                        case LEFT:
                                            positionName = leftFront;
                                            break;
                                        case RIGHT:
                                            positionName = rightFront;
                                            break;
                                        case REAR_LEFT:
                                            positionName = leftSurround;
                                            break;
                                        case REAR_RIGHT:
                                            positionName = rightSurround;
                                            break;
                                        case LOW_FREQUENCY_EFFECTS:
                                            positionName = label;
                                            break;
                                        case LOW_FREQUENCY_EFFECTS_2:
                                            positionName = secondSubwooferName;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (slaveSpeaker.getChannel()) {
                                        case LEFT_CHANNEL:
                                            positionName = singleReceiverTwoRearSetup ? rearSpeaker : leftSurround;
                                            break;
                                        case RIGHT_CHANNEL:
                                            positionName = singleReceiverTwoRearSetup ? rearSpeaker : rightSurround;
                                            break;
                                        case REAR_CHANNEL:
                                            positionName = rearSpeaker;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Satellites whose source or channel maps to no name get no row.
                                if (positionName != null) {
                                    // The satellite's name becomes the row title, the group label
                                    // and position fill the connection text, and its firmware is
                                    // passed as the version for the MCU suffix.
                                    items.add(createSlaveItem(slaveSpeaker.getName(), "", slaveSpeaker.getChannelMapValues(), slaveSpeaker.getSourceId(), null, null, homeTheaterReceiver.getGroupLabel(), positionName, slaveSpeaker.getFirmware(), ""));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The three document rows are the only enabled rows; tags 3, 4 and 2 select privacy
        // policy, terms and licenses in onItemClick3.
        ListItem2 settingsListItem3 = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
        settingsListItem3.setTitle(getResources().getString(R.string.Privacy_Policy));
        settingsListItem3.setEnabled(true);
        settingsListItem3.setData(3);
        items.add(settingsListItem3);
        settingsListItem3 = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
        settingsListItem3.setTitle(getResources().getString(R.string.Terms_and_Conditions));
        settingsListItem3.setEnabled(true);
        settingsListItem3.setData(4);
        items.add(settingsListItem3);
        settingsListItem3 = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
        settingsListItem3.setTitle(getResources().getString(R.string.Licenses));
        settingsListItem3.setEnabled(true);
        settingsListItem3.setData(2);
        items.add(settingsListItem3);
        return items;
    }

    /**
     * Builds a read-only row for a home-theater satellite. Unlike the receiver row it does not
     * truncate capabilities, so with an empty description and firmware "1.2" the description reads
     * "CAP:  MCU: 1.2", unless the channel map encodes an MCU version for one of the two listed
     * brands.
     */
    private ListItem2 createSlaveItem(String deviceId, String deviceDescription, int[] channelMap, String playfiId, String productDescription, String partnerId, String friendlyName, String channelName, String playfiVersion, String hardwareVersion) {
        ListItem2 settingsListItem;
        if (isDebuggable) {
            settingsListItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        } else {
            settingsListItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        }
        settingsListItem.setEnabled(false);
        settingsListItem.setData(1);
        settingsListItem.setTitle(getString(R.string.PlayFi) + " " + getString(R.string.Speaker) + " - " + deviceId);
        String buildCapabilityText = buildCapabilityText(partnerId, channelMap, deviceDescription, false, playfiVersion, hardwareVersion);
        settingsListItem.setLabel(String.format(getString(R.string.Connected_to_Master), friendlyName, channelName));
        settingsListItem.setDescription("CAP: " + buildCapabilityText);
        // playfiId must have at least six characters; the first six are dropped from the displayed
        // id.
        settingsListItem.setThumbnailUrl(getString(R.string.ID) + ": " + playfiId.substring(6));
        if (isDebuggable) {
            // Two-argument overload, so no module part is appended.
            settingsListItem.setImageUrl(buildPartnerInfo(partnerId, productDescription));
        }
        return settingsListItem;
    }

    private String buildConnectionDescription(DeviceGroup player, String deviceId) {
        NetworkType networkType = null;
        // Unless the group is a stereo pair of exactly two devices, the first entry the info map
        // iterates is used for every device in the group; an empty map makes next() throw
        // NoSuchElementException.
        if (player.getType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || player.getDeviceNames().size() != 2) {
            networkType = (NetworkType) ((Map.Entry) player.getDeviceInfoMap().entrySet().iterator().next()).getValue();
        } else {
            // For a two-device stereo pair each device has its own network type; a deviceId
            // missing from the map leaves networkType null and the label empty.
            for (Map.Entry<String, NetworkType> entry : player.getDeviceInfoMap().entrySet()) {
                if (entry.getKey().equals(deviceId)) {
                    networkType = entry.getValue();
                }
            }
        }
        String result = "";
        if (networkType == null) {
            return result;
        }
        switch (networkType) {
            case WIRED:
                return "" + getString(R.string.Wired_Connection);
            case WIRELESS_2_4_G:
                return "" + getString(R.string.WiFi_Connection) + " (2.4GHz)";
            case WIRELESS_5_G:
                return "" + getString(R.string.WiFi_Connection) + " (5GHz)";
            case OTHER_NETWORK_TYPE:
                // Other network types show the name the enum value carries instead of a localized
                // string.
                return "" + networkType.getName();
            default:
                return result;
        }
    }

    private String buildPartnerInfo(String manufacturerId, String productDescription) {
        return buildPartnerInfo(manufacturerId, productDescription, null);
    }

    /**
     * Joins the fields with ", "; null values print as "null", and the module part is added only
     * when moduleId is non-null, e.g. ("A", "B", "C") gives "Partner: A, Product: B, Module: C".
     */
    private String buildPartnerInfo(String manufacturerId, String productDescription, String moduleId) {
        String info = "Partner: " + manufacturerId + ", Product: " + productDescription;
        if (moduleId != null) {
            return info + ", Module: " + moduleId;
        }
        return info;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 settingsListItem) {
        Intent intent;
        // Dispatch uses the data tag set in getItems, not the click position, so the list header
        // added in createContentView does not shift it. Tag 1 rows fall to default and do nothing,
        // and the cast requires the tag to be an Integer.
        switch ((Integer) settingsListItem.getData()) {
            case 2:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.licenses_fragment");
                // Each document is opened by whichever local receiver handles this action; nothing
                // happens if none is registered.
                broadcastManager.sendBroadcast(intent);
                return;
            case 3:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.privacy_policy");
                broadcastManager.sendBroadcast(intent);
                return;
            case 4:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.terms_and_conditions");
                broadcastManager.sendBroadcast(intent);
                return;
            default:
                return;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.About);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected View createContentView(Context context, ViewGroup viewGroup, Bundle bundle) {
        // The base class builds the view first, so getListView has a list to configure.
        View view = super.createContentView(context, viewGroup, bundle);
        ListView listView = getListView();
        listView.setDivider(null);
        // The header is added as not selectable, so taps on it produce no item click.
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.about_fragment_brandable_list_header, null), null, false);
        ((TextView) view.findViewById(R.id.textview_brandable_name)).setText(String.format(getResources().getString(R.string.App_Name_Application), getResources().getString(R.string.App_Name)));
        return view;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.about_fragment_brandable_list;
    }

    /**
     * Appends an MCU version to capabilities. For the two listed brands a two-entry channelMap
     * whose first entry is 128 or more is decoded, so {130, 7} gives "MCU: 2.007". With
     * truncateAtMcu, capabilities is first cut before its first "MCU", so "X MCU: old" becomes "X
     * MCU: 2.007"; it must then contain "MCU", or substring throws. A non-empty hardwareVersion
     * adds " HW: " and its value, and it must not be null.
     */
    private String buildCapabilityText(String partnerId, int[] channelMap, String capabilities, boolean truncateAtMcu, String playfiVersion, String hardwareVersion) {
        String capabilityText = "";
        boolean playfiVersionHandled = false;
        switch (BrandDefaults.DEFAULT_BRAND) {
            case DEFINITIVE:
            case POLK_OMNI:
                // A first byte of 128 or more holds the MCU major version plus 128
                if (channelMap != null && channelMap.length == 2 && channelMap[0] >= 128) {
                    Logger.debug(logTag, "temp (1): " + capabilities);
                    if (truncateAtMcu) {
                        capabilities = capabilities.substring(0, capabilities.indexOf("MCU"));
                        Logger.debug(logTag, "temp (2): " + capabilities);
                    }
                    // %03d pads the minor part to three digits, so 7 prints as 007.
                    capabilityText = capabilities.concat("MCU: " + (channelMap[0] - 128) + "." + String.format(Locale.getDefault(), "%03d", channelMap[1]));
                    Logger.debug(logTag, "temp (3): " + capabilityText);
                    playfiVersionHandled = true;
                    // The break sits inside the if; when the map doesn't qualify, control leaves
                    // the switch anyway, since no case follows.
                    break;
                }
        }
        // When truncateAtMcu is set but nothing was decoded, capabilities passes through
        // unchanged; without truncation a non-null playfiVersion is appended after " MCU: ".
        if (playfiVersionHandled) {
            capabilities = capabilityText;
        } else if (!truncateAtMcu && playfiVersion != null) {
            capabilities = capabilities + " MCU: " + playfiVersion;
        }
        if (hardwareVersion.length() > 0) {
            return capabilities + " HW: " + hardwareVersion;
        }
        return capabilities;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_About;
    }

    @Override
    public String getLogTag() {
        return "AboutFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
