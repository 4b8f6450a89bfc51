/*
 * Base fragment for iHeartRadio lists of stations, tracks, artists and similar rows, driving a
 * per-row popup menu. onAttach fills the shared fields from singletons and gets a
 * FavoriteStationManager that does the favorite, delete and not-for-me work. When a menu opens,
 * onMenuOpened sets which entries show and starts an async favorite lookup for the row's id.
 * onMenuItemSelected maps the row's data class to an ItemType string and dispatches the chosen
 * action, and onMenuDismissed cancels the lookup for the same id. The inner classes are the row
 * data types, and the protected hook methods at the end let subclasses switch features on.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.favorites.FavoriteStationManager;
import com.solrovia.playfi.iheartradio.favorites.PlaylistTaskLauncher;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.callbacks.UiCallback;
import com.solrovia.playfi.sdk.iheartradio.ItemType;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

/**
 * Abstract base class used by several iHeartRadio fragments that need to display a list of radio stations.
 *
 */
public abstract class AbstractStationListFragment extends ItemListFragment {
  /**
   * This and the next three fields are assigned in onAttach and are null before it runs.
   */
  protected com.solrovia.playfi.sdk.iheartradio.AppSession iHeartRadioManager;
  protected PlaylistTaskLauncher stationManager;
  protected AppSession settings;
  protected PlayerManager playerManager;

  /**
   * Every menu callback goes through this, so menus must not be opened before onAttach.
   */
  private FavoriteStationManager favoritesManager;

