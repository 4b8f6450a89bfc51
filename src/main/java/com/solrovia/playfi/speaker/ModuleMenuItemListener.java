/*
 * Handles clicks on the module popup menu. Each item id maps to a call on the owning
 * ModuleFragment, to a local broadcast that carries only an action string, or to
 * AppSession.launchHeadFi. The add-zone, Spotify Connect and stream-audio-input items first call
 * checkWifiOff and skip their work when it returns true. Every listed item returns true to mark
 * the click handled, and unknown ids return false. The stream-audio-input item picks one of three
 * line-in paths by counting how many TV multiroom speaker groups the controller reports as
 * present.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.List;

/** Menu listener that handles clicks on the module menu items */
class ModuleMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ModuleFragment moduleFragment;

    ModuleMenuItemListener(ModuleFragment moduleFragment) {
        this.moduleFragment = moduleFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case R.id.action_add_zone:
                // When checkWifiOff returns true the click still counts as handled, but no zone
                // check or add happens.
                if (moduleFragment.checkWifiOff()) {
                    return true;
                }
                boolean zonesOperating = false;
                // Looks at zone indexes 0 to 3. A zone counts as operating only if its module data
                // is registered and the controller reports it as not idle. The loop stops at the
                // first such zone.
                for (int i = 0; i < 4; i++) {
                    ZoneId zoneId = moduleFragment.zoneManager.getZoneByIndex(i);
                    String zoneModuleName = ModuleRegistry.describeZone(zoneId);

                    if (moduleFragment.zoneRegistry.hasModuleData(zoneModuleName) && !moduleFragment.controller.isZoneIdle(zoneId)) {
                        zonesOperating = true;
                        break;
                    }
                }

                // One operating zone is enough to show the warning instead of adding a zone.
                if (zonesOperating) {
                    moduleFragment.showOpenModuleWarning();
                } else {
                    moduleFragment.addZoneOrShowMaxDialog();
                }
                return true;

            case R.id.action_presets: {
                // Like the app presets and recents items below, this only sends an action with no
                // extras through the fragment's broadcast manager; whatever receives that action
                // opens the screen.
                Intent playFiPresetFragmentIntent = new Intent();
                playFiPresetFragmentIntent.setAction("com.solrovia.playfi.preset.ui.playfi_preset_fragment");
                moduleFragment.broadcastManager.sendBroadcast(playFiPresetFragmentIntent);
                return true;
            }

            case R.id.action_spotify_connect:
                if (!moduleFragment.checkWifiOff()) {
                    moduleFragment.launchSpotifyActivity();
                }
                return true;

            case R.id.action_headphones:
                AppSession.launchHeadFi((Context) moduleFragment.getActivity());
                return true;

            case R.id.action_app_presets: {
                Intent appPresetFragmentIntent = new Intent();
                appPresetFragmentIntent.setAction("com.solrovia.playfi.preset.ui.preset_fragment");
                moduleFragment.broadcastManager.sendBroadcast(appPresetFragmentIntent);
                return true;
            }

            case R.id.action_app_recents: {
                Intent recentFragmentIntent = new Intent();
                recentFragmentIntent.setAction("com.solrovia.playfi.preset.ui.recent_fragment");
                moduleFragment.broadcastManager.sendBroadcast(recentFragmentIntent);
                return true;
            }

            case R.id.action_stream_audio_input:
                if (!moduleFragment.checkWifiOff()) {
                    // Starts true. Each branch that launches a different screen clears it, so
                    // exactly one of the three launches runs per click.
                    boolean showWaitDialog = true;
                    List<DeviceGroup> connectedSpeakerGroups = moduleFragment.controller.getDevicesForSource(ChannelKind.TV_MULTIROOM);
                    int count = connectedSpeakerGroups.size();
                    // With no TV multiroom groups the block is skipped and the wait-dialog launch
                    // below runs.
                    if (count > 0) {
                        int connectedSpeakersCount = 0;
                        for (DeviceGroup deviceGroup: connectedSpeakerGroups) {
                            try {
                                // A GroupException leaves that group uncounted, so it is treated
                                // as absent and rules out the edit-session path.
                                if (moduleFragment.controller.isDevicePresent(deviceGroup)) {
                                    ++connectedSpeakersCount;
                                }
                            } catch (DeviceGroup.GroupException e) {
                                // no-op
                            }
                        }
                        // Example: three groups, all present, opens the edit-session dialog. Two
                        // of three present, with at most one session device group, launches
                        // line-in setup with false, true. Two of three present with two session
                        // groups falls through to the launch with true, false.
                        if (connectedSpeakersCount == count) {
                            showWaitDialog = false;
                            moduleFragment.showEditExistingSessionDialog();
                        } else {
                            List<DeviceGroup> devices = moduleFragment.controller.getSessionDeviceGroups();
                            // A null list is treated like an empty one.
                            if (devices == null || devices.size() <= 1) {
                                showWaitDialog = false;
                                moduleFragment.launchLineInSetup(false, true);
                            }
                        }
                    }
                    if (showWaitDialog) {
                        moduleFragment.launchLineInSetup(true, false);
                    }
                }
                return true;

            case R.id.action_extra_volume_control:
                // The preference works as a one-way switch here: once it is true, picking this
                // item again does nothing but return true.
                boolean isExternalSourceModuleActive = moduleFragment.zoneManager.getBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false);
                if (!isExternalSourceModuleActive) {
                    moduleFragment.zoneManager.setBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", true);
                    moduleFragment.controller.setExternalSourceEnabled(true);
                    // The list is scrolled down before the external source session module is
                    // added.
                    moduleFragment.mModuleScroll.fullScroll(View.FOCUS_DOWN);

                    FragmentActivity activity = moduleFragment.getActivity();
                    // The external source's session module is added only when the activity and
                    // the external source session are non-null.
                    if (activity != null && moduleFragment.controller.getExternalSourceSession() != null) {
                        moduleFragment.addSessionModule(moduleFragment.controller.getExternalSourceSession(), activity);
                    }
                }
                return true;

            default:
                return false;
        }
    }
}
