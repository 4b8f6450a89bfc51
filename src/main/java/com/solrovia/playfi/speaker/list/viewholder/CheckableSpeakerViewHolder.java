/*
 * Binds one selectable speaker row made of a title, an optional subtitle, an icon, a checkbox or
 * radio button, and a progress spinner. bindItem derives visibility, enablement and tint from the
 * item's state, zone and session source in a fixed sequence, where later steps override earlier
 * ones. It also wires the checkbox, the radio button and the row container to report choices to
 * the shared ItemCheckListener. toggleSelection holds the row-tap logic and follows the same rules
 * as the checkbox listener. Both paths write the item's active flag back onto the item as well as
 * notifying the listener.
 */
package com.solrovia.playfi.speaker.list.viewholder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.speaker.list.SpeakerItemAdapter;
import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.ListeningZone;

public class CheckableSpeakerViewHolder extends SpeakerItemAdapter.SpeakerItemViewHolder {
    /**
     * Receives every check change this row reports, whether it comes from the checkbox, the radio
     * button or toggleSelection.
     */
    final SpeakerItemAdapter.ItemCheckListener selectionListener;

    public CheckableSpeakerViewHolder(final View itemView, SpeakerItemAdapter.ItemCheckListener selectionListener) {
        super(itemView);
        this.selectionListener = selectionListener;

    }


