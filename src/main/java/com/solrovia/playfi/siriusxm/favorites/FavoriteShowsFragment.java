/*
 * Lists favorite on-demand shows and episodes on top of OnDemandEpisodeFragment, which gets its
 * data through fetchShowDataSet and hands it to buildItems. buildItems turns an AODShowDataSet
 * into a Shows header with one row per show, then an Episodes header followed by the rows added by
 * addEpisodes. Each show row carries an EpisodeShowPair with no episode, which onItemClick3 uses
 * to pick out show rows: a show with no on-demand episodes only shows a toast, while one with
 * episodes asks FavoritesMainFragment, two fragment levels up, to open show details. Other rows,
 * or any row while the manager reports an error, go to the base class.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.TimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.siriusxm.aod.EpisodeShowPair;
import com.solrovia.playfi.siriusxm.aod.OnDemandEpisodeFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Displays the list of Favorite shows
 */
public class FavoriteShowsFragment extends OnDemandEpisodeFragment {

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        boolean hasError = siriusXmManager.hasError();
        if(!hasError && item.getData() instanceof EpisodeShowPair && ((EpisodeShowPair) item.getData()).getShow() != null){
            AODShow show = ((EpisodeShowPair) item.getData()).getShow();
            if (show != null && show.getShow() != null) {
                // The toast repeats the row label set in buildItems, such as the upcoming-air
                // text.
                if (show.getShow().getAodEpisodeCount() == 0) {
                    Toast.makeText(getActivity(), item.getLabel(), Toast.LENGTH_SHORT).show();
                } else {
                    // Details open only when the grandparent fragment is FavoritesMainFragment; in
                    // any other hierarchy the click is dropped.
                    if(getParentFragment() != null && getParentFragment().getParentFragment() instanceof FavoritesMainFragment) {
                        ((FavoritesMainFragment) getParentFragment().getParentFragment()).showShowDetails(show);
                    }
                }
            }
        } else {
            super.onItemClick3(parent, view, position, id, item);
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        List<ListItem2> items = new ArrayList<>();

        if(data instanceof AODShowDataSet){
            AODShowDataSet dataSet = (AODShowDataSet) data;

            // The Shows section is built only when the first show has nested show data; if it
            // lacks it, no show rows appear even when later entries are complete.
            if(dataSet.getAodShows() != null && dataSet.getAodShows().length > 0
                    && dataSet.getAodShows()[0].getShow() != null){
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                item.setTitle(getResources().getString(R.string.Shows).toUpperCase(Locale.getDefault()));
                item.setEnabled(false);
                items.add(item);
                for(AODShow show : dataSet.getAodShows()){
                    // Entries without nested show data are skipped, while the header stays.
                    if(show != null && show.getShow() != null) {
                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                        item.setTitle(show.getShow().getShowTitle());
                        boolean hasNowPlaying = false;
                        if(show.getEpisodes() != null) {
                            for(Episode episode : show.getEpisodes()) {
                                // One episode airing within its window is enough, so the loop
                                // stops at the first match.
                                if(episode != null && TimeUtils.isWithinWindow(episode.getOriginalAirDate(), episode.getDuration())) {
                                    hasNowPlaying = true;
                                    break;
                                }
                            }
                        }
                        // Label priority is now playing first, then the upcoming air date or
                        // unavailable message when the show has zero episodes, otherwise the
                        // episode count, e.g. a count of 3 picks the plural form with 3 filled in.
                        if(hasNowPlaying) {
                            item.setLabel("1 " + getString(R.string.Now_Playing));
                        } else if (show.getEpisodeCount() == 0) {
                            String upcomingDate = show.getShow().getUpcomingShowAirDate();
                            if (upcomingDate != null) {
                                String date = TimeUtils.formatDate(upcomingDate);
                                String time = TimeUtils.formatTime(upcomingDate);

                                item.setLabel(getResources().getString(R.string.Upcoming_Show_Airs_On, date, time));
                            } else {
                                item.setLabel(getResources().getString(R.string.Upcoming_Show_Unavailable_Message));
                            }
                        } else {
                            item.setLabel(getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes,
                                    show.getEpisodeCount(), show.getEpisodeCount()));
                        }
                        // A null episode marks this as a show row for onItemClick3.
                        item.setData(new EpisodeShowPair(null, show));
                        items.add(item);
                    }
                }
            }
            // The Episodes section does not depend on the Shows section and appears whenever the
            // episode array is non-empty.
            if(dataSet.getEpisodes() != null && dataSet.getEpisodes().length > 0){
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                item.setTitle(getResources().getString(R.string.Episode).toUpperCase(Locale.getDefault()));
                item.setEnabled(false);
                items.add(item);

                addEpisodes(null, dataSet.getEpisodes(), items);
            }
        }

        return items;
    }

    @Override
    protected AODShowDataSet fetchShowDataSet() throws SiriusXMException {
        return siriusXmManager.getAodShowDataSet();
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return false;
    }

    @Override
    protected boolean isOnDemandOnly() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.favorite_shows_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.favorite_shows_success";
    }

    @Override
    public String getLogTag() {
        return "SiriusXmFavoriteShowsFragment";
    }
}
