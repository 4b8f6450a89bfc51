/*
 * Holds process-wide Qobuz session state in a lazily created singleton: the last non-null
 * QobuzError reported, the zone it came from and the current Restrictions. updateSession stores a
 * new value and, if a listener is set, posts an ErrorDispatchTask to the main looper so that the
 * listener is called on the UI thread. reset clears the error and the restrictions but keeps the
 * controller zone, so getController still returns the last zone afterwards.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.qobuz.models.Restrictions;

public class QobuzSessionManager
{
    private QobuzError session;
    private Restrictions mRestrictions;
    private ZoneId mController;

    SessionListener listener;

    private static class InstanceHolder
    {
        private static final QobuzSessionManager instance = new QobuzSessionManager();
    }

    public static QobuzSessionManager getInstance()
    {
        return InstanceHolder.instance;
    }

    public Restrictions getRestrictions()
    {
        return mRestrictions;
    }

    public ZoneId getController()
    {
        return mController;
    }

    public void reset()
    {
        this.session = null;
        this.mRestrictions = null;
    }

    @Deprecated
    @SuppressWarnings("WeakerAccess")
    public interface SessionListener
    {
        void onSessionChanged(QobuzError sessionValue, ZoneId zoneId);
    }

    @SuppressWarnings("deprecation")
    public void setListener(SessionListener listener)
    {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void updateSession(QobuzError sessionValue, ZoneId zoneId)
    {
        // A null value is ignored, so it neither clears the stored session nor notifies the
        // listener; reset is the only way to clear the session.
        if(sessionValue != null)
        {
            this.session = sessionValue;
            this.mController = zoneId;
            if(listener != null)
            {
                // Notify the listener on the main thread
                new Handler(Looper.getMainLooper()).post(new ErrorDispatchTask(this, session, zoneId));
            }
        }
    }

    public QobuzError getSession()
    {
        return session;
    }

    public void setRestrictions(Restrictions restrictions)
    {
        this.mRestrictions = restrictions;
    }
}
