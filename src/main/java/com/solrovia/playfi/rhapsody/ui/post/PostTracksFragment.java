/*
 * Lists the tracks of a post by plugging values into SearchableMenuFragment's hooks, treating the
 * post as a playlist-type track list in the POST category. The tracks come from a RhapsodyPosts
 * serialized into the arguments, and buildListParams passes them on inside a Bundle. The post id
 * and name from the same arguments feed the filter, sort, group and title hooks.
 */
package com.solrovia.playfi.rhapsody.ui.post;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.Parameter;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyTrackListFragment;
import com.solrovia.playfi.rhapsody.ui.library.SearchableMenuFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;

public class PostTracksFragment extends SearchableMenuFragment {
    private String postName;
    private String postId;
    private RhapsodyTrack[] tracks;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getArguments();
        if (extras != null) {
            postName = extras.getString("com.solrovia.playfi.rhapsody.extra.post_name");
            postId = extras.getString("com.solrovia.playfi.rhapsody.extra.post_id");
            RhapsodyPosts posts = (RhapsodyPosts) extras.getSerializable("com.solrovia.playfi.rhapsody.extra.post_details");
            // If the arguments carry no post details, tracks stays null, and a null array is put
            // into the list parameters.
            tracks = (posts != null) ? posts.getTracks() : null;
        }
    }

    @Override
    protected Object buildListParams() {
        // Relies on the base class returning a Parameter. The tracks bundle replaces whatever
        // parameter object it held.
        final Parameter parameter = (Parameter) super.buildListParams();
        final Bundle parameterBundle = new Bundle();
        parameterBundle.putSerializable("com.solrovia.playfi.rhapsody.extra.rhapsody_tracks", tracks);
        parameter.setParameter(parameterBundle);
        return parameter;
    }

    @Override
    protected String getFilterValue() {
        return postId;
    }

    @Override
    protected String getSortValue() {
        // The sort hook returns a medium-size playlist image URL built from the post id rather
        // than a sort key.
        return RhapsodyImageUrls.buildImageUrl(postId, RhapsodyImageUrls.ImageType.TYPE_PLAYLIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getGroupValue() {
        return postName;
    }

    @Override
    protected RhapsodyTrackListFragment.ListType getListType() {
        return RhapsodyTrackListFragment.ListType.TYPE_PLAYLIST;
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.POST;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The string resource is a format pattern, and the post name is substituted into it.
        return String.format(getResources().getString(R.string.Rhapsody_String_Tracks), postName);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        // The action names supplied to the base class for its first and second actions: a
        // post-track failure and a post-track success.
        return "com.solrovia.playfi.rhapsody.post_track_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.post_track_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyPostTracksFragment";
    }

    @Override
    protected int showNowPlaying() {
        return R.menu.generic_search_menu;
    }
}
