/*
 * Drives the start panel's bottom sheet. setupPager wires the preset ViewPager, the bottom sheet
 * behavior, the settings and list/card buttons and the footer, and it must run before any sheet or
 * footer method that has no null guard. As the footer's data source, this class supplies icons,
 * tints and click handling, using critical-listening colors when the registry's provider is
 * CRITICAL_LISTENING_ZONE. The cardMode and viewTypeKey fields are shared with
 * PresetPagerChangeListener, and the listener hears of sheet state changes through
 * PresetSheetCallback.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.list.ListeningZone;
import com.solrovia.playfi.speaker.list.StartPanelPagerAdapter;
import com.solrovia.playfi.speaker.util.SpeakerHelper;

public class StartPanelController implements NowPlayingFooter.FooterDataSource {
    final Context context;
    private final View rootView;
    private final LocalBroadcastManager localBroadcastManager;
    private final ModuleRegistry speakerManager;
    /**
     * Holds the inverse of the boolean stored under viewTypeKey; it is rewritten by setupPager, by
     * the toggle click and by PresetPagerChangeListener.
     */
    boolean cardMode = true;
    /**
     * Preference key whose boolean selects list or card view; the pager listener switches it
     * between the recent page key and the preset page key.
     */
    String viewTypeKey = "com.solrovia.playfi.preset.ui.PresetFragment.current_view_type_key";
    final StartPanelListener listener;

    /**
     * Null until setupPager runs; toggle, collapse and expand check for null, but getSheetState
     * does not.
     */
    BottomSheetBehavior bottomSheet;
    /**
     * Created by setupStartPanel from setupPager; setFooterVisible and updateFooterSeparator use
     * it without a check, while switchToDefaultOrClmAudioMode checks it first.
     */
    NowPlayingFooter startPanelFooter;

    public StartPanelController(final Context context, final View rootView, final StartPanelListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;

        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        speakerManager = ModuleRegistry.getInstance();

        // Construction sets the shared registry's provider back to the default zone, which the
        // footer tint and separator methods then compare against.
        speakerManager.setProvider(ListeningZone.DEFAULT_ZONE);

    }

    private void setupStartPanel() {
        View startPanelRootView = rootView.findViewById(R.id.startPanelHolder);
        startPanelFooter = new NowPlayingFooter(context, startPanelRootView, this);

        // Views are bound before the setters below apply visibility, text and background.
        startPanelFooter.bindViews();
        startPanelFooter.setRightButtonVisible(true);
        startPanelFooter.setCenterText(SpeakerHelper.resolveDisplayName(AppSession.getInstance().getCurrentZone(), ""));
        startPanelFooter.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.start_panel_footer_background_color)), true);
    }

    public void toggleBottomSheet() {
        if (bottomSheet != null) {
            int state = bottomSheet.getState();
            // Only an expanded sheet collapses; a collapsed, settling, dragging or hidden sheet
            // goes to expanded.
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    public void onLeftButtonClick() {
        // Clicks are ignored while the current zone's module is connecting.
        if(speakerManager.getModuleState(ModuleRegistry.describeZone(PlayFiController.getInstance().getCurrentZone())) == SpeakerPanelState.CONNECTING_STATE) {
            return;
        }

        // Sends a local broadcast asking for the zone volume panel, with ZONE_0 and the ALL
        // speaker filter as extras.
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
        intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", ZoneId.ZONE_0);
        intent.putExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_enum", ZonePanelController.FilterMode.ALL);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.START_PANEL_SCREEN;
    }

    @Override
    public void onCenterTextClick() {

    }

    @Override
    public void onRightButtonClick() {
        collapseBottomSheet();
    }

    @Override
    public Drawable getRightButtonIcon() {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.modular_start_something);
        // The icon is tinted only when the drawable resolves; a null icon is returned unchanged.
        if (icon != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.start_panel_footer_control_tint_color));
        }
        return icon;
    }

    @Override
    public int getBackgroundLevel() {
        return 2;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        Drawable background = ContextCompat.getDrawable(context, R.drawable.modular_master_bottom_bar_left_button);
        if (background != null) {

            // Critical listening gets its own tint and returns early; every other provider gets
            // the standard footer tint.
            if (speakerManager.getProvider().equals(ListeningZone.CRITICAL_LISTENING_ZONE)) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(background, ContextCompat.getColor(context,
                        R.color.critical_listening_tint));
                return background;
            }

            androidx.core.graphics.drawable.DrawableCompat.setTint(background, ContextCompat.getColor(context, R.color.start_panel_footer_control_tint_color));
        }
        return background;
    }

    @Override
    public Drawable getCenterImage() {
        Drawable background = ContextCompat.getDrawable(context, R.drawable.footer_logo_partner_skins);
        if(background != null) {
            // The logo is white on the critical listening background and black otherwise.
            androidx.core.graphics.drawable.DrawableCompat.setTint(background, ContextCompat.getColor(context, speakerManager.getProvider().equals(ListeningZone.CRITICAL_LISTENING_ZONE) ?
                    android.R.color.white :
                    android.R.color.black));
        }
        return background;
    }

    public void collapseBottomSheet() {
        // Does nothing before setupPager or when the sheet is already collapsed.
        if (this.bottomSheet != null && this.bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Will update the footer button separator's state.
     */
    public void updateFooterSeparator() {
        startPanelFooter.setDividerVisible(!speakerManager.getProvider().equals(ListeningZone.DEFAULT_ZONE));

        if (speakerManager.getProvider().equals(ListeningZone.DEFAULT_ZONE)) {
            startPanelFooter.setDividerColor(ContextCompat.getColor(context, R.color.modular_footer_separator_color));
        }
    }

    public void expandBottomSheet() {
        // Does nothing before setupPager or when the sheet is already expanded.
        if (this.bottomSheet != null && this.bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Throws NullPointerException if called before setupPager assigns bottomSheet. Synchronized,
     * so a thread that waits for a state (DeferredIntentLauncher) reads it afresh on each call.
     */
    public synchronized int getSheetState() {
        return bottomSheet.getState();
    }

    public void setupPager(FragmentManager fm) {
        StartPanelPagerAdapter pagerAdapter = new StartPanelPagerAdapter(fm);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Keeps three pages on each side of the current one alive, so the pager's pages stay
        // created while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // The View with the BottomSheetBehavior
        View bottomSheetContainer = rootView.findViewById(R.id.bottom_sheet_container);
        // From here on, the null checks in toggle, collapse and expand pass.
        bottomSheet = BottomSheetBehavior.from(bottomSheetContainer);

        // Setup setting button
        ImageView settingButton = rootView.findViewById(R.id.startPanelSetting);
        settingButton.setOnClickListener(v -> collapseBottomSheet());

        // Setup list and grid vice versa button
        ImageView listVice = (ImageView) rootView.findViewById(R.id.list_to_grid_vice_versa);
        // Reads the stored mode for the current viewTypeKey, flips cardMode, swaps the icon and
        // broadcasts whether the list (not the cards) is now shown.
        listVice.setOnClickListener(view -> {
            // Worked case: stored true gives this.cardMode false, the list icon and an
            // is-in-list-mode extra of true. The preference itself is not written here.
            boolean cardMode = AppSession.getInstance().getBooleanPreference(viewTypeKey, true);
            this.cardMode = !cardMode;
            if (cardMode){
                // The icon chosen here is the one that setupPager and the pager listener show for
                // the opposite stored value.
                listVice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bottom_sheet_view_list));
            } else {
                listVice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bottom_sheet_view_cards));
            }

            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_boolean_is_in_list_mode", !this.cardMode);
            intent.setAction("com.solrovia.playfi.preset.ui.switch_list_to_grid_vice_versa_intent_action");
            localBroadcastManager.sendBroadcast(intent);
        });

        // The pager listener gets the toggle view, so page changes can rewrite viewTypeKey,
        // cardMode and this icon.
        viewPager.addOnPageChangeListener(new PresetPagerChangeListener(this, listVice));
        bottomSheet.addBottomSheetCallback(new PresetSheetCallback(this));

        // Runs after bottomSheet is set, and creates the footer that PresetSheetCallback updates.
        setupStartPanel();

        // Init the icon according to the mode in the preference
        boolean isList = AppSession.getInstance().getBooleanPreference(viewTypeKey, true);
        // Example: stored true gives cardMode false and the cards icon, while stored false gives
        // cardMode true and the list icon.
        this.cardMode = !isList;
        if (!isList){
            listVice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bottom_sheet_view_list));
        } else {
            listVice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bottom_sheet_view_cards));
        }
    }

    /**
     * Requires setupPager to have run first, since startPanelFooter is dereferenced without a
     * check.
     */
    public void setFooterVisible(final boolean visible) {
        startPanelFooter.setNowPlayingFooterVisible(visible);
    }

    /**
     * Redraws the footer for the registry's current provider after a switch between the default
     * and the critical listening zone: critical listening colors for CRITICAL_LISTENING_ZONE, the
     * default look otherwise. Does nothing before setupPager.
     */
    public void switchToDefaultOrClmAudioMode() {
        if (startPanelFooter != null) {
            startPanelFooter.setCriticalListeningMode(speakerManager.getProvider() == ListeningZone.CRITICAL_LISTENING_ZONE);
            updateFooterSeparator();
        }
    }

    /**
     * Notified by PresetSheetCallback when the sheet settles, expands or collapses.
     */
    public interface StartPanelListener {
        void onSheetCollapsed();
        void onSheetSettling();
        void onSheetExpanded();
    }
}
