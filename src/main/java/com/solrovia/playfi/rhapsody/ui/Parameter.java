/*
 * A mutable holder that carries an untyped payload together with the content type providing tracks
 * and the name, id and image URL of a container. Every field starts null until its setter runs,
 * and no setter checks its input.
 */
package com.solrovia.playfi.rhapsody.ui;

public class Parameter {

    /**
     * Untyped payload, so a caller of getParameter must cast it back to whatever type was stored.
     */
    private Object parameter;
    private RhapsodyContentType tracksProvider;
    private String containerName;
    private String containerId;
    private String containerImageUrl;

    public void setParameter(Object obj) {
        parameter = obj;
    }

    public void setTracksProvider(RhapsodyContentType tracksProvider) {
        this.tracksProvider = tracksProvider;
    }

    public void setContainerImageUrl(String containerImageUrl) {
        this.containerImageUrl = containerImageUrl;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerId() {
        return containerId;
    }
    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerImageUrl() {
        return containerImageUrl;
    }

    public String getContainerName() {
        return containerName;
    }

    public Object getParameter() {
        return parameter;
    }

    public RhapsodyContentType getTracksProvider() {
        return tracksProvider;
    }

    @Override
    public String toString() {
        // The labels use prefixed names such as mParameter and mTracksProviderEnum, which differ
        // from the field names, so log searches must use these labels.
        return "Parameter{" +
                "mParameter=" + parameter +
                ", mTracksProviderEnum=" + tracksProvider +
                ", mContainerName='" + containerName + '\'' +
                ", mContainerId='" + containerId + '\'' +
                ", mContainerImageUrl='" + containerImageUrl + '\'' +
                '}';
    }
}
