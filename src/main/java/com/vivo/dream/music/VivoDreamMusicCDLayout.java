/*
 * A FrameLayout that shows the current track of a MusicWidget as album art on two stacked image
 * views (mCd1, mCd2), song and artist text views, and previous, next, play and pause buttons, and
 * turns clicks into playback commands on that widget. onFinishInflate must find the child views
 * and putValue must then build the masked default and mask bitmaps at cdWidth by cdHeight before
 * any update arrives. onActive, onUpdate and updateQueryData pull names from the widget and pass
 * them through checkAndUpdateSongName and checkAndUpdateArtistName, which either set text at once
 * or run a slide-out then slide-in animation. Album art comes either from the MusicInfo passed in
 * or from updateRunnable, whose bitmap goes through AlbumHandler to checkAndUpdateAlbum. The
 * shared flags mActive and mIsThisUp decide in every path whether a change animates or is applied
 * directly.
 */
package com.vivo.dream.music;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vivo.common.widget.BBKAnimWidgetBase;

/**
 * RemoteView marks the class as allowed in RemoteViews layouts, and it is also the animated widget
 * type the host drives through onActive, onInactive and the update callbacks.
 */
@SuppressLint("all")
@RemoteViews.RemoteView
public class VivoDreamMusicCDLayout extends FrameLayout implements View.OnClickListener,BBKAnimWidgetBase {
    private static final String TAG = "VivoDreamMusicCDLayout";
    /**
     * Holds only the artist slide-out set; the slide-in set made in its end callback is a local,
     * so cancelling this field never reaches the slide-in.
     */
    private AnimatorSet artistAnimSet;
    /**
     * Pixel size that every album, mask and default bitmap is scaled or cropped to; set once in
     * the constructor from screen density.
     */
    private int cdHeight;
    private ImageView mCd1;
    private ImageView mCd2;
    private ImageButton mNextButton;
    private ImageButton mPauseButton;
    private ImageButton mPlayButton;
    private ImageButton mPrevButton;
    private TextView mSongName;
    private TextView mArtist;
    /**
     * Default album art, scaled to the CD size and masked in putValue; null until putValue runs,
     * so resetValues before then shows no image.
     */
    private Bitmap defBitmap;
    private MusicWidget mWidget;
    /**
     * Bitmap currently shown or being faded in; each update path compares the new image with it
     * via sameAs and does nothing when they match.
     */
    private Bitmap mAlbumBitmap;
    /**
     * Mask bitmap scaled to the CD size, passed to applyAlbumMask for every album image and for
     * the default image.
     */
    private Bitmap mixBitmap;
    private int cdWidth;
    /**
     * Set by onActive and cleared by onInactive; only when this and mIsThisUp are both true do
     * text and album changes animate.
     */
    private boolean mActive = false;

    private boolean mIsThisUp = true;
    
    /**
     * True from the start to the end of a song-name slide-out; checkAndUpdateSongName uses it to
     * re-apply a name equal to the shown one while a different name is sliding in.
     */
    private boolean mSongNameAnimRunning = false;
    private AnimatorSet mSongNameAnimSet;
    /**
     * Name that the running slide-out will write, or "" when none runs; a request for that same
     * name is dropped as already pending.
     */
    private String animSongName;
    
    private boolean mArtistAnimRunning = false;
    private String animArtist;

    private Handler updateHandler;

    /**
     * The only message code AlbumHandler acts on; other codes are ignored.
     */
    private static final int MESSAGE_ALBUM_IMAGE_UPDATE = 1;
    /**
     * Base CD size for densities without a fixed value; scaled by density in the constructor.
     */
    private static final float WIDTH_BASE = 79;
    private static final float HEIGHT_BASE = 79;
    /**
     * Start delay in milliseconds for the song-name slide-out; the artist slide-out starts with no
     * delay.
     */
    private static final long ANIMATOR_DELAY = 50;

