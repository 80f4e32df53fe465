/*
 * Shows a lyric list and one repeat-mode button for a music widget, and moves to the next repeat
 * mode when that button is clicked. The host passes a MusicWidget through putValue, then drives
 * the view through the widget callbacks. updateQueryData asks for a lyric reload,
 * onLrcLoadFinished hands the lines to the list view, and onUpdatePlayTime scrolls the list to the
 * current line once lyrics are ready. setSongMode is reached three ways: a click, a
 * PLAY_MODE_CHANGED broadcast received while the view is attached, and a repeat-mode read posted
 * to the widget and delivered through ModeHandler.
 */
package com.vivo.dream.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.vivo.common.widget.BBKAnimWidgetBase;

import java.util.ArrayList;

@SuppressLint({"all"})
@RemoteViews.RemoteView
public class VivoDreamMusicLrcLayout extends FrameLayout implements View.OnClickListener, BBKAnimWidgetBase {
    private static final String TAG = "VivoDreamMusicLrcLayout";
    // Repeat-mode values are shared with MusicWidget.getRepeatMode/setRepeatMode and with the
    // "play_mode" broadcast extra, so they must match those users.
    public static final int MODE_ALL_LOOP = 0;
    public static final int MODE_ONE_LOOP = 1;
    public static final int MODE_RAND = 2;
    public static final int MODE_SEQU = 3;
    public static final int MODE_RADIO = 4;
    private static final String PLAY_MODE_CHANGED = "com.vivo.dream.play_mode_changed";
    private Context mContext;
    private MusicWidget mWidget;
    private VivoDreamMusicLrcListView mLrcListView;
    // Registered only between onAttachedToWindow and onDetachedFromWindow; mRegist records whether
    // it is currently registered.
    private LrcModeReceiver receiver = new LrcModeReceiver();
    private boolean mRegist = false;
    private boolean mActive = false;
    private boolean mLrcReady = false;
    private boolean mIsAnimRunning = false;
    // Set only by a click on a mode button and cleared by the next setSongMode, so only a user
    // click moves accessibility focus.
    private boolean isClickMode = false;
    private ImageButton mLoopAllButton;
    private ImageButton mLoopOneButton;
    private ImageButton mRandButton;
    private ImageButton mSequButton;
    private ArrayList<TimedText> mLrcData;
    private static final int MESSAGE_PLAY_MODE_UPDATE = 1;
    // Created with the no-argument Handler constructor while the view is constructed, so it binds
    // to the looper of the constructing thread and setSongMode runs there.
    private ModeHandler mUpdateHandler = new ModeHandler();
    // Handed to mWidget.postTask; it reads the repeat mode and passes it to mUpdateHandler rather
    // than changing the buttons itself.
    private Runnable mModeUpdateRunnable = new Runnable() {
        public void run() {
            if (VivoDreamMusicLrcLayout.this.mWidget != null) {
                int songMode = VivoDreamMusicLrcLayout.this.mWidget.getRepeatMode();
                DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "UpdateThread run.. songMode: " + songMode);
                // Drops an undelivered older mode update so that only the newest value is applied.
                VivoDreamMusicLrcLayout.this.mUpdateHandler.removeMessages(MESSAGE_PLAY_MODE_UPDATE);
                Message msg = VivoDreamMusicLrcLayout.this.mUpdateHandler.obtainMessage();
                msg.what = MESSAGE_PLAY_MODE_UPDATE;
                msg.arg1 = songMode;
                VivoDreamMusicLrcLayout.this.mUpdateHandler.sendMessage(msg);
            }

        }
    };

    // Click timestamps in milliseconds used by clickDelay to ignore rapid repeat clicks.
    private long now_click = 0;
    private long last_click = 0;

    public void setIsAnimRunning(boolean isAnimRunning) {
        this.mIsAnimRunning = isAnimRunning;
    }

    public VivoDreamMusicLrcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "create VivoDreamMusicLrcLayout");
    }

    // Child views are looked up by position, so the inflated layout must hold the list view at
    // index 1 and the four mode buttons at indexes 2 to 5 in this order; child 0 is not used here.
    protected void onFinishInflate() {
        super.onFinishInflate();
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onFinishInflate..");
        this.mLrcListView = (VivoDreamMusicLrcListView) this.getChildAt(1);
        this.mLoopAllButton = (ImageButton) this.getChildAt(2);
        this.mLoopOneButton = (ImageButton) this.getChildAt(3);
        this.mRandButton = (ImageButton) this.getChildAt(4);
        this.mSequButton = (ImageButton) this.getChildAt(5);
        AccessibilityHelper.setAccessibilityInfo(this.mLoopAllButton, this.getResourcesString(R.string.talkback_repeatmode_repeat_all), this.getResourcesString(R.string.talkback_repeatmode_repeat_all) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_button) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(this.mLoopOneButton, this.getResourcesString(R.string.talkback_repeatmode_single), this.getResourcesString(R.string.talkback_repeatmode_single) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_button) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(this.mRandButton, this.getResourcesString(R.string.talkback_repeatmode_random), this.getResourcesString(R.string.talkback_repeatmode_random) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_button) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(this.mSequButton, this.getResourcesString(R.string.talkback_repeatmode_order), this.getResourcesString(R.string.talkback_repeatmode_order) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_button) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(this, this.getResourcesString(R.string.talkback_music_name), this.getResourcesString(R.string.talkback_music_name) + this.getResourcesString(R.string.talkback_comma) + this.getResourcesString(R.string.talkback_to_wake_up));
    }

    private String getResourcesString(int id) {
        return this.getResources().getString(id);
    }

    protected void onAttachedToWindow() {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onAttachedToWindow..");
        super.onAttachedToWindow();
        // mRegist keeps a second attach from registering the receiver twice, which would deliver
        // each broadcast twice.
        if (!this.mRegist) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PLAY_MODE_CHANGED);
            int receiverFlag = MusicUtils.getReceiverExportedFlag(this.mContext);
            // -101 means no receiver flag is to be passed
            if (receiverFlag != -101) {
                this.mContext.registerReceiver(this.receiver, filter, receiverFlag);
            } else {
                this.mContext.registerReceiver(this.receiver, filter);
            }
            this.mRegist = true;
        }

    }

    protected void onDetachedFromWindow() {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onDetachedFromWindow..");
        super.onDetachedFromWindow();
        // Unregisters only if registered, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if (this.mRegist) {
            this.mContext.unregisterReceiver(this.receiver);
            this.mRegist = false;
        }

    }

    // Must run before any click, since click listeners are attached only here and onClick
    // dereferences mWidget.
    public void putValue(MusicWidget widget) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "putValue..");
        this.mWidget = widget;
        this.setOnClickListener(this);
        this.mLoopAllButton.setOnClickListener(this);
        this.mLoopOneButton.setOnClickListener(this);
        this.mRandButton.setOnClickListener(this);
        this.mSequButton.setOnClickListener(this);
    }

    // Returns true when less than 500 ms have passed since the last accepted click; last_click
    // moves only on accepted clicks. Example: clicks at 1000, 1300 and 1600 ms accept 1000, reject
    // 1300, and accept 1600 because 600 ms have passed since 1000. Math.abs also rejects a click
    // when the clock has moved back by less than 500 ms.
    private boolean clickDelay() {
        this.now_click = System.currentTimeMillis();
        if (Math.abs(this.now_click - this.last_click) < 500) {
            return true;
        } else {
            this.last_click = this.now_click;
            return false;
        }
    }

    public void onClick(View v) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onClick..");
        if (!this.clickDelay()) {
            // Clicks on the layout itself or on its list open the track screen; every other view
            // is treated as a mode button.
            if (v.getId() != R.id.layout_lrc && v.getId() != R.id.listView) {
                // The visible button stands for the current mode, so its mode is the starting
                // point for choosing the next one. Any other view keeps mode 0 and does not move
                // focus.
                int mode = 0;
                if (v.getId() == R.id.btn_loop_all) {
                    this.isClickMode = true;
                    mode = MODE_ALL_LOOP;
                } else if (v.getId() == R.id.btn_sequ) {
                    this.isClickMode = true;
                    mode = MODE_SEQU;
                } else if (v.getId() == R.id.btn_rand) {
                    this.isClickMode = true;
                    mode = MODE_RAND;
                } else if (v.getId() == R.id.btn_loop_one) {
                    this.isClickMode = true;
                    mode = MODE_ONE_LOOP;
                } else {
                    this.isClickMode = false;
                }

                boolean isUNICOMorCMCC = DeviceConfig.getInstance().isUnicom() || DeviceConfig.getInstance().isCmccRw();
                // The next mode is the previous value, wrapping at modeCount. With 3 modes, 0
                // becomes 2, then 1, then 0. With 4 modes, 0 becomes 3, which lets the radio value
                // 4 never be reached by clicking.
                int modeCount = isUNICOMorCMCC ? 4 : 3;
                int nextMode = mode - 1;
                if (nextMode < 0) {
                    nextMode += modeCount;
                }

                // For audio books the step between sequential and single loop is swapped:
                // sequential (3) would become random (2) and becomes single loop (1), and single
                // loop (1) would become all loop (0) and becomes sequential (3).
                if (this.mWidget.isAudioBook()) {
                    if (mode == MODE_SEQU) {
                        nextMode = MODE_ONE_LOOP;
                    }

                    if (mode == MODE_ONE_LOOP) {
                        nextMode = MODE_SEQU;
                    }
                }

                DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "currMode: " + mode + ", nextMode: " + nextMode + ", isUNICOMorCMCC: " + isUNICOMorCMCC);
                // Buttons are updated here first, while isClickMode is still true, so focus moves
                // to the new button. The broadcast below also comes back to this view's receiver,
                // which shows the same mode again without moving focus.
                this.setSongMode(nextMode);
                this.mWidget.setRepeatMode(nextMode);
                Intent intent = new Intent(PLAY_MODE_CHANGED);
                intent.putExtra("play_mode", nextMode);
                this.mContext.sendBroadcast(intent);
            } else {
                DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "click cd layout, to entry lyric view!");
                this.mWidget.openTrackActivity();
            }
        } else {
            DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "click time less, return!");
        }

    }

    // Shows only the button for the given mode. MODE_RADIO hides all four buttons, and any other
    // value leaves visibility unchanged.
    private void setSongMode(int mode) {
        if (mode == MODE_ALL_LOOP) {
            this.mLoopAllButton.setVisibility(VISIBLE);
            this.mLoopOneButton.setVisibility(GONE);
            this.mRandButton.setVisibility(GONE);
            this.mSequButton.setVisibility(GONE);
        } else if (mode == MODE_ONE_LOOP) {
            this.mLoopAllButton.setVisibility(GONE);
            this.mLoopOneButton.setVisibility(VISIBLE);
            this.mRandButton.setVisibility(GONE);
            this.mSequButton.setVisibility(GONE);
        } else if (mode == MODE_RAND) {
            this.mLoopAllButton.setVisibility(GONE);
            this.mLoopOneButton.setVisibility(GONE);
            this.mRandButton.setVisibility(VISIBLE);
            this.mSequButton.setVisibility(GONE);
        } else if (mode == MODE_SEQU) {
            this.mLoopAllButton.setVisibility(GONE);
            this.mLoopOneButton.setVisibility(GONE);
            this.mRandButton.setVisibility(GONE);
            this.mSequButton.setVisibility(VISIBLE);
        } else if (mode == MODE_RADIO) {
            this.mLoopAllButton.setVisibility(GONE);
            this.mLoopOneButton.setVisibility(GONE);
            this.mRandButton.setVisibility(GONE);
            this.mSequButton.setVisibility(GONE);
        }

        // Focus goes to whichever button is now visible; with MODE_RADIO none is visible, so focus
        // does not move.
        if (this.isClickMode) {
            if (this.mLoopAllButton.getVisibility() == VISIBLE) {
                AccessibilityHelper.requestAccessibilityFocus(this.mLoopAllButton);
            } else if (this.mLoopOneButton.getVisibility() == VISIBLE) {
                AccessibilityHelper.requestAccessibilityFocus(this.mLoopOneButton);
            } else if (this.mRandButton.getVisibility() == VISIBLE) {
                AccessibilityHelper.requestAccessibilityFocus(this.mRandButton);
            } else if (this.mSequButton.getVisibility() == VISIBLE) {
                AccessibilityHelper.requestAccessibilityFocus(this.mSequButton);
            }
            this.isClickMode = false;
        }

    }

    // Only a non-empty track name starts a reload. mLrcReady stays false until onLrcLoadFinished,
    // so onUpdatePlayTime does not scroll stale lyrics in the meantime.
    public void updateQueryData(MusicWidget.MusicInfo info) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "updateQueryData..");
        if (this.mWidget == null) {
            return;
        }
        String trackName = this.mWidget.getTrackName();
        if (trackName != null && !"".equals(trackName)) {
            this.mLrcReady = false;
            this.mWidget.reloadLyric();
        }

    }

    // The mode is read through the widget's posted task, and mModeUpdateRunnable then passes it to
    // mUpdateHandler.
    public void onUpdate(MusicWidget.MusicInfo info) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onUpdate..");
        if (this.mWidget != null) {
            this.mWidget.postTask(this.mModeUpdateRunnable, true, 0L);
        }
    }

    // Exceptions thrown while scrolling are caught and logged, so a bad line index does not escape
    // to the caller.
    public void onUpdatePlayTime(long position, int lineIndex, String text) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onUpdatePlayTime(" + position + ", " + lineIndex + ", " + text + ")");
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", " mLrcReady: " + this.mLrcReady + " mActive: " + this.mActive + " mIsAnimRunning: " + this.mIsAnimRunning);

        try {
            this.mActive = true;
            // Scrolling happens only when lyrics are loaded, no animation is running, and a line
            // text is given.
            if (this.mLrcReady && this.mActive && !this.mIsAnimRunning && (text != null || lineIndex <= 0) && text != null) {
                this.mLrcListView.setCurrentLrcIndexNoAnimation(lineIndex);
            }
        } catch (Exception e) {
            DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onUpdatePlayTime.... Exception...");
            e.printStackTrace();
        }

    }

    // Becoming active refreshes the mode button, the same way onUpdate does.
    public void onActive(int start, int curr) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", " onActive(" + start + ", " + curr + ")");
        this.mActive = true;
        if (this.mWidget != null) {
            this.mWidget.postTask(this.mModeUpdateRunnable, true, 0L);
        }
    }

    public void onInactive(int start) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", " onInactive(" + start + ")");
        this.mActive = false;
    }

    // Requires putValue to have run, since mWidget is read without a null check. Null lyrics are
    // passed on, and the list view then shows its no-lyrics text.
    public void onLrcLoadFinished() {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "onLrcLoadFinished");
        this.mLrcData = this.mWidget.getLyricLines();
        if (this.mLrcData == null) {
            DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", " mLrcList: null");
        } else {
            DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", " mLrcList.size: " + this.mLrcData.size());
        }

        this.mLrcListView.setMusicLrcData(this.mLrcData);
        this.mLrcReady = true;
    }

    // Clears the list unconditionally, unlike storageState and emptyMusic, which clear it only
    // when the widget is not online.
    public void forceClearMusic() {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "forceClearMusic..");
        this.mLrcListView.setMusicLrcData(null);
    }

    public void storageState() {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "storageState.. isOnline: " + this.mWidget.isOnline());
        if (!this.mWidget.isOnline()) {
            this.mLrcListView.setMusicLrcData(null);
        }

    }

    public void emptyMusic(Bitmap bitmap) {
        DreamMusicLog.logDebug("VivoDreamMusicLrcLayout", "emptyMusic.. isOnline: " + this.mWidget.isOnline());
        if (!this.mWidget.isOnline()) {
            this.mLrcListView.setMusicLrcData(null);
        }

    }

    // Applies the mode carried in arg1 on the handler's thread.
    class ModeHandler extends Handler {
        ModeHandler() {
        }

        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_PLAY_MODE_UPDATE) {
                VivoDreamMusicLrcLayout.this.setSongMode(msg.arg1);
            }

        }
    }

    class LrcModeReceiver extends BroadcastReceiver {
        LrcModeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PLAY_MODE_CHANGED.equals(action)) {
                // A broadcast without the extra falls back to 0, MODE_ALL_LOOP.
                int mode = intent.getIntExtra("play_mode", 0);
                VivoDreamMusicLrcLayout.this.setSongMode(mode);
            }

        }
    }
}
