/*
 * Shows the Alexa settings list for one Play-Fi device group, or for one member of it when a
 * device index is passed. onAttach reads the group and index from the arguments and sets
 * capability flags from the controller. getItems then builds either the single-device list or the
 * group list from those flags, the queried locale and the debug info. Clicks and spinner picks
 * either broadcast a navigation intent through LocalBroadcastManager or start a loader. Each
 * loader callback object is handed this fragment, whose package-private final methods show toasts
 * and progress and refresh the list. The queried locale survives recreation through saveResults
 * and restoreResults.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment represents the Settings section of Alexa integration.
 *
 * In this fragment the user is able to perform various tasks like changing languages, setting
 * sounds or Remote Voice Control, and signing out.
 */
public class AlexaSettingsFragment extends AbsDummyListFragment {
    /**
     * Every navigation request in this fragment goes out as a local broadcast. onAttach assigns
     * this field, and it runs before any click or loader method can use it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * showProgressDialog creates this lazily and dismissProgressDialog sets it back to null. A
     * non-null value means a dialog was built and not yet dismissed through dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The Play-Fi device that is used for Alexa.
     */
    DeviceGroup playFiDevice;

    /**
     * The index of the specific device from <code>playFiDevice</code> that should be used.
     * <p>
     * Note: A value of <code>-1</code> indicates to use all devices in <code>playFiDevice</code>.
     */
    int deviceIndex;

    /**
     * The locale returned by the previous query.
     */
    String queriedLocale;

    /**
     * The debug info used for 3pda staging.
     */
    String[] debugInfo;

    /**
     * Flag to track if the {@link DeviceGroup device} supports the Alexa features.
     */
    private boolean isAlexaSupported;

    /**
     * Flag to track if {@link PlayFiController controller} is authenticated with the Alexa cloud.
     */
    private boolean isAlexaSignedIn;

    /**
     * Flag to track if the {@link DeviceGroup device} supports the 3PDA integration.
     */
    private boolean isPlayFiServiceSupported;

    /**
     * Flag to track if {@link PlayFiController controller} is registered with the 3PDA cloud.
     */
    private boolean isPlayFiCloudRegistered;

    /**
     * Flag to track if 3PDA Skill is enabled.
     */
    private boolean isPlayFiSkillEnabled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Bundle args = getArguments();
        // The bundle carries the group under the serializable key and the index under the int key.
        // A missing index defaults to -1, which selects the whole group.
        playFiDevice = (DeviceGroup) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        deviceIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
        // With no group, a toast is shown, the main menu is requested, and the early return leaves
        // every capability flag false. Both item builders then yield an empty list.
        if (playFiDevice == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();

            navigateToMainMenu();
            return;
        }

        // Assign supported capabilities.
        try {
            // A GroupException ends the assignments early. Flags set before the throw keep their
            // values, and the rest stay false.
            final PlayFiController controller = PlayFiController.getInstance();
            // There are three cases. An explicit index checks only that member's Alexa state. A
            // two-member stereo pair without an index checks only the Play-Fi service flags, so
            // isAlexaSupported stays false. Any other group checks both sets of flags.
            if (deviceIndex != -1) {
                // Single device
                isAlexaSupported = playFiDevice.isSpeakerGaAt(deviceIndex);
                isAlexaSignedIn = controller.checkDeviceIndex(playFiDevice, deviceIndex);
            } else if (playFiDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES &&
                    playFiDevice.getDeviceNames().size() == 2) {
                // Stereo mode
                isPlayFiServiceSupported = playFiDevice.hasAnyEaDevice();
                isPlayFiCloudRegistered = controller.isDeviceLinked(playFiDevice);
                isPlayFiSkillEnabled = controller.isDeviceAttached(playFiDevice);
            } else {
                // Group mode
                isAlexaSupported = playFiDevice.hasAnyGaDevice();
                isAlexaSignedIn = controller.isDeviceSynced(playFiDevice);
                isPlayFiServiceSupported = playFiDevice.hasAnyEaDevice();
                isPlayFiCloudRegistered = controller.isDeviceLinked(playFiDevice);
                isPlayFiSkillEnabled = controller.isDeviceAttached(playFiDevice);
            }
        } catch (DeviceGroup.GroupException e) {
            // Suppress exception
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    public String getLogTag() {
        return "AlexaSettingsFragment";
    }



    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        Logger.debug(logTag, "onRestoreDataSet " + this + ", savedInstanceState: " + savedInstanceState);

        super.restoreResults(savedInstanceState, key);

        // This reads back the locale that saveResults stored under the same key. When a locale was
        // restored, startGetLocaleTask2 skips its query because queriedLocale is no longer null.
        queriedLocale = savedInstanceState.getString("queried_locale_key", null);
        Logger.debug(logTag, "onRestoreDataSet - mQueriedLocale: [" + queriedLocale + "]");

    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        Logger.debug(logTag, "onSaveDataSet " + this);

        super.saveResults(outState, key);

        // Keeping the queried locale lets a recreated fragment rebuild the language spinner
        // without asking the device again.
        outState.putString("queried_locale_key", queriedLocale);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, "onActivityCreated " + this);
        super.onActivityCreated(savedInstanceState);

