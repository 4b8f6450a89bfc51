/*
 * Shows a fixed menu of ten artist categories: three regions, each split into male, female and
 * band, plus one other category. Each item carries its region, gender and popularity sort value.
 * While the list is built, every category starts its own background task. The task takes the first
 * artist from a popularity-sorted query for that category, then that artist's first song, and
 * stores the song's album picture on the item as its tag. Tapping a category broadcasts its
 * parameters and title under the categoryby_fragment action.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.ui.search.SearchMenuFragment;
import com.solrovia.playfi.qqmusic.ArtistInfo;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.ArtistsInfoResultSet;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * "Artist-by-Category" Fragment for QQMusic.
 */
public class ArtistCategoryFragment extends SearchMenuFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.QQMusic_MusicLibrary);
    }

    @Override
    public String getLogTag() {
        return "QQMusicCategoryFragment";
    }

    /**
     * Builds the ten category items in display order, each with the same steps: a text-and-art
     * layout, a localized title, an artist drawable passed to setSortOrder, ArtistCategoryParams
     * as its data, and a load task started at once. Because the tasks start here, every call to
     * this method launches ten new lookups. Each task keeps a reference to its own item, so it can
     * fill in the art after this list is returned.
     */
    @Override
    protected List<ListItem2> getItems() {
        final ArrayList<ListItem2> listItems = new ArrayList<>();

        // Chinese Male
        ListItem2 chineseMale = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        chineseMale.setTitle(getResources().getString(R.string.Chinese_Male));
        // setSortOrder receives a drawable resource here; the male, female and group drawables are
        // reused for every region.
        chineseMale.setSortOrder(R.drawable.qqmusic_artist_male);
        chineseMale.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.CHINESE.getValue(),
                LibraryManager.ArtistType.MALE.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        // setData must come before execute, because doInBackground casts the item's data to
        // ArtistCategoryParams and reads region and gender from it.
        new ArtistCategoryLoadTask(chineseMale).execute();
        listItems.add(chineseMale);

        // Chinese Female
        ListItem2 chineseFemale = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        chineseFemale.setTitle(getResources().getString(R.string.Chinese_Female));
        chineseFemale.setSortOrder(R.drawable.qqmusic_artist_female);
        chineseFemale.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.CHINESE.getValue(),
                LibraryManager.ArtistType.FEMALE.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(chineseFemale).execute();
        listItems.add(chineseFemale);

        // Chinese Bands
        ListItem2 chineseBands = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        chineseBands.setTitle(getResources().getString(R.string.Chinese_Bands));
        chineseBands.setSortOrder(R.drawable.qqmusic_artist_group);
        chineseBands.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.CHINESE.getValue(),
                LibraryManager.ArtistType.BAND.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(chineseBands).execute();
        listItems.add(chineseBands);

        // Japanese/Korean Male
        ListItem2 japaneseKoreanMale = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        japaneseKoreanMale.setTitle(getResources().getString(R.string.Japanese_Korean_Male));
        japaneseKoreanMale.setSortOrder(R.drawable.qqmusic_artist_male);
        japaneseKoreanMale.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.JAPANESE_KOREAN.getValue(),
                LibraryManager.ArtistType.MALE.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(japaneseKoreanMale).execute();
        listItems.add(japaneseKoreanMale);

        // Japanese/Korean Female
        ListItem2 japaneseKoreanFemale = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        japaneseKoreanFemale.setTitle(getResources().getString(R.string.Japanese_Korean_Female));
        japaneseKoreanFemale.setSortOrder(R.drawable.qqmusic_artist_female);
        japaneseKoreanFemale.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.JAPANESE_KOREAN.getValue(),
                LibraryManager.ArtistType.FEMALE.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(japaneseKoreanFemale).execute();
        listItems.add(japaneseKoreanFemale);

        // Japanese/Korean Bands
        ListItem2 japaneseKoreanBands = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        japaneseKoreanBands.setTitle(getResources().getString(R.string.Japanese_Korean_Bands));
        japaneseKoreanBands.setSortOrder(R.drawable.qqmusic_artist_group);
        japaneseKoreanBands.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.JAPANESE_KOREAN.getValue(),
                LibraryManager.ArtistType.BAND.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(japaneseKoreanBands).execute();
        listItems.add(japaneseKoreanBands);

        // Euro/US Male
        ListItem2 euroUsMale = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        euroUsMale.setTitle(getResources().getString(R.string.Euro_US_Male));
        euroUsMale.setSortOrder(R.drawable.qqmusic_artist_male);
        euroUsMale.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.EURO_US.getValue(),
                LibraryManager.ArtistType.MALE.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(euroUsMale).execute();
        listItems.add(euroUsMale);

        // Euro/US Female
        ListItem2 euroUsFemale = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        euroUsFemale.setTitle(getResources().getString(R.string.Euro_US_Female));
        euroUsFemale.setSortOrder(R.drawable.qqmusic_artist_female);
        euroUsFemale.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.EURO_US.getValue(),
                LibraryManager.ArtistType.FEMALE.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(euroUsFemale).execute();
        listItems.add(euroUsFemale);

        // Euro/US Bands
        ListItem2 euroUsBands = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        euroUsBands.setTitle(getResources().getString(R.string.Euro_US_Bands));
        euroUsBands.setSortOrder(R.drawable.qqmusic_artist_group);
        euroUsBands.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.EURO_US.getValue(),
                LibraryManager.ArtistType.BAND.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(euroUsBands).execute();
        listItems.add(euroUsBands);

        // Other bands
        ListItem2 other = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        other.setTitle(getResources().getString(R.string.Others));
        // The last category uses the OTHER value for both region and type, unlike the nine
        // region-by-type pairs above.
        other.setSortOrder(R.drawable.qqmusic_artist_group);
        other.setData(new ArtistCategoryParams(LibraryManager.ArtistRegion.OTHER.getValue(),
                LibraryManager.ArtistType.OTHER.getValue(),
                LibraryManager.ArtistSortOrder.POPULARITY.getValue()));
        new ArtistCategoryLoadTask(other).execute();
        listItems.add(other);

        return listItems;
    }

    /**
     * Only items whose data is ArtistCategoryParams react, which in this list is every item. The
     * broadcast carries region, gender and index as int extras, plus the item's title under the
     * artist_name key.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        if(listItem.getData() instanceof ArtistCategoryParams) {
            ArtistCategoryParams categoryParams = (ArtistCategoryParams)listItem.getData();

            final Intent switchFragment = new Intent();
            switchFragment.putExtra("com.solrovia.playfi.qqmusic.extra.artist_region", categoryParams.getRegion());
            switchFragment.putExtra("com.solrovia.playfi.qqmusic.extra.artist_gender", categoryParams.getGender());
            switchFragment.putExtra("com.solrovia.playfi.qqmusic.extra.artist_index", categoryParams.getIndex());
            switchFragment.putExtra("com.solrovia.playfi.qqmusic.extra.artist_name", listItem.getTitle());
            switchFragment.setAction("com.solrovia.playfi.qqmusic.categoryby_fragment");
            getBroadcastManager().sendBroadcast(switchFragment);
        }
    }

    /**
     * Immutable holder for the three int codes that both the load task and the click broadcast
     * read: region and gender come from LibraryManager's ArtistRegion and ArtistType, and index,
     * which getItems always fills with the POPULARITY sort value.
     */
    private static class ArtistCategoryParams {
        private final int region;
        private final int gender;
        private final int index;

        ArtistCategoryParams(int region, int gender, int index) {
            this.region = region;
            this.gender = gender;
            this.index = index;
        }

        public int getRegion() {
            return region;
        }

        public int getGender() {
            return gender;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Fetches a thumbnail for one category item. doInBackground performs both lookups and only
     * records the song result in a field. onPostExecute then reads that field and updates the
     * item.
     */
    private class ArtistCategoryLoadTask extends BackgroundTask<Void, Void, QqMusicErrorCode> {

        private ListItem2 listItem;
        /**
         * Songs of the category's first artist. It stays null when the artist query returns
         * nothing or either query throws, and onPostExecute reads it.
         */
        private ArtistSongsResult resultSet;

        ArtistCategoryLoadTask(ListItem2 listItem) {
            this.listItem = listItem;
        }

        @Override
        protected QqMusicErrorCode doInBackground(Void... voids) {
            QqMusicErrorCode errCode = QqMusicErrorCode.SUCCESS;
            // The cast relies on getItems having set ArtistCategoryParams as the item's data
            // before starting the task.
            ArtistCategoryParams params = (ArtistCategoryParams)listItem.getData();
            try {
                // This local resultSet shadows the field of the same name; only the song query
                // below assigns the field, through this.resultSet. Only the first artist returned
                // by this popularity-ordered query is used.
                ArtistsInfoResultSet resultSet = LibraryManager.getInstance().loadArtists(params.region,
                        params.gender,
                        1,
                        1,
                        1,
                        LibraryManager.ArtistSortOrder.POPULARITY.getValue(),
                        null);
                // A null result or an empty artist array skips the song query, leaving the field
                // null while the return value stays SUCCESS; onPostExecute then changes nothing.
                if (null != resultSet && resultSet.getArtists().length > 0) {
                    ArtistInfo artist = resultSet.getArtists()[0];
                    // Loads songs for that artist's singer id; later only the first song's album
                    // picture is used.
                    this.resultSet = LibraryManager.getInstance().loadArtistSongs(artist.getSingerId(), 1, 1);
                }
            } catch (QqMusicException e) {
                // Either query can throw, and its error code is returned instead. The field stays
                // null, since its only assignment completes only when the song query returns.
                errCode = e.getErrorCode();
            }
            return errCode;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode qqMusicErrorCode) {
            // Every condition must hold for the art to change: a SUCCESS code, a song result with
            // at least one song, and an item. Otherwise the item keeps no tag, no refresh happens,
            // and the category shows no fetched art.
            if(qqMusicErrorCode == QqMusicErrorCode.SUCCESS && null != resultSet && null != resultSet.getSongs() && resultSet.getSongs().length > 0 && listItem != null) {
                String albumArt = resultSet.getSongs()[0].getAlbumPic();
                if(null != albumArt) {
                    // The album picture string becomes the item's tag, and refresh(true) redraws
                    // the list so the item can use it. A null picture leaves the item and the list
                    // untouched.
                    listItem.setTag(albumArt);
                    refresh(true);
                }
            }
        }

        @Override
        protected int getPriority() {
            // Fixed priority value given to the base task class for each of the ten category
            // lookups.
            return 3;
        }
    }
}