  @Override
  protected Drawable getHomeAsUpIndicator() {
    return AppSession.combineImages(this.getThemedContext().getResources(), AppSession.getThemeResourceId(this.getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
  }

  @Override
  protected View createEmptyView(LayoutInflater inflater) {
    TextView result = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
    // The text comes from getEmptyMessageResId, so subclasses can change the message without
    // overriding this method.
    result.setText(getEmptyMessageResId());
    return result;
  }

  @Override
  protected void handleBroadcast(Intent intent) {
    // Rewrites the action of the same intent and sends it again, so its extras travel on under
    // load_failure.
    intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
    getBroadcastManager().sendBroadcast(intent);
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    IHeartRadioManager heartRadioManager = IHeartRadioManager.getInstance();
    // The favorites helper and the cache helper both come from the UI-level IHeartRadioManager and
    // are bound to the attaching context.
    favoritesManager = heartRadioManager.getIHeartDataHelper(activity);
    stationManager = heartRadioManager.getCacheHelper(activity);

    iHeartRadioManager = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
    playerManager = PlayerManager.getInstance();
    settings = AppSession.getInstance();
  }

  @Override
  protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
    boolean handled = false;
    // A signed-out user gets true back, so the click counts as consumed and no action runs;
    // getActivity must be non-null here.
    boolean isLoggedOut = !IHeartRadioManager.isSignedIn(getActivity().getApplicationContext());
    if (isLoggedOut) {
      return true;
    }
    // Looked up now so the favorite toggles below can be handed the menu item; it is null if the
    // menu has no such entry.
    MenuItem addItem = menu.getMenu().findItem(R.id.addToFavorite);

    final String type;
    // The first match wins. A plain ContentItem, ProgramItem or SimpleItem matches none of these
    // checks and gets an empty type.
    if (listItem.getData() instanceof PlaylistEntry) {
      type = ItemType.CR.getValue();
    } else if (listItem.getData() instanceof CustomStationItem) {
      type = ItemType.CT.getValue();
    } else if (listItem.getData() instanceof LiveStationItem) {
      type = ItemType.LR.getValue();
    } else if (listItem.getData() instanceof ArtistItem) {
      // artist
      type = ItemType.ARTIST.getValue();
    } else if (listItem.getData() instanceof TrackItem) {
      // track
      type = ItemType.TRACK.getValue();
    } else if (listItem.getData() instanceof PodcastItem) {
      type = ItemType.PODCAST.getValue();
    } else if (listItem.getData() instanceof FeaturedStationItem) {
      // station
      type = ItemType.FEATURED_STATION.getValue();
    } else {
      type = "";
    }

    switch (item.getItemId()) {
      case R.id.addToPlaylist: {
        // Only a PlaylistEntry row counts as handled; any other row returns false.
        if (listItem.getData() instanceof PlaylistEntry) {
          PlaylistEntry entry = (PlaylistEntry) listItem.getData();
          handled = true;
          break;
        }
        handled = false;
        break;
      }

      case R.id.delete: {
        handled = true;
        final String id;
        final String name;
        final String tempTitle;

        if (listItem.getData() instanceof LiveStationItem) {
          LiveStationItem liveStationItem = (LiveStationItem) listItem.getData();
          id = liveStationItem.getId();
          tempTitle = liveStationItem.getTitle();
        } else if (listItem.getData() instanceof PlaylistEntry) {
          PlaylistEntry pEntry = (PlaylistEntry) listItem.getData();
          id = pEntry.getId();
          tempTitle = pEntry.getTitle();
        } else if (listItem.getData() instanceof FeaturedStationItem) {
          FeaturedStationItem feaItem = (FeaturedStationItem) listItem.getData();
          id = String.valueOf(feaItem.getStationId());
          tempTitle = feaItem.getTitle();
        } else if (listItem.getData() instanceof CustomStationItem) {
          CustomStationItem customItem = (CustomStationItem) listItem.getData();
          id = String.valueOf(customItem.getId());
          tempTitle = customItem.getTitle();
        } else {
          // Any other row type still reaches startStationDelete, with an empty id and title.
          id = "";
          tempTitle = "";
        }

        name = tempTitle;

        favoritesManager.startStationDelete(id, name, type, getActionListener());
        break;
      }

      case R.id.addToFavorite: {
        handled = true;
        // Checked before MediaItem because FeaturedStationItem is one. Its id came from
        // String.valueOf(int), so 42 becomes "42" and parses back to 42.
        if (listItem.getData() instanceof FeaturedStationItem) {
          FeaturedStationItem feaItem = (FeaturedStationItem) listItem.getData();
          int id = Integer.valueOf(feaItem.getId());
          String name = feaItem.getTitle();
          favoritesManager.toggleFavoriteById(id, name, type, addItem, getActionListener(), isDeleteHidden());
        } else if (listItem.getData() instanceof MediaItem) {
          MediaItem mediaItem = (MediaItem) listItem.getData();

          String id = mediaItem.getId();
          String name = mediaItem.getTitle();

          // Reads as (notForMe && !explicit) || alwaysAllowed. That path needs an id that parses
          // as an int; any other id, including null, uses the string-id toggle instead.
          Integer numericId = parseIdOrNull(id);
          // For example, with not-for-me on, a non-explicit row and id "123", this calls
          // toggleFavoriteById(123); id "abc" falls to toggleFavorite("abc").
          if ((isNotForMeEnabled() && !mediaItem.isExplicit() || isFavoriteAlwaysAllowed()) && numericId != null) {
            favoritesManager.toggleFavoriteById(numericId, name, type, addItem, getActionListener(), isDeleteHidden());
          } else {
            favoritesManager.toggleFavorite(id, name, type, addItem, getActionListener(), isDeleteHidden());
          }
        } else if (listItem.getData() instanceof ContentItem) {
          ContentItem contItem = (ContentItem) listItem.getData();
          int id = contItem.getId();
          String name = contItem.getName();
          favoritesManager.toggleFavoriteById(id, name, type, addItem, getActionListener(), isDeleteHidden());
        }
        break;
      }

      // This is always marked handled, whatever the row type.
      case R.id.notForMe: {
        final String id;
        final String typeLabel;
        final String name;

        if (listItem.getData() instanceof SimpleItem) {
          SimpleItem simpleStation = (SimpleItem) listItem.getData();
          id = simpleStation.getId();
          name = simpleStation.getTitle();
          typeLabel = simpleStation.getLabel();
        } else if (listItem.getData() instanceof LiveStationItem) {
          LiveStationItem liveStation = (LiveStationItem) listItem.getData();
          id = liveStation.getId();
          name = liveStation.getTitle();
          typeLabel = liveStation.getDescription();
        } else if (listItem.getData() instanceof ContentItem) {
          ContentItem contentItem = (ContentItem) listItem.getData();
          id = String.valueOf(contentItem.getId());
          name = contentItem.getName();
          typeLabel = ItemType.CR.getValue();
        } else {
          id = "";
          name = "";
          typeLabel = type;
        }

        // The argument order here is id, type label, name, unlike startStationDelete's id, name,
        // type.
        favoritesManager.startForYouUpdate(id, typeLabel, name, getActionListener());

        handled = true;
        break;
      }
    }

    // An unknown menu item id leaves handled false.
    return handled;
  }

  @Override
  protected void onMenuOpened(PopupMenu menu, ListItem2 listItem, int position) {

    // These lookups can return null; addToPlaylist and removeFromPlaylist are used below without a
    // check, so the menu must contain both whenever playlists are disabled.
    MenuItem addMenuItem = menu.getMenu().findItem(R.id.addToFavorite);
    MenuItem addToPlaylist = menu.getMenu().findItem(R.id.addToPlaylist);
    MenuItem removeFromPlaylist = menu.getMenu().findItem(R.id.removeFromPlaylist);

    // For example, a non-explicit LiveStationItem shows not-for-me, while an explicit
    // PlaylistEntry hides it again.
    if (isNotForMeEnabled()) {
      MenuItem notForMe = menu.getMenu().findItem(R.id.notForMe);
      notForMe.setVisible(true);

      if ((listItem.getData() instanceof MediaItem) && ((MediaItem) listItem.getData()).isExplicit()) {
        notForMe.setVisible(false);
      }
    }

    // The menu must contain a delete entry when this hook returns true, since the result is used
    // without a null check.
    if (isDeleteHidden()) {
      MenuItem deleteMenuItem = menu.getMenu().findItem(R.id.delete);
      deleteMenuItem.setVisible(false);
    }

    // The getActivity check covers a fragment that has already detached while the menu was open.
    if (addMenuItem != null && getActivity() != null) {
      if (IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())) {

        // hide add to favorites for program items and for the playlist fragment
        if ((isPlaylistEnabled() || (listItem.getData() instanceof ProgramItem))) {
          addMenuItem.setVisible(false);
        } else {
          // The entry is disabled before the lookup starts, and the lookup is handed the same menu
          // item.
          addMenuItem.setEnabled(false);

          // Checked before MediaItem so featured rows use the numeric lookup.
          if (listItem.getData() instanceof FeaturedStationItem) {
            FeaturedStationItem stationItem = (FeaturedStationItem) listItem.getData();
            int id = Integer.valueOf(stationItem.getId());

            favoritesManager.startFavoriteLookupById(id, addMenuItem);

          } else if (listItem.getData() instanceof MediaItem) {
            MediaItem item = (MediaItem) listItem.getData();
            String id = item.getId();

            favoritesManager.startFavoriteLookup(id, addMenuItem);
          } else if (listItem.getData() instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) listItem.getData();
            int id = contentItem.getId();

            favoritesManager.startFavoriteLookupById(id, addMenuItem);
          }
        }

      } else {
        // When signed out the entry stays usable, but choosing it hits the signed-out return in
        // onMenuItemSelected and does nothing.
        addMenuItem.setEnabled(true);
        addMenuItem.setTitle(getThemedContext().getString(R.string.IHeartRadio_Add_To_Favorite));
      }
    }

