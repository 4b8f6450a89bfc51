/*
 * Shows a loading layout with a "please wait" custom action bar title and no up button. Building
 * the content view calls onVolumeChanged(false) on a VolumeListener activity and turns on the
 * accent of a master-volume activity. Destroying the view calls onVolumeChanged(true), so each
 * content view is bracketed by a false then a true notification.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

public abstract class BaseLoadingFragment extends BaseActionBarFragment implements Toggleable {

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity activity = getActivity();
        // Pairs with the onVolumeChanged(false) call in createContentView; activities that do not
        // implement VolumeListener get neither call.
        if (activity instanceof VolumeListener) {
            VolumeListener listener = (VolumeListener) activity;
            listener.onVolumeChanged(true);
        }
    }

    @Override
    protected final View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof VolumeListener) {
            VolumeListener volumeListener = (VolumeListener) fragmentActivity;
            volumeListener.onVolumeChanged(false);
        }

        // The inflater comes from the passed context, so the layout takes that context's theme.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (fragmentActivity instanceof PlayFiAppCompatActivityWithMasterVolume){
            ((PlayFiAppCompatActivityWithMasterVolume) fragmentActivity).setAccentEnabled(true);
        }
        
        // attachToRoot is false, so the view is returned without being added to the container.
        return inflater.inflate(R.layout.generic_fragment_loading, container, false);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getText(R.string.Please_Wait);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    public boolean isToggled() {
        return false;
    }
}
