/*
 * Builds each subclass screen in code: a vertical LinearLayout with the ActionBar on top and,
 * below it, a FrameLayout that takes all the remaining height. Subclasses call setPageView after
 * super.onCreate, because the container only exists once onCreate has run. Taps on the bar go to
 * one listener, which calls onBack for the home action and onMenuCmd with the TitleAction id for
 * any other action. Subclasses override those two methods to react.
 */
package com.fy.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fy.common.titlebar.ActionBar;
import com.sytedex.webx.R;

/**
 * Base screen: the title bar (id titlebar) over a container that holds the page.
 */
public class BaseActivity extends Activity {

    protected ActionBar actionBar;
    private FrameLayout pageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBar = new ActionBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home action carries no tag; each added action carries its TitleAction.
                if (v.getTag() instanceof TitleAction) {
                    onMenuCmd(((TitleAction) v.getTag()).id);
                } else {
                    onBack();
                }
            }
        });
        // The fixed id lets code or layouts find the bar with findViewById(R.id.titlebar).
        actionBar.setId(R.id.titlebar);
        root.addView(actionBar);
        pageContainer = new FrameLayout(this);
        // A height of zero with weight 1 makes the container fill whatever height the title bar
        // leaves.
        root.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public void setPageView(View view) {
        // Both overloads first clear the container, so calling either again swaps the page rather
        // than stacking a second one on top.
        pageContainer.removeAllViews();
        pageContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPageView(int layout) {
        pageContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layout, pageContainer, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The bar is null until onCreate builds it, so a title set before that reaches only the
        // Activity itself.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Runs when the title bar's back action is tapped.
     */
    public void onBack() {
        finish();
    }

    /**
     * Runs with the id of a tapped TitleAction.
     */
    public void onMenuCmd(int id) {
    }

    /**
     * An action on the title bar: type 0 shows the drawable res, type 1 the string res.
     */
    public static class TitleAction {
        /**
         * onMenuCmd receives this value. The click path only reads it back from the view's tag, so
         * nothing here requires it to be unique.
         */
        public final int id;
        public final int res;
        public final int type;

        public TitleAction(int id, int res, int type) {
            this.id = id;
            this.res = res;
            this.type = type;
        }
    }
}
