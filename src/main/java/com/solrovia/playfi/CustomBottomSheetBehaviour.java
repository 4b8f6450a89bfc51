/*
 * Bottom-sheet behaviour that, before each nested-scroll start, points the base class's private
 * nestedScrollingChildRef field at the scrolling target by reflection. This lets scroll views
 * nested below the sheet's direct child drive the sheet. If the field is missing or not writable,
 * a debug line is logged and the base behaviour runs unchanged.
 */
package com.solrovia.playfi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class CustomBottomSheetBehaviour extends BottomSheetBehavior<View>{

    public CustomBottomSheetBehaviour(){
        super();
    }

    public CustomBottomSheetBehaviour(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {

        // Allow nested scrolling of non direct scroll views
        try {
            // getSuperclass() of the runtime class reaches BottomSheetBehavior only when the
            // runtime class is this class itself, not a subclass of it.
            Field field = CustomBottomSheetBehaviour.this.getClass().getSuperclass().getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            field.set(CustomBottomSheetBehaviour.this, new WeakReference<>(target));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.d("CustomSheetB", "onStartNestedScroll: "+e.getMessage());
        }

        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
