package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * POJO describing an Amazon container.
 */
public class ContainerInfo2 implements Serializable {
    private String name;
    private String id;
    private String imageUrl;
    private String label;

    /**
     * label is not set here and stays null until setLabel; imageUrl can only be set through this
     * constructor.
     */
    public ContainerInfo2(String name, String id, String imageUrl) {
        this.name = name;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the container id.
     *
     * @return {@link String} the id, or an empty string if none is set
     */
    public String getId() {
        return id == null ? "" : id;
    }

    /**
     * Get the image URL of the container.
     *
     * @return {@link String} the image URL
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Get the label of the container.
     *
     * @return {@link String} the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the container name.
     *
     * @return {@link String} the name
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints the raw id, so a null id shows as null although getId returns an empty string.
        return "ContainerInfo{" +
                "mName='" + name + '\'' +
                ", mId='" + id + '\'' +
                ", mImageUrl='" + imageUrl + '\'' +
                ", mLabel='" + label + '\'' +
                '}';
    }
}
