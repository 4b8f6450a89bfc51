package com.solrovia.playfi.pandora.ui;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.sdk.player.LegacyPlayerFull;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;

import java.lang.reflect.Method;

/**
 * What Pandora's screen tests of more than one case share: the screen of a type once it shows, and
 * after each case the Pandora screen closed and the Pandora session released as the player does
 * (package-private, hence reflection), so the next case starts signed out with its own test
 * application, as a fresh app does.
 */
public abstract class PandoraScreenTest extends MusicServiceScreenTest {

    @After
    public void leavePandora() throws Exception {
        close();
        Method session = Class.forName("com.solrovia.playfi.pandora2.PartnerPlaybackController").getDeclaredMethod("getInstance");
        session.setAccessible(true);
        ((LegacyPlayerFull) session.invoke(null)).release();
        ErrorDispatcher.getInstance().clearError();
    }

    /** The fragment on top of the screen once it is of the type (the looper is driven while waiting). */
    protected <T extends Fragment> T showing(Class<T> type) throws Exception {
        return SdkTestSupport.waitFor(() -> type.isInstance(shown()) ? type.cast(shown()) : null, 15000);
    }
}
