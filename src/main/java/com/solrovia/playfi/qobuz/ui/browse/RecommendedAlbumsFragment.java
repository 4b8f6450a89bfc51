/*
 * Paged list of albums from one featured-album category, whose type and title come from the
 * fragment arguments. onCreate reads them, then loadPage passes the type with each page's offset
 * and limit to getFeaturedAlbumCollection, and the title becomes the action bar title.
 */
package com.solrovia.playfi.qobuz.ui.browse;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.widgets.QobuzAlbumListBase;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes.FeaturedAlbumType;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

public class RecommendedAlbumsFragment extends QobuzAlbumListBase {

    private FeaturedAlbumType recommendationType;
    private String recommendationTitle;

    @Override
    protected AlbumDataSet loadPage(int offset, int limit) throws QobuzException {
        return session.getFeaturedAlbumCollection(recommendationType, offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return recommendationTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getSerializable returns null when this key is absent, and that null reaches
            // loadPage, because only a wholly missing bundle falls back to the default type.
            recommendationType = (FeaturedAlbumType) args.getSerializable("com.solrovia.playfi.qobuz.extra.recommendation_type");
            recommendationTitle = args.getString("com.solrovia.playfi.qobuz.extra.recommendation_title");
        } else {
            // Without arguments the list shows new releases and the title stays null.
            recommendationType = FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES;
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.recommended.albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.recommended.albums_success";
    }

    @Override
    public String getLogTag() {
        return "RecommendedAlbumsFragment";
    }
}
