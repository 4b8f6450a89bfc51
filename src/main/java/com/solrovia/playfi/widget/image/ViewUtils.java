package com.solrovia.playfi.widget.image;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Static helpers that delegate directly to the matching setters of {@link View} and
 * {@link ImageView}.
 */
public class ViewUtils
{
	public static void setImageResource(ImageView view, int res)
	{
		// These helpers do no null checks. A null view throws NullPointerException just as the
		// direct call would.
		view.setImageResource(res);
	}

	public static void setImageDrawable(ImageView view, Drawable d)
	{
		view.setImageDrawable(d);
	}

	public static void setOnTouchListener(View view, View.OnTouchListener listener)
	{
		view.setOnTouchListener(listener);
	}

	public static void setOnClickListener(View view, View.OnClickListener listener)
	{
		view.setOnClickListener(listener);
	}
}
