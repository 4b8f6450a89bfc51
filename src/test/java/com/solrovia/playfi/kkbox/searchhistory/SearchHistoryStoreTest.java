package com.solrovia.playfi.kkbox.searchhistory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The KKBOX search history the search screen lists: newest search first, and a search saved again
 * (in any letter case) moves to the top with its new spelling instead of appearing twice.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStoreTest {

    @Test
    public void repeatedSearchMovesToTheTopWithItsNewSpelling() {
        SearchHistoryStore store = new SearchHistoryStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveSearchTerm("jazz");
        store.saveSearchTerm("rock");
        store.saveSearchTerm("Jazz");

        List<SearchTerm> terms = store.getSearchTerms();
        assertEquals(2, terms.size());
        assertEquals("Jazz", terms.get(0).getTerm());
        assertEquals("rock", terms.get(1).getTerm());

        store.clearHistory();
        assertEquals(0, store.getSearchTerms().size());
    }
}
