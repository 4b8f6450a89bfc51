/*
 * Holds the settings for one list section as a mutable bean with plain getters and setters;
 * providers, dialog content and the opaque parameter are only stored here, with nothing validated.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import com.solrovia.playfi.qobuz.ui.AlertDialogContent;
import com.solrovia.playfi.qobuz.ui.common.SectionLoader;

public class ListParameter {
    private Object parameter;
    private TrackProvider trackProvider;
    private AlertDialogContent containerInfo;
    private SectionLoader multiSectionResultProvider;
    /**
     * The index defaults to 0 and the enabled flag to false until their setters are called.
     */
    private int sectionIndex;
    private boolean enabled;

    /////////////////////////////////////
    /// Getters/Setters
    /////////////////////////////////////
    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public TrackProvider getTrackProvider() {
        return trackProvider;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    @Override
    public String toString() {
        // The text covers the parameter, the providers and the dialog content, but leaves out the
        // section index and the enabled flag.
        return "Parameter{" +
                "mParameter=" + parameter +
                ", mTrackProvider=" + trackProvider +
                ", mContainerInfo=" + containerInfo +
                ", mMultiSectionResultProvider=" + multiSectionResultProvider +
                '}';
    }

    public AlertDialogContent getContainerInfo() {
        return containerInfo;
    }

    public void setContainerInfo(AlertDialogContent containerInfo) {
        this.containerInfo = containerInfo;
    }

    public void setMultiSectionResultProvider(SectionLoader provider) {
        this.multiSectionResultProvider = provider;
    }

    public SectionLoader getMultiSectionResultProvider(){
        return this.multiSectionResultProvider;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setTrackProvider(TrackProvider trackProvider) {
        this.trackProvider = trackProvider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
