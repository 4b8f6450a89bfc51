/*
 * Shows the user's favorite radios as a paged radio list that is fetched from the Deezer manager
 * by offset and flagged as favorites. While the content view exists, a FavoriteRadiosReceiver
 * listens for the favorite-radios update action, then clears the cached radios and reloads the
 * list. Registration happens in createContentView and removal in onDestroyView, once per created
 * view.
 */
package com.solrovia.playfi.deezer.ui.favorites2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.RadioListFragment;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;

public class FavoriteRadiosFragment extends RadioListFragment {

    private BroadcastReceiver updateReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver added in createContentView so that reload requests stop once the
        // view is gone.
        getBroadcastManager().unregisterReceiver(this.updateReceiver);
    }

    @Override
    protected RadioDataSet fetchRadios(int offset) throws DeezerException {
        return deezerManager.getRadioDataSet(offset);
    }

    @Override
    protected View createContentView(Context theme, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(theme, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // This action must match the one FavoriteRadiosReceiver compares against in onReceive.
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_radios");
        updateReceiver = new FavoriteRadiosReceiver(FavoriteRadiosFragment.this);
        getBroadcastManager().registerReceiver(updateReceiver, filter);

        return view;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.favorite_radio_load_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.favorite_radio_load_success";
    }

    @Override
    protected boolean isRadioFavorite() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "DeezerFavoriteRadioChannelsFragment";
    }

    @Override
    protected int getListType() {
        // The list type is a menu resource: the same artist menu that RadioContentsFragment uses.
        return R.menu.deezer_artist_menu;
    }
}
