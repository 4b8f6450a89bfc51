/*
 * Abstract fragment that shows a list with an optional album-style header, a "more" footer, an
 * optional floating action button and an empty view. createContentView inflates the subclass
 * layout, which must contain a ListView with the platform list id. It attaches the header and
 * footer and installs the loading stub and empty view. Results from the superclass task machinery
 * arrive in onResultRestored, which swaps the loading bar for the list container and hands the
 * data to populateList and then onDataBound. reloadListView returns the view to the loading state
 * and starts a reload task. Subclasses shape the header, action bar and controls through
 * overridable hooks, and listPosition survives saved state.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

import java.util.List;

/**
 * Base class for fragments that need to show list data with optional header. Keeps track of the selected position
 * in the list to restore it after configuration changes.
 */
public abstract class BaseListFragment4 extends AbsTaskFragment {
    /**
     * -1 means no saved list position; only values of 0 or more are restored in onViewStateRestored().
     */
    int listPosition = -1;
    /**
     * Assigned in createContentView; methods that use it without a check, such as refreshEmptyView
     * and onDestroyView, assume the content view has been created.
     */
    private ListView listView;
    /**
     * Inflated once per content view and kept so reinitializeHeader can rebind it without
     * recreating the list.
     */
    private View headerView;
    /**
     * Holds the footerProgress view found inside the footer, not the footer itself; stays null
     * when shouldShowFooter() returned false.
     */
    private View footerView;
    private FloatingActionButton floatingActionButton;
    private View emptyView;
    /**
     * Created with the content view but only attached to the list in onResultRestored, after a
     * result replaces a visible loading bar.
     */
    private AbsListView.OnScrollListener scrollListener;
    private LinearLayout listContainer;

    /**
     * Provide new header data to the list header view such as the header(s) art and text(s) without clearing
     * the list data or recreating the Fragment.
     */
    public final void reinitializeHeader() {
        // Without a view there is nothing to rebind, so the call is logged and dropped rather than
        // queued.
        final View parentView = getView();
        if (parentView == null) {
            Logger.debug(logTag, "Ignore reinitializeHeader as Fragment [" + this + "] isn't visible");
            return;
        }

        // bindHeader re-reads every header hook and also rebuilds the header controls.
        bindHeader(getThemedContext(), headerView);
    }

    protected final void reinitializeHeaderActionControls() {
        final View parentView = getView();
        if (parentView == null) {
            Logger.debug(logTag, "Ignore reinitializeHeaderActionControls as Fragment [" + this + "] isn't visible");
            return;
        }
        // When the header is hidden, bindHeader has already hidden its holder, so building
        // controls would have no visible effect.
        if (isHeaderVisible()) {
            setupHeaderControls(getThemedContext(), headerView);
        }
    }

    /**
     * Shows the loading indicator and restarts the background task to do a fresh load.
     */
    protected void reloadListView() {
        final View parentView = getView();
        if (parentView == null) {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        // This state is undone by onResultRestored, which shows the container again when it finds
        // the bar visible and then attaches the scroll listener.
        if (shouldShowLoadingIndicator()) {
            parentView.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.list_view_container).setVisibility(View.GONE);
        }

        // Ignore if the current reason for the background task is reload
        final boolean hasTask = hasBackgroundTask();
        // Example: a running task started for another reason, such as paging, is cancelled and
        // replaced; a running reload is left alone, so repeated calls do not restart it. With no
        // task the type is unknown, so a reload always starts.
        final TaskType type = hasTask ? getLastTaskReason() : TaskType.TASK_TYPE_UNKNOWN;
        if (type != TaskType.TASK_TYPE_RELOAD) {
            if (hasTask) {
                cancelBackgroundTasks();
            }
            // offset and noMoreData belong to the superclass; zeroing them makes the reload begin
            // from offset zero with paging re-enabled.
            offset = 0;
            noMoreData = false;
            startTask(TaskType.TASK_TYPE_RELOAD);
        }
    }

