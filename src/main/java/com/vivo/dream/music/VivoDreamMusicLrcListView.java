/*
 * Lays out a lyric ListView with a centred no-lyrics text over it, both built in code after
 * inflation, and scrolls the list so that the highlighted line sits near the vertical centre.
 * setMusicLrcData swaps the lyric list and shows the no-lyrics text when the list is null or
 * empty. The two setCurrentLrcIndex methods highlight a line and scroll to it, differing only in
 * scroll duration. All touches are intercepted, so the list moves only through these calls.
 */
package com.vivo.dream.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;

@RemoteViews.RemoteView
public class VivoDreamMusicLrcListView extends RelativeLayout {
    private ListView listView;
    private LrcListAdapter adapter;
    private TextView emptyView;
    private ArrayList<TimedText> lrcData;
    /**
     * Pixel amount subtracted from half the view height when placing the highlighted line, chosen
     * by screen density in the constructor.
     */
    private int centerOffset;
    private Context context;

    public VivoDreamMusicLrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.centerOffset = 48;
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;

        // Exact density matches pick the offset: 1.5 gives 28, 2.0 gives 36, 3.0 gives 45, 4.0
        // gives 64, and any other density keeps 48.
        if (density == 1.5F) {
            this.centerOffset = 28;
        } else if (density == 2.0F) {
            this.centerOffset = 36;
        } else if (density == 3.0F) {
            this.centerOffset = 45;
        } else if (density == 4.0F) {
            this.centerOffset = 64;
        } else {
            this.centerOffset = 48;
        }

    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews(this.context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.listView = new ListView(this.context);
        this.listView.setVerticalScrollBarEnabled(false);
        // This view's background drawable is reused as a 2-pixel divider between lyric rows.
        this.listView.setDivider(this.getBackground());
        this.listView.setDividerHeight(2);
        this.listView.setSmoothScrollbarEnabled(true);
        this.listView.setItemsCanFocus(false);
        this.listView.setSelector(R.drawable.transparent);
        this.adapter = new LrcListAdapter(this.context, inflater);
        this.listView.setAdapter(this.adapter);
        // lrcData is normally still null here unless setMusicLrcData ran before inflation
        // finished.
        this.adapter.setLyrics(this.lrcData);
        this.addView(this.listView);
        this.emptyView = new TextView(this.context);
        this.emptyView.setText(R.string.no_lrc);
        this.emptyView.setTextColor(this.getResources().getColor(R.color.color_no_lrc));
        // The listener does nothing; it only makes the no-lyrics text clickable.
        this.emptyView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        this.addView(this.emptyView, lp);
        AccessibilityHelper.setAccessibilityInfo(this.listView, this.context.getString(R.string.talkback_music_name), this.context.getString(R.string.talkback_music_name) + this.context.getString(R.string.talkback_comma) + this.context.getString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(this.emptyView, this.context.getString(R.string.no_lrc), this.context.getString(R.string.no_lrc));
    }

    /**
     * Returning true sends every touch to this view instead of its children, so the list cannot be
     * scrolled by hand.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Exceptions are caught and printed, so a call made before initViews has created the list does
     * not reach the caller.
     */
    public void setMusicLrcData(ArrayList<TimedText> lrcData) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcListView", "setMusicLrcData..");

        try {
            this.lrcData = lrcData;
            this.listView.setSelection(0);
            this.adapter.setLyrics(this.lrcData);
            this.adapter.notifyDataSetChanged();
            this.emptyView.setText(R.string.no_lrc);
            // A null or empty list shows the no-lyrics text; any lines hide it. Both cases reset
            // the list to the top.
            if (this.lrcData != null && this.lrcData.size() > 0) {
                DreamMusicLog.logDebug("VivoDreamMusicLrcListView", " lrc has data!");
                this.listView.setSelection(0);
                this.adapter.notifyDataSetChanged();
                this.emptyView.setVisibility(GONE);
            } else {
                DreamMusicLog.logDebug("VivoDreamMusicLrcListView", " lrc data is null!");
                this.listView.setSelection(0);
                this.adapter.notifyDataSetChanged();
                this.emptyView.setVisibility(VISIBLE);
            }

            this.listView.invalidateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCurrentLrcIndexNoAnimation(int index) {
        try {
            int visible = this.emptyView.getVisibility();
            DreamMusicLog.logDebug("VivoDreamMusicLrcListView", "setCurrentLrcIndexNoAnimation(" + index + "), visible: " + visible);
            // An index of 0 or less leaves the no-lyrics text as it is; only a later line hides
            // it.
            if (index > 0 && visible == VISIBLE) {
                this.emptyView.setVisibility(GONE);
            }

            this.adapter.setHighlightIndex(index);
            // Example: a 600 px tall view at density 2.0 gives 300 - 36 = 264 px from the top.
            int offset = this.getHeight() / 2 - this.centerOffset;
            DreamMusicLog.logDebug("VivoDreamMusicLrcListView", "getHeight: " + this.getHeight() + ", toTop: " + this.centerOffset + ", offset: " + offset);
            // The list position is the lyric index plus 6, and a duration of 0 moves the list
            // without animation.
            this.listView.smoothScrollToPositionFromTop(6 + index, offset, 0);
            this.adapter.notifyDataSetChanged();
            this.listView.invalidateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as setCurrentLrcIndexNoAnimation, except that the scroll lasts 100 ms.
     */
    public void setCurrentLrcIndex(int index) {
        try {
            int visible = this.emptyView.getVisibility();
            DreamMusicLog.logDebug("VivoDreamMusicLrcListView", "setCurrentLrcIndex(" + index + "), visible: " + visible);
            if (index > 0 && visible == VISIBLE) {
                this.emptyView.setVisibility(GONE);
            }

            this.adapter.setHighlightIndex(index);
            this.listView.smoothScrollToPositionFromTop(6 + index, this.getHeight() / 2 - this.centerOffset, 100);
            this.adapter.notifyDataSetChanged();
            this.listView.invalidateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
