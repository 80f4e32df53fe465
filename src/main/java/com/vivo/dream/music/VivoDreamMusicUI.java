/*
 * A RemoteViews-capable layout that holds two CD panels and two lyric panels, and picks the main
 * pair by child order depending on the device model. A vertical fling flips the main pair between
 * CD and lyrics with a two-phase 3D rotation. On attach it creates a MusicWidget and binds it to
 * the main panels, and on detach it releases it. The widget's callbacks are forwarded only to the
 * main panels. The second pair stays hidden.
 */
package com.vivo.dream.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

@RemoteViews.RemoteView
public class VivoDreamMusicUI extends RelativeLayout implements MusicWidget.WidgetCallback {
    private VivoDreamMusicCDLayout mainCdLayout;
    private VivoDreamMusicLrcLayout mainLrcLayout;
    private VivoDreamMusicCDLayout secondCdLayout;
    private VivoDreamMusicLrcLayout secondLrcLayout;
    private MusicWidget musicWidget;

    /**
     * Tracks which main panel faces the user. It starts true to match the visibility set in
     * onFinishInflate, and it is toggled only when the second half of a flip ends.
     */
    private boolean isCdFront = true;
    /**
     * Blocks flipPanel from starting a new flip while both halves of the current one are still
     * running.
     */
    private boolean isFlipping = false;
    /**
     * Holds +1 after a downward fling and -1 after an upward one. It sets the sign of both
     * rotation halves in flipPanel.
     */
    private int flipDirection = 1;
    /**
     * Keeps one MusicWidget per attachment. Detach clears the flag, so each reattach creates a
     * fresh widget.
     */
    private boolean widgetAttached = false;
    private GestureDetector gestureDetector;
    /**
     * This is static, so it is shared by all instances, and each constructor overwrites it.
     */
    public static float scrollSlop = 60.0f;

    public VivoDreamMusicUI(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resetResource(getContext());
        DreamMusicLog.logDebug("VivoDreamMusicUI", "create VivoFreeMusicUI..");
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Sets the slop to 15dp in pixels. For example, a density of 3 gives 45px.
        scrollSlop = (60.0f / 4.0f) * context.getResources().getDisplayMetrics().density;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        public boolean onDown(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onDown..");
            return super.onDown(motionEvent);
        }

        /**
         * Only the vertical distance between the down event and the last event counts; velocity is
         * ignored. It returns true even for small moves, so dispatchTouchEvent cancels the ending
         * event either way.
         */
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            float y = motionEvent2.getY() - motionEvent.getY();
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onFling.. dy: " + y);
            // A move of 10px or less either way starts no flip. A downward move gives direction 1,
            // so the first half rotates toward -90 degrees.
            if (y > 10.0f) {
                flipDirection = 1;
                flipPanel();
            } else if (y < -10.0f) {
                flipDirection = -1;
                flipPanel();
            }
            return true;
        }

        public void onLongPress(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onLongPress..");
            super.onLongPress(motionEvent);
        }