    /**
     * Fetches the album image from the widget and queues it for checkAndUpdateAlbum; the
     * removeMessages call drops any older image still queued, so only the newest fetch is
     * processed. Does nothing while mWidget is null.
     */
    private Runnable updateRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (mWidget != null) {
                Bitmap bitmap = mWidget.getAlbumImage();
                updateHandler.removeMessages(MESSAGE_ALBUM_IMAGE_UPDATE);
                updateHandler.obtainMessage(MESSAGE_ALBUM_IMAGE_UPDATE, bitmap).sendToTarget();
            }
        }
    };

    public VivoDreamMusicCDLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAlbumBitmap = null;
        mixBitmap = null;
        defBitmap = null;
        // Fallback values; every branch of the density check below overwrites them.
        cdWidth = 236;
        cdHeight = 236;
        mSongNameAnimRunning = false;
        animSongName = "";
        mArtistAnimRunning = false;
        animArtist = "";
        // Handler() binds to the looper of the thread running this constructor.
        // checkAndUpdateAlbum therefore runs on that thread, wherever updateRunnable itself was
        // run.
        updateHandler = new AlbumHandler();

        DreamMusicLog.logDebug(TAG, "create VivoDreamMusicCDLayout..");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Exact float comparison picks fixed sizes for densities 1.5, 2.0 and 3.0; any other
        // density scales the base and truncates, e.g. 2.625 gives (int) (79 * 2.625) = (int)
        // 207.375 = 207 pixels.
        if (density == 1.5f) {
            cdWidth = 102;
            cdHeight = 102;
        } else if(density == 3.0f){
            cdWidth = 236;
            cdHeight = 236;
        } else if(density == 2.0f) {
            cdWidth = 158;
            cdHeight = 158;
        } else {
            cdWidth = (int) (WIDTH_BASE * density);
            cdHeight = (int) (HEIGHT_BASE * density);
        }
        DreamMusicLog.logDebug(TAG, " cdWidth: " + cdWidth + ", cdHeight: " + cdHeight);
    }
    /**
     * When inactive or not up, the text is written at once with no animation. Otherwise a running
     * slide-out is cancelled and a new one starts. Cancelling a running AnimatorSet also delivers
     * onAnimationEnd, so the cancelled name is written and slides in just before the new slide-out
     * starts.
     */
    private void artistUpdate(String artistName) {
        if (!mActive || !mIsThisUp) {
            mArtist.setText(artistName);
            setLayoutTalkBack();
            return;
        }
        
        if (artistAnimSet != null && mArtistAnimRunning) {
            artistAnimSet.cancel();
        }
        playSingerAnimator(artistName , 0);
    }
    
    /**
     * Reached only through AlbumHandler from updateRunnable, which checks mWidget first, so
     * mWidget is non-null here. A null image is ignored. A size mismatch is cropped before the
     * mask is applied. If mAlbumBitmap is still null, sameAs returns false and the image is
     * applied.
     */
    private void checkAndUpdateAlbum(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (bitmap.getWidth() != cdWidth || bitmap.getHeight() != cdHeight) {
            bitmap = mWidget.cropBitmap(bitmap, cdWidth, cdHeight);
        }
        bitmap = mWidget.applyAlbumMask(bitmap, mixBitmap, cdWidth, cdHeight);
        DreamMusicLog.logDebug(TAG, "compareImage: " + bitmap + ", mAlbumBitmap: " + mAlbumBitmap);
        if (bitmap.sameAs(mAlbumBitmap)) {
            DreamMusicLog.logDebug(TAG, "isSame: true");
        } else {
            DreamMusicLog.logDebug(TAG, "isSame: false");
            mAlbumBitmap = bitmap;
            if (mActive && mIsThisUp) {
                playAlbumChangeAnimator(true);
            } else {
                playAlbumChangeAnimator(false);
            }
        }
    }
    
    /**
     * A null or empty name becomes the unknown_artist string, a different resource from the
     * unknown_singer text callers use for "<unknown>".
     */
    private void checkAndUpdateArtistName(String artistName) {
        if(artistName == null || artistName.isEmpty()){
            artistName = getResources().getString(R.string.unknown_artist);
        }
        // A running slide-out ends by setting its own name, so a return to the shown name is
        // applied too.
        if (!"".equals(artistName) && (!mArtist.getText().toString().equals(artistName) || mArtistAnimRunning)) {
            // A name equal to the target of the running slide-out is skipped, because that
            // animation writes it on end.
            if (animArtist != null && !animArtist.equals(artistName)) {
                artistUpdate(artistName);
            }
        }
    }
    
    private void checkAndUpdateSongName(String songName) {
        if(songName == null || songName.isEmpty()){
            songName = getResources().getString(R.string.def_song_name);
        }
        // Skips the update when the name is already shown with no slide-out running, or is already
        // the target of the running slide-out.
        if (!"".equals(songName) && (!mSongName.getText().toString().equals(songName) || mSongNameAnimRunning) && !animSongName.equals(songName)) {
            songNameUpdate(songName);
        }
    }
    
    private long now_click = 0;
    private long last_click = 0;
    /**
     * Record whether the last handled click was pause or play, so updateButton can move
     * accessibility focus to the button that takes its place.
     */
    private boolean isClickPlay = false;
    private boolean isClickPause = false;
    // Returns true when the click comes within 500 ms of the last accepted one.
    private boolean clickDelay() {
        now_click = System.currentTimeMillis();
        if (Math.abs(now_click - last_click) < 500) {
            return true;
        }
        last_click = now_click;
        return false;
    }
    
    /**
     * Runs after every click that reaches the end of onClick, debounced or not; any other button
     * id clears both flags, so a previous or next click moves no focus.
     */
    private void clickPausePlay(View v) {
        if (v.getId() == R.id.btn_pause) {
            isClickPause = true;
            isClickPlay = false;
            mPlayButton.announceForAccessibility("");
        } else if(v.getId() == R.id.btn_play) {
            isClickPause = false;
            isClickPlay = true;
            mPauseButton.announceForAccessibility("");
        } else {
            isClickPause = false;
            isClickPlay = false;
        }
    }
    
    private String getResourcesString(int resId) {
        return getResources().getString(resId);
    }
    
    /**
     * Slides the artist 50 px right while fading it out over 500 ms after the given delay. The end
     * callback writes the new name and slides it in from -50 px over 400 ms. new Handler() binds
     * to the looper of the thread delivering the callback.
     */
    private void playSingerAnimator(final String artistName , long delay) {
        DreamMusicLog.logDebug(TAG, " playSingerAnimator("+artistName+", "+delay+")");
        ObjectAnimator curlOutIn1 = ObjectAnimator.ofFloat(mArtist, FrameLayout.TRANSLATION_X, 0.0F, 50F);
        ObjectAnimator curlAlphaOut = ObjectAnimator.ofFloat(mArtist, FrameLayout.ALPHA, 1.0F, 0.0F);
        artistAnimSet = new AnimatorSet();
        artistAnimSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                mArtistAnimRunning = true;
                animArtist = artistName;
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                mArtistAnimRunning = false;
                animArtist = "";
                // The write is posted, so it runs after this callback returns; the slide-in
                // started below begins at alpha 0, so the swap is not visible.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mArtist.setText(artistName);
                        setLayoutTalkBack();
                    }
                });
                // These locals shadow the outer animator and the artistAnimSet field, so
                // artistUpdate and forceClearMusic cannot cancel this slide-in.
                ObjectAnimator curlOutIn1 = ObjectAnimator.ofFloat(mArtist, TRANSLATION_X, -50F, 0.0F);
                ObjectAnimator curlAlphaIn = ObjectAnimator.ofFloat(mArtist, ALPHA, 0.0F, 1.0F);
                AnimatorSet artistAnimSet = new AnimatorSet();
                artistAnimSet.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {

                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        DreamMusicLog.logDebug(TAG, "onAnimationEnd now mArtist:text=" + mArtist.getText() + ";alpha =" + mArtist.getAlpha() + ";" + mArtist.getTranslationX());
                        // Posts the exact rest values so the view ends at full alpha and no
                        // offset, whatever values the animation last wrote.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mArtist.setAlpha(1.0F);
                                mArtist.setTranslationX(0.0F);
                            }
                        });
                    }

                    public void onAnimationCancel(Animator animation) {
                    }
                });
                artistAnimSet.setDuration(400);
                artistAnimSet.playTogether(curlOutIn1, curlAlphaIn);
                artistAnimSet.start();
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        artistAnimSet.setDuration(500);
        artistAnimSet.setStartDelay(delay);
        artistAnimSet.playTogether(curlOutIn1, curlAlphaOut);
        artistAnimSet.start();
    }
    
    /**
     * Same pattern as the artist animation, but slides the song name 80 px out over 500 ms; the
     * end callback writes the name and hands the slide-in to showSongNameAnimator.
     */
    private void playSongNameAnimator(final String songName , long delay) {
        DreamMusicLog.logDebug(TAG, " playSongNameAnimator("+songName+", "+delay+")");
        ObjectAnimator curlOutIn1 = ObjectAnimator.ofFloat(mSongName, FrameLayout.TRANSLATION_X, 0.0F, 80F);
        ObjectAnimator curlAlphaOut = ObjectAnimator.ofFloat(mSongName, FrameLayout.ALPHA, 1.0F, 0.0F);
        mSongNameAnimSet = new AnimatorSet();
        mSongNameAnimSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                mSongNameAnimRunning = true;
                animSongName = songName;
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                mSongNameAnimRunning = false;
                animSongName = "";
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mSongName.setText(songName);
                        setLayoutTalkBack();
                    }
                });
                showSongNameAnimator();
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mSongNameAnimSet.setDuration(500);
        mSongNameAnimSet.setStartDelay(delay);
        mSongNameAnimSet.playTogether(curlOutIn1, curlAlphaOut);
        mSongNameAnimSet.start();
    }

    /**
     * Shows the play button, default texts and the default album on both image views, with no
     * animation; callers cancel or skip animations before this.
     */
    private void resetValues() {
        mPlayButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        mSongName.setText(R.string.def_song_name);
        mArtist.setText(R.string.unknown_artist);
        setLayoutTalkBack();
        mAlbumBitmap = defBitmap;
        mCd1.setImageBitmap(mAlbumBitmap);
        mCd2.setImageBitmap(mAlbumBitmap);
    }
    
    /**
     * Without a real song name, the description is the music label, a comma and the wake-up text.
     * With a name that is neither empty nor the default, it becomes label, comma, song, comma,
     * singer label plus artist, comma, wake-up text.
     */
    private void setLayoutTalkBack(){
        String songName = getResourcesString(R.string.talkback_music_name) + getResourcesString(R.string.talkback_comma) + getResourcesString(R.string.talkback_to_wake_up);
        if (mSongName != null && !TextUtils.isEmpty(mSongName.getText().toString()) && !getResourcesString(R.string.def_song_name).equals(mSongName.getText().toString())) {
            songName = getResourcesString(R.string.talkback_music_name) + getResourcesString(R.string.talkback_comma) + mSongName.getText().toString() + getResourcesString(R.string.talkback_comma) + getResourcesString(R.string.talkback_singer) + mArtist.getText().toString() + getResourcesString(R.string.talkback_comma) + getResourcesString(R.string.talkback_to_wake_up);
        }
        AccessibilityHelper.setAccessibilityInfo(VivoDreamMusicCDLayout.this, getResourcesString(R.string.talkback_music_name),songName);
    }
    
    /**
     * The AnimatorSet here is a local that shadows the field, so only the slide-out stored in the
     * field can be cancelled later.
     */
    private synchronized void showSongNameAnimator() {
        ObjectAnimator curlOutIn1 = ObjectAnimator.ofFloat(mSongName, FrameLayout.TRANSLATION_X, -50F, 0.0F);
        ObjectAnimator curlAlphaIn = ObjectAnimator.ofFloat(mSongName, FrameLayout.ALPHA, 0.0F, 1.0F);
        AnimatorSet mSongNameAnimSet = new AnimatorSet();
        mSongNameAnimSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                DreamMusicLog.logDebug(TAG, "onAnimationEnd now mSongName:text=" + mSongName.getText() + ";alpha =" + mSongName.getAlpha() + ";" + mSongName.getTranslationX());
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mSongName.setAlpha(1.0F);
                        mSongName.setTranslationX(0.0F);
                    }
                });
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mSongNameAnimSet.setDuration(400);
        mSongNameAnimSet.playTogether(curlOutIn1, curlAlphaIn);
        mSongNameAnimSet.start();
    }

    /**
     * Same rule as artistUpdate: immediate text when inactive or not up; otherwise any running
     * slide-out is cancelled and a new one starts after ANIMATOR_DELAY.
     */
    private void songNameUpdate(String songName) {
        if (!mActive || !mIsThisUp) {
            mSongName.setText(songName);
            setLayoutTalkBack();
            return;
        }

        if (mSongNameAnimSet != null && mSongNameAnimRunning) {
            mSongNameAnimSet.cancel();
        }
        playSongNameAnimator(songName , ANIMATOR_DELAY);
    }
    
    /**
     * Exactly one of the two buttons is visible afterwards. Focus moves only when the click flag
     * matches the button now shown: after pause the play button, after play the pause button.
     */
    private void updateButton(boolean isPlaying){
        if (isPlaying) {
            mPauseButton.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.GONE);
        } else {
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }

        if(isClickPause && mPlayButton.getVisibility() == View.VISIBLE) {
            AccessibilityHelper.requestAccessibilityFocus(mPlayButton);
        } else if(isClickPlay && mPauseButton.getVisibility() == View.VISIBLE) {
            AccessibilityHelper.requestAccessibilityFocus(mPauseButton);
        }
    }

    /**
     * The bitmap argument is not used; online playback keeps its current display.
     */
    public void emptyMusic(Bitmap b) {
        DreamMusicLog.logDebug(TAG, "emptyMusic...isOnline = " + mWidget.isOnline());
        if (mWidget.isOnline()) {
            return;
        }
        resetValues();
    }

    /**
     * Unlike emptyMusic and storageState, resets even for online playback, and first cancels any
     * running text slide-out.
     */
    public void forceClearMusic() {
        DreamMusicLog.logDebug(TAG, "forceClearMusic..");
        if (mSongNameAnimSet != null && mSongNameAnimRunning) {
            mSongNameAnimSet.cancel();
        }
        if (artistAnimSet != null && mArtistAnimRunning) {
            artistAnimSet.cancel();
        }
        resetValues();
    }

    /**
     * Created in the constructor, so messages are handled on the thread that built the layout.
     */
    class AlbumHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_ALBUM_IMAGE_UPDATE:
                Bitmap b = (Bitmap) msg.obj;
                checkAndUpdateAlbum(b);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Skipped when the playlist is empty. A null image falls back to defBitmap. Unlike
     * checkAndUpdateAlbum, the image is used without cropping or masking.
     */
    public void localImageUpdate(MusicWidget.MusicInfo info) {
        boolean isEmpty = mWidget.isPlaylistEmpty();
        DreamMusicLog.logDebug(TAG, "localImageUpdate.. isEmpty: " + isEmpty);
        if (isEmpty) {
            return;
        }
        Bitmap albumImage = info.albumImage;
        if (albumImage == null) {
            albumImage = defBitmap;
        }
        
        if (!albumImage.sameAs(mAlbumBitmap)) {
            mAlbumBitmap = albumImage;
            if (mActive && mIsThisUp) {
                playAlbumChangeAnimator(true);
            } else {
                playAlbumChangeAnimator(false);
            }
        }
    }

    /**
     * mActive is set before the null check, so updates arriving before putValue still animate once
     * a widget exists. The album fetch is queued only for a local, non-empty playlist.
     */
    public void onActive(int arg0, int arg1) {
        DreamMusicLog.logDebug(TAG, " onActive(" + arg0 + ", " + arg1 + ")");
        long start = System.currentTimeMillis();
        mActive = true;
        if (mWidget == null) {
            return;
        }
        if (!DeviceConfig.getInstance().isPdModel() && DeviceConfig.getInstance().getSdkVersion() >= 23) {
            mWidget.checkReloadLyric();
        }
        String songName = mWidget.getTrackName();
        DreamMusicLog.logDebug(TAG, "songName: " + songName);
        checkAndUpdateSongName(songName);
        
        if (!mWidget.isPlaylistEmpty() && !mWidget.isOnline()) {
            mWidget.postTask(updateRunnable , true, 0);
        }

        String artistName = mWidget.getArtistName();
        DreamMusicLog.logDebug(TAG, "artist: " + artistName);
        // The "<unknown>" and "Unknown" placeholders are replaced before the change check, so they
        // never appear as text.
        if ("<unknown>".equals(artistName) || "Unknown".equals(artistName)) {
            artistName = getResources().getString(R.string.unknown_singer);
        }
        checkAndUpdateArtistName(artistName);
        long end = System.currentTimeMillis();
        DreamMusicLog.logDebug(TAG, "times: " + (end - start));
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DreamMusicLog.logDebug(TAG, "onAttachedToWindow..");
    }
    /**
     * Clicks on the CD area open the music page before any storage check, so they work with
     * storage unmounted.
     */
    public void onClick(View v) {
        DreamMusicLog.logDebug(TAG, "onClick , isHigherROM: " + mWidget.higherRom);
        if (v.getId() == R.id.layout_cd || v.getId() == R.id.cd_cover) {
            DreamMusicLog.logDebug(TAG, " entryMusic..");
            mWidget.openMusicPage();
            return;
        }
        boolean isUsb = mWidget.isStorageUnmounted();
        // With higherRom, a click is blocked only when storage is unmounted and playback is not
        // online; without it, online playback always passes and local playback is blocked when
        // storage is unmounted.
        if (mWidget.higherRom) {            
            DreamMusicLog.logDebug(TAG, " isUsb: " + isUsb);
            if (isUsb && !mWidget.isOnline()) {
                return;
            }
        } else if (!mWidget.isOnline()) {
            DreamMusicLog.logDebug(TAG, " isUsb: " + isUsb);
            if (isUsb){
                return;
            }
        } else {
            DreamMusicLog.logDebug(TAG, " isOnline: true");
        }

        // higherRom uses the local playback calls even when online, with the 500 ms debounce;
        // without higherRom, online playback sends the online commands with no debounce, and local
        // playback is debounced.
        if (mWidget.higherRom) {
            if (v.getId() == R.id.btn_prev) {
                if (!clickDelay()) {
                    mWidget.playPrevious();
                }
            } else if (v.getId() == R.id.btn_next) {
                if (!clickDelay()) {
                    mWidget.playNext();
                }
            } else if (v.getId() == R.id.btn_pause || v.getId() == R.id.btn_play) {
                // On SDK 23 and above, play asks the current activity for storage read permission
                // when it is not granted; the toggle below still runs without waiting for the
                // answer.
                if (v.getId() == R.id.btn_play && DeviceConfig.getInstance().getSdkVersion() >= 23) {
                    DreamMusicLog.logDebug(TAG, "sdkVersion>=23,we need check permission");
                    Activity activity = MusicUtils.getCurrentActivity();
                    if (activity != null) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},  MusicUtils.storagePermissionRequestCode);
                        }
                    } else {
                        DreamMusicLog.logDebug(TAG, "get launcher Activity failed!");
                    }
                }
                if (!clickDelay()) {
                    mWidget.sendNoOperation();
                    mWidget.togglePause();
                }
            }
        } else if (mWidget.isOnline()) {
            if (v.getId() == R.id.btn_prev) {
                mWidget.sendOnlinePrevious();
            } else if (v.getId() == R.id.btn_next) {
                mWidget.sendOnlineNext();
            } else if (v.getId() == R.id.btn_play) {
                mWidget.sendOnlinePlay();
            } else if (v.getId() == R.id.btn_pause) {
                mWidget.sendOnlinePause();
            }
        } else {
            if (v.getId() == R.id.btn_prev) {
                if (!clickDelay()) {
                    mWidget.playPrevious();
                }
            } else if (v.getId() == R.id.btn_next) {
                if (!clickDelay()) {
                    mWidget.playNext();
                } 
            } else if (v.getId() == R.id.btn_pause || v.getId() == R.id.btn_play) {
                if (!clickDelay()) {
                    mWidget.sendNoOperation();
                    mWidget.togglePause();
                }
            }
        }
        clickPausePlay(v);
    }
    /**
     * Null and already recycled entries are skipped, so repeated calls with the same bitmaps are
     * harmless.
     */
    public void recycle(Bitmap... bitmaps) {
        for (Bitmap item : bitmaps) {
            if (item != null && !item.isRecycled()) {
                item.recycle();
            }
        }
    }
    
    public void setIsThisUp(boolean isUpSide) {
        mIsThisUp = isUpSide;
    }

    /**
     * The animated path crossfades over 500 ms: mCd1 gets the new image and fades from 0.4 to 1
     * while mCd2, still showing the previous image, fades from 1 to 0. At the end mCd2 gets the
     * current mAlbumBitmap and both alphas are restored to 1.
     */
    public void playAlbumChangeAnimator(boolean isNeedAnimation) {
        DreamMusicLog.logDebug(TAG, " playAlbumChangeAnimator..hasAnimator = " + isNeedAnimation);
        if (isNeedAnimation) {
            mCd1.setImageBitmap(mAlbumBitmap);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mCd1, "alpha", 0.4f, 1.0f);
            animator.setDuration(500);
            animator.start();
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(mCd2, "alpha", 1.0f, 0.0f);
            animator2.setDuration(500);
            animator2.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                       
                        @Override
                        public void run() {
                            // Reads mAlbumBitmap when the posted runnable runs, so a newer image
                            // set during the fade is what both views end up showing.
                            mCd2.setImageBitmap(mAlbumBitmap);
                            mCd1.setAlpha(1.0f);
                            mCd2.setAlpha(1.0f);
                        }
                    });
                }

                public void onAnimationCancel(Animator animation) {
                }
            });
            animator2.start();
        } else {
            mCd1.setImageBitmap(mAlbumBitmap);
            mCd2.setImageBitmap(mAlbumBitmap);
        }
    }

    public void playMusic(boolean isPlaying) {
        DreamMusicLog.logDebug(TAG, "playMusic(" + isPlaying + ")");
        updateButton(isPlaying);
    }

    /**
     * Needs the child views from onFinishInflate. Scales the mask and default drawables to the CD
     * size without filtering, masks the default, and gives both to the widget. An album image
     * already set is kept, and only falls back to the default when there is none.
     */
    public void putValue(MusicWidget widget) {
        DreamMusicLog.logDebug(TAG, "putValue..");
        mWidget = widget;
        Bitmap bitmap = MusicUtils
                .drawableToBitmap(getResources()
                        .getDrawable(R.drawable.cd_mix, null));
        mixBitmap = Bitmap.createScaledBitmap(bitmap, cdWidth, cdHeight, false);
  
        Bitmap bm = MusicUtils
                .drawableToBitmap(getResources()
                        .getDrawable(R.drawable.album_photo_def, null));
        defBitmap = Bitmap.createScaledBitmap(bm, cdWidth, cdHeight, false);
        defBitmap = widget.applyAlbumMask(defBitmap, mixBitmap, cdWidth, cdHeight);
        widget.setAlbumImages(defBitmap, mixBitmap, cdWidth, cdHeight);
        if (mAlbumBitmap == null) {
            mAlbumBitmap = defBitmap;
        }
        mCd1.setImageBitmap(mAlbumBitmap);
        if ("".equals(mSongName.getText())) {
            mSongName.setText(R.string.def_song_name);
            mArtist.setText(R.string.unknown_artist);
            setLayoutTalkBack();
        }
        // Click listeners are attached only here, so buttons do nothing before putValue.
        mNextButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DreamMusicLog.logDebug(TAG, "onDetachedFromWindow..");
    }

    /**
     * Finds all child views and sets their accessibility labels; every other method dereferences
     * these fields, so this must run first.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        DreamMusicLog.logDebug(TAG, "onFinishInflate..");
        this.mCd1 = (ImageView) findViewById(R.id.cd1);
        this.mCd2 = (ImageView) findViewById(R.id.cd2);
        this.mSongName = (TextView) findViewById(R.id.song_name);
        this.mArtist = (TextView) findViewById(R.id.artist);
        this.mNextButton = (ImageButton) findViewById(R.id.btn_next);
        this.mPrevButton = (ImageButton) findViewById(R.id.btn_prev);
        this.mPauseButton = (ImageButton) findViewById(R.id.btn_pause);
        this.mPlayButton = (ImageButton) findViewById(R.id.btn_play);
        AccessibilityHelper.setAccessibilityInfo(mNextButton, getResourcesString(R.string.talkback_next_song),getResourcesString(R.string.talkback_next_song) + getResourcesString(R.string.talkback_comma)
                + getResourcesString(R.string.talkback_button) + getResourcesString(R.string.talkback_comma)+getResourcesString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(mPrevButton, getResourcesString(R.string.talkback_pre_song),getResourcesString(R.string.talkback_pre_song) + getResourcesString(R.string.talkback_comma)
                + getResourcesString(R.string.talkback_button) + getResourcesString(R.string.talkback_comma)+getResourcesString(R.string.talkback_to_wake_up));
        AccessibilityHelper.setAccessibilityInfo(mPauseButton, getResourcesString(R.string.talkback_play_pause),getResourcesString(R.string.talkback_play_pause) + getResourcesString(R.string.talkback_comma)
                + getResourcesString(R.string.talkback_button) + getResourcesString(R.string.talkback_comma) + getResourcesString(R.string.talkback_click_2) + getResourcesString(R.string.talkback_play_pause));
        AccessibilityHelper.setAccessibilityInfo(mPlayButton, getResourcesString(R.string.talkback_play_play),getResourcesString(R.string.talkback_play_play) + getResourcesString(R.string.talkback_comma)
                + getResourcesString(R.string.talkback_button) + getResourcesString(R.string.talkback_comma) + getResourcesString(R.string.talkback_click_2) + getResourcesString(R.string.talkback_play_play));
        setLayoutTalkBack();
    }
    /**
     * Only clears mActive; running animations continue, and later changes are applied without
     * animation.
     */
    public void onInactive(int arg0) {
        DreamMusicLog.logDebug(TAG, " onInactive(" + arg0 + ")");
        mActive = false;
    }
    /**
     * Names come from the widget rather than from info; only the playing state is taken from info.
     */
    public void onUpdate(MusicWidget.MusicInfo info) {
        String songName = mWidget.getTrackName();
        String artistName = mWidget.getArtistName();
        boolean isPlaying = info.isPlaying;
        DreamMusicLog.logDebug(TAG, "localUpdate.. songName: " + songName + ", artist: " + artistName + ", isPlaying: " + isPlaying);
        if ("<unknown>".equals(artistName) || "Unknown".equals(artistName)) {
            artistName = getResources().getString(R.string.unknown_singer);
        }
        checkAndUpdateSongName(songName);
        checkAndUpdateArtistName(artistName);
        updateButton(isPlaying);
    }

    /**
     * Unlike localImageUpdate, there is no empty-playlist check, so an online update always
     * applies.
     */
    public void onlineImageUpdate(MusicWidget.MusicInfo info) {
        DreamMusicLog.logDebug(TAG, "onlineImageUpdate..");
        Bitmap albumImage = info.albumImage;
        if (albumImage == null) {
            albumImage = defBitmap;
        }
        if (!albumImage.sameAs(mAlbumBitmap)) {
            mAlbumBitmap = albumImage;
            if (mActive && mIsThisUp) {
                playAlbumChangeAnimator(true);
            } else {
                playAlbumChangeAnimator(false);
            }
        }
    }

    /**
     * A null song name also queues the album fetch, because only the exact empty string is
     * excluded.
     */
    public void updateQueryData(MusicWidget.MusicInfo info) {
        DreamMusicLog.logDebug(TAG, "updateQueryData..");
        if(mWidget == null){
            return;
        }
        String songName = mWidget.getTrackName();
        String artistName = mWidget.getArtistName();
        DreamMusicLog.logDebug(TAG, "songName: " + songName + " artistName: " + artistName);
        if ("<unknown>".equals(artistName) || "Unknown".equals(artistName)) {
            artistName = getResources().getString(R.string.unknown_singer);
        }
        checkAndUpdateSongName(songName);
        checkAndUpdateArtistName(artistName);
        if (!"".equals(songName)) {
            mWidget.postTask(updateRunnable, true, 0);
        }
        updateButton(info.isPlaying);

    }

    /**
     * For local playback resets the display to defaults; online playback is left unchanged.
     */
    public void storageState() {
        DreamMusicLog.logDebug(TAG, "storageState..");
        if (mWidget.isOnline()) {
            DreamMusicLog.logDebug(TAG, "online music..");
            return;
        }
        resetValues();
    }
}
