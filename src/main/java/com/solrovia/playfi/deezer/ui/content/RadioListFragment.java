/*
 * Shows a paged list of Deezer radio channels and starts the chosen one. Each page is loaded by
 * RadioPageTask, which calls the subclass's fetchRadios off the main thread and broadcasts either
 * the RadioDataSet with a NoMoreData flag or the error enum. getResultCode then merges each page
 * into the radio list held in the shared DeezerResultsViewModel. Tapping a radio plays it through
 * DeezerSingleton, or, when it is already the playing Deezer radio in the current zone, opens the
 * now playing radio screen. Subclasses supply fetchRadios and the per-row value from getListType.
 */
package com.solrovia.playfi.deezer.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public abstract class RadioListFragment extends DeezerContextMenuFragment {

    /**
     * Holds the AppSession; startRadio uses it only to get the current zone.
     */
    private AppSession playerManager;
    protected DeezerFacade deezerManager;

    private void showNowPlayingRadio() {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
	protected Object getSavedResult() {
		// Returns the merged pages kept in the view model, which getResultCode writes.
		return ((DeezerResultsViewModel) viewModel).radios;
	}
	
	@Override
	protected void restoreResults(Bundle savedInstanceState, String key) {
        // no-op
	}
	
	/**
	 * Nothing is written to the bundle, because the radio list is held in the view model instead.
	 */
	@Override
	protected void saveResults(Bundle outState, String key) {
		// no-op
	}

    @Override
    protected boolean onItemPreview(final ListItem2 listItem, final int position) {
        // True only when the zone is playing or paused from a Deezer radio source and the facade's
        // loaded radio has the same id as this row's radio.
        boolean isSelectedItemAlreadyPlaying = false;
        MediaSourceType kind = null;
        if (PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())) {
            kind = PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone());
            if (kind == MediaSourceType.DEEZER_RADIO) {
                final Radio deezerRadio = DeezerFacade.getInstance().getRadio();
                if (deezerRadio != null) {
                    final Radio radio = (Radio) listItem.getData();
                    if (radio != null) {
                        if (deezerRadio.getRadioId() == radio.getRadioId()) {
                            isSelectedItemAlreadyPlaying = true;
                        }
                    }
                }
            }
        }

        return isSelectedItemAlreadyPlaying;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DeezerResultsViewModel.class;
    }

    @Override
	protected void onItemClick3(final AdapterView<?> adapterView, final View view, final int position, final long id, final ListItem2 item) {
		// Rows without data are ignored.
		if (item != null && item.getData() != null) {
			startRadio(position, item);
		}
	}

    @Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
		return new RadioPageTask(offset);
	}



	/**
	 * Loads one page: doInBackground calls fetchRadios on a worker thread and keeps the result,
	 * and onPostExecute broadcasts it on the second action or reports the error on the first.
	 */
	private class RadioPageTask extends PriorityTask<Void, Void, DeezerError> {
		private RadioDataSet result;
		private int offset;

		public RadioPageTask(int offset) {
			this.offset = offset;
		}

		
		@Override
		protected DeezerError doInBackground(Void... params) {
			DeezerError errorEnum = DeezerError.PLAYFI_DEEZER_SUCCESS;
			
			try {
				// A DeezerException is turned into its error enum so that onPostExecute can report
				// it. In that case result stays null, and only the error branch reads it
				// afterwards.
				result = fetchRadios(offset);
			} catch (DeezerException e) {
				e.printStackTrace();
				errorEnum = e.getErrorEnum();
			}
			return errorEnum;
		}

		@Override
		protected void onPostExecute(DeezerError errorEnum) {
			if (errorEnum == DeezerError.PLAYFI_DEEZER_SUCCESS) {
				final Intent intent = new Intent();
				intent.setAction(getSecondActionName());
				intent.putExtra("ResultSet", result);
				// No more pages when the list is null or empty, the total is 0, or offset plus
				// page size reaches the total. For example, offset 40 with 20 radios and a
				// total of 60 gives true.
				intent.putExtra(
						"NoMoreData",
						result.getRadios() == null
								|| result.getRadios()
										.size() == 0
										|| result.getTotal() == 0
										|| (result.getRadios().size() + result.getOffset())
												>= result.getTotal());
				getBroadcastManager().sendBroadcast(intent);

			} else {
				// Failure broadcasts carry only the error enum, under the error code extra.
				final Intent intent = new Intent();
				intent.setAction(getFirstActionName());
				intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", errorEnum);			
				getBroadcastManager().sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		deezerManager = DeezerFacade.getInstance();
		playerManager = AppSession.getInstance();
	}
	
	@Override
	protected void handleBroadcast(final Intent intent) {
		intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
		getBroadcastManager().sendBroadcast(intent);
	}
	
    /**
     * Data that is not a Radio does nothing. Otherwise the same zone, source and id test as
     * onItemPreview decides between playing the radio and showing now playing.
     */
    private void startRadio(final int position, final ListItem2 listItem) {
        final PlayerManager playerManager = PlayerManager.getInstance();
        boolean reselectingNowPlayingTrack = false;
        if (listItem.getData() instanceof Radio) {
            final Radio radio = (Radio) listItem.getData();

            //Catch the case where Deezer is the music source
            //and this radio is already loaded
            if (playerManager.isPlaying(this.playerManager.getCurrentZone()) || playerManager.isPaused(this.playerManager.getCurrentZone())) {
                if (playerManager.getSourceKind(this.playerManager.getCurrentZone()) == MediaSourceType.DEEZER_RADIO) {
                    if (deezerManager.getRadio() != null) {
                        if (deezerManager.getRadio().getRadioId() == radio.getRadioId()) {
                            reselectingNowPlayingTrack = true;
                        }
                    }
                }
            }
            Logger.debug(logTag, "startRadio - selectingAlreadyPlayingTrack: " + reselectingNowPlayingTrack);

            if (!reselectingNowPlayingTrack) {
                playRadio(radio);
            } else {
                showNowPlayingRadio();
            }
        }
    }

    @Override
	protected List<ListItem2> buildItems(Object items) {
		
	   	final List<ListItem2> list = new ArrayList<ListItem2>();
		
		// Any other type throws IllegalStateException instead of producing an empty list.
		if (!(items instanceof RadioDataSet))
			throw new IllegalStateException("getListDataSet invoked with a type other than RadioDataSet");
		
		final RadioDataSet dataSet = (RadioDataSet) items;
		final List<Radio> radios = dataSet.getRadios();

		String name, icon;
		// A null radio list counts as empty, and null entries are skipped, so the row count can be
		// lower than the list size.
		final int size = radios != null ? radios.size() : 0;
        if (size > 0) {
            for (Radio r : radios){
                if (r != null) {
                    name = r.getRadioTitle();
                    icon = r.getThumbnailUrl();
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setTitle(name);
                    listItem.setTag(icon);
                    // Each row's gravity slot receives the subclass's getListType value.
                    listItem.setGravity(getListType());
                    listItem.setData(r);

                    list.add(listItem);
                }
            }
        }
		
		return list;
	}
	
    private void playRadio(final Radio radio) {
    	DeezerSingleton.getInstance().loadRadio(radio, getBroadcastManager());
    }	
		
	/**
	 * Fetches one page starting at offset; it is called on the task's worker thread and may throw
	 * DeezerException.
	 */
	protected abstract RadioDataSet fetchRadios(int offset) throws DeezerException;
	protected abstract int getListType();

    @Override
    protected int getDefaultLimit() {
            return 20;
	}
	
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }
	
	@Override
	protected View createEmptyView(final LayoutInflater inflater) {
		final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView) emptyView).setText(R.string.No_Radio_Channel_Available);
		return emptyView;
	}

    @Override
    protected int getResultCode(Intent updateIntent) {

        if (updateIntent.getSerializableExtra("ResultSet") instanceof RadioDataSet) {
            RadioDataSet result = (RadioDataSet) updateIntent.getSerializableExtra("ResultSet");
            // Merge the new page into the stored RadioDataSet
            RadioDataSet tempRadiosDS;
            // When a stored list exists, the merged data set takes its paging fields from the
            // newest page and appends the new radios after the stored ones. For example, 20 stored
            // radios plus a page of 20 at offset 20 give 40 radios with offset 20.
            if (((DeezerResultsViewModel) viewModel).radios != null) {
                tempRadiosDS = new RadioDataSet();
                tempRadiosDS.setChecksum(result.getChecksum());
                tempRadiosDS.setLimit(result.getLimit());
                tempRadiosDS.setOffset(result.getOffset());
                tempRadiosDS.setTotal(result.getTotal());
                List<Radio> merged = ((DeezerResultsViewModel) viewModel).radios.getRadios();
                if (merged == null) {
                    merged = new ArrayList<Radio>();
                }
                if (result.getRadios() != null) {
                    merged.addAll(result.getRadios());
                }
                tempRadiosDS.setRadios(merged);
                ((DeezerResultsViewModel) viewModel).radios = tempRadiosDS;
            } else {
                ((DeezerResultsViewModel) viewModel).radios = result;
            }

            // Returns the size of the new page only, or 0 when it has no radio list.
            return result.getRadios() == null ? 0 : result.getRadios().size();
        }
        // Intents without a RadioDataSet leave the stored list unchanged.
        return 0;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }
}
