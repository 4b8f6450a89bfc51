/*
 * Shows one setup instruction page: an illustration, a description string and, depending on flags,
 * a Wi-Fi settings button, brand help links and an info menu item. newInstance packs the resource
 * ids and flags into arguments, onCreate unpacks them, and onViewCreated fills the bound views.
 * With the info flag set, onResume starts an endless pulsing tint on the overlay image and onPause
 * cancels it; without it, onResume shows a static tint. A scroll listener keeps a bottom shadow
 * visible only while more content lies below, and onDestroyView removes it before the view fields
 * are cleared.
 */
package com.solrovia.playfi.setup.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.setup.SetupPromptActivity;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class SetupInstructionsFragment extends BaseActionBarFragment {

    /* Keys for setArguments */
    private static String IMAGE_RES_ID_KEY = "SetupInstructionsFragmentImageResId";
    private static String TEXT_RES_ID_KEY = "SetupInstructionsFragmentTextResId";
    private static String BRAND_PROMOTION_KEY = "SetupInstructionsFragmentBrandPromotion";
    private static String INFO_ICON_KEY = "SetupInstructionsFragmentInfoIcon";
    private static String BACKGROUND_IMG_RES_ID_KEY = "SetupInstructionsFragmentBackgroundImgResId";
    private static String WIFI_SETTINGS_KEY = "SetupInstructionsFragmentWifiSettings";

    /* Content Views */
    ImageView mSetupIllustrationImageView;
    /**
     * These view fields are assigned when ButterKnife binds in createContentView and set back to
     * null by unbind in onDestroyView, so they are only usable between those calls. This overlay
     * image is the one that receives the pulse tint.
     */
    ImageView mAnimationImageView;
    TextView mDescriptionTextView;
    TextView mReadyTextview;
    Button mGoToWifiSettingsButton;
    ImageView mShadowView; // The shadow at the bottom of the screen when you can scroll down
    /**
     * Source of the scroll events that drive updateShadowVisibility.
     */
    ScrollView mSetupInstructionsScrollview;

    /**
     * Copied from the arguments in onCreate. When no arguments were set, each keeps its default of
     * 0 or false.
     */
    private int imageResId;
    private int backgroundImageResId;
    private int textResId;
    private boolean showBrandPromotion;
    private boolean showInfoIcon;
    private boolean showWifiSettings;

    /**
     * Returned by ButterKnife.bind. onDestroyView must call unbind once per bind, because a second
     * unbind throws IllegalStateException.
     */
    private Unbinder unbinder;
    /**
     * A new animator is created in startPulseAnimation on every resume with the info flag, and
     * onPause cancels the current one.
     */
    private ValueAnimator pulseAnimator;
    /**
     * Kept in a field so the exact same instance can be removed from the ViewTreeObserver later; a
     * fresh lambda would not match.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Modular_Setup_InstuctionsBrandable;
    }

    @Override
    protected String getTagName() {
        return "SetupInstructionsFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Set_up);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    /**
     * Stores every setting in the arguments bundle rather than in fields, so the values survive
     * when the system recreates the fragment from its arguments.
     */
    public static SetupInstructionsFragment newInstance(int imageResId, int backgroundImageResId, int textResId, boolean showBrandPromotion, boolean showInfoIcon, boolean showWifiSettings) {
        SetupInstructionsFragment setupInstructionsFragment = new SetupInstructionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_RES_ID_KEY, imageResId);
        bundle.putInt(BACKGROUND_IMG_RES_ID_KEY, backgroundImageResId);
        bundle.putInt(TEXT_RES_ID_KEY, textResId);
        bundle.putBoolean(BRAND_PROMOTION_KEY, showBrandPromotion);
        bundle.putBoolean(INFO_ICON_KEY, showInfoIcon);
        bundle.putBoolean(WIFI_SETTINGS_KEY, showWifiSettings);
        setupInstructionsFragment.setArguments(bundle);
        return setupInstructionsFragment;
    }

    @Override
    protected View createContentView(final Context context, ViewGroup root, Bundle savedInstanceState) {
        // Using the passed context's inflater applies that context's theme. attachToRoot is false
        // because the view is returned to the caller rather than added here.
        LayoutInflater themedInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = themedInflater.inflate(R.layout.generic_fragment_setup_instructions, root, false);
        // Binding here assigns the view fields used from onViewCreated onward, and the Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, parent);
        return parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every setting stays 0 or false, so no info menu, brand links or Wi-Fi
        // button appear.
        if (bundle != null) {
            imageResId = bundle.getInt(IMAGE_RES_ID_KEY);
            backgroundImageResId = bundle.getInt(BACKGROUND_IMG_RES_ID_KEY);
            textResId = bundle.getInt(TEXT_RES_ID_KEY);
            showBrandPromotion = bundle.getBoolean(BRAND_PROMOTION_KEY);
            showInfoIcon = bundle.getBoolean(INFO_ICON_KEY);
            showWifiSettings = bundle.getBoolean(WIFI_SETTINGS_KEY);
        }

        // The fragment asks for an options menu only when the info icon is wanted.
        setHasOptionsMenu(showInfoIcon);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(showInfoIcon) {
            inflater.inflate(R.menu.setup_info_menu, menu);
            final Context context = getContext();
            // Returning here still leaves the inflated info item in the menu, just without the
            // tint.
            if (context==null) return;
            MenuItem item = menu.findItem(R.id.action_info);
            Drawable drawable = item.getIcon();
            // mutate gives this icon its own drawable state, so tinting it does not change other
            // users of the same resource. wrap lets DrawableCompat.setTint apply the tint.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
            item.setIcon(drawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            // The info case falls through into default, whose break ends the switch. processed
            // then keeps the call from reaching the base class.
            case R.id.action_info:
                openTroubleshootingPage();
                processed = true;
            default:
                break;
        }
        if (processed) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View fragmentRoot, Bundle savedInstance) {
        super.onViewCreated(fragmentRoot, savedInstance);
        mDescriptionTextView.setText(textResId);
        showWifiSettingsButton();
        addProviderLinks(fragmentRoot);
        // Computed once here so the shadow is correct before any scroll event arrives.
        updateShadowVisibility();
        // This listener is removed in onDestroyView, before unbind clears the view fields.
        scrollListener = () -> updateShadowVisibility();
        mSetupInstructionsScrollview.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two branches use the images differently. The pulse puts imageResId on the
        // illustration, while the static branch puts backgroundImageResId on the illustration and
        // imageResId on the overlay.
        if (showInfoIcon) {
            startPulseAnimation();
        }
        else {
            mSetupIllustrationImageView.setImageResource(backgroundImageResId);
            final int pulseColor = ContextCompat.getColor(getThemedContext(), R.color.brandable_material_colorPulse);
            mAnimationImageView.setImageResource(imageResId);
            mAnimationImageView.setColorFilter(pulseColor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showInfoIcon) {
            // This cancel pairs with the start in onResume; the next onResume builds a fresh
            // animator rather than restarting this one.
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the base teardown and unbind, while mSetupInstructionsScrollview is still
        // non-null.
        mSetupInstructionsScrollview.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getActionBarTitleColor() {
        return R.color.settings_action_bar_text_color;
    }

    /**
     * Animates a value from 0 to 1 over 1500 ms and back again, forever. Each frame scales the
     * pulse color's alpha by that value and applies it with SRC_ATOP, so only the overlay's opaque
     * pixels take the tint.
     */
    private void startPulseAnimation() {
        mSetupIllustrationImageView.setImageResource(imageResId);
        mAnimationImageView.setImageResource(R.drawable.pulsing_wifi_light00);
        final int pulseColor = ContextCompat.getColor(getThemedContext(), R.color.brandable_material_colorPulse);
        pulseAnimator = ObjectAnimator.ofFloat(0f, 1f);
        // Example: a pulse color with alpha 200 at animated value 0.5 gives round(200 × 0.5) = 100
        // from blendAlpha.
        pulseAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            final int animatedColor = blendAlpha(pulseColor, alpha);
            mAnimationImageView.setColorFilter(animatedColor, PorterDuff.Mode.SRC_ATOP);
            // When the value is exactly 0 the filter is removed, so the overlay shows its own
            // colors at the low point of the pulse.
            if (alpha == 0) {
                mAnimationImageView.setColorFilter(null);
            }
        });

        pulseAnimator.setDuration(1500);
        // REVERSE with INFINITE repeats runs 0 to 1 and then 1 to 0, so one full pulse lasts 3000
        // ms.
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    private void addProviderLinks(View fragmentRoot) {
        // Links appear only when promotion is requested and the build's default brand is one of
        // the four brands tested here. Otherwise the container keeps whatever visibility the
        // layout gives it.
        if (showBrandPromotion && (BrandDefaults.DEFAULT_BRAND == Brand.DISH || BrandDefaults.DEFAULT_BRAND == Brand.DTS || BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS || BrandDefaults.DEFAULT_BRAND == Brand.POLK_OMNI)) {
            fragmentRoot.findViewById(R.id.instruction_container).setVisibility(View.VISIBLE);
            // Either link view may be absent from the layout, so each is null-checked separately.
            TextView dishLinkView = fragmentRoot.findViewById(R.id.dish_link);
            if (dishLinkView != null) {
                dishLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                dishLinkView.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(dishLinkView.getText());
                // The span covers the whole text, from 0 to its length. LinkMovementMethod is what
                // lets a clickable span in a TextView receive taps.
                spannableString.setSpan(new SetupInstructionsEnableSpan(this), 0, dishLinkView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dishLinkView.setText(spannableString);
                dishLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            TextView philipsTVLinkView = fragmentRoot.findViewById(R.id.philips_tv);
            if (philipsTVLinkView != null) {
                philipsTVLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                philipsTVLinkView.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(philipsTVLinkView.getText());
                spannableString.setSpan(new SetupInstructionsDisableSpan(this), 0, philipsTVLinkView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                philipsTVLinkView.setText(spannableString);
                philipsTVLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Puts the boolean under the same key that SkinSetupPromptFragment reads in onCreate. Nothing
     * starts if the fragment is no longer attached to an activity.
     */
    final void openSetupPrompt(boolean showDishSetup) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", showDishSetup);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            TransitionUtils.startActivityWithTransition(fragmentActivity, SetupPromptActivity.class, TransitionUtils.TransitionType.ZOOM_IN, bundle);
        }
    }

    private void updateShadowVisibility() {
        // The field is null once the views are unbound, so this check makes any later call do
        // nothing.
        if (mSetupInstructionsScrollview != null) {
            // canScrollVertically(1) asks whether content remains below. The shadow hides at the
            // bottom, or when the content fits without scrolling.
            if (!mSetupInstructionsScrollview.canScrollVertically(1)) {
                mShadowView.setVisibility(View.GONE);
            } else {
                mShadowView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWifiSettings() {
        Intent intent =  new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        // NEW_TASK together with MULTIPLE_TASK opens the Wi-Fi network picker in a separate task
        // rather than on this activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    private void openTroubleshootingPage() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://support.example/help/troubleshooting.html")));
    }

    private void showWifiSettingsButton() {
        // Without the flag, the button and the ready text keep the visibility set in the layout
        // and the button gets no click listener.
        if (showWifiSettings) {
            mGoToWifiSettingsButton.setVisibility(View.VISIBLE);
            mReadyTextview.setVisibility(View.VISIBLE);
            mGoToWifiSettingsButton.setOnClickListener(view -> openWifiSettings());
        }
    }

    /**
     * Keeps the red, green and blue channels and scales only alpha. Example: alpha 255 at 0.25
     * gives round(63.75) = 64.
     */
    private static int blendAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha),
                Color.red(color), Color.green(color), Color.blue(color));
    }
}
