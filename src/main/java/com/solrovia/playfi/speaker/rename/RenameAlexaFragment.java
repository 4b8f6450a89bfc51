/*
 * Shows a fixed layout after a rename, with a Done menu item in the action bar. Done and isToggled
 * both call popToReturnFragment. That method broadcasts a pop-to-tag request through the local
 * broadcast manager, carrying the tag that onAttach read from the fragment arguments. The menu
 * only appears because onCreate enables the options menu before the menu callbacks run.
 */
package com.solrovia.playfi.speaker.rename;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

public class RenameAlexaFragment extends BaseActionBarFragment implements Toggleable {
    ///////////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////////
    /** Stores the tag of the last fragment that the user can return to by using the done button */
    private String returnFragmentTag;

    ///////////////////////////////////////////////////////////////////
    // Instance Methods
    ///////////////////////////////////////////////////////////////////
    private void popToReturnFragment() {
        // Navigation happens by broadcast: whatever receives this action pops the back stack to
        // the fragment named by the tag extra.
        Intent outIntent = new Intent();
        outIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        outIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getLocalBroadcastManager().sendBroadcast(outIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.debug(tag, "onCreateOptionsMenu [" + this + "]");
        menuInflater.inflate(R.menu.alexa_done_text_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Done item is handled here; any other item, including home, goes to the base
        // class.
        if (item.getItemId() == R.id.action_done) {
            popToReturnFragment();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // "ModuleFragment" is used only when the bundle lacks the key; with no arguments
            // bundle at all, returnFragmentTag stays null and the broadcast carries a null tag.
            returnFragmentTag = args.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the Done item never shows.
        setHasOptionsMenu(true);
    }

    @Override
    protected Drawable createActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Name_Changed);
    }

    @Override
    public boolean isToggled () {
        // Each call broadcasts the pop request and then reports false, so querying this method is
        // itself a navigation step.
        popToReturnFragment();
        return false;
    }

    ///////////////////////////////////////////////////////////////////
    // RenameAlexaFragment Methods
    ///////////////////////////////////////////////////////////////////
    @Override
    protected View createContentView(final Context inflaterContext, final ViewGroup container, final Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) inflaterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false leaves the view unattached; the container only supplies layout parameters
        // and the returned view is handed to the caller.
        return layoutInflater.inflate(R.layout.rename_fragment_alexa, container, false);
    }

    @Override
    protected int getActionBarTitleColor() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected int getLayoutId3() {
        // The value is a style resource id, not a layout id.
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getTagName() {
        return "RenameAlexaFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
