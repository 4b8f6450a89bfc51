/*
 * Base fragment for modular navigator screens: it inflates a shared layout with a now-playing
 * footer, places the subclass's layout inside its modular container, and passes bottom-sheet
 * events to ListenerHelper. Subclasses supply only the layout id through getModularLayoutId.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public abstract class ModularNavigatorBaseFragment extends BaseActionBarFragment implements NowPlayingFooter.FooterDataSource, StartPanelController.StartPanelListener
{

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState)
    {
        // The shared layout is inflated first because the modular container and footer views are
        // looked up inside it.
        View view = getLayoutInflater().inflate(R.layout.modular_navigator_footer, container, false);
        inflateModularContent(getLayoutInflater(), view);
        NowPlayingFooter nowPlayingFooter = new NowPlayingFooter(context, view, this);
        nowPlayingFooter.bindViews();
        // The footer is set to critical listening mode only when the current session zone is
        // registered as a critical listening zone.
        nowPlayingFooter.setCriticalListeningMode(ModuleRegistry.getInstance().getZoneType(ModuleRegistry.describeZone(AppSession.getInstance().getCurrentZone())) == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE);
        return view;
    }

    private void inflateModularContent(LayoutInflater inflater, View view)
    {
        //Find root container for modular content
        ViewGroup defaultContainer = (ViewGroup)view.findViewById(R.id.modularContainer);

        //Inflate custom content
        int modularLayoutId = getModularLayoutId();
        // -1 means the subclass has no layout of its own, and the container is left empty.
        if(modularLayoutId != -1)
        {
            inflater.inflate(modularLayoutId, defaultContainer);
        }
    }

    /**
     * Return the layout resource Id that will be inflated into the modular container.
     * @return The layout resource Id or -1
     */
    protected abstract int getModularLayoutId();

    @Override
    public void onSheetExpanded()
    {
        // Expanding the sheet registers this fragment, collapsing notifies it, and settling
        // unregisters it.
        ListenerHelper.registerListener(this);
    }

    @Override
    public void onSheetCollapsed()
    {
        ListenerHelper.notifyListener(this);
    }

    @Override
    public void onSheetSettling()
    {
        ListenerHelper.unregisterListener(this);
    }
}
