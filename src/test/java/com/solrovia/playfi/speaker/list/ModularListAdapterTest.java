/*
 * Builds rows straight from ModularListAdapter.getView, with no screen, and checks what each row
 * shows. speaker() makes items with a label, a status and setHidden(true). adapter() passes an
 * ItemFilter that matches only the row at one position, and that row is treated as the playing
 * one. One test checks the text, the status line and the playback indicator of two icon rows. The
 * other makes one connecting row for each of four SpeakerItemState values and checks which of the
 * progress bar, close icon and check box each row shows.
 */
package com.solrovia.playfi.speaker.list;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.speaker.list.listener.ItemFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The speaker list of the zone screen (ZoneFragment uses ModularListAdapter): each speaker row shows
 * its name and status, the speaker that is playing gets the playback indicator, and a speaker being
 * connected shows where the selection stands (progress, primary close icon, linked check box).
 */
@RunWith(RobolectricTestRunner.class)
public class ModularListAdapterTest {

    /**
     * Robolectric's application context, used for the adapter and for the parent FrameLayout.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static SpeakerListItem speaker(SpeakerItemType type, String name, String status) {
        SpeakerListItem item = new SpeakerListItem(type);
        item.setLabel(name);
        item.setText(status);
        // Every item is built hidden, and the expectations in both tests hold for items in that
        // state.
        item.setHidden(true);
        return item;
    }

    /**
     * Matches by position alone, so -1 matches no row.
     */
    private ModularListAdapter adapter(List<SpeakerListItem> items, final int playingPosition) {
        ItemFilter playing = new ItemFilter() {
            @Override
            public boolean matches(SpeakerListItem item, int position) {
                return position == playingPosition;
            }

            // Reports itself inactive while still answering matches by position.
            @Override
            public boolean isFilterActive() {
                return false;
            }
        };
        // Only the context, the items and the filter are given; the other five arguments are null
        // or false.
        return new ModularListAdapter(context, items, playing, null, null, false, null, null);
    }

    @Test
    public void speakerRowsShowNameStatusAndWhichOneIsPlaying() {
        List<SpeakerListItem> items = new ArrayList<>();
        items.add(speaker(SpeakerItemType.LIST_ITEM_ICON_TEXT_SUBTEXT, "Kitchen", "Playing"));
        // A null status, so this row's status line is expected to be GONE.
        items.add(speaker(SpeakerItemType.LIST_ITEM_ICON_TEXT_SUBTEXT, "Den", null));
        // Position 0 is playing, so only Kitchen should get the indicator.
        ModularListAdapter adapter = adapter(items, 0);
        FrameLayout parent = new FrameLayout(context);

        // With a null convertView, each call inflates a new row.
        View kitchen = adapter.getView(0, null, parent);
        assertEquals("Kitchen", ((TextView) kitchen.findViewById(R.id.text1)).getText().toString());
        TextView status = kitchen.findViewById(R.id.text2);
        assertEquals("Playing", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.VISIBLE, kitchen.findViewById(R.id.playback_indicator).getVisibility());

        View den = adapter.getView(1, null, parent);
        assertEquals("Den", ((TextView) den.findViewById(R.id.text1)).getText().toString());
        // No status: the status line is hidden, and the speaker that is not playing has no indicator.
        assertEquals(View.GONE, den.findViewById(R.id.text2).getVisibility());
        assertEquals(View.GONE, den.findViewById(R.id.playback_indicator).getVisibility());
    }

    @Test
    public void connectingRowsShowTheStepOfTheSelection() {
        List<SpeakerListItem> items = new ArrayList<>();
        // The order of this array fixes row positions 0 to 3, which the checks below read back.
        SpeakerListItem.SpeakerItemState[] states = {
                SpeakerListItem.SpeakerItemState.PROGRESS,
                SpeakerListItem.SpeakerItemState.PRIMARY_DEVICE,
                SpeakerListItem.SpeakerItemState.LINKED_DEVICE,
                SpeakerListItem.SpeakerItemState.NONE};
        for (SpeakerListItem.SpeakerItemState state : states) {
            // Each row's label is the name of its state.
            SpeakerListItem item = speaker(SpeakerItemType.LIST_ITEM_CONNECTING_STATE_TEXT, state.name(), null);
            item.setState(state);
            items.add(item);
        }
        // -1: no row is playing.
        ModularListAdapter adapter = adapter(items, -1);
        FrameLayout parent = new FrameLayout(context);

        View progress = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.progress_bar).getVisibility());
        // INVISIBLE rather than GONE, so the hidden check box keeps its space in the row.
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.checkBox).getVisibility());

        View primary = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, primary.findViewById(R.id.close_icon).getVisibility());
        assertEquals(View.INVISIBLE, primary.findViewById(R.id.progress_bar).getVisibility());

        View linked = adapter.getView(2, null, parent);
        CheckBox linkedBox = linked.findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, linkedBox.getVisibility());
        // A linked row shows a checked box, while the NONE row below shows an unchecked one.
        assertTrue(linkedBox.isChecked());

        View free = adapter.getView(3, null, parent);
        CheckBox freeBox = free.findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, freeBox.getVisibility());
        assertEquals(false, freeBox.isChecked());
    }
}
