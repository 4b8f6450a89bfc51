package com.solrovia.playfi.widget.image;

import android.view.View;

/**
 * What generic_text_card_card_layout shows: the text, button and image resources, the first click
 * listener for the button and the second for the secondary text.
 */
public class GenericCardViewModel {
    public final int primaryTextResId;
    public final int buttonResId;
    public final int descriptionResId;
    public final int secondaryTextResId;
    public final int imageResId;
    public final View.OnClickListener firstClickListener;
    public final View.OnClickListener secondClickListener;

    public GenericCardViewModel(int primaryTextResId, int buttonResId, int descriptionResId, int secondaryTextResId,
                                int imageResId, View.OnClickListener firstClickListener, View.OnClickListener secondClickListener) {
        this.primaryTextResId = primaryTextResId;
        this.buttonResId = buttonResId;
        this.descriptionResId = descriptionResId;
        this.secondaryTextResId = secondaryTextResId;
        this.imageResId = imageResId;
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
    }
}
