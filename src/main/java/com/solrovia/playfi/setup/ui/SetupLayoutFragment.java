/*
 * Base for setup screens that consist of a single layout. createContentView inflates the
 * subclass's layout with the given context and binds its views, and onDestroyView releases that
 * binding after the base teardown. The setup theme style is supplied through getLayoutId3.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * A fragment that simply loads a layout resource. Must override the {@code getLayoutResId} method.
 */
public abstract class SetupLayoutFragment extends BaseActionBarFragment {

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in createContentView, so this call relies on that method having run
        // for the current view.
        unbinder.unbind();
    }

    @Override
    protected View createContentView(final Context because, ViewGroup root, Bundle savedInstanceState) {
        LayoutInflater themedInflater = (LayoutInflater) because.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = themedInflater.inflate(getLayoutResId(), root, false);
        unbinder = ButterKnife.bind(this, parent);
        return parent;
    }

    abstract int getLayoutResId();


    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Modular_Setup;
    }
}