    @Override
    public void bindItem(SpeakerListItem item, int position) {
        TextView titleText = itemView.findViewById(R.id.text1);
        TextView subText = itemView.findViewById(butterknife.R.id.text2);
        ImageView icon = itemView.findViewById(butterknife.R.id.icon);
        CheckBox addRemove = itemView.findViewById(R.id.list_checkbox);
        ProgressBar progressBar = itemView.findViewById(R.id.speaker_connecting_progress);
        ViewGroup container = itemView.findViewById(R.id.list_item_container);
        RadioButton radioButton = itemView.findViewById(R.id.speaker_radio_button);

        // A null label leaves whatever title a recycled view last showed.
        if (item.getLabel() != null) {
            titleText.setText(item.getLabel());
        }

        if (item.getState() !=  null) {
            // Every listed state except PROGRESS shows the checkbox and hides the spinner.
            // PROGRESS uses INVISIBLE so the row keeps its width. A null state leaves the
            // visibilities from the previous bind.
            switch (item.getState()) {
                case NONE:
                    progressBar.setVisibility(View.GONE);
                    addRemove.setVisibility(View.VISIBLE);
                    break;

                case PRIMARY_DEVICE:
                    if (item.getText() != null) {
                        subText.setText(item.getText());
                        subText.setVisibility(View.VISIBLE);

                    } else {
                        subText.setVisibility(View.GONE);
                    }

                    progressBar.setVisibility(View.GONE);
                    addRemove.setVisibility(View.VISIBLE);
                    break;

                case LINKED_DEVICE:
                    progressBar.setVisibility(View.GONE);
                    addRemove.setVisibility(View.VISIBLE);
                    break;

                case PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    addRemove.setVisibility(View.INVISIBLE);
                    radioButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // This runs after the state switch, so subtitle visibility depends only on whether text
        // exists. The item's level value becomes the subtitle colour only for items that are both
        // focusable and checked.
        if (item.getText() != null) {
            subText.setText(item.getText());

            if (item.isFocusable() && item.isChecked()) {
                subText.setTextColor(item.getLevel());
            }
            subText.setVisibility(View.VISIBLE);

        } else {
            subText.setVisibility(View.GONE);
        }

        // Captured once, so the click listener and both check listeners act on the enabled value
        // from bind time.
        final boolean enabled = item.isEnabled();
        container.setOnClickListener(new ItemClickListener(this, addRemove, enabled, item, position));

        // The checkbox takes the item's active flag only when no divider is shown; otherwise it
        // keeps its previous checked state.
        if (!item.isDividerVisible()) {
            addRemove.setChecked(item.isActive());
        }

        addRemove.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only presses react, so setChecked calls made while binding do not notify the
            // listener. A disabled row still reports true and is forced checked. A checked item is
            // then reset to inactive and unchecked.
            if (buttonView.isPressed()) {
                if (enabled) {
                    item.setActive(isChecked);
                    selectionListener.onItemChecked(item, isChecked, position);

                } else {
                    addRemove.setChecked(true);
                    selectionListener.onItemChecked(item, true, position);
                }

                if (item.isChecked()) {
                    item.setActive(false);
                    addRemove.setChecked(false);
                }
            }
        });

        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Uses the same press guard as the checkbox. The radio button never writes the item's
            // active flag, and a disabled row reports true.
            if (buttonView.isPressed()) {
                if (enabled) {
                    selectionListener.onItemChecked(item, isChecked, position);

                } else {
                    selectionListener.onItemChecked(item, true, position);
                }
            }
        });

        titleText.setTextColor(enabled ? ContextCompat.getColor(itemView.getContext(), R.color.modular_list_item_secondary_text_color) :
                ContextCompat.getColor(itemView.getContext(), R.color.modular_footer_controls_tint_color));

        // Reset first, because recycled views may carry the disabled state of an earlier item.
        addRemove.setEnabled(true);
        radioButton.setClickable(true);

        // Disabled rows lose clicks on the text, the radio button and the container, and they take
        // the footer tint as the title colour.
        if (!item.isEnabled()) {
            titleText.setEnabled(false);
            subText.setEnabled(false);
            addRemove.setEnabled(false);
            titleText.setClickable(false);
            subText.setClickable(false);
            radioButton.setClickable(false);
            container.setClickable(false);
            titleText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.modular_footer_controls_tint_color));
        }

        // Clickable wins over disabled: the container becomes clickable again and the checkbox
        // takes the primary tint.
        if (item.isClickable()) {
            container.setClickable(true);
            addRemove.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.modular_remote_zone_add_remove_panel_primary_speaker_checkbox_tint_color)));
        }

        if (item.getZone() != null) {
            // Critical listening zone rows use the radio button instead of the checkbox. The radio
            // button reflects the item's loading flag, and the spinner replaces it during
            // PROGRESS.
            if (item.getZone() == ListeningZone.CRITICAL_LISTENING_ZONE) {
                if (!item.isChecked() || !item.isFocusable()) {
                    subText.setVisibility(View.GONE);
                } else {
                    subText.setVisibility(View.VISIBLE);
                    subText.setTextColor(item.getLevel());
                }
                radioButton.setVisibility(item.getState() == SpeakerListItem.SpeakerItemState.PROGRESS ? View.INVISIBLE : View.VISIBLE);
                progressBar.setVisibility(item.getState() == SpeakerListItem.SpeakerItemState.PROGRESS ? View.VISIBLE : View.INVISIBLE);
                addRemove.setVisibility(View.GONE);
                radioButton.setChecked(item.isLoading());
            } else {
                // Other zones show the checkbox, which is hidden but keeps its space during
                // PROGRESS.
                radioButton.setVisibility(View.GONE);
                addRemove.setVisibility(View.VISIBLE);

                if (item.getState() == SpeakerListItem.SpeakerItemState.PROGRESS) {
                    addRemove.setVisibility(View.INVISIBLE);
                }
            }

            // Whenever a zone is set, the item's groupIndex value is used as the title colour.
            titleText.setTextColor(item.getGroupIndex());
        }

        // Rows with the PLAYFI_SPOTIFY_SESSION source use that session's colour for the spinner
        // and the checkbox, and show the subtitle only when the item is checked and focusable.
        if (item.getSource() != null && item.getSource().equals(SessionType.PLAYFI_SPOTIFY_SESSION)) {
            titleText.setTextColor(item.getGroupIndex());

            if (!item.isChecked() || !item.isFocusable()) {
                subText.setVisibility(View.GONE);

            } else {
                subText.setVisibility(View.VISIBLE);
                subText.setTextColor(item.getLevel());
            }

            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.spotify_green_color)));
            addRemove.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.spotify_green_color)));

        } else if (item.getSource() != null && (item.getSource().equals(SessionType.PLAYFI_REDISTRIBUTION_SESSION) ||
                            item.getSource().equals(SessionType.PLAYFI_TV_MULTIROOM_SESSION) ||
                            item.getSource().equals(SessionType.PLAYFI_WINDOWS_VIDEO_SESSION))) {
            // The three sources above share the linein colour, except that clickable rows keep the
            // primary checkbox tint.
            titleText.setTextColor(item.getGroupIndex());

            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.linein_material_colorPrimary)));

            if (item.isClickable()) {
                addRemove.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.modular_remote_zone_add_remove_panel_primary_speaker_checkbox_tint_color)));

            } else {
                addRemove.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.linein_material_colorPrimary)));
            }

        } else {
            // For all other sources, the spinner tint is chosen by zone or highlight, the checkbox
            // tint by the dimmed flag, and clickable rows then get the primary tint.
            if (item.getZone() == ListeningZone.CRITICAL_LISTENING_ZONE) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(),
                        R.color.add_remove_panel_clm_progressbar_tint)));
            } else {
                progressBar.setIndeterminateTintList(
                        ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(),
                                item.isHighlighted() ?
                                        R.color.expandable_list_child_background_color_down : R.color.modular_add_remove_panel_divider_bg_color)));
            }

            addRemove.setButtonTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(),
                            !item.isDimmed() ?
                                        R.color.modular_add_remove_panel_divider_bg_color :
                                        R.color.expandable_list_child_background_color_down)));

            if (item.isClickable()) {
                container.setClickable(true);
                addRemove.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.modular_remote_zone_add_remove_panel_primary_speaker_checkbox_tint_color)));
            }
        }

        if (item.getIcon() != null) {
            // Clickable rows get the primary tint applied to the item's drawable itself, except
            // for the PLAYFI_SPOTIFY_SESSION source. A null icon leaves the previous image.
            if (item.isClickable() && (item.getSource() == null || !item.getSource().equals(SessionType.PLAYFI_SPOTIFY_SESSION))) {
                Drawable drawable = item.getIcon();
                DrawableCompat.setTint(drawable, ContextCompat.getColor(itemView.getContext(), R.color.modular_remote_zone_add_remove_panel_primary_speaker_checkbox_tint_color));
                icon.setImageDrawable(drawable);

            } else {
                icon.setImageDrawable(item.getIcon());
            }
        }

        // This is the last step, so checked items always end bound as unchecked and inactive,
        // whatever the earlier steps set.
        if (item.isChecked()) {
            addRemove.setChecked(false);
            item.setActive(false);
        }
    }

    /**
     * Example: on an enabled row with the box unchecked, a tap checks the box, marks the item
     * active and reports true. On a disabled row, the item is marked enabled, reported as true and
     * its box is checked. Either way, a checked item is reset at the end.
     */
    public void toggleSelection(final CheckBox addRemove, final boolean enabled, SpeakerListItem item, int position, final View view) {
        boolean newState = !addRemove.isChecked();
        if (enabled) {
            addRemove.setChecked(newState);
            item.setActive(newState);
            selectionListener.onItemChecked(item, newState, position);

        } else {
            item.setEnabled(true);
            selectionListener.onItemChecked(item, true, position);
            addRemove.setChecked(true);
        }

        if (item.isChecked()) {
            item.setActive(false);
            addRemove.setChecked(false);
        }
    }
}