        // The query starts only when no locale is known yet. Until it arrives, both builders show
        // a progress row where the language spinner would be.
        startGetLocaleTask2();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int positionInList, long id, ListItem2 listItem) {
        // Each row carries its action tag as data. Tags with no case here, such as the progress,
        // language and staging info rows, fall to default and do nothing.
        String tag = (String) listItem.getData();
        switch (tag) {
            case "list_item_sounds": {
                Intent intent = new Intent();
                // Opens the sounds screen for the same group and index.
                intent.setAction("com.solrovia.playfi.alexa.ui.alexa_sounds_fragment");
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", playFiDevice);
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
                localBroadcastManager.sendBroadcast(intent);
            }
            break;

            case "list_item_alexa_sign_out":
                // Sign-out is not started directly; a confirmation dialog is shown first.
                showSignOutConfirmation();
                break;

            case "list_item_alexa_sign_in": {
                Brand deviceType;
                // An indexed member of a two-device stereo pair resolves its brand from that
                // member; anything else resolves it for the whole group. For example, index 0 of
                // such a pair goes to resolveStereoDeviceType, while index -1 goes to
                // resolveDeviceType.
                if (deviceIndex != -1 && playFiDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && playFiDevice.getDeviceNames().size() == 2) {
                    deviceType = PlayFiDeviceResolver.resolveStereoDeviceType(playFiDevice, deviceIndex);
                } else {
                    deviceType = PlayFiDeviceResolver.resolveDeviceType(playFiDevice);
                }

                // A resolved brand leads to the screen saying another app is required. A null
                // brand opens the Alexa sign-in splash with the group and index.
                if (deviceType != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
                    intent.putExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg", deviceType);
                    localBroadcastManager.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment");
                    intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", playFiDevice);
                    intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
            break;

            case "list_item_hide_orange_light":
                // The loader receives the current index, which is -1 when the whole group is
                // shown.
                if (playFiDevice != null) {
                    startHideOrangeLightTask(playFiDevice, deviceIndex);
                }

                break;

            case "list_item_3pda_sign_out": {
                // Removing the Play-Fi cloud registration also asks for confirmation before
                // anything runs.
                showRemoveRegistrationDialog();
            }
            break;

            case "list_item_3pda_sign_in": {
                Intent intent = new Intent();
                // The connected-speaker screens get only the group and no index, since their rows
                // are built only in the group list.
                intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", playFiDevice);
                localBroadcastManager.sendBroadcast(intent);
            }
            break;

            case "list_item_enable_playfi_skill": {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment");
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", playFiDevice);
                localBroadcastManager.sendBroadcast(intent);
            }
            break;

            case "list_item_remote_voice_control_not_working": {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment");
                // The tip screen needs no extras.
                localBroadcastManager.sendBroadcast(intent);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onItemSelected(ListItem2 listItem, int positionInList, int positionInSpinner, long id) {
        Logger.debug(logTag, "onSpinnerItemSelected - positionInList: " + positionInList + ", positionInSpinner: " + positionInSpinner);

        // The spinner position indexes the language name list, and that name maps to its locale
        // code. For example, position 2 takes the third name and yields that name's code, or null
        // if it has none.
        String locale = AlexaLanguages.localeCodes.get(AlexaLanguages.languageNames.get(positionInSpinner));
        Logger.debug(logTag, "onSpinnerItemSelected - localeCode: " + locale);

        // Picking the language that is already current, or one with no code, starts no set-locale
        // loader.
        if (locale != null && !locale.equals(queriedLocale)) {
            startSetLocaleTask2(locale);
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected List<ListItem2> getItems() {
        // An index of -1 selects the full group list. Any other index selects the shorter
        // per-device list, which has only Alexa rows.
        if (deviceIndex != -1) {
            return buildDeviceSettingsItems();
        } else {
            return buildMainSettingsItems();
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return AlexaSettingsViewModel.class;
    }

    /**
     * Builds main menu list item data set.
     *
     * @return a list of {@link ListItem2} objects
     */
    private List<ListItem2> buildMainSettingsItems() {
        List<ListItem2> listItems = new ArrayList<>();
        ListItem2 progressBarListItem;
        // Settings
        if (isAlexaSupported && isAlexaSignedIn) {
            // Header
            ListItem2 headerListItem = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
            // Section headers are disabled, and their titles are upper-cased in the default
            // locale.
            headerListItem.setEnabled(false);
            headerListItem.setTitle(getString(R.string.Alexa_Settings).toUpperCase(Locale.getDefault()));
            listItems.add(headerListItem);

            // With a known code, the inverse map gives its language name and indexOf gives that
            // name's position. indexOf returns -1 when the name is not in the list.
            if (queriedLocale != null) {
                CharSequence defaultItem = AlexaLanguages.localeCodes.inverse().get(queriedLocale);
                int indexOfDefault = AlexaLanguages.languageNames.indexOf(defaultItem);
                Logger.debug(logTag, "Spinner - defaultItem: " + defaultItem + ", indexOfDefault: " + indexOfDefault);
                // The adapter lists every language name, so spinner positions match the indexes
                // used in onItemSelected.
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getThemedContext(),
                        android.R.layout.simple_spinner_item, AlexaLanguages.languageNames);
                adapter.setDropDownViewResource(R.layout.generic_select_dialog_singlechoice);
                ListItem2 spinnerListItem = new ListItem2(ListItemType.LIST_ITEM_DIALOG_SPINNER);
                spinnerListItem.setAdapter(adapter);
                spinnerListItem.setDropdownPosition(indexOfDefault);
                spinnerListItem.setData("list_item_set_language");
                listItems.add(spinnerListItem);
            } else {
                progressBarListItem = new ListItem2(ListItemType.LIST_ITEM_INDETERMINATE_PROGRESSBAR);
                progressBarListItem.setData("list_item_progress_bar");
                listItems.add(progressBarListItem);
            }

            // Sounds is offered only when Alexa is both supported and signed in.
            ListItem2 soundsListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            soundsListItem.setTitle(getText(R.string.Alexa_Sounds));
            soundsListItem.setData("list_item_sounds");
            listItems.add(soundsListItem);
        }

        // Alexa Voice Service
        if (isAlexaSupported) {
            ListItem2 headerListItem = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
            headerListItem.setEnabled(false);
            headerListItem.setTitle(getString(R.string.Alexa_Voice_Service).toUpperCase(Locale.getDefault()));
            listItems.add(headerListItem);

            // When signed in, one sign-out row is added. When signed out, a sign-in row and the
            // hide-orange-light row are added.
            if (isAlexaSignedIn) {
                // Signed In
                ListItem2 signInItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                signInItem.setTitle(getText(R.string.Alexa_Sign_Out));
                signInItem.setLabel(getString(R.string.Alexa_Sign_out_of_Alexa_Voice_Service_Message));
                signInItem.setData("list_item_alexa_sign_out");
                listItems.add(signInItem);
            } else {
                // Signed Out
                ListItem2 signedOut = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                signedOut.setTitle(getText(R.string.Alexa_Sign_In));
                signedOut.setLabel(getString(R.string.Alexa_Sign_in_for_Alexa_Voice_Service_Message));
                signedOut.setData("list_item_alexa_sign_in");
                listItems.add(signedOut);

                ListItem2 stayHidden = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                stayHidden.setTitle(getText(R.string.Alexa_Hide_Orange_Light));
                stayHidden.setLabel(getString(R.string.Alexa_Hide_Orange_Light_Message));
                stayHidden.setData("list_item_hide_orange_light");
                listItems.add(stayHidden);
            }
        }

        // PlayFi Service Settings
        if (isPlayFiServiceSupported) {
            // Without Alexa support none of the earlier sections exist, so this header is left
            // out.
            if (isAlexaSupported) {
                ListItem2 headerListItem = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
                headerListItem.setEnabled(false);
                headerListItem.setTitle(getString(R.string.Alexa_PlayFi_Service_Settings).toUpperCase(Locale.getDefault()));
                listItems.add(headerListItem);
            }

            // A registered device always gets the sign-out row. The enable-skill row comes before
            // it when the skill is off, and the tip row follows it when the skill is on. An
            // unregistered device gets only the sign-in row.
            if (isPlayFiCloudRegistered) {

                if (!isPlayFiSkillEnabled) {
                    ListItem2 signIn2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    signIn2.setTitle(getText(R.string.Alexa_Enable_PlayFi_Skill));
                    signIn2.setLabel(getString(R.string.Alexa_Enable_PlayFi_Skill_Message));
                    signIn2.setData("list_item_enable_playfi_skill");
                    listItems.add(signIn2);
                }

                ListItem2 signIn2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                signIn2.setTitle(getText(R.string.Alexa_Sign_Out));
                signIn2.setLabel(getString(R.string.Alexa_Remove_PlayFi_Cloud_Registration_Message));
                signIn2.setData("list_item_3pda_sign_out");
                listItems.add(signIn2);

                if (isPlayFiSkillEnabled) {
                    ListItem2 remoteVoiceFix = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    remoteVoiceFix.setTitle(getText(R.string.Alexa_Remote_Voice_Control_Not_Working));
                    remoteVoiceFix.setLabel(getString(R.string.Alexa_Remote_Voice_Control_Not_Working_Message));
                    remoteVoiceFix.setData("list_item_remote_voice_control_not_working");
                    listItems.add(remoteVoiceFix);
                }

                // Only for staging
                if (AlexaEndpoints.isStagingEnabled()) {
                    if (debugInfo != null) {
                        ListItem2 info = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        info.setTitle("Stage Info [" + debugInfo[0] + "]");
                        info.setData("list_item_3pda_debug_info");
                        listItems.add(info);

                        ListItem2 info2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        info2.setTitle("Email Info [" + debugInfo[1] + "]");
                        info2.setData("list_item_3pda_debug_info");
                        listItems.add(info2);

                        ListItem2 info3 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        info3.setTitle("UserId Info [" + debugInfo[2] + "]");
                        info3.setData("list_item_3pda_debug_info");
                        listItems.add(info3);

                        ListItem2 info4 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        info4.setTitle("Token Info [" + debugInfo[3] + "]");
                        info4.setData("list_item_3pda_debug_info");
                        listItems.add(info4);
                    } else {
                        progressBarListItem = new ListItem2(ListItemType.LIST_ITEM_INDETERMINATE_PROGRESSBAR);
                        progressBarListItem.setData("list_item_progress_bar");
                        listItems.add(progressBarListItem);
                    }
                }

            } else {
                ListItem2 signIn = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                signIn.setTitle(getText(R.string.Alexa_Sign_In));
                signIn.setLabel(getString(R.string.Alexa_Sign_in_for_PlayFi_Skill_Message));
                signIn.setData("list_item_3pda_sign_in");
                listItems.add(signIn);
            }
        }

        // Example: Alexa supported but signed out, Play-Fi registered with the skill off, and
        // staging off gives six rows. They are the AVS header, sign in, hide orange light, the
        // Play-Fi header, enable skill and sign out.
        return listItems;

    }

    /**
     * Builds the list item data set for a single device of the group.
     *
     * @return a list of {@link ListItem2} objects
     */
    private List<ListItem2> buildDeviceSettingsItems() {
        // These are the same Alexa rows as in the group list, but with no section headers and no
        // Play-Fi service rows. In single-device mode, onAttach sets only the two Alexa flags.
        List<ListItem2> listItems = new ArrayList<>();
        if (isAlexaSupported && isAlexaSignedIn) {
            ListItem2 progressBarListItem;
            if (queriedLocale != null) {
                CharSequence defaultItem = AlexaLanguages.localeCodes.inverse().get(queriedLocale);
                int indexOfDefault = AlexaLanguages.languageNames.indexOf(defaultItem);
                Logger.debug(logTag, "Spinner - defaultItem: " + defaultItem + ", indexOfDefault: " + indexOfDefault);
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getThemedContext(),
                        android.R.layout.simple_spinner_item, AlexaLanguages.languageNames);
                adapter.setDropDownViewResource(R.layout.generic_select_dialog_singlechoice);
                ListItem2 spinnerListItem = new ListItem2(ListItemType.LIST_ITEM_DIALOG_SPINNER);
                spinnerListItem.setAdapter(adapter);
                spinnerListItem.setDropdownPosition(indexOfDefault);
                spinnerListItem.setData("list_item_set_language");
                listItems.add(spinnerListItem);
            } else {
                progressBarListItem = new ListItem2(ListItemType.LIST_ITEM_INDETERMINATE_PROGRESSBAR);
                progressBarListItem.setData("list_item_progress_bar");
                listItems.add(progressBarListItem);
            }

            ListItem2 soundsListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            soundsListItem.setTitle(getText(R.string.Alexa_Sounds));
            soundsListItem.setData("list_item_sounds");
            listItems.add(soundsListItem);
        }
        if (isAlexaSupported) {
            if (isAlexaSignedIn) {
                // Signed In
                ListItem2 signInItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                signInItem.setTitle(getText(R.string.Alexa_Sign_Out));
                signInItem.setLabel(getString(R.string.Alexa_Sign_out_of_Alexa_Voice_Service_Message));
                signInItem.setData("list_item_alexa_sign_out");
                listItems.add(signInItem);
            } else {
                // Signed Out
                ListItem2 signedOut = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                signedOut.setTitle(getText(R.string.Alexa_Sign_In));
                signedOut.setLabel(getString(R.string.Alexa_Sign_in_for_Alexa_Voice_Service_Message));
                signedOut.setData("list_item_alexa_sign_in");
                listItems.add(signedOut);

                ListItem2 stayHidden = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                stayHidden.setTitle(getText(R.string.Alexa_Hide_Orange_Light));
                stayHidden.setLabel(getString(R.string.Alexa_Hide_Orange_Light_Message));
                stayHidden.setData("list_item_hide_orange_light");
                listItems.add(stayHidden);
            }
        }
        // Example: supported and signed in with a known locale gives three rows: the language
        // spinner, sounds and sign out.
        return listItems;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        String title;
        if (playFiDevice != null) {
            // A stereo member whose index falls within the name list is titled by the id looked up
            // from its name. For example, index 1 of two names uses getDeviceNames().get(1). Any
            // other case, including index -1, uses the group label.
            if (deviceIndex != -1 && playFiDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && playFiDevice.getDeviceNames().size() > deviceIndex) {
                title = playFiDevice.getIdByName((String) playFiDevice.getDeviceNames().get(deviceIndex));
            } else {
                title = playFiDevice.getGroupLabel();
            }
        } else {
            // Without a group, the generic Amazon Alexa string is used.
            title = getThemedContext().getResources().getString(R.string.Amazon_Alexa);
        }

        return title;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {

        // This combines the themed back arrow with the settings icon. mutate gives this drawable
        // its own state, so the tint below does not change other drawables loaded from the same
        // resources.
        Drawable homeAsUpIndicator = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_avs).mutate());
        DrawableCompat.setTint(homeAsUpIndicator, ContextCompat.getColor(getThemedContext(), R.color.alexa_menu_icon_color));
        return homeAsUpIndicator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs after onAttach, so deviceIndex and playFiDevice are already set here. The
        // view model starts its fetch only once and keeps its LiveData across configuration
        // changes, so a recreated fragment observes the same result.
        super.onCreate(savedInstanceState);

        // Observes the strings loaded by the view model for the whole group.
        if (deviceIndex == -1 && playFiDevice != null) {
            ((AlexaSettingsViewModel) viewModel).getSupportedLocales(playFiDevice).observe(this, new ConnectedSpeakerStringsObserver(this));
        }
    }

    /**
     * Rebuilds the list from the current flags, queriedLocale and debugInfo and passes it to
     * setItems. Call it after any of these change.
     */
    final void refreshSettingsList() {
        List<ListItem2> listItems = getItems();
        setItems(listItems);
    }

    final void popToAlexaFragment() {
        Intent intent = new Intent();
        // Asks the receiver to pop back to the entry tagged AlexaFragment.
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void showErrorCode(int errorCode) {
        // The code is formatted into the error string, for example 2031 from startGetLocaleTask2.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Alexa_Error_Code, errorCode), Toast.LENGTH_SHORT).show();
    }

    final void showLocaleError() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Locale_Error, Toast.LENGTH_SHORT).show();
    }

    final void showLocaleChanged(String localeCode) {
        // The toast shows the language name mapped back from the code, not the code itself.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Alexa_Locale_Changed, AlexaLanguages.localeCodes.inverse().get(localeCode)), Toast.LENGTH_SHORT).show();
    }

    final void showSignOutSuccess() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Successful, Toast.LENGTH_SHORT).show();
    }

    final void showSignOutError() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
    }

    final void showSuccess() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Success, Toast.LENGTH_SHORT).show();
    }

    final void showProgressDialog() {
        // The dialog is built once and reused until dismissProgressDialog clears it. Because it is
        // not cancelable, back presses and outside taps do not close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyListener3(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    final void startSignOutAlexaTask2() {
        if (playFiDevice != null) {
            // Both sign-out tasks use loader id 2030. initLoader reuses an existing loader with
            // the same id instead of creating a new one.
            getLoaderManager().initLoader(2030, null, new SignOutLoaderCallbacks(this));
        } else {
            // Without a group, the failure is recorded and a sign-out error toast is shown, but no
            // loader starts.
            Logger.recordException2(new Throwable("startSignOutAlexaTask() - mDevice was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
        }
    }

    final void startSignOutConnectedSpeakerTask2() {
        if (playFiDevice != null) {
            getLoaderManager().initLoader(2030, null, new ConnectedSpeakerSignOutLoaderCallbacks(this));
        } else {
            Logger.recordException2(new Throwable("startSignOutConnectedSpeakerTask() - mDevice was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        localBroadcastManager.sendBroadcast(intent);
    }

    private void startGetLocaleTask2() {
        if (playFiDevice != null) {
            // A locale that is already known, whether restored or queried earlier, skips the
            // query.
            if (queriedLocale == null) {
                getLoaderManager().initLoader(2031, null, new LocaleLoaderCallbacks(this));
            }
        } else {
            Logger.recordException2(new Throwable("startGetLocaleTask() - mDevice was NULL!"));
            // The loader id 2031 is also the error code shown in the toast.
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.Alexa_Error_Code,
                            2031),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void startSetLocaleTask2(String locale) {
        if (playFiDevice != null) {
            // The callbacks carry the chosen code. On failure, the toast shows code 2032, the same
            // number as the loader id.
            getLoaderManager().initLoader(2032, null, new SetLocaleLoaderCallbacks(this, locale));
        } else {
            Logger.recordException2(new Throwable("startSetLocaleTask() - mDevice was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.Alexa_Error_Code,
                            2032),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void startHideOrangeLightTask(DeviceGroup playFiDevice, int deviceIndex) {
        // The parameters shadow the fields and hold the same values. The group is wrapped in a
        // one-element list for the loader with id 2033.
        List<DeviceGroup> devices = new ArrayList<>();
        devices.add(playFiDevice);

        getLoaderManager().initLoader(2033, null, new DeviceLoaderCallbacks(this, devices, deviceIndex));
    }

    private void showSignOutConfirmation() {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.Alexa_Sign_Out_of_AVS);
        adb.setMessage(R.string.Alexa_Sign_Out_Message);
        adb.setOnKeyListener(new ConnectedSpeakerKeyListener(this));
        // Because the dialog is not cancelable, back presses and outside taps do not close it.
        // Cancel has a null listener and only dismisses the dialog.
        adb.setCancelable(false);
        adb.setNegativeButton(R.string.Alexa_Cancel, null);
        adb.setPositiveButton(R.string.Alexa_Sign_Out, new ConnectedSpeakerDialogClickListener(this));
        adb.show();
    }

    private void showRemoveRegistrationDialog() {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.Alexa_Remove_Registration);
        adb.setMessage(R.string.Alexa_Remove_Registration_Message);
        adb.setOnKeyListener(new SearchKeyListener(this));
        // This has the same dialog shape as the sign-out confirmation, with a different key
        // listener and positive-button handler.
        adb.setCancelable(false);
        adb.setNegativeButton(R.string.Alexa_Cancel, null);
        adb.setPositiveButton(R.string.Alexa_Sign_Out, new ConnectedSpeakerCancelListener(this));
        adb.show();
    }
}
