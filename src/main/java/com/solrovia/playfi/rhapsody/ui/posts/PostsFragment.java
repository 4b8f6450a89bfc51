/*
 * Abstract fragment that pages through a list of posts, with the actual fetch supplied by a
 * subclass through loadPosts. LoadPostsTask runs that fetch on a background task and broadcasts
 * the page, an empty final page, or an error code. getResultCode appends each received page to the
 * result set held in the shared RhapsodyResultSets view model. buildItems turns the posts into
 * list rows, with an optional featured header added once per reload. Rows whose content is missing
 * start a PostContentTask, which fills in the row's label later and refreshes the list. Clicking a
 * post row broadcasts that post's id and name.
 */
package com.solrovia.playfi.rhapsody.ui.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.commonsware.cwac.anddown.AndDown;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuBaseFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PostsFragment extends SearchMenuBaseFragment {

    /**
     * Taken from the service singleton in onAttach, and used by PostContentTask to fetch single
     * posts.
     */
    protected RhapsodyService api;
    /**
     * Read from resources in onAttach; it picks which content entry becomes a row's label (index 2
     * on tablets, index 1 otherwise).
     */
    private boolean isTablet;
    /**
     * Keeps the featured header to at most one across appended pages; onReloadStarted clears it.
     */
    private boolean featuredHeaderShown;

    /**
     * Called on LoadPostsTask's background thread with that task's offset and count; thrown
     * exceptions become error codes there.
     */
    protected abstract RhapsodyPostsResultSet loadPosts(int offset, int limit) throws RhapsodyException;
    /**
     * Subclasses return true to get an uppercased featured header above the first non-empty page.
     */
    protected boolean shouldShowFeatured() {return false;}

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected void onReloadStarted() {
        // Lets the next buildItems after a reload add the featured header again.
        featuredHeaderShown = false;
    }

    /**
     * Replaces every "500x500" in the URL with "150x100", so ".../500x500.jpg" becomes
     * ".../150x100.jpg"; a null URL stays null.
     */
    private String resizeImageUrl(String url) {
        if(url != null) {
            return url.replaceAll("500x500", "150x100");
        }
        return null;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size; LoadPostsTask compares each page's length to this to decide whether more
        // pages follow.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Posts;
    }

    /**
     * The input goes through AndDown's Markdown-to-HTML conversion first, then Html.fromHtml drops
     * the tags and leaves plain text.
     */
    private String htmlToText(String htmlString) {
        String content = new AndDown().markdownToHtml(htmlString);
        return String.valueOf(Html.fromHtml(content));
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this ["+this+"]");
        super.onAttach(context);

        // Initialize the API interface
        api = RhapsodyService.getInstance();
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    protected Object getSavedResult() {
        // Returns the merged page set that getResultCode stores in the RhapsodyResultSets view
        // model.
        return ((RhapsodyResultSets) this.viewModel).postsResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RhapsodyResultSets.class;
    }

    /**
     * Nothing is read from the Bundle; posts are held only in the view model.
     */
    @Override
    protected void restoreResults(Bundle state,final String  key){}

    /**
     * Nothing is written to the Bundle, for the same reason restoreResults reads nothing.
     */
    @Override
    protected void saveResults(Bundle state, final String key){}

    @Override
    protected void handleBroadcast(final Intent intent) {
        // Re-sends the incoming intent, with its extras unchanged, under the load-failure action.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView noContentMessage;
        noContentMessage = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        noContentMessage.setText(R.string.No_Content_Message);
        return noContentMessage;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int listMin, int mMax) {
        // The list bounds become the task's offset and count.
        return new LoadPostsTask(listMin, mMax);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Only rows built for posts carry a PostItemKey; the featured header gets none, so clicks
        // on it do nothing.
        if(item != null && item.getData() instanceof PostItemKey) {
            PostItemKey key = (PostItemKey) item.getData();
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.posts_id", key.id);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.posts_name", key.name);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
            intent.setAction("com.solrovia.playfi.rhapsody.posts_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    } // End onItemClick3

    @Override
    protected int getResultCode(Intent intent) {
        // Returns the size of the newly received page, not the merged total.
        int len = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyPostsResultSet) {
            RhapsodyPostsResultSet result = (RhapsodyPostsResultSet) intent.getSerializableExtra("ResultSet");
            // On a later page, a new result set gets the new page's offset and the old posts
            // followed by the new ones, for example 20 plus 20 gives 40.
            if(getResultSet() != null) {   // This is scroll updating, append items to the list
                RhapsodyPostsResultSet temp = new RhapsodyPostsResultSet();
                temp.setOffset(result.getOffset());
                temp.setPostses((RhapsodyPosts[]) ArrayUtils.addAll(getResultSet().getPostses(), result.getPostses()));
                setResultSet(temp);
            } else { // Nothing loaded yet
                setResultSet(result);
            }
            // len stays 0 if the extra is not a posts result set or its array is null.
            if(result.getPostses() != null) {
                len = result.getPostses().length;
            }
        }
        return len;
    }

    protected void setResultSet(RhapsodyPostsResultSet result) {
        ((RhapsodyResultSets)viewModel).postsResults = result;
    }

    protected RhapsodyPostsResultSet getResultSet() {
        return ((RhapsodyResultSets)viewModel).postsResults;
    }

    @Override
    protected List<ListItem2> buildItems(final Object result) {

        if (!(result instanceof RhapsodyPostsResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyPostsResultSet");
        }

        List<ListItem2> listItems = new ArrayList<>();

        RhapsodyPostsResultSet rhapsodyPostsResultSet = (RhapsodyPostsResultSet) result;
        RhapsodyPosts[] posts = rhapsodyPostsResultSet.getPostses();

        if(posts != null) {

            // The header needs three things: it has not been shown since the last reload, the page
            // array is non-empty, and the subclass opts in.
            if (!featuredHeaderShown) {
                if (posts.length > 0 && shouldShowFeatured()) {
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                    header.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Featured_Posts).toUpperCase(Locale.getDefault()));
                    header.setDimmed(false);
                    listItems.add(header);
                    featuredHeaderShown = true;
                }
            }

            for (RhapsodyPosts post : posts) {

                if (post != null) {
                    String name = post.getName();
                    String id = post.getId();

                    // Rewrites the post's own image URL in place; doing it again is harmless
                    // because "500x500" is already gone.
                    post.setImage(resizeImageUrl(post.getImage()));

                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                    item.setTitle((CharSequence) name);
                    item.setTag(post.getImage());
                    PostItemKey key = new PostItemKey(id, name);
                    item.setData(key);

                    // With no content yet, a fetch is started and the label is a single space
                    // until PostContentTask sets it.
                    if (post.getContent() == null) {
                        new PostContentTask(post, item).execute();
                        item.setLabel(" ");
                    } else {
                        // Tablets prefer entry 2 and phones entry 1, falling back to entry 0 if
                        // that entry is absent or its text is null. With two entries, a tablet
                        // uses entry 0 and a phone entry 1; an empty array sets no label.
                        if (post.getContent() != null && post.getContent().length > 0) {
                            String content = null;
                            if (isTablet) {
                                if (post.getContent().length > 2) {
                                    content = post.getContent()[2].getContent();
                                }
                            } else if (post.getContent().length > 1) {
                                content = post.getContent()[1].getContent();
                            }
                            if(content == null) {
                                content = post.getContent()[0].getContent();
                            }
                            if(content != null) {
                                item.setLabel(htmlToText(content));
                            }
                        }
                    }
                    listItems.add(item);
                }  // End if(post != null)
            } // End for (RhapsodyPosts post : posts)
        } // End if(posts)
        return listItems;
    }

    /**
     * Fetches one post by id, copies its content onto the original post, and sets the row label
     * using the same entry choice as buildItems.
     */
    private class PostContentTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private final RhapsodyPosts post;
        private final ListItem2 listItem;
        /**
         * Written on the background thread and read in onPostExecute.
         */
        private RhapsodyPosts fetchedPost;
        PostContentTask(RhapsodyPosts post, ListItem2 listItem) {
            this.post = post;
            this.listItem = listItem;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                Logger.debug("===============>>>>>>>>>", " ID = " +post.getId());
                fetchedPost = api.getPost(post.getId());
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS && fetchedPost != null) {
                // With content stored on the shared post, later calls to buildItems take the
                // non-null branch and start no further fetch.
                post.setContent(fetchedPost.getContent());
                if (listItem != null) {
                    String content = null;
                    if(post.getContent() != null && post.getContent().length > 0) {
                        if (isTablet) {
                            if (post.getContent().length > 2) {
                                content = post.getContent()[2].getContent();
                            }
                        } else if (post.getContent().length > 1) {
                            content = post.getContent()[1].getContent();
                        }
                        if(content == null) {
                            content = post.getContent()[0].getContent();
                        }
                    }
                    if(content != null) {
                        listItem.setLabel(htmlToText(content));
                        // The list is refreshed only when a label was actually set.
                        refresh(true);
                    }
                }
            } else {
                // Null content makes the next buildItems start a fetch for this post again.
                post.setContent(null);
            }
        }

        @Override
        protected int getPriority() {
            return 2;
        }
    }

    /**
     * Carries a post row's id and name for onItemClick3.
     */
    private static class PostItemKey {
        private final String id;
        private final String name;

        public PostItemKey(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private class LoadPostsTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        /**
         * Set on the background thread and read in onPostExecute.
         */
        private RhapsodyPostsResultSet result;
        private final int offset;
        private final int count;

        LoadPostsTask(int offset,int count) {
            this.offset = offset;
            this.count = count;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                result = loadPosts(offset,count);
                // A null page is reported as NOT_FOUND, which onPostExecute turns into an empty
                // final result rather than an error.
                if(result == null) {
                    errorCode = RhapsodyErrorCode.RHAPSODY_NOT_FOUND;
                }
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            // NoMoreData is true for any page length other than getDefaultLimit: a page of 20 asks
            // for more, while 13 or 0 ends paging.
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(PostsFragment.this.getSecondActionName());
                intent.putExtra("ResultSet", result);
                RhapsodyPosts posts[] = result.getPostses();
                int len = 0;
                if (posts != null)
                    len = posts.length;
                intent.putExtra("NoMoreData", !(PostsFragment.this.getDefaultLimit() == len));
                PostsFragment.this.getBroadcastManager().sendBroadcast(intent);
            } else if(errorCode == RhapsodyErrorCode.RHAPSODY_NOT_FOUND) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", new RhapsodyPostsResultSet());
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Any other error goes out under the first action with the error code attached.
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
