/*
 * Describes a playback container by four strings that only the constructor sets. With no setters,
 * changing any value needs a new instance.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * What is playing from: id, name, image and content kind.
 */
public class ContainerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ids here are strings, unlike the long ids of the Deezer models, so a numeric id has to be
     * turned into text before it is passed in.
     */
    private String containerId;
    private String containerName;
    private String containerImageUrl;
    private String serviceContentDescription;

    public String getContainerId() {
        return containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getContainerImageUrl() {
        return containerImageUrl;
    }

    public String getServiceContentDescription() {
        return serviceContentDescription;
    }

    /**
     * Stores the arguments as given; a null argument stays null and its getter returns null.
     */
    public ContainerInfo(String containerId, String containerName, String containerImageUrl, String serviceContentDescription) {
        this.containerId = containerId;
        this.containerName = containerName;
        this.containerImageUrl = containerImageUrl;
        this.serviceContentDescription = serviceContentDescription;
    }
}
