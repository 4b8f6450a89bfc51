package com.solrovia.playfi.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts child fragments, one per named state, in the container this fragment inflates. States are
 * entered with forwardNavigateToState and left with navigateBack or isToggled. Whenever these find
 * no entries left, they set currentState back to initialState.
 */
public abstract class SearchStateFragment extends Fragment implements Toggleable {

    private androidx.fragment.app.FragmentManager fragmentManager;
    private Context context;

    // The log tag, supplied by the subclass
    public final String logTag = this.getLogTag();

    /**
     * Called by the logTag field initializer while this base class is still being constructed,
     * before any subclass field is set. The override must therefore not read subclass instance
     * fields.
     */
    protected abstract String getLogTag();

    // This state is what will be displayed by default
    private String initialState;
    /**
     * Must not return null, or creation fails. The initial state need not appear in getStates2.
     */
    protected abstract String getInitialState2();

    private String currentState;

    // These are the states supported in this fragment class
    private List<String> states;
    protected abstract List<String> getStates2();

    // This map is used for back navigation, namely, if the current state is any key in the map, then it should
    // return to the value of the corresponding pair
    private Map<String, String> backNavigationMap = new HashMap<>();
    /**
     * Every key and value must be in getStates2, and no key may map to itself, or creation fails
     * with IllegalStateException.
     */
    protected abstract Map<String, String> getBackNavigationMap2();

    protected abstract int getThemeResId();

    /**
     * Runs at the end of creation, so a bad subclass configuration fails at once rather than at
     * the first navigation.
     */
    private void validateConfiguration() {

        if (initialState == null) {
            throw new IllegalStateException("State returned by getInitialState() should not be null");
        }

        if (states == null) {
            throw new IllegalStateException("State returned by getStates() should not be null");
        }

        if (backNavigationMap == null) {
            throw new IllegalStateException("State returned by getBackNavigationMap() should not be null");
        }

        for (Map.Entry<String, String> entry : backNavigationMap.entrySet()) {

            String fromState = entry.getKey();
            String toState = entry.getValue();

            if (TextUtils.equals(fromState, toState)) {
                throw new IllegalStateException(" From and to states can't be the same");
            }

            if (!states.contains(fromState)) {
                throw new IllegalStateException("From state [" + fromState + "] isn't in the stateList");
            }

            if (!states.contains(toState)) {
                throw new IllegalStateException("To state [" + toState + "] isn't in the stateList");
            }
        }
    }

    /**
     * Called when the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach [" + this + "]");
        super.onAttach(context);
    }

    /**
     * Called when the fragment is detached.
     */
    @Override
    public void onDetach() {
        Logger.debug(logTag, "onDetach [" + this + "]");
        super.onDetach();
    }

    /**
     * Sets up the states and restores the saved current state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        initialState = getInitialState2();
        currentState = initialState;

        // Restore the current search state if it was saved
        if (savedInstanceState != null) {
            // A saved state overrides the initial one. It is read under the same "CurrentState"
            // key that the save method writes.
            currentState = savedInstanceState.getString("CurrentState");
        }

        states = getStates2();
        backNavigationMap = getBackNavigationMap2();

        validateConfiguration();
    }

    /**
     * Save the current search state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(logTag, "onSaveInstanceState [" + this + "]");
        super.onSaveInstanceState(outState);
        // This key must match the one read back during creation.
        outState.putString("CurrentState", currentState);
    }

    /**
     * Creates the container view with the themed context.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // fragmentManager and the themed context are first set here. The navigation and lookup
        // methods need this to have run first, and getThemedContext returns null until then.
        Logger.debug(logTag, "onCreateView [" + this + "]");

        // Initialize the FragmentManager
        fragmentManager = getChildFragmentManager();

        // Inflate the the default searched fragment layout.
        context = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        // Inflating through the themed context applies getThemeResId to the layout. false leaves
        // attaching the view to the caller.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.generic_fragment_search_container, container, false);
        return v;
    }

    /**
     * Forward transit to the next state. Does nothing if the next state is the initial state or isn't defined in the
     * stateList.
     */
    protected final void forwardNavigateToState(String nextState, Fragment nextFragment) {

        // The initial state is never added. Popping every entry therefore lands back on it.
        if (TextUtils.equals(nextState, initialState)) {
            // The next state is the same as the initial state, do nothing
        } else {

            // Unknown states are ignored silently: no fragment is shown and currentState is
            // unchanged.
            if (states.contains(nextState)) {

                Logger.debug(logTag, "forwardNavigateToState [" + nextState + "] from [" + currentState + "]");

                // Show the next fragment in the container, tagged with its state
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The state string is passed here and on the next line. findFragmentByState looks
                // fragments up by it, and the back methods read it back through getName().
                transaction.replace(R.id.search_fragment_container, nextFragment, nextState);
                transaction.addToBackStack(nextState);
                transaction.setTransition(0);
                transaction.commit();

                currentState = nextState;
            }
        }
    }