    /**
     * Removes the current empty view and creates an new.
     * This is useful when empty view data has changed.
     */
    protected final void refreshEmptyView() {
        // The new view is appended as the container's last child and registered as the list's
        // empty view, replacing the removed one.
        listContainer.removeView(emptyView);
        emptyView = createEmptyView(LayoutInflater.from(getThemedContext()));

        listContainer.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the ListView that is being destroyed.
        listView.setAdapter(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so a bundle without this key restores
        // position 0.
        if (savedInstanceState != null) {
            // Same key as in onSaveInstanceState(); the value is -1 when no position was recorded.
            listPosition = savedInstanceState.getInt("ListViewPosition");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Writes -1 when no position was recorded, which onViewStateRestored then ignores.
        outState.putInt("ListViewPosition", listPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The restored value is captured before super.onViewStateRestored runs and written back
        // after setSelection, so whatever the super call does to listPosition, the restored
        // position wins.
        int position = listPosition >= 0 ? listPosition : -1;

        super.onViewStateRestored(savedInstanceState);

        if (position >= 0) {
            listView.setSelection(position);
            listPosition = position;
        }
    }

    /**
     * Maps a position to the child currently on screen, or null when it lies outside the visible
     * range. Example: with the one header added here, first visible 4, last visible 10, position 6
     * gives child index 6 + 1 - 4 = 3, and position 11 gives null.
     */
    public View getChildViewAt(int position) {
        final ListView list = getListView();
        final int firstVisible = list.getFirstVisiblePosition();
        final int lastVisible = list.getLastVisiblePosition();
        return (position >= firstVisible && (position <= lastVisible)) ? list.getChildAt((position + list.getHeaderViewsCount()) - firstVisible) : null;
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * Does nothing when the layout has no float_action_button.
     */
    protected final void setFabImageResource(int resId) {
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(resId);
        }
    }

    @Override
    protected final void loadData() {
        // footerView is null whenever no footer was added, so both hooks check before touching it.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onTaskStarted() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used as the action bar icon in createContentView, where a transparent color keeps the icon
     * slot empty.
     */
    protected Drawable getActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    /**
     * Resolved from the theme attribute list_album_art and used as the placeholder and fallback
     * for both header images.
     */
    protected int getAlbumArtResId() {
        return AppSession.getThemeResourceId(getThemedContext(), R.attr.list_album_art);
    }

    /**
     * The same layout params object is shared by every button. Entries must not be null, because
     * unboxing for the comparison would throw.
     */
    protected void addHeaderControl(LinearLayout headerControlsLayout, LayoutInflater inflater, LinearLayout.LayoutParams lp,
                                         Integer resId) {
        // -1 marks a slot without a control
        if (resId != -1) {
            ImageButton button = (ImageButton) inflater.inflate(R.layout.generic_view_header_control_button, null, false);
            button.setLayoutParams(lp);
            button.setImageResource(resId);

            // Each button's listener receives this fragment and the button's image resource id.
            button.setOnClickListener(new PositionClickListener(this, resId));
            headerControlsLayout.addView(button);
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateFragmentView [" + this + "]");

        FragmentActivity activity = getActivity();
        // Customization runs only when the host is an AppCompatActivity and the subclass opts in.
        if (activity instanceof AppCompatActivity && shouldCustomizeActionBar()) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(getActionBarTitle());
            actionBar.setDisplayShowTitleEnabled(true);

            final boolean enableHomeAsUp = isHomeAsUpEnabled();
            actionBar.setDisplayHomeAsUpEnabled(enableHomeAsUp);
            if (enableHomeAsUp) {
                actionBar.setHomeAsUpIndicator(getHomeAsUpIndicator());
            }

            actionBar.setIcon(getActionBarBackground());

            if (hasCustomActionBarBackground()) {
                actionBar.setBackgroundDrawable(getCustomActionBarBackground());
            }

            // -1 is the default meaning no title color; any other value is treated as a color
            // resource id.
            if (getActionBarTitleColorResId() != -1) {
                // Tint the title with the configured color.
                final Spannable spannable = new SpannableString(actionBar.getTitle());
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTitleColorResId())),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(spannable);
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for layout params but not attached; the caller receives
        // rootView.
        View rootView = inflater.inflate(getLayoutId2(), parent, false);
        scrollListener = new ListScrollListener2(this);

        this.listView = rootView.findViewById(android.R.id.list);

        if (listView == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a ListView");
        }

        // The header is always added, even when hidden; bindHeader toggles list_header_container
        // inside it instead. Passing false keeps it from being selectable.
        headerView = inflater.inflate(R.layout.generic_layout_list_album_header, listView, false);
        bindHeader(context, headerView);
        listView.addHeaderView(headerView, null, false);

        // The stub is optional; its layout must be set before inflate() replaces the stub.
        ViewStub loadingProgressStub = rootView.findViewById(R.id.loading_progress_stub);
        if (loadingProgressStub != null) {
            loadingProgressStub.setLayoutResource(getLoadingLayoutId());
            loadingProgressStub.inflate();
        }

        floatingActionButton = rootView.findViewById(R.id.float_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(isFabVisible() ? View.VISIBLE : View.GONE);
            floatingActionButton.setOnClickListener(new ActionClickListener(this));
        }

        if (shouldShowFooter()) {
            // Looked up through the ListView, whose view search also covers registered footer
            // views, so footerProgress is found before any adapter is set.
            View footer = inflater.inflate(R.layout.button_display_more, null);
            footer.setClickable(false);
            AppSession.applyDefaultPadding(footer);

            listView.addFooterView(footer, null, false);
            footerView = listView.findViewById(R.id.footerProgress);
            footerView.setVisibility(View.GONE);
        }

        listContainer = rootView.findViewById(R.id.list_view_container);
        emptyView = createEmptyView(inflater);
        // The empty view must be newly inflated and parentless because it is added to
        // listContainer below.
        if (emptyView == null) {
            throw new UnsupportedOperationException("View returned by getEmptyView() was null.");
        }
        if (emptyView.getParent() != null) {
            throw new IllegalStateException("View returned by getEmptyView() should not have a parent. LayoutInflater.inflate(layoutId, null, false) should be used.");
        }

        listContainer.addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setFastScrollEnabled(isFastScrollEnabled());

        return rootView;
    }

    @Override
    protected final void onResultRestored(final Object result) {
        final View parentView = getView();
        if (parentView == null) {
            Logger.debug(logTag, "Ignore Data Set as Fragment [" + this + "] isn't visible");
            return;
        }

        // Returns without binding when getView() is null, so a result arriving then is not shown.
        boolean refreshRequired = false;
        // The loading bar is required here, even though reloadListView only shows it when
        // shouldShowLoadingIndicator() is true.
        View loadingIndicatorView = parentView.findViewById(R.id.loading_progress_bar);
        if (loadingIndicatorView == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a R.id.loading_progress_bar");
        }
        // Only the first result after a loading phase shows the container and sets
        // refreshRequired; later results, such as further pages, skip this branch.
        if (loadingIndicatorView.getVisibility() == View.VISIBLE) {
            loadingIndicatorView.setVisibility(View.GONE);
            View loadingView = parentView.findViewById(R.id.list_view_container);
            if(loadingView == null) {
                throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a R.id.list_view_container");
            }
            loadingView.setVisibility(View.VISIBLE);
            refreshRequired = true;
        }

        // noMoreData is passed as populateList's reset argument.
        populateList(listView, result, noMoreData);
        onDataBound(result);
        if (refreshRequired) {
            // The listener is attached after the data is bound. Setting the same instance again
            // after a later reload replaces it rather than adding a second one.
            listView.setOnScrollListener(scrollListener);
        }
    }

    protected final void setFabImageDrawable(Drawable drawable) {
        if (floatingActionButton != null) {
            floatingActionButton.setImageDrawable(drawable);
        }
    }

    /**
     * Runs only when hasHeaderControls() is true. An empty id list leaves both the holder and any
     * existing buttons untouched.
     */
    private void setupHeaderControls(Context context, View headerView) {
        if (hasHeaderControls()) {
            List<Integer> headerCtrlIdList = getHeaderActionArtResIds();
            if (headerCtrlIdList == null) {
                throw new IllegalStateException("getHeaderActionArtResIdList() returned null for action controls");
            }
            int numControls = headerCtrlIdList.size();
            if (numControls > 0) {
                LinearLayout headerControlsLayout = headerView.findViewById(R.id.header_controls_holder);
                if (headerControlsLayout == null) {
                    throw new IllegalStateException("Missing LinearLayout R.id.header_controls_holder");
                }
                headerControlsLayout.setVisibility(View.VISIBLE);

                // Clear any existing controls
                int childCnt = headerControlsLayout.getChildCount();
                // Clearing first keeps repeated calls from reinitializeHeader or
                // reinitializeHeaderActionControls from stacking duplicate buttons.
                if (childCnt > 0) {
                    headerControlsLayout.removeAllViews();
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 on every button splits the row evenly. Example: ids [a, -1, b] create
                // two buttons, each taking half the width.
                lp.gravity = Gravity.END;
                lp.weight = 1f;

                // Loop through the header control resources and create a View for each
                for (Integer resId : headerCtrlIdList) {
                    addHeaderControl(headerControlsLayout, inflater, lp, resId);
                }
                headerControlsLayout.invalidate();
            }
        }
    }

    protected boolean hasCustomActionBarBackground() {
        return false;
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected Drawable getHomeAsUpIndicator() {
        // Reads homeAsUpIndicator from the themed context; the typed array is recycled after the
        // drawable is taken, and the result is null if the theme lacks it.
        final int[] RES_ID_HANDLER = new int[] {R.attr.homeAsUpIndicator};

        TypedArray attArray = getThemedContext().obtainStyledAttributes(RES_ID_HANDLER);

        Drawable homeIndicator = attArray.getDrawable(0);
        attArray.recycle();
        return homeIndicator;
    }

    protected Drawable getCustomActionBarBackground() {
        return null;
    }

    protected int getActionBarTitleColorResId() {
        return -1;
    }

    protected CharSequence getActionBarTitle() {
        return null;
    }

    /**
     * Return the Layout ID for this Fragment. This Layout should contain at least a ListView
     *
     * @return LayoutId Resource
     */
    protected abstract int getLayoutId2();
    /**
     * Layout inflated into the loading_progress_stub when the main layout has one.
     */
    protected int getLoadingLayoutId() {
        return R.layout.generic_list_progress;
    }
    /**
     * Abstract, so every subclass must supply a title resource, although this class never reads
     * it.
     */
    protected abstract int getTitleResId();
    protected boolean shouldCustomizeActionBar() {
        return false;
    }
    protected boolean isFastScrollEnabled() {
        return false;
    }
    protected boolean isFabVisible() {
        return false;
    }
    protected boolean isHeaderVisible() {
        return false;
    }
    protected boolean shouldShowHeaderArt() {
        return true;
    }
    protected boolean hasHeaderControls() {
        return false;
    }
    /**
     * Must be non-null whenever hasHeaderControls() returns true, or setupHeaderControls throws
     * IllegalStateException.
     */
    protected List<Integer> getHeaderActionArtResIds() {
        return null;
    }
    protected String getHeaderLine1() {
        return null;
    }
    protected String getHeaderLine2() {
        return null;
    }
    protected String getHeaderLine3() {
        return null;
    }
    protected String getHeaderArtUrl() {
        return null;
    }
    protected String getHeaderBackgroundUrl() {
        return null;
    }
    protected void onReloadStarted() {
    }
    /**
     * Returning false keeps the list visible during a reload. No result then finds a visible bar,
     * so the scroll listener is not attached on that path.
     */
    protected boolean shouldShowLoadingIndicator() {
        return true;
    }
    /**
     * When false, footerView stays null and loadData and onTaskStarted do nothing.
     */
    protected boolean shouldShowFooter() {
        return true;
    }

    /**
     * Called by onResultRestored on every delivered result.
     */
    protected abstract void populateList(final ListView listView, final Object data, final boolean reset);
    /**
     * Must return a non-null, parentless view; createContentView throws otherwise.
     * refreshEmptyView calls it again.
     */
    protected abstract View createEmptyView(LayoutInflater inflater);
    /**
     * Called right after populateList with the same result object.
     */
    protected void onDataBound(Object data) {
    }
    protected void onHeaderBound(View headerView) {
    }
    private void bindHeader(final Context context, final View root) {
        // Every view looked up below must exist in generic_layout_list_album_header; a missing id
        // fails with a null dereference.
        final boolean showHeader = isHeaderVisible();

        final ImageView header = root.findViewById(R.id.header_album_art);
        final ImageView backgroundImage = root.findViewById(R.id.header_album_art_background);
        final ImageView backgroundImageGradient = root.findViewById(R.id.header_album_art_background_gradient);
        final View headerHolder = root.findViewById(R.id.list_header_container);

        headerHolder.setVisibility(showHeader ? View.VISIBLE : View.GONE);

        // Images are cleared before returning so a hidden header keeps no drawables.
        if (!showHeader) {
            // if the header should not be visible remove all resources to conserve memory.
            header.setImageDrawable(null);
            backgroundImage.setImageDrawable(null);
            backgroundImageGradient.setImageDrawable(null);
            return;
        }

        final String line1 = getHeaderLine1();
        final String line2 = getHeaderLine2();
        final String line3 = getHeaderLine3();
        final String backgroundImageUrl = getHeaderBackgroundUrl();
        final boolean bindHeaderArt = shouldShowHeaderArt();

        ImageManager manager = ImageManager.getInstance();

        backgroundImageGradient.setImageResource(R.drawable.album_header_fg);

        TextView line1TextView = root.findViewById(R.id.text1);
        TextView line2TextView = root.findViewById(butterknife.R.id.text2);
        TextView line3TextView = root.findViewById(R.id.text3);

        // isNotBlank treats null, empty and whitespace-only text alike, so a line of spaces hides
        // its TextView.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(line1)) {
            line1TextView.setText(line1);
            line1TextView.setVisibility(View.VISIBLE);
        } else {
            line1TextView.setVisibility(View.GONE);
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(line2)) {
            line2TextView.setText(line2);
            line2TextView.setVisibility(View.VISIBLE);
        } else {
            line2TextView.setVisibility(View.GONE);
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(line3)) {
            line3TextView.setText(line3);
            line3TextView.setVisibility(View.VISIBLE);
        } else {
            line3TextView.setVisibility(View.GONE);
        }

        final int albumResId = getAlbumArtResId();

        // An empty URL falls back to the theme album art. Otherwise the view is tagged with the
        // URL and the same art is passed to ImageManager.display.
        if (TextUtils.isEmpty(backgroundImageUrl)) {
            backgroundImage.setImageResource(albumResId);
        } else {
            backgroundImage.setTag(backgroundImageUrl);
            manager.display(backgroundImageUrl, backgroundImage, albumResId);
        }

        // When header art is disabled, the art view is hidden and gets no click listener.
        if (bindHeaderArt) {
            final String artUrl = getHeaderArtUrl();
            if(TextUtils.isEmpty(artUrl)) {
                header.setImageResource(albumResId);
            } else {
                header.setTag(artUrl);
                manager.display(artUrl, header, albumResId);
            }

            header.setOnClickListener(new RetryClickListener(this));
        } else {
            header.setVisibility(View.GONE);
        }

        // Controls are rebuilt last, after text and images, and only while the header is visible
        // because the hidden case returned earlier.
        setupHeaderControls(context, root);
    }

    /**
     * Default no-op hook for header control clicks.
     */
    protected void onHeaderControlClick(View view, int position) {
    }
    /**
     * Default no-op hook for list scroll state changes.
     */
    protected void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
