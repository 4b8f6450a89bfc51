/*
 * Binds a volume row that has a mute button and a seekbar, in one of three layouts. The two master
 * types drive the VolumeController and attach a VolumeSeekListener. The per-zone text type reads
 * the zone's DeviceGroup from the item and drives the ZoneController through a
 * ZoneVolumeSeekListener. Both paths treat a level of 255 as muted, disable the seekbar while
 * muted and send the MuteState ordinal with each mute toggle. Seek listeners and the per-zone mute
 * handler are attached only when AppSession reports the feature as not disabled.
 */
package com.solrovia.playfi.speaker.list.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.SpeakerItemAdapter;
import com.solrovia.playfi.speaker.list.SpeakerItemType;
import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.listener.VolumeController;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

public class VolumeViewHolder extends SpeakerItemAdapter.SpeakerItemViewHolder {
    /**
     * Set by ZoneVolumeSeekListener while a drag is in progress, and read by it to ignore progress
     * changes that code makes.
     */
    boolean touching;

    private final SpeakerItemType itemType;

    /**
     * Package-visible so that VolumeSeekListener and SeekBarSyncRunnable can send levels through
     * it.
     */
    final VolumeController volumeController;
    private final ZoneController zoneController;

    public VolumeViewHolder(final View itemView, SpeakerItemType itemType, ZoneController zoneController, VolumeController volumeController) {
        super(itemView);
        this.zoneController = zoneController;
        this.volumeController = volumeController;
        this.itemType = itemType;
    }

    @Override
    public void bindItem(SpeakerListItem item, int position) {
        final Context context = itemView.getContext();

        TextView titleText = itemView.findViewById(R.id.text1);
        final ImageView muteButton = itemView.findViewById(R.id.speaker_mute_button);
        final PlayFiSeekBar volumeSeekbar = itemView.findViewById(R.id.speaker_volume_seek_bar);

        switch (itemType) {
            case LIST_ITEM_VOLUME_BUTTON: {
                // INVISIBLE rather than GONE keeps the title's space in the layout.
                titleText.setVisibility(View.INVISIBLE);

                volumeSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.volume_panel_master_seekbar_progress_drawable));
                final int tint = ContextCompat.getColor(context, R.color.modular_material_speaker_volume_seekbar_global);
                volumeSeekbar.getThumb().setTint(tint);

                bindMuteButton(item, muteButton, volumeSeekbar);
            }
            break;
            case LIST_ITEM_MASTER_VOLUME_BUTTON_IN_LANDSCAPE_MODE: {
                volumeSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.volume_panel_master_seekbar_progress_drawable));
                final int tint = ContextCompat.getColor(context, R.color.modular_material_speaker_volume_seekbar_global);
                volumeSeekbar.getThumb().setTint(tint);

                bindMuteButton(item, muteButton, volumeSeekbar);
            }
            break;
            case LIST_ITEM_TEXT_VOLUME_BUTTON:
                if (item.getLabel() != null) {
                    titleText.setText(item.getLabel());
                }

                int tint = ContextCompat.getColor(context, R.color.modular_material_speaker_volume_seekbar_colorControlNormal);
                // The text type tints the existing progress drawable instead of replacing it,
                // unlike the master types.
                volumeSeekbar.getProgressDrawable().setTint(tint);
                volumeSeekbar.getThumb().setTint(tint);

                bindSeekBar(item, muteButton, volumeSeekbar);
                break;
        }
    }

    /**
     * The ordinals are sent to the controllers, so NORMAL is 0 and MUTE is 1; reordering the
     * constants changes what is sent.
     */
    enum MuteState {
        NORMAL,
        MUTE
    }

    private void bindMuteButton(SpeakerListItem item, final ImageView muteButton, final PlayFiSeekBar masterSeekBar) {
        muteButton.setOnClickListener(v -> {
            int volume = volumeController.getCurrentLevel();

            MuteState muteState;

            // A negative level or 255 counts as muted, so the tap unmutes. Otherwise the saved
            // level is read before 255 is sent, and the disabled seekbar shows that saved level.
            // The unmute branch leaves the seekbar progress unchanged.
            if (volume < 0 || volume == 255) {
                volumeController.unmute();
                muteButton.setImageLevel(0);
                muteButton.setSelected(false);
                muteState = MuteState.NORMAL;
                masterSeekBar.setEnabled(true);
            } else {
                volume = volumeController.getSavedLevel();
                volumeController.setVolume(255); // mute
                muteState = MuteState.MUTE;
                updateMuteState(muteState, muteButton, masterSeekBar, volume);
            }

            volumeController.setMuteState(muteState.ordinal());
        });

        // The item's position field carries its volume level here. A value of 255 means muted, and
        // in that case the seekbar shows the saved level instead.
        final MuteState currentMuteState = item.getPosition() == 255 ? MuteState.MUTE : MuteState.NORMAL;

        updateMuteState(currentMuteState, muteButton, masterSeekBar,
                currentMuteState == MuteState.MUTE ? volumeController.getSavedLevel() : item.getPosition());

        if (!AppSession.isFeatureDisabled()) {
            masterSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        }
    }

    private void updateMuteState(MuteState currentMuteState, final ImageView muteButton, final PlayFiSeekBar masterSeekBar, int savedLevel) {
        switch (currentMuteState) {
            case MUTE:
                muteButton.setSelected(true);
                masterSeekBar.setEnabled(false);
                break;
            case NORMAL:
            default:
                muteButton.setSelected(false);
                masterSeekBar.setEnabled(true);
                break;
        }

        masterSeekBar.setProgress(savedLevel);
    }

    private void bindSeekBar(final SpeakerListItem item, final ImageView muteButton, final PlayFiSeekBar masterSeekBar) {
        MuteState currentMuteState = item.getPosition() == 255 ? MuteState.MUTE : MuteState.NORMAL;
        if (currentMuteState == MuteState.MUTE) {
            // While muted, the seekbar shows the item's colorRes value rather than 255.
            updateMuteState(currentMuteState, muteButton, masterSeekBar, item.getColorRes());
        } else {
            updateMuteState(currentMuteState, muteButton, masterSeekBar, item.getPosition());
        }

        if (!AppSession.isFeatureDisabled()) {
            final ZoneController zoneController = this.zoneController;
            // The item data must be the zone's DeviceGroup; any other type fails this cast.
            final DeviceGroup group = (DeviceGroup) item.getData();
            // The item's expanded flag decides whether dragging sends volume at all.
            boolean enabled = item.isExpanded();

            masterSeekBar.setOnSeekBarChangeListener(new ZoneVolumeSeekListener(this, zoneController, group, enabled));

            muteButton.setOnClickListener(v -> {
                if (zoneController != null) {
                    int volume = zoneController.getSavedVolume(group);

                    MuteState muteState;

                    // Example: a saved level of 40 sends (group, 255, 1) and disables the seekbar.
                    // A saved level of 255 reads the unmuted level, say 40, shows it and sends
                    // (group, 40, 0).
                    if (volume != 255) {
                        volume = 255;
                        muteState = MuteState.MUTE;
                        updateMuteState(muteState, muteButton, masterSeekBar, item.getColorRes());
                    } else {
                        volume = zoneController.getVolume(group);
                        muteState = MuteState.NORMAL;
                        updateMuteState(muteState, muteButton, masterSeekBar, volume);
                    }

                    zoneController.setVolumeAndMode(group, volume, muteState.ordinal());
                }
            });
        }
    }
}