        public boolean onDoubleTap(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onDoubleTap..");
            return super.onDoubleTap(motionEvent);
        }

        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onDoubleTapEvent..");
            return super.onDoubleTapEvent(motionEvent);
        }

        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onSingleTapConfirmed..");
            return super.onSingleTapConfirmed(motionEvent);
        }

        /**
         * Once the vertical drag passes scrollSlop, the parent is asked to stop intercepting, so
         * it cannot take the gesture before onFling fires. It returns the super result, so scrolls
         * do not cancel events.
         */
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            float y = motionEvent2.getY() - motionEvent.getY();
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onScroll.. dy : " + y);
            if (y > VivoDreamMusicUI.scrollSlop || y < -VivoDreamMusicUI.scrollSlop) {
                ViewParent parent = VivoDreamMusicUI.this.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            return super.onScroll(motionEvent, motionEvent2, distanceX, distanceY);
        }

        public void onShowPress(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onShowPress..");
            super.onShowPress(motionEvent);
        }

        public boolean onSingleTapUp(MotionEvent motionEvent) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "onSingleTapUp..");
            return super.onSingleTapUp(motionEvent);
        }
    }

    /**
     * With this listener only onFling reports handled, so only the up event that ends a fling
     * becomes ACTION_CANCEL. Children then drop their own tap or press handling.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (gestureDetector.onTouchEvent(motionEvent)) {
            motionEvent.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DreamMusicLog.logDebug("VivoDreamMusicUI", "onAttachedToWindow..");
        // bindWidget below runs on every attach, so the main panels always get the widget from the
        // current attachment.
        if (!widgetAttached) {
            musicWidget = new MusicWidget(this, getContext());
            musicWidget.registerReceivers();
            musicWidget.scheduleKeepAlive();
            widgetAttached = true;
        }
        bindWidget(musicWidget);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DreamMusicLog.logDebug("VivoDreamMusicUI", "onDetachedFromWindow..");
        // The musicWidget reference is kept after release. The cleared flag makes the next attach
        // build a new widget.
        if (widgetAttached) {
            musicWidget.release();
            musicWidget.stopProgressUpdates();
            widgetAttached = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DreamMusicLog.logDebug("VivoDreamMusicUI", "onFinishInflate");
        DreamMusicLog.logDebug("VivoDreamMusicUI", "isFoldPhone: " + MusicUtils.isSpecialModel());
        // The casts require four children of these types in this order, or a ClassCastException is
        // thrown. On a special model the main pair is children 2 and 3 and the root takes the fold
        // dimensions; otherwise the main pair is children 0 and 1.
        if (MusicUtils.isSpecialModel()) {
            secondCdLayout = (VivoDreamMusicCDLayout) getChildAt(0);
            secondLrcLayout = (VivoDreamMusicLrcLayout) getChildAt(1);
            mainCdLayout = (VivoDreamMusicCDLayout) getChildAt(2);
            mainLrcLayout = (VivoDreamMusicLrcLayout) getChildAt(3);
            getLayoutParams().width = (int) getResources().getDimension(R.dimen.root_with_fold);
            getLayoutParams().height = (int) getResources().getDimension(R.dimen.root_height_fold);
        } else {
            mainCdLayout = (VivoDreamMusicCDLayout) getChildAt(0);
            mainLrcLayout = (VivoDreamMusicLrcLayout) getChildAt(1);
            secondCdLayout = (VivoDreamMusicCDLayout) getChildAt(2);
            secondLrcLayout = (VivoDreamMusicLrcLayout) getChildAt(3);
        }
        // The starting state shows only the main CD panel, which matches isCdFront being true.
        mainCdLayout.setVisibility(View.VISIBLE);
        mainLrcLayout.setVisibility(View.GONE);
        secondCdLayout.setVisibility(View.GONE);
        secondLrcLayout.setVisibility(View.GONE);
        DreamMusicLog.logDebug("VivoDreamMusicUI", "cameraDistance: " + getCameraDistance());
        // This value applies to the view's own rotation properties. FlipAnimation projects through
        // its own Camera.
        setCameraDistance(15360.0f);
    }

    @Override
    public void onQueueChanged() {
        // Only the main pair is cleared, because the second pair never receives widget data.
        mainCdLayout.forceClearMusic();
        mainLrcLayout.forceClearMusic();
    }

    /**
     * The first half rotates 0 to -90*dir and scales 1 to 0.8 in 300ms. When it ends, the panels
     * swap while the view is edge-on. The second half then rotates 90*dir to 0 and scales back, so
     * with dir 1 the turn continues the same way, and a full flip takes 600ms.
     */
    public void flipPanel() {
        DreamMusicLog.logDebug("VivoDreamMusicUI", "playPanelAnimation -> isFliping:" + isFlipping);
        if (mainCdLayout != null && mainLrcLayout != null && !isFlipping) {
            isFlipping = true;
            // Marks the lyric panel as animating for both halves. The flag is cleared only in the
            // second half's end listener.
            mainLrcLayout.setIsAnimRunning(true);
            // 0.5/0.5 relative to itself scales the view about its center.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The pivot is the view's centre, found by integer division. For example, a width of
            // 1081 gives 540.
            FlipAnimation flipAnimation = new FlipAnimation(0.0f, ((float) flipDirection) * -90.0f, getWidth() / 2, getHeight() / 2);
            // Passing true makes the child animations share the set's interpolator. The duration
            // set on the set applies to both children.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(300);
            animationSet.addAnimation(flipAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // isCdFront still holds the value from before the flip here, so the panel that
                    // was hidden is the one made visible.
                    if (isCdFront) {
                        mainCdLayout.setVisibility(View.GONE);
                        mainLrcLayout.setVisibility(View.VISIBLE);
                        mainCdLayout.setIsThisUp(false);
                    } else {
                        mainCdLayout.setVisibility(View.VISIBLE);
                        mainLrcLayout.setVisibility(View.GONE);
                        mainCdLayout.setIsThisUp(true);
                    }
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    FlipAnimation flipAnimation = new FlipAnimation(((float) flipDirection) * 90.0f, 0.0f, getWidth() / 2, getHeight() / 2);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setDuration(300);
                    animationSet.addAnimation(flipAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The toggle happens only now, so a fling during either half is
                            // ignored and cannot leave the two panel states out of step.
                            isCdFront = !isCdFront;
                            isFlipping = false;
                            mainLrcLayout.setIsAnimRunning(false);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Starting the second set on this view replaces the first set, which has just
                    // finished.
                    startAnimation(animationSet);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animationSet);
        }
    }

    @Override
    public void onMusicInfoChanged(MusicWidget.MusicInfo musicInfo) {
        // Network cover art goes to the CD panel through onlineImageUpdate, while onMusicInfo
        // sends local art through localImageUpdate.
        mainCdLayout.onlineImageUpdate(musicInfo);
    }

    private void resetResource(Context context) {
        DreamMusicLog.logInfo("VivoDreamMusicUI", "resetResource: ");
        if (context != null) {
            try {
                // Reset the theme resources of the hidden ResourcesImpl via reflection
                Object loadResources = invokeMethod(getResources(), "getImpl");
                // If getImpl fails, invokeMethod returns null. The second call then fails inside
                // invokeMethod's own catch, so the outer catch is seldom reached.
                invokeMethod(loadResources, "resetThemeResources");
            } catch (Exception e) {
                DreamMusicLog.logError("VivoDreamMusicUI", "resetResource: ", e);
            }
        }
    }

    @Override
    public void onLyricReload() {
        mainLrcLayout.onLrcLoadFinished();
    }

    @Override
    public void onMusicPaused(MusicWidget.MusicInfo musicInfo) {
        mainCdLayout.updateQueryData(musicInfo);
        mainLrcLayout.updateQueryData(musicInfo);
    }

    private void bindWidget(MusicWidget musicWidget) {
        DreamMusicLog.logDebug("VivoDreamMusicUI", "putValue..");
        // Only the main pair receives the widget.
        mainCdLayout.putValue(musicWidget);
        mainLrcLayout.putValue(musicWidget);
    }

    @Override
    public void onMusicInfo(MusicWidget.MusicInfo musicInfo) {
        mainCdLayout.localImageUpdate(musicInfo);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        mainCdLayout.playMusic(isPlaying);
    }

    @Override
    public void onAlbumImage(Bitmap bitmap) {
        mainCdLayout.emptyMusic(bitmap);
        mainLrcLayout.emptyMusic(bitmap);
    }

    @Override
    public void onMusicUpdated(MusicWidget.MusicInfo musicInfo) {
        mainCdLayout.onUpdate(musicInfo);
        mainLrcLayout.onUpdate(musicInfo);
    }

    @Override
    public void onReset() {
        mainCdLayout.storageState();
        mainLrcLayout.storageState();
    }

    @Override
    public void onProgress(long position, int lyricIndex, String lyric) {
        // Only the lyric panel tracks playback position and the current line index.
        mainLrcLayout.onUpdatePlayTime(position, lyricIndex, lyric);
    }

    /**
     * Boxed Integer, Float, Double and Boolean arguments are mapped to their primitive types so
     * primitive parameters match. For example, args (3, true) look up a method taking (int,
     * boolean). Other boxed types stay boxed, and only methods declared on the runtime class
     * itself are found. With no arguments, the varargs array is empty, not null. A null argument
     * or any reflection failure is logged and returns null, the same result a method that returns
     * null gives.
     */
    private static Object invokeMethod(Object obj, String methodName, Object... args) {
        try {
            Class cls = obj.getClass();
            Class[] paramTypes = null;
            if (args != null) {
                paramTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    if (args[i].getClass() == Integer.class) {
                        paramTypes[i] = Integer.TYPE;
                    } else if (args[i].getClass() == Float.class) {
                        paramTypes[i] = Float.TYPE;
                    } else if (args[i].getClass() == Double.class) {
                        paramTypes[i] = Double.TYPE;
                    } else if (args[i].getClass() == Boolean.class) {
                        paramTypes[i] = Boolean.TYPE;
                    } else {
                        paramTypes[i] = args[i].getClass();
                    }
                }
            }
            Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
            // This lets the call reach methods that are private or otherwise inaccessible.
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(obj, args);
        } catch (Exception e) {
            DreamMusicLog.logDebug("VivoDreamMusicUI", "invokeMethod:" + e);
            return null;
        }
    }
}