    /**
     * Pops one state off the back stack. Returns false if the back stack is empty.
     */
    protected final boolean navigateBack() {
        Logger.debug(logTag, "backNavigate from [" + currentState + "]");

        int handled = 0;
        // Returns true only when an entry was popped. With nothing to pop, currentState is left
        // alone.
        int counter = fragmentManager.getBackStackEntryCount();

        // Only pop if the back stack isn't empty
        if (counter > 0) {

			fragmentManager.popBackStackImmediate();

            // Update the current state.
            int count = fragmentManager.getBackStackEntryCount();
            // The new top entry's name becomes the state. If no entries are left, the state is
            // initialState again.
            if (count > 0) {
                currentState = fragmentManager.getBackStackEntryAt(count - 1).getName();
            } else {
                currentState = initialState;
            }

            handled = 1;
        }

        boolean ret = handled > 0;
        return ret;
    }

    /**
     * Pops back to the state the back navigation map gives for the current one, or empties the back stack.
     * Returns true if the back stack ended up empty.
     */
    @Override
    public final boolean isToggled() {

        // Example: entries A, B, C with C mapped to A. Popping C leaves B on top, which does not
        // match. Popping B leaves A, which matches. The loop stops with currentState A and returns
        // false.
        int counter = fragmentManager.getBackStackEntryCount();

        // If the current state is in the back navigation map, then go back to stop state
        if (counter > 0) {

            // This local shadows the field; the loop below writes this.currentState.
            String currentState = fragmentManager.getBackStackEntryAt(counter - 1).getName();
            // This is null when the top state has no mapping. Then only a null entry name could
            // stop the loop before every entry is popped.
            String stopState = backNavigationMap.get(currentState);

            //Update the current state.
            do {
				fragmentManager.popBackStackImmediate();

                counter = fragmentManager.getBackStackEntryCount();

                if (counter > 0) {

                    this.currentState = fragmentManager.getBackStackEntryAt(counter - 1).getName();

                    // If we already back-navigated to the destination state, we are good, no further pops are needed
                    if (TextUtils.equals(this.currentState, stopState)) {
                        // break the loop
                        break;
                    }
                } else {
                    // The fragment stack has been fully emptied out, so we are already at the default state
                    this.currentState = initialState;
                }
            } while (counter > 0);
        }

        // True when nothing is left, including when there was nothing to pop at the start.
        // Stopping at stopState returns false.
        boolean emptied = counter == 0;
        return emptied;
    }


    /**
     * Gets the current state of the search.
     */
    public final String getCurrentState() {
        return currentState;
    }

    /**
     * Gets the themed context.
     *
     * @return The themed context.
     */
    protected final Context getThemedContext() {
        return context;
    }

    /**
     * Returns the fragments held by the child fragment manager.
     */
    protected final List<Fragment> getFragments() {
        return fragmentManager.getFragments();
    }

    protected final Fragment findFragmentByState(String state) {
        return fragmentManager.findFragmentByTag(state);
    }
}