    if (!isPlaylistEnabled()) {
      addToPlaylist.setVisible(false);
      removeFromPlaylist.setVisible(false);
    }
  }

  @Override
  protected void onMenuDismissed(PopupMenu menu, ListItem2 listItem, int position) {

    // The ids come from the same fields the lookups in onMenuOpened use, as strings. Any other row
    // type leaves this null, and null is passed on to cancelFavoriteLookup.
    String id = null;
    if (listItem.getData() instanceof FeaturedStationItem) {
      FeaturedStationItem stationItem = (FeaturedStationItem) listItem.getData();
      id = stationItem.getId();
    } else if (listItem.getData() instanceof MediaItem) {
      MediaItem item = (MediaItem) listItem.getData();
      id = item.getId();
    } else if (listItem.getData() instanceof ContentItem) {
      ContentItem contentItem = (ContentItem) listItem.getData();
      id = String.valueOf(contentItem.getId());
    }

    favoritesManager.cancelFavoriteLookup(id);
  }

  /**
   * Base row data for items with string ids; explicit defaults to false and is set only by
   * subclass constructors that take it.
   */
  public abstract class MediaItem {
    protected final String id;
    protected final String title;
    protected final String subtitle;
    protected final long duration;
    protected boolean explicit;

    public MediaItem(String id, String title, String subtitle, long duration) {
      this.id = id;
      this.title = title;
      this.subtitle = subtitle;
      this.duration = duration;
    }

    public String getId() {
      return id;
    }

    public String getSubtitle() {
      return subtitle;
    }

    public long getDuration() {
      return duration;
    }

    public String getTitle() {
      return title;
    }

    public boolean isExplicit() {
      return explicit;
    }
  }

  public class CustomStationItem extends MediaItem {
    /**
     * Stored from the constructor and exposed through getPosition.
     */
    private int position;

    public CustomStationItem(final String id, final String title, final int position, final String subtitle, final long duration) {
      super(id, title, subtitle, duration);
      this.position = position;
    }

    public int getPosition() {
      return position;
    }

    public CustomStationItem(String id, String title, int position, String subtitle, long duration, boolean explicit) {
      super(id, title, subtitle, duration);
      this.position = position;
      this.explicit = explicit;
    }
  }

  /**
   * The numeric id is kept as its decimal string. Only the five-argument constructor that takes a
   * description sets description and liveStation; the others leave both null.
   */
  public class LiveStationItem extends MediaItem {
    private String description;
    private LiveStation liveStation;
    public LiveStationItem(long id, String title, String subtitle,  long duration) {
      super(String.valueOf(id), title, subtitle, duration);
    }

    public LiveStation getLiveStation() {
      return liveStation;
    }

    public String getDescription() {
      return description;
    }

    public LiveStationItem(long id, String title, String subtitle, long duration, boolean explicit) {
      super(String.valueOf(id), title, subtitle, duration);
      this.explicit = explicit;
    }

    /**
     * The three-argument form fixes the duration at zero.
     */
    public LiveStationItem(long id, String title, String subtitle) {
      super(String.valueOf(id), title, subtitle, 0);
    }

    public LiveStationItem(long id, String title, String subtitle, String description, LiveStation liveStation) {
      super(String.valueOf(id), title, subtitle, 0);
      this.description = description;
      this.liveStation = liveStation;
    }
  }

  /**
   * Carries two ids: the int id becomes the MediaItem id used for favorites, and stationId is used
   * for delete.
   */
  public class FeaturedStationItem extends MediaItem {
    private final String imageUrl;
    private final String stationId;
    private final boolean featured;

    public FeaturedStationItem(int id, String stationId, String title, String subtitle, String imageUrl,
                               long duration, boolean featured) {

      super(String.valueOf(id), title, subtitle, duration);

      this.imageUrl = imageUrl;
      this.stationId = stationId;
      this.featured = featured;
    }

    public String getStationId() {
      return stationId;
    }

    public String getImageUrl() {
      return imageUrl;
    }

    public boolean isFeatured() {
      return featured;
    }

    public FeaturedStationItem(int id, String stationId, String title, String subtitle, String imageUrl,
                               long duration, boolean featured, boolean explicit) {

      super(String.valueOf(id), title, subtitle, duration);

      this.imageUrl = imageUrl;
      this.stationId = stationId;
      this.featured = featured;
      this.explicit = explicit;
    }
  }

  public class PlaylistEntry extends MediaItem {
    /**
     * Set from the constructor and exposed through getIndex.
     */
    private int index;
    private boolean favorite;

    public PlaylistEntry(String id, String rid, long duration, int index, String title, boolean favorite) {
      super(id, rid, title, duration);
      this.index = index;
      this.favorite = favorite;
    }

    public int getIndex() {
      return index;
    }

    public boolean isFavorite() {
      return favorite;
    }

    public PlaylistEntry(String id, String rid, long duration, int index, String title,
                         boolean favorite, boolean isExplicit) {

      super(id, rid, title, duration);
      this.index = index;
      this.favorite = favorite;
      this.explicit = isExplicit;
    }
  }

  /**
   * onMenuOpened hides add-to-favorite for rows that carry this type.
   */
  public class ProgramItem extends MediaItem {
    private String owner;
    private long createdAt;

    public ProgramItem(String id, String title, String subtitle, String owner, long creationTimeStamp, long duration) {
      super(id, title, subtitle, duration);
      this.owner = owner;
      this.createdAt = creationTimeStamp;
    }

    public long getCreatedAt() {
      return createdAt;
    }

    public ProgramItem(String id, String title, String subtitle, String owner, long creationTimeStamp, long duration, boolean explicit) {
      super(id, title, subtitle, duration);
      this.owner = owner;
      this.createdAt = creationTimeStamp;
      this.explicit = explicit;
    }
  }

  /**
   * TrackItem, PodcastItem and ArtistItem each map to their own ItemType in onMenuItemSelected and
   * otherwise act as ContentItem.
   */
  public class TrackItem extends ContentItem {
    public TrackItem(int id, String artist, String title, String subtitle) {
      super(id, artist, title, subtitle);
    }
  }

  public class PodcastItem extends ContentItem {
    public PodcastItem(int id, String artist, String title, String subtitle) {
      super(id, artist, title, subtitle);
    }
  }

  public class ArtistItem extends ContentItem {
    public ArtistItem(int id, String name, String imageUrl) {
      super(id, name, imageUrl, name);
    }
  }

  /**
   * Row data with an int id; it is not a MediaItem, so the explicit checks in the menu code never
   * apply to it.
   */
  public class ContentItem {
    protected final int id;
    protected final String artist;
    protected final String name;
    protected final String description;

    public ContentItem(int id, String artist, String name, String description) {
      this.id = id;
      this.artist = artist;
      this.name = name;
      this.description = description;

    }

    public String getDescription() {
      return description;
    }

    public int getId() {
      return id;
    }

    public String getName() {
      return artist;
    }
  }

  public class SimpleItem extends MediaItem {
    private String label;

    public String getLabel() {
      return label;
    }

    /**
     * This is the only constructor, and it leaves the id, title and subtitle null and the duration
     * zero.
     */
    protected SimpleItem() {
      super((String) null, (String) null, (String) null, 0);
    }
  }

  /**
   * This class and the five after it have no members; as row data none of them matches any branch
   * in the menu handlers.
   */
  public class ListHeader {}

  public class ListFooter {}

  public class EmptyState {}

  public class Divider {}

  public class LoadingState {}

  public class SectionHeader {}

  @Override
  protected int getTitleResId() {
    return -1;
  }

  @Override
  protected boolean shouldCustomizeActionBar() {
    return true;
  }

  @Override
  protected int getDefaultLimit() {
    return 20;
  }

  /**
   * Used by createEmptyView; subclasses override it to show their own message.
   */
  protected int getEmptyMessageResId() {
    return R.string.Rhapsody_No_Stations_Found;
  }

  protected int getMenuResId() {
    return R.menu.iheart_list_item_menu;
  }

  @Override
  protected int getThemeResId() {
    return R.style.Theme_IHeartRadio;
  }

  /**
   * Passed to every FavoriteStationManager call; the base class returns null.
   */
  protected UiCallback getActionListener() {
    return null;
  }

  /**
   * When false, onMenuOpened leaves not-for-me as the menu resource defines it, and media
   * favorites use the numeric path only if isFavoriteAlwaysAllowed is true.
   */
  protected boolean isNotForMeEnabled() {
    return false;
  }

  /**
   * When false, the add-to-playlist and remove-from-playlist entries are hidden; when true,
   * add-to-favorite is hidden instead.
   */
  protected boolean isPlaylistEnabled() {
    return false;
  }

  /**
   * When true, the delete entry is hidden; the value is also passed to the favorite toggles.
   */
  protected boolean isDeleteHidden() {
    return false;
  }

  protected boolean isFavoriteAlwaysAllowed() {
    return false;
  }

  /**
   * Integer.valueOf throws NumberFormatException for null, non-numeric or overflowing text: "17"
   * gives 17, while "abc" and "3000000000" give null.
   */
  private static Integer parseIdOrNull(String id) {
    try {
      return Integer.valueOf(id);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
