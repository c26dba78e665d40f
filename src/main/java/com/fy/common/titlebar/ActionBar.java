/*
 * Lays out three children in a RelativeLayout, each 48 dp tall: the home text pinned to the left,
 * the actions row pinned to the right, and the title filling the space between them. Every child's
 * clicks go to the one listener supplied by BaseActivity. The home view carries no tag while each
 * action view carries its TitleAction, and that is how the listener tells them apart.
 */
package com.fy.common.titlebar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fy.common.BaseActivity;
import com.sytedex.webx.R;

/**
 * The screen's own title bar: a back action on the left, the title, and added actions on the right.
 */
public class ActionBar extends RelativeLayout {

    private final TextView homeView;
    private final TextView titleView;
    private final LinearLayout actionsView;
    private final OnClickListener listener;

    public ActionBar(Context context, OnClickListener listener) {
        super(context);
        this.listener = listener;
        int height = dp(48);
        setBackgroundColor(0xfff7f7f7);

        homeView = new TextView(context);
        // Generated ids are needed because the title's RIGHT_OF and LEFT_OF rules refer to these
        // siblings by id.
        homeView.setId(View.generateViewId());
        homeView.setText(R.string.back);
        homeView.setTextColor(0xff333333);
        homeView.setGravity(Gravity.CENTER);
        homeView.setPadding(dp(12), 0, dp(12), 0);
        homeView.setOnClickListener(listener);
        LayoutParams homeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        homeLp.addRule(ALIGN_PARENT_LEFT);
        addView(homeView, homeLp);

        actionsView = new LinearLayout(context);
        actionsView.setId(View.generateViewId());
        LayoutParams actionsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        actionsLp.addRule(ALIGN_PARENT_RIGHT);
        addView(actionsView, actionsLp);

        titleView = new TextView(context);
        titleView.setTextColor(0xff000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // The title gets whatever width lies between the two. With no actions added, it runs from
        // the home text to the right edge.
        titleLp.addRule(RIGHT_OF, homeView.getId());
        titleLp.addRule(LEFT_OF, actionsView.getId());
        addView(titleView, titleLp);
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density and truncates, e.g. 48 dp at density 2.75 gives
        // 132 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public void clearHomeAction() {
        // GONE frees the home view's space, and no tap on the bar can reach onBack afterwards.
        homeView.setVisibility(View.GONE);
    }

    public void addAction(BaseActivity.TitleAction action) {
        View view;
        // Type 0 builds an image action. Any other type, not only 1, builds a text action.
        if (action.type == 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(action.res);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.res);
            text.setTextColor(0xff333333);
            text.setGravity(Gravity.CENTER);
            view = text;
        }
        view.setPadding(dp(12), 0, dp(12), 0);
        // BaseActivity's listener reads this tag to call onMenuCmd with action.id.
        view.setTag(action);
        view.setOnClickListener(listener);
        // Actions fill the row's height and are appended left to right in the order added. Each
        // one widens the row and pushes the title's right edge further left.
        actionsView.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
}
