/*
 * Lists live radio stations in pages and starts or shows playback when one is tapped.
 * createBackgroundTask runs LoadStationsTask, which calls the subclass's fetchStations off the
 * main thread and broadcasts either the page or its error code. getResultCode appends each page to
 * the stations held in the shared ContentViewModel, and buildItems turns a data set into rows with
 * an optional header. A tap on the station already playing or paused in the current zone
 * broadcasts the now-playing action; any other tap starts a PlayLiveStationTask, and
 * onTaskComplete clears it so another can start.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.task.PlayLiveStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base class for fragments that list live stations. Subclasses provide the
 * stations to display.
 */
public abstract class LiveStationFragment extends AbstractStationListFragment
		implements TaskCompleteListener
{
	/**
	 * Non-null while a play task is pending; onItemClick3 starts no new task until onTaskComplete
	 * sets this back to null.
	 */
	private PlayLiveStationTask stationAction;

	@Override
	protected Object getSavedResult()
	{
		// Holds the stations of every page loaded so far, appended by getResultCode.
		return ((ContentViewModel)viewModel).liveStations;
	}

	@Override
	protected int getDefaultLimit()
	{
		// Page size; LoadStationsTask compares each page against the same count of 100.
		return 100;
	}

	@Override
	public String getLogTag() {
		return "IHeartRadioAbsStreamFragment";
	}

	@Override
	protected boolean onItemPreview(ListItem2 item, int position) {
		Object obj = item.getData();
		// True only when the current zone is playing or paused on live radio and the row's station
		// id equals the current iHeartRadio station's id.
		if (obj instanceof AbstractStationListFragment.LiveStationItem && (playerManager.isPlaying(settings.getCurrentZone())
				|| playerManager.isPaused(settings.getCurrentZone()))
				&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO
				&& iHeartRadioManager.getCurrentStation() != null
				&& Integer.valueOf(((AbstractStationListFragment.LiveStationItem) item.getData()).getId()) == iHeartRadioManager.getCurrentStation().getId())
		{
			return true;
		}

		return false;
	}

	@Override
	protected Class<? extends ViewModel> getViewModelClass()
	{
		return ContentViewModel.class;
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View v, int position, long id, ListItem2 item) {
		Object obj = item.getData();

		if (obj instanceof AbstractStationListFragment.LiveStationItem)
		{
			AbstractStationListFragment.LiveStationItem
					liveStationItem = ((AbstractStationListFragment.LiveStationItem) obj);

			// Same test as onItemPreview: tapping the station that is already playing or paused
			// sends the now-playing broadcast instead of starting it again.
			if ((playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone()))
					&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO
					&& iHeartRadioManager.getCurrentStation() != null
					&& (iHeartRadioManager.getCurrentStation().getId() == Integer.valueOf(liveStationItem.getId())))
			{
				launchNowPlaying();

			} else {

				if (stationAction == null) {

					// The station is looked up by the row's id and played in ADD mode, and this
					// fragment receives the completion callback.
					LiveStation liveStation = iHeartRadioManager.getLiveStation(String.valueOf(liveStationItem.getId()));

					stationAction = new PlayLiveStationTask(liveStation, getBroadcastManager(),
							this, PlayLiveStationTask.Mode.ADD, getThemedContext());
					stationAction.execute();
				}
			}
		}
	}

	private void launchNowPlaying()
	{
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
		getBroadcastManager().sendBroadcast(intent);
	}

	protected String getHeaderText()
	{
		String text = "";

		// The header reads Favorites or Genres depending on isFavoritesMode, upper-cased with the
		// default locale.
		if (isFavoritesMode())
		{
			text = getResources().getString(R.string.IHeartRadio_Favorites).toUpperCase(Locale.getDefault());
		}

		else
		{
			text = getResources().getString(R.string.IHeartRadio_Genres).toUpperCase(Locale.getDefault());
		}

		return text;
	}

	protected boolean shouldShowHeader()
	{
		return false;
	}

	protected boolean isFavoritesMode()
	{
		return false;
	}

	/**
	 * Subclasses return true to allow more pages; a page of exactly 100 stations then leaves
	 * NoMoreData false.
	 */
	protected boolean hasNoMoreData()
	{
		return false;
	}

	/**
	 * Implement this method in subclasses to fetch a page of live stations.
	 * @param startIndex
	 *            the index at which to start the fetch
	 * @param maxResults
	 *            the maximum number of results to return (the number of items
	 *            to return in the page)
	 * @return The data set of live stations to return.
	 * @throws IHeartRadioException
	 */
	public abstract LiveStationDataSet fetchStations(int startIndex, int maxResults)
			throws IHeartRadioException;

	private class LoadStationsTask extends PriorityTask<Void, Void, IHeartRadioError>
	{
		private int offset;
		private int limit;
		private LiveStationDataSet dataSet;

		public LoadStationsTask(int offset, int limit)
		{
			this.offset = offset;
			this.limit = limit;
		}

		@Override
		protected IHeartRadioError doInBackground(Void... params)
		{
			IHeartRadioError code = IHeartRadioError.SUCCESS;
			try
			{
				dataSet = fetchStations(this.offset, this.limit);
			}
			catch (IHeartRadioException e)
			{
				e.printStackTrace();
				code = e.getIHeartRadioErrorEnum();
			}
			return code;
		}

		@Override
		protected void onPostExecute(IHeartRadioError code)
		{
			// if there is no error, send out a broadcast that the data was
			// loaded into result
			// successfully
			if (code == IHeartRadioError.SUCCESS) {
				Intent intent = new Intent();
				intent.setAction(getSecondActionName());
				intent.putExtra("ResultSet", dataSet);
				// NoMoreData starts true. It becomes false for a null data set, or when
				// hasNoMoreData() is true and the page holds exactly 100 stations: 100 stations
				// asks for another page, while 37 ends the list. With the default hasNoMoreData(),
				// every non-null page ends the list.
				boolean noMoreData = true;
				if (dataSet != null)
				{
					LiveStation[] stations = dataSet.getLivestations();
					int size = ((stations != null) ? stations.length : 0);
					if (hasNoMoreData() && size == 100)
					{
						noMoreData = false;
					}
				}
				else
				{
					noMoreData = false;
				}
				intent.putExtra("NoMoreData", noMoreData);
				getBroadcastManager().sendBroadcast(intent);
			}

			// otherwise, send a broadcast stating that the loading was not
			// successful.
			else {
				// Failures carry only the error code, with no error details.
				Intent intent = new Intent();
				intent.setAction(getFirstActionName());
				intent.putExtra("com.solrovia.playfi.iheartradio.error_code", code);
				getBroadcastManager().sendBroadcast(intent);
			}
		}
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit)
	{
		return new LoadStationsTask(offset, limit);
	}

	@Override
	protected List<ListItem2> buildItems(Object data)
	{
		ArrayList<ListItem2> items = new ArrayList<ListItem2>();

		if (data instanceof LiveStationDataSet)
		{
			LiveStation[] stations = ((LiveStationDataSet) data).getLivestations();

			// The header is added only when the page has at least one station and shouldShowHeader
			// allows it.
			if ((stations != null ? stations.length : 0) > 0 && shouldShowHeader())
			{
				ListItem2 headerItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
				headerItem.setTitle((CharSequence)getHeaderText());
				items.add(headerItem);
			}

			if (stations != null)
			{
				for (LiveStation liveStation : stations)
				{
					if (liveStation != null)
					{
						String stationName = liveStation.getName();
						int stationId = liveStation.getId();
						String description = liveStation.getDescription();
						String imageUrl =
								ImageUtils.getScaledImageUrl(String.valueOf(stationId),
										ImageUtils.ImageType.TYPE_LIVE_STATION,
										ImageUtils.ImageSize.SIZE_SMALL);

						ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
						item.setTitle((CharSequence)stationName);
						item.setLabel(description);
						item.setTag(imageUrl);
                        item.setGravity(getMenuResId());
						// Each row keeps the station's id, name and art URL as its data, which
						// onItemPreview and onItemClick3 read back.
						item.setData(new LiveStationItem(stationId, stationName, imageUrl, 0L));
						items.add(item);
					}
				}
			}
		}

		return items;
	}

    @Override
    public void onTaskComplete() {
		if (stationAction != null)
		{
			stationAction = null;
		}
    }

	@Override
	protected int getResultCode(Intent intent)
	{
		int size = 0;

		if (intent.getSerializableExtra("ResultSet") instanceof LiveStationDataSet)
		{
			// With stations already held, the new array is appended to the view model's existing
			// data set, which keeps its other fields; the first page is stored as it arrives.
			LiveStationDataSet dataSet = (LiveStationDataSet) intent.getSerializableExtra("ResultSet");
			// append the newly fetched stations to the previously fetched
			// ones.
			if (((ContentViewModel)viewModel).liveStations != null)
			{
				LiveStation[] oldArray = ((ContentViewModel)viewModel).liveStations.getLivestations();
				LiveStation[] liveStations = (LiveStation[]) org.apache.commons.lang3.ArrayUtils.addAll(oldArray,
						dataSet.getLivestations());
				((ContentViewModel)viewModel).liveStations.setLiveStation(liveStations);
			}
			else
			{
				((ContentViewModel)viewModel).liveStations = dataSet;
			}
			// Returns the size of the new page only, or 0 when it has no station array.
			size = dataSet.getLivestations() != null ? dataSet.getLivestations().length : 0;
		}

		return size;
	}

	/**
	 * Nothing goes into the bundle; the stations are kept in the view model instead.
	 */
	@Override
	protected void restoreResults(Bundle savedInstanceState, String s)
	{
	}

	@Override
	protected void saveResults(Bundle outState, String s)
	{
	}
}
