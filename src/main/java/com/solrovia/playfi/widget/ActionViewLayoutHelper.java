/*
 * Inflates a layout and installs it as a menu item's action view, first copying sizing from the
 * theme's action button style onto it. The theme attribute resolves to a style, whose padding and
 * minimum size are read and applied. On API 17 and up, the style's start and end padding are also
 * applied as relative padding. If the attribute does not resolve, the view is installed with no
 * sizing applied.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;

public class ActionViewLayoutHelper {

    protected final void setActionViewLayout(MenuItem menuItem, Context context, int layoutResId) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the layout root's own layout parameters are not kept, so the view
        // has none unless the minimum size below sets them.
        View view = inflater.inflate(layoutResId, null);

        // Get the padding values for the action button's style
        TypedValue outValue = new TypedValue();

        // The final true follows references, so outValue.resourceId is the style whose attributes
        // are read next.
        if (context.getTheme().resolveAttribute(R.attr.actionButtonStyle, outValue, true)) {

            // Obtain styled attributes from the theme
            TypedArray attributeArray = context.obtainStyledAttributes(outValue.resourceId, new int[] {
                    android.R.attr.paddingLeft, android.R.attr.paddingRight,
                    android.R.attr.paddingTop, android.R.attr.paddingBottom,
                    android.R.attr.minWidth, android.R.attr.minHeight
            });

            int paddingLeft = attributeArray.getDimensionPixelSize(0, 0);
            int paddingRight = attributeArray.getDimensionPixelSize(1, 0);
            int paddingTop = attributeArray.getDimensionPixelSize(2, 0);
            int paddingBottom = attributeArray.getDimensionPixelSize(3, 0);
            // A default of -1 marks an absent attribute, and both sizes must be present. For
            // example, minWidth 48 px with no minHeight leaves the layout parameters unset.
            int minWidth = attributeArray.getDimensionPixelSize(4, -1);
            int minHeight = attributeArray.getDimensionPixelSize(5, -1);
            attributeArray.recycle();

            // Apply the minimum size and padding to the action view
            if (minWidth != -1 && minHeight != -1) {
                view.setLayoutParams(new ViewGroup.LayoutParams(minWidth, minHeight));
            }

            if (paddingLeft != 0 || paddingRight != 0 || paddingBottom != 0 || paddingTop != 0) {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            // The start and end attributes and setPaddingRelative exist only from API 17, so older
            // devices keep just the left and right padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // Obtain styled attributes from the theme
                TypedArray relativeAttributeArray = context.obtainStyledAttributes(outValue.resourceId, new int[] {
                        android.R.attr.paddingStart, android.R.attr.paddingEnd
                });

                int paddingStart = relativeAttributeArray.getDimensionPixelSize(0, 0);
                int paddingEnd = relativeAttributeArray.getDimensionPixelSize(1, 0);

                relativeAttributeArray.recycle();

                // Apply padding relative to the action view
                if (paddingStart != 0 || paddingTop != 0 || paddingEnd != 0 || paddingBottom != 0) {
                    view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
                }
            }
        }

        menuItem.setActionView(view);
    }
}
