/*
 * Setup prompt screen with two variants, chosen by the showDishSetup argument read in onCreate.
 * With the flag set, the title, button text, both instruction texts and the image are replaced,
 * and the next button opens a help page. Without it, the layout's default content stays and the
 * next button is hidden. Views are bound in createContentView and unbound in onDestroyView.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

public class SkinSetupPromptFragment extends BaseActionBarFragment implements Toggleable {

    Button mNextButton;
    TextView text1;
    TextView text2;
    ImageView imageView;

    private Unbinder unbinder;
    /**
     * Read from the same argument key that SetupInstructionsFragment.openSetupPrompt writes. It is
     * false when no arguments are given.
     */
    private boolean showDishSetup;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected View createContentView(final Context because, ViewGroup root, Bundle savedInstanceState) {
        LayoutInflater themedInflater = (LayoutInflater) because.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = themedInflater.inflate(R.layout.generic_setup_prompt_fragment, root, false);
        unbinder = ButterKnife.bind(this, parent);

        return parent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false when the key is absent, which selects the other variant.
            showDishSetup = bundle.getBoolean("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", false);
        }
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Modular_Setup;
    }

    @Override
    protected String getTagName() {
        return "SkinSetupPromptFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Each title joins two string resources with a single space.
        if(showDishSetup) {
            return getString(R.string.Dish_Music_App)+" "+getString(R.string.Application);
        } else {
            return getString(R.string.Philips_Tv)+" "+getString(R.string.Application);
        }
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
     * Wired to the next button through the view binding's click listener. The button is hidden in
     * the other variant, but isToggled also calls this method.
     */
    public void onNextButtonClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://support.example/help/music_app_settings.html")));
    }

    @Override
    public boolean isToggled() {
        // Opens the help page as a side effect of the query, then always reports false.
        onNextButtonClicked();
        return false;
    }

    @Override
    public void onViewCreated(View fragmentRoot, Bundle savedInstance) {
        super.onViewCreated(fragmentRoot, savedInstance);
        // Both branches use the bound fields, which are set only once createContentView has bound
        // the layout.
        if(showDishSetup) {
            mNextButton.setText(R.string.Troubleshooting);
            text1.setText(R.string.Dish_Music_Instruction_1);
            text2.setText(R.string.Dish_Music_Instruction_2);
            imageView.setImageResource(R.drawable.dish_music_settings);
        } else {
            mNextButton.setVisibility(View.GONE);
        }
    }
}
