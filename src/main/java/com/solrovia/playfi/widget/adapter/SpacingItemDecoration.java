/*
 * Reserves the same pixel margin on each side of every child view, whatever its position or the
 * adapter state.
 */
package com.solrovia.playfi.widget.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// RecyclerView ItemDecoration impl. that applies a regular spacing around all items. 
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int spacing;

	public SpacingItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring items each add their own inset, so a spacing of 8 leaves 16 px between two
		// items but 8 px at the list's outer edges.
		outRect.top = spacing;
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;
    }
}
