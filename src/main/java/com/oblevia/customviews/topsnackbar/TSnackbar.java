/*
 * Builds a top message bar. The constructor finds the window's content frame from the anchor, or
 * uses the root view if there is none, inflates the bar detached and sets its text. addIcon and
 * setIconPadding change that view before show. show adds the bar at the top of the frame and posts
 * its removal after the given number of milliseconds. Only that timer removes it.
 */
package com.oblevia.customviews.topsnackbar;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblevia.R;

/**
 * A message bar shown at the top of the screen over the given view's window, with an optional
 * icon beside its text; it goes away after its duration in milliseconds.
 */
public class TSnackbar {
    private final ViewGroup parent;
    private final View view;
    private final TextView textView;
    private final int duration;

    private TSnackbar(View anchor, CharSequence text, int duration) {
        View root = anchor.getRootView();
        ViewGroup content = root.findViewById(android.R.id.content);
        // When no content frame is found, the root view itself is used, cast to ViewGroup.
        parent = content != null ? content : (ViewGroup) root;
        // The parent is passed so the inflated layout params resolve, but the bar is not attached
        // until show.
        view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.tsnackbar_layout, parent, false);
        textView = view.findViewById(R.id.snackbar_text);
        textView.setText(text);
        this.duration = duration;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(view, text, duration);
    }

    public static TSnackbar make(View view, int resId, int duration) {
        return new TSnackbar(view, view.getResources().getText(resId), duration);
    }

    public TSnackbar addIcon(int resourceId, int size) {
        Drawable icon = ContextCompat.getDrawable(view.getContext(), resourceId);
        // setCompoundDrawables draws nothing without bounds, so the icon is set as a size-by-size
        // square in pixels.
        icon.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        // In a FrameLayout such as the content frame, Gravity.TOP pins the bar to the top, and as
        // the last child added it draws above the screen's views.
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The removal is posted on the bar's own view, so it runs after the delay only while the
        // view is attached.
        view.postDelayed(() -> parent.removeView(view), duration);
    }
}
