package com.solrovia.playfi.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

/**
 * Fragment for a List Fragment that implements several behaviors including:
 * - Behaviors from @link AbsPagedFragment.
 * - Triggering of "Load More" tasks at the correct times.
 * - Hooks for modifying the Adapter whenever new data is set.
 * - Support for saving instance state.
 * - Event handling / Listeners.
 *
 * Intended to be Subclassed by other Fragments that set specific behaviors.
 */
public abstract class BaseListFragment3 extends AbsPagedFragment
{
    /**
     * Constants
     */

    /**
     * Key used for the saved instance state Bundle.
     */
    private static final String LIST_VIEW_POSITION = "ListViewPosition";

    /**
     * Member Variables
     */

    /**
     * Reference to the ListView in the Layout.
     */
    private ListView listView;

    /**
     * View to be displayed as the Footer while more data is loaded.
     */
    private View footerProgress;

    /**
     * Listener for scrolling through the ListView.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Last known position of the ListView, kept in the saved instance state.
     */
    int listViewPosition = -1;

    protected ListView getListView() {
        return listView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        listView.setAdapter(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listViewPosition = savedInstanceState.getInt(LIST_VIEW_POSITION);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt(LIST_VIEW_POSITION, listViewPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        int position = listViewPosition;
        if (position < 0) {
            position = ListView.INVALID_POSITION;
        }

        super.onViewStateRestored(savedInstanceState);

        if (position >= 0) {
            listView.setSelection(position);
            listViewPosition = position;
        }
    }

    @Override
    protected final void onNoMoreData() {
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    protected final void onTaskStarted() {
        // Show the "Load More" progress view.
        footerProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateFragmentView [" + this + "]");

        View contentView;

        final Context ctx = context;
        final ViewGroup containerView = container;
        getDialog().setTitle(getTitle2());

        // Inflate List Fragment
        final LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the View as defined by each of the sub-classes.
        contentView = inflater.inflate(getLayoutId(), containerView, false);

        scrollListener = new ListScrollListener(BaseListFragment3.this);

        // Find Button so we can set the Listener.
        final Button button = (Button) contentView.findViewById(R.id.button1);
        if (button != null) {
            button.setOnClickListener(new ListClickListener(BaseListFragment3.this));
        } else {
            throw new UnsupportedOperationException(
                    "Layout returned by getLayoutId() should have a Button ( R.id.button1 ) ");
        }

        // Find List so we can set the Listener.
        listView = (ListView) contentView.findViewById(android.R.id.list);

        if (listView != null) {
        } else {
            throw new UnsupportedOperationException(
                    "Layout returned by getLayoutId() should have a ListView");
        }

        // Inflate the "Loading Progress" view into the stub, if the layout has one.
        final ViewStub loadingProgressInclude = (ViewStub) contentView.findViewById(R
                .id.loading_progress_stub);
        if (loadingProgressInclude != null) {
            loadingProgressInclude.setLayoutResource(getLoadingLayoutId());
            loadingProgressInclude.inflate();
        }

        // Add 'Button Display More' at the end of the list.
        final View listFooterView = inflater.inflate(R.layout.button_display_more, null);
        listFooterView.setClickable(false);
        listView.addFooterView(listFooterView, null, false);

        // Find and hide the Footer Progress View.
        footerProgress = listView.findViewById(R.id.footerProgress);
        footerProgress.setVisibility(View.GONE);

        // Add empty view to the list view container.
        final LinearLayout listViewContainer = (LinearLayout) contentView.findViewById(R.id
                .list_view_container);
        final View emptyView = createEmptyView(inflater);
        if (emptyView == null) {
            throw new UnsupportedOperationException("View returned by getEmptyView() was null.");
        } else if (emptyView.getParent() != null) {
            throw new IllegalStateException("View returned by getEmptyView() should not have a " +
                    "parent. LayoutInflater.inflate(layoutId, null, false) should be used.");
        } else {
            listViewContainer.addView(emptyView);
            listView.setEmptyView(emptyView);
        }

        return contentView;
    }

    @Override
    protected final void onResultReceived(final Object data) {
        // Find the content view.
        final View contentView = getView();
        if (contentView == null) {
            Logger.debug(logTag, "Ignore Data Set as Fragment [" + this + "] isn't visible");
            return;
        }

        // If loading progress was visible, that means this is the first set of data that has been
        // loaded. Clear loading progress layout and display list layout.
        boolean loadingProgressVisible = false;
        final View loadingProgressView = contentView.findViewById(R.id
                .loading_progress_bar);
        if (loadingProgressView != null) {
            if (loadingProgressView.getVisibility() == View.VISIBLE) {
                loadingProgressView.setVisibility(View.GONE);
                loadingProgressVisible = true;

                // Display list view container.
                final View listViewContainer = contentView.findViewById(R.id
                        .list_view_container);
                if (listViewContainer != null) {
                    listViewContainer.setVisibility(View.VISIBLE);
                } else {
                    throw new UnsupportedOperationException(
                            "Layout returned by getLayoutId() should have a " +
                                    "R.id.list_view_container");
                }
            }
        } else {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have" +
                    " a R.id.loading_progress_bar");
        }

        // call implementations version
        updateAdapter(listView, data, noMoreData);
        onDataUpdated(data);

        // Set scroll listener if loading progress view was earlier being displayed. Never add it
        // if there is no progress.
        if (loadingProgressVisible) {
            listView.setOnScrollListener(scrollListener);
        }

    }

    /**
     * @return Layout Id to be used to inflate the content view within the ListFragment.
     */
    protected abstract int getLayoutId();

    protected abstract int getEmptyLayoutId();

    /**
     * @return Layout Id to be used to inflate the loading progress.
     */
    protected int getLoadingLayoutId() {
        return R.layout.generic_list_progress;
    }

    /**
     * Creates an empty view for this Fragment and returns it so it can be added to the ListView.
     * The returned view must not be null.
     * IMPORTANT:
     * The empty view should be inflated in this function without attaching it to the root
     * layout, as it must not have a parent. This is achieved with the following code:
     * v = inflater.inflate(layoutId, null, false);
     */
    protected abstract View createEmptyView(LayoutInflater inflater);

    /**
     * Notification that is invoked whenever the scroll state of the ListView changes.
     */
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        // empty implementation - override optional
    }

    /**
     * Called when new data has been received for a Fragment.
     * After this function is called, the listView should have a valid adapter which is updated with
     * the data received in the Async Task.
     */
    protected abstract void updateAdapter(ListView listView, Object data, boolean noMoreData);

    /**
     * This function will be called once the list has been updated (through updateAdapter) as a
     * result of a "Data Received" event.  It provides the means to perform additional actions
     * after the data has been given to the adapter.
     * @param data The data that was received by the Async Task.
     */
    protected void onDataUpdated(Object data) {
        // Empty implementation - optional override
    }

    protected CharSequence getTitle2() {
        return null;
    }

}
