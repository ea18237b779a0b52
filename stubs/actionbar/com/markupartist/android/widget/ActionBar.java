/*
 * Stand-in for the action bar widget of an outside library that no registry here serves. Written
 * from this app's callers, with only the members they call: a bar that layouts hold, showing a
 * home logo that runs the home action, the title, and a button for each added action.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	private final ImageButton home;
	private final TextView title;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF263238);
		home = new ImageButton(context);
		home.setId(android.R.id.home);
		home.setVisibility(GONE);
		addView(home);
		title = new TextView(context);
		title.setId(android.R.id.title);
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(20);
		title.setPadding(16, 0, 16, 0);
		addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		title.setGravity(android.view.Gravity.CENTER_VERTICAL);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setHomeLogo(int resId) {
		home.setImageResource(resId);
		home.setVisibility(VISIBLE);
	}

	public void setHomeAction(Action action) {
		bind(home, action);
		home.setVisibility(VISIBLE);
	}

	public void addAction(Action action) {
		ImageButton button = new ImageButton(getContext());
		bind(button, action);
		addView(button);
	}

	private static void bind(ImageButton button, final Action action) {
		button.setImageResource(action.getDrawable());
		button.setPadding(4, 4, 4, 4);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	public static class IntentAction implements Action {
		private final Context context;
		private final Intent intent;
		private final int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}

		@Override
		public void performAction(View view) {
			// A missing activity throws here, unlike the library's IntentAction, which catches
			// ActivityNotFoundException and shows a toast.
			context.startActivity(intent);
		}
	}
}
