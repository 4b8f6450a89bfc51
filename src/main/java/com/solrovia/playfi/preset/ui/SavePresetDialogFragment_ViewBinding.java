/*
 * Binds the seven view fields of SavePresetDialogFragment to views found by id in the inflated
 * card, and clears them again on unbind. Each lookup is required, so a missing view or a view of
 * the wrong type fails the bind with an exception naming the field. One instance can unbind only
 * once; a second unbind call throws IllegalStateException.
 */
package com.solrovia.playfi.preset.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SavePresetDialogFragment_ViewBinding implements Unbinder {
    private SavePresetDialogFragment target;

    public SavePresetDialogFragment_ViewBinding(SavePresetDialogFragment target, View source) {
        this.target = target;

        target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
        target.mAlbumArtView = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArtView'", ImageView.class);
        // The icon and title ids come from butterknife.R rather than the app's R; the other five
        // lookups use the app's ids.
        target.mIconView = Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'mIconView'", ImageView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitleTextView'", TextView.class);
        target.mSubTextView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mSubTextView'", TextView.class);
        target.mCheckView = Utils.findRequiredViewAsType(source, R.id.check_mark, "field 'mCheckView'", ImageView.class);
        target.mPresetSavedView = Utils.findRequiredViewAsType(source, R.id.preset_saved, "field 'mPresetSavedView'", TextView.class);
    }

    @Override
    public void unbind() {
        SavePresetDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated call fails the null check above.
        this.target = null;

        target.mRootView = null;
        target.mAlbumArtView = null;
        target.mIconView = null;
        target.mTitleTextView = null;
        target.mSubTextView = null;
        target.mCheckView = null;
        target.mPresetSavedView = null;
    }
}
