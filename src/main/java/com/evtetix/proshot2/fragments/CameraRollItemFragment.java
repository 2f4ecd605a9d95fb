/*
 * Shows one camera-roll page inside a view pager. The page holds an image, a DNG raw file, a
 * video, a zero-length file, or an end placeholder once the page lies past the stored items.
 * update() maps the page position to a row of the shared CameraRoll cursor, fills the info panel
 * and starts background loaders: BitmapWorkerTask after a 500 ms delay,
 * QuickImagePreviewWorkerTask at once for images, and LoadVideoInfoTask for videos. Each loader
 * posts its result back to the views. Video playback runs through the VideoView's MediaPlayer,
 * which the prepared listener captures and a 15 ms loop polls to drive the seek bar. showHideUI
 * fades the info panel and buttons in and out under the HIDE_CAMERA_ROLL_UI preference, and
 * updateParallax shifts them while the pager slides.
 */
package com.evtetix.proshot2.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.utils.TiffProperties;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ProShotVideoView;
import com.evtetix.proshot2.views.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements TouchImageView's gesture callbacks (single tap, zoom change, swipe down) so the image
 * and DNG views can toggle the UI and close the viewer. The hosting activity must implement
 * CameraRollMainActivityInterface; onAttach throws for any other context.
 */
public class CameraRollItemFragment extends ProShotViewPagerFragment implements TouchImageView.CameraRollGestureListener {
    /**
     * Request code sent with the SDK 30+ trash request in handleDelete and matched in
     * onActivityResult to finish the delete.
     */
    private final int DELETE_PERMISSION_REQUEST = 4147;
    /**
     * Width in dp of each parallax edge bar. It is also the distance by which updateParallax parks
     * the bars outside the page when the pager is at rest (offset 0).
     */
    private final int PARALLAX_SIZE = 50;

    private View mRootView;

    /**
     * Path and MediaStore media type of the item now shown. The empty path and the -1 type match
     * no cursor row, so the first update() always loads. mediaId is the row's _ID, appended to the
     * images content URI for thumbnails and trash requests.
     */
    String currentPath = "";
    int currentMediaType = -1;
    int mediaId;

    public int positionInCameraRoll = 0;
    boolean isCameraRollItem = false;
    TouchImageView mImageView = null;
    ProShotVideoView mVideoView = null;
    /**
     * Loader handles. bitmapWorkerTaskHandler holds the 500 ms delayed start of bitmapWorkerTask;
     * killBitmapLoading drops that pending start and cancels running tasks.
     */
    BitmapWorkerTask bitmapWorkerTask = null;
    QuickImagePreviewWorkerTask quickImagePreviewWorkerTask = null;
    Handler bitmapWorkerTaskHandler = null;
    /**
     * Set by the loaders once a thumbnail reaches the screen. While it is false, update() reloads
     * the item even when path and type are unchanged.
     */
    boolean finishedLoadingThumbnail = false;
    /**
     * EXIF orientation tag value read in update(). 0 means none was read; non-zero values make the
     * loaders rotate the thumbnail.
     */
    int exifOrientation = 0;
    double mLatitude = 0;
    double mLongitude = 0;
    /**
     * MediaPlayer of the VideoView, stored by the prepared listener. It stays null until the first
     * video is prepared, and the seek bar, play and delete code all use it.
     */
    MediaPlayer mMediaPlayer = null;
    boolean playMediaRequested = false; //set while playback is requested, so the error listener can retry
    /**
     * When true, updateSeekBar pins the bar to the full duration. Play, pause, seeking and
     * resetViews clear it.
     */
    boolean hasVideoPlayCompleted = false;
    /**
     * Runs the updateSeekBar loop; onDestroyView and the prepared listener clear it.
     */
    Handler seekBarHandler = new Handler();
    /**
     * Blocks seek handling during the 100 ms start-then-pause sequence run on the first seek
     * before playback.
     */
    boolean videoSeekBarLock = false;
    /**
     * False until playback has started once. Until then the time label shows the total duration
     * instead of the position, and a user seek starts and pauses playback instead of seeking.
     */
    boolean hasVideoPlayStarted = false;
    /**
     * Duration in milliseconds from the prepared MediaPlayer, used as the seek bar maximum; 0
     * before preparation.
     */
    int videoDuration = 0;
    /**
     * Remembers whether the video was playing when a seek drag began, so onStopTrackingTouch can
     * resume it.
     */
    boolean wasVideoPlayingBeforeSeek = false;

    private CameraRollMainActivityInterface mCameraRollMainActivityInterface;
    private MEDIA_TYPE mediaType = MEDIA_TYPE.UNKNOWN;
    private GestureDetector mGestureDetectorVideoView;
    private GestureDetector mGestureDetectorVideoViewTouchCover;
    /**
     * While true, update() reposts itself every 50 ms. handlePostDelete sets it, and the end
     * action of any delete animation clears it.
     */
    boolean isDeleteAnimationRunning = false;
    boolean isViewZoomed = false;
    /**
     * True while the page shows the end placeholder. showHideUI and the delete and share handlers
     * act differently while it is set.
     */
    boolean lastPage = false;
    /**
     * Reused for every share. update() sets its MIME type for each item, and handleShare adds the
     * content URI.
     */
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);

    //Views
    ImageView mDngThumbnail;
    TouchImageView dngImageView;
    SeekBar videoSeekBar;

    TextView exifISO;
    TextView exifShutter;
    TextView exifAperture;
    TextView exifFileSize;
    TextView exifVideoDuration;
    TextView exifVideoFPS;
    TextView exifVideoBitrate;
    TextView exifMP;
    TextView exifDate;
    TextView exifResolution;
    TextView exifFileName;
    TextView videoTime;
    TextView rawLabel;
    ProgressBar loadingThumbnailProgressBar;
    ProgressBar loadingDNGProgressBar;

    ImageView deleteButton;
    ImageView shareButton;
    ImageView goToPhotosAppButton;
    ImageView pauseButton;
    ImageView playButton;

    TextView editButton;

    RelativeLayout dngContainer;
    LinearLayout dngLabel;
    RelativeLayout unknownFileIndicator;
    LinearLayout dngLinearLayout;
    FrameLayout dngContainerBackground;
    FrameLayout exifFileNameContainer;
    LinearLayout exifContainer;
    LinearLayout exifDateAndLocationContainer;
    FrameLayout endPlaceholder;
    LinearLayout uiButtons;
    LinearLayout bottomButtonsContainer;
    ImageView locationIcon;

    ViewCameraButton returnToCameraButtonPortrait;

    View navigationBarPaddingPortrait;
    View videoViewTouchCover;
    View videoAnchorView;
    View buttonsPlaceholder;

    FrameLayout parallaxBarLeft;
    FrameLayout parallaxBarRight;

    FrameLayout videoSeekContainer;
    FrameLayout playPauseButtonContainer;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // When the view already exists, decorations are laid out and the UI is shown again with
        // the newly attached activity.
        if (context instanceof CameraRollMainActivityInterface) {
            mCameraRollMainActivityInterface = (CameraRollMainActivityInterface) context;
            if (mRootView != null) {
                returnToCameraButtonPortrait.setIgnoreDriveMode(true);
                positionEXIFAndScreenDecorations();
                showHideUI(true, false);
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement MainActivityInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pending and running thumbnail loads and the seek bar updates stop before the views are
        // torn down.
        killBitmapLoading();
        seekBarHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Recycles the bitmaps behind both image views, the DNG thumbnail and the video
        // background, freeing their pixel memory at once. The exact class comparison skips
        // drawable subclasses, so only plain BitmapDrawables are recycled.
        ImageView[] imageArray = new ImageView[] {mImageView, dngImageView, mDngThumbnail};
        for (ImageView imageView : imageArray) {
            if (imageView != null) {
                Drawable d = imageView.getDrawable();
                if (d != null && d.getClass() == BitmapDrawable.class) {
                    ((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
                }
            }
        }
        if (mVideoView != null) {
            Drawable d = mVideoView.getBackground();
            if (d != null && d.getClass() == BitmapDrawable.class) {
                ((BitmapDrawable) mVideoView.getBackground()).getBitmap().recycle();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the trash request from handleDelete. The prompt flag is cleared 500 ms later
        // whether or not the user confirmed; only RESULT_OK runs the post-delete animation and the
        // reload.
        if (requestCode == DELETE_PERMISSION_REQUEST) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Globals.messagePromptActive = false;
                }
            }, 500);
            if (resultCode == Activity.RESULT_OK) {
                handlePostDelete();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible redraws the return-to-camera button and reapplies the accent colors.
        if (isVisibleToUser && mRootView != null) {
            returnToCameraButtonPortrait.invalidate();
            setExifColor();
        }
        if (mRootView != null) {
            positionEXIFAndScreenDecorations();
            showHideUI(true, false);
        }
        // A page that is hidden, has no view, or whose camera roll hasn't loaded is rewound. A
        // playing video pauses, the player and seek bar go back to 0, and any zoom is reset, so
        // swiping back shows the item from its start. A seekTo on a player in a bad state throws,
        // and that is ignored.
        if (mRootView == null || !isVisibleToUser || !CameraRoll.IsLoaded()) {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                if (mMediaPlayer != null) {
                    videoSeekBar.setProgress(0);
                    try {
                        mMediaPlayer.seekTo(0);
                    } catch (Exception ex) {}
                }
            }
            if (mImageView != null && mImageView.isZoomed()) {
                mImageView.resetZoom();
            }
            if (dngImageView != null && dngImageView.isZoomed()) {
                dngImageView.resetZoom();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCameraRollItem = true;

        mRootView = inflater.inflate(R.layout.fragment_camera_roll_item, container, false);
        mImageView = mRootView.findViewById(R.id.imageView);
        mImageView.setCameraRollGestureListenerListener(this);
        mVideoView = mRootView.findViewById(R.id.videoView);
        exifResolution = mRootView.findViewById(R.id.exifResolution);
        exifISO = mRootView.findViewById(R.id.exifIso);
        exifShutter = mRootView.findViewById(R.id.exifShutter);
        exifFileSize = mRootView.findViewById(R.id.exifFileSize);
        exifFileName = mRootView.findViewById(R.id.exifFileName);
        exifFileNameContainer = mRootView.findViewById(R.id.exifFileNameContainer);
        exifAperture = mRootView.findViewById(R.id.exifAperture);
        exifVideoDuration = mRootView.findViewById(R.id.exifVideoDuration);
        exifContainer = mRootView.findViewById(R.id.exifContainer);
        uiButtons = mRootView.findViewById(R.id.uiButtons);
        dngContainer = mRootView.findViewById(R.id.dngContainer);
        dngLinearLayout = mRootView.findViewById(R.id.dngLinearLayout);
        dngLabel = mRootView.findViewById(R.id.dngLabel);
        unknownFileIndicator = mRootView.findViewById(R.id.unknownFileIndicator);
        returnToCameraButtonPortrait = mRootView.findViewById(R.id.returnToCameraButton);
        exifVideoFPS = mRootView.findViewById(R.id.exifVideoFPS);
        exifVideoBitrate = mRootView.findViewById(R.id.exifVideoBitrate);
        loadingThumbnailProgressBar = mRootView.findViewById(R.id.loadingThumbnailProgressBar);
        loadingDNGProgressBar = mRootView.findViewById(R.id.loadingDNGProgressBar);
        endPlaceholder = mRootView.findViewById(R.id.endPlaceholder);
        navigationBarPaddingPortrait = mRootView.findViewById(R.id.navigationBarPaddingPortrait);
        videoViewTouchCover = mRootView.findViewById(R.id.videoViewTouchCover);
        videoAnchorView = mRootView.findViewById(R.id.videoAnchorView);
        exifMP = mRootView.findViewById(R.id.exifMP);
        exifDate = mRootView.findViewById(R.id.exifDate);
        mDngThumbnail = mRootView.findViewById(R.id.dngThumbnail);
        deleteButton = mRootView.findViewById(R.id.deleteButton);
        shareButton = mRootView.findViewById(R.id.shareButton);
        goToPhotosAppButton = mRootView.findViewById(R.id.goToPhotosAppButton);
        playPauseButtonContainer = mRootView.findViewById(R.id.playPauseButtonContainer);
        pauseButton = mRootView.findViewById(R.id.pauseButton);
        playButton = mRootView.findViewById(R.id.playButton);
        dngImageView = mRootView.findViewById(R.id.dngImageView);
        dngImageView.setCameraRollGestureListenerListener(this);
        dngContainerBackground = mRootView.findViewById(R.id.dngContainerBackground);
        rawLabel = mRootView.findViewById(R.id.rawLabel);
        locationIcon = mRootView.findViewById(R.id.locationIcon);
        parallaxBarLeft = mRootView.findViewById(R.id.parallaxBarLeft);
        parallaxBarRight = mRootView.findViewById(R.id.parallaxBarRight);
        exifDateAndLocationContainer = mRootView.findViewById(R.id.exifDateAndLocationContainer);
        buttonsPlaceholder = mRootView.findViewById(R.id.buttonsPlaceholder);
        bottomButtonsContainer = mRootView.findViewById(R.id.bottomButtonsContainer);
        videoSeekBar = mRootView.findViewById(R.id.videoSeekBar);
        videoTime = mRootView.findViewById(R.id.videoTime);
        videoSeekContainer = mRootView.findViewById(R.id.videoSeekContainer);
        editButton = mRootView.findViewById(R.id.editButton);
        final Context context = (Context) mCameraRollMainActivityInterface;

        rawLabel.setTypeface(Typeface.MONOSPACE);
        exifFileName.setTypeface(Typeface.MONOSPACE);
        videoTime.setTypeface(Typeface.MONOSPACE);
        exifDate.setTypeface(Typeface.MONOSPACE);
        exifMP.setTypeface(Typeface.MONOSPACE);
        exifResolution.setTypeface(Typeface.MONOSPACE);
        exifAperture.setTypeface(Typeface.MONOSPACE);
        exifISO.setTypeface(Typeface.MONOSPACE);
        exifShutter.setTypeface(Typeface.MONOSPACE);
        exifVideoBitrate.setTypeface(Typeface.MONOSPACE);
        exifVideoFPS.setTypeface(Typeface.MONOSPACE);
        exifVideoDuration.setTypeface(Typeface.MONOSPACE);
        exifFileSize.setTypeface(Typeface.MONOSPACE);
        editButton.setTypeface(Typeface.MONOSPACE);

        // Clears any stale labels before the first update() fills them.
        resetExifText();
        setExifColor();

        // The page is only filled when the shared camera roll is loaded; otherwise it stays empty
        // until update() is called again.
        if (CameraRoll.IsLoaded()) {
            update();
        }

        exifContainer.setBackgroundColor(Globals.backgroundBlackColor);

        // Sets each parallax bar to PARALLAX_SIZE dp wide, matching the parking distance used in
        // updateParallax.
        parallaxBarLeft.getLayoutParams().width = (int)Utils.convertDpToPixel(PARALLAX_SIZE);
        parallaxBarRight.getLayoutParams().width = (int)Utils.convertDpToPixel(PARALLAX_SIZE);

        mGestureDetectorVideoView = new GestureDetector(context, new GestureListenerVideoView());
        mGestureDetectorVideoViewTouchCover = new GestureDetector(context, new GestureListenerVideoViewTouchCover());

        ((View)deleteButton.getParent()).setOnClickListener(view -> {
            // The delete, share, return and gallery listeners sit on each icon's parent view, so
            // the whole container around the icon is the tap target.
            handleDelete();
        });

        ((View)shareButton.getParent()).setOnClickListener(view -> {
            handleShare();
        });

        // A single container toggles playback. It pauses when the MediaPlayer is playing;
        // otherwise it tries to start, which handlePlayButtonTap refuses while the thumbnail task
        // is still live.
        playPauseButtonContainer.setOnClickListener(view -> {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                handlePause();
            } else {
                handlePlayButtonTap();
            }
        });

        ((View)returnToCameraButtonPortrait.getParent()).setOnClickListener(view -> {
            if (mCameraRollMainActivityInterface != null) {
                mCameraRollMainActivityInterface.returnToViewfinder();
            }
        });

        ((View)goToPhotosAppButton.getParent()).setOnClickListener(view -> {
            openStockGalleryApp();
        });

        uiButtons.setOnClickListener(view -> {
            //consume taps so they don't reach the image/video view behind the buttons
        });

        // Scanning the path yields a content URI for the file. The ACTION_EDIT intent carries that
        // URI as data and as the output extra, and every activity that can handle it gets read and
        // write permission before the chooser opens. Any exception, including having no editor,
        // shows an error dialog.
        editButton.setOnClickListener(view -> {
            if (mCameraRollMainActivityInterface != null) {
                Context currentContext = (Context) mCameraRollMainActivityInterface;
                MediaScannerConnection.scanFile(currentContext, new String[]{currentPath}, null,
                        (path, uri) -> {
                            try {
                                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                                editIntent.setDataAndType(uri, "image/*");
                                editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                editIntent.putExtra("output", uri);
                                List<ResolveInfo> resInfoList = currentContext.getPackageManager().queryIntentActivities(editIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    currentContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                startActivityForResult(Intent.createChooser(editIntent, "Select an Editor"), 2002);
                            } catch (Exception ex) {
                                Utils.ProShotDialog.newInstance("", "Couldn't find an Editor app or something went wrong. Error message:\n\n" + ex.getLocalizedMessage()).show(getChildFragmentManager(), "dialog");
                            }
                        }
                );

            }
        });

        // A tap on the image flips the HIDE_CAMERA_ROLL_UI preference and then toggles the UI.
        // When the new preference value is true, showHideUI turns the toggle into an instant hide.
        dngImageView.setOnClickListener(view ->  {
            boolean isHiddenCameraRollUI = !Globals.userPrefs.getUserPrefsBoolean("HIDE_CAMERA_ROLL_UI");
            Globals.userPrefs.setUserPrefsBoolean("HIDE_CAMERA_ROLL_UI", isHiddenCameraRollUI);
            onSingleTap();
        });
        mImageView.setOnClickListener(view -> {
            boolean isHiddenCameraRollUI = !Globals.userPrefs.getUserPrefsBoolean("HIDE_CAMERA_ROLL_UI");
            Globals.userPrefs.setUserPrefsBoolean("HIDE_CAMERA_ROLL_UI", isHiddenCameraRollUI);
            onSingleTap();
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress changes during the start-then-pause sequence below.
                if (videoSeekBarLock) {
                    return;
                }
                if (fromUser && mMediaPlayer != null) {
                    try {
                        hasVideoPlayCompleted = false;
                        // The first user seek before playback has started does not seek. It starts
                        // playback muted; 100 ms later it pauses, unlocks the seek bar and
                        // restores the volume. The dragged progress value is dropped.
                        if (!hasVideoPlayStarted) {
                            hasVideoPlayStarted = true;
                            videoSeekBarLock = true;
                            handlePlayButtonTap();
                            mMediaPlayer.setVolume(0, 0);
                            new Handler().postDelayed(() -> {
                                handlePause();
                                videoSeekBarLock = false;
                                mMediaPlayer.setVolume(100, 100);
                            }, 100);
                            return;
                        }
                        // Later seeks pause a playing video and jump to the dragged position.
                        // Progress is in milliseconds because the bar's maximum is the duration.
                        if (mMediaPlayer.isPlaying()) {
                            mVideoView.pause();
                        }
                        mMediaPlayer.seekTo(progress);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                //remove the thumbnail behind the video once it's started playing
                if (hasVideoPlayStarted && mVideoView.getBackground() != null) {
                    mVideoView.setBackground(null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    wasVideoPlayingBeforeSeek = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasVideoPlayingBeforeSeek) {
                    mVideoView.start();
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
                wasVideoPlayingBeforeSeek = false;
            }
        });

        // Positioning is posted to a later pass of the main looper because it reads the root
        // view's width and height. Showing the UI doesn't wait for it.
        if (mCameraRollMainActivityInterface != null) {
            returnToCameraButtonPortrait.setIgnoreDriveMode(true);
            new Handler().post(() -> {
                positionEXIFAndScreenDecorations();
            });

            showHideUI(true, false);
        }

        if (mCameraRollMainActivityInterface != null) {
            updateOrientation(mCameraRollMainActivityInterface.getOrientation());
        }

        // Installs the video listeners once per view. They read shared fields such as
        // mMediaPlayer, so they keep working for each item this page shows.
        handleVideoControls();

        return mRootView;
    }

    private void killBitmapLoading() {
        //cancel pending and running thumbnail loading
        if (bitmapWorkerTaskHandler != null) {
            if (bitmapWorkerTaskHandler != null) {
                bitmapWorkerTaskHandler.removeCallbacksAndMessages(null);
                bitmapWorkerTaskHandler = null;
            }
        }
        // forceCancel is set before cancel(true) so that onPreExecute and doInBackground, which
        // check it, stop early. Only tasks in RUNNING state are cancelled and cleared; a pending
        // or finished task keeps its reference.
        if (bitmapWorkerTask != null && bitmapWorkerTask.getStatus() == AsyncTask.Status.RUNNING) {
            //set forceCancel before calling cancel()
            bitmapWorkerTask.forceCancel = true;
            bitmapWorkerTask.cancel(true);
            bitmapWorkerTask = null;
        }
        if (quickImagePreviewWorkerTask != null && quickImagePreviewWorkerTask.getStatus() == AsyncTask.Status.RUNNING) {
            quickImagePreviewWorkerTask.cancel(true);
            quickImagePreviewWorkerTask = null;
        }
    }

    @Override
    public void onSingleTap() {
        // Called by TouchImageView and by the image click listeners. It toggles from the current
        // visibility, with animation.
        showHideUI(!isShowingUI, true);
    }

    @Override
    public void zoomHappened(boolean zoomed) {
        // Hides the info panel and buttons while the image is zoomed, and shows them again when
        // zoom returns to normal.
        isViewZoomed = zoomed;
        showHideUI(!zoomed, true);
    }

    @Override
    public void update() {
        // The no-argument form forces neither a reload nor the UI.
        super.update();
        update(false, false);
    }
    /**
     * Maps this page to a cursor row and refreshes its content. While a delete animation runs, it
     * retries every 50 ms. The item reloads only when the row's path or type changed, when force
     * is set, or when the last thumbnail never finished. Otherwise only alphas and the end-of-roll
     * check are refreshed.
     */
    public void update(boolean forceShowUI, boolean force) {
        if (isDeleteAnimationRunning) {
            new Handler().postDelayed(() -> update(forceShowUI, force), 50);
            return;
        }
        // Returns before onCreateView has found the views.
        if (mImageView == null || mVideoView == null) {
            return;
        }
        // Undoes the alpha left by a delete animation or by a video still waiting for its
        // thumbnail.
        dngContainer.setAlpha(1.0f);
        dngImageView.setAlpha(1.0f);
        mImageView.setAlpha(1.0f);
        mVideoView.setAlpha(1.0f);

        lastPage = false;
        exifResolution.setVisibility(View.GONE);

        Cursor c = CameraRoll.mAdapter.getCursor();
        if (c != null && c.moveToFirst()) {
            // Page positions are mirrored into a cursor row, and the cursor advances curPos - 1
            // times when curPos > 1. For example, capacity 100 and mPosition 95 give curPos 4 and
            // three moves, landing on row 3.
            int curPos = (CameraRoll.getCapacity() - mPosition) - 1;
            for (int i = 1; i < curPos; i++) {
                c.moveToNext(); //get to the current position in SQL (pretending that it goes from low index (right) to high index (left) like our CameraRoll
            }
            // Pages at or below end have no item. With capacity 100 and 10 items, end is 100 - 10
            // - 2 = 88, so page 88 and lower show the placeholder. Under the lock screen, end
            // becomes capacity minus lockScreenCapacity. Either value is clamped to the range 0
            // through capacity - 1.
            int end = (CameraRoll.getCapacity() - CameraRoll.getNumItems()) - 2; //"end" in camera roll coordinates, not Cursor. 0 = right side
            end = Math.max(0, (Globals.isLaunchedUnderLock ? CameraRoll.getCapacity() - CameraRoll.lockScreenCapacity : end));
            end = Math.min(CameraRoll.getCapacity() - 1, end);
            if (c.isAfterLast() || mPosition <= end) {
                showEnd();
                return;
            }
            String cursorPath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            if (c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)) != currentMediaType ||
                    !currentPath.equals(cursorPath) ||
                    force ||
                    !finishedLoadingThumbnail) { //reload while the thumbnail hasn't finished loading
                // On reload, button and playback state is cleared, transient views are hidden and
                // the previous orientation is forgotten before the new row is read.
                resetViews();
                resetViewVisibilityToGone();
                exifOrientation = 0;

                currentMediaType = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                currentPath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
                mediaId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                setExifColor();
                File f = new File(currentPath);
                exifFileName.setVisibility(View.VISIBLE);
                exifFileName.setText(f.getName());
                exifDateAndLocationContainer.setVisibility(View.VISIBLE);

                // A zero-length file gets the unknown-file indicator, no media views, and a fixed
                // zero resolution and size.
                if (f.length() == 0) {
                    unknownFileIndicator.setVisibility(View.VISIBLE);
                    exifISO.setVisibility(View.GONE);
                    exifShutter.setVisibility(View.GONE);
                    exifAperture.setVisibility(View.GONE);
                    exifMP.setVisibility(View.GONE);
                    exifVideoDuration.setVisibility(View.GONE);
                    exifVideoFPS.setVisibility(View.GONE);
                    exifVideoBitrate.setVisibility(View.GONE);
                    videoViewTouchCover.setVisibility(View.GONE);
                    videoAnchorView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    dngContainer.setVisibility(View.GONE);
                    locationIcon.setVisibility(View.GONE);
                    exifDateAndLocationContainer.setVisibility(View.GONE);

                    exifResolution.setText("0 x 0");
                    exifFileSize.setText("0 MB");
                } else if (currentPath.endsWith(".dng") || currentPath.endsWith(".DNG")) {
                    // A DNG is recognised by its extension before the media type is checked, so a
                    // raw file never takes the image branch.
                    dngContainerBackground.setBackgroundColor(Globals.accentColor);
                    locationIcon.setVisibility(View.GONE);

                    mediaType = MEDIA_TYPE.RAW;

                    // Only the orientation and the presence of a GPS latitude are read here.
                    // setDNGThumbnail fills resolution, megapixels and size later from the TIFF
                    // header.
                    ExifInterface exifInterface = CameraRoll.getCameraRollExif(currentPath);
                    if (exifInterface != null) {
                        if ((exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)) != null) {
                            exifOrientation = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
                        }
                        String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        if (lat != null) {
                            locationIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    // The full loader starts 500 ms later through bitmapWorkerTaskHandler. If
                    // killBitmapLoading runs first, that start is dropped, so a page left within
                    // that time never decodes.
                    finishedLoadingThumbnail = false;
                    bitmapWorkerTaskHandler = new Handler();
                    bitmapWorkerTaskHandler.postDelayed(() -> {
                        if (bitmapWorkerTaskHandler != null) {
                            bitmapWorkerTaskHandler.removeCallbacksAndMessages(null);
                            bitmapWorkerTaskHandler = null;
                        }
                        bitmapWorkerTask = new BitmapWorkerTask(mImageView, mVideoView);
                        bitmapWorkerTask.needHiRes = true;
                        bitmapWorkerTask.execute();
                    }, 500);

                    exifResolution.setVisibility(View.VISIBLE);
                    exifISO.setVisibility(View.GONE);
                    exifShutter.setVisibility(View.GONE);
                    exifMP.setVisibility(View.VISIBLE);
                    exifAperture.setVisibility(View.GONE);
                    exifVideoDuration.setVisibility(View.GONE);
                    exifVideoFPS.setVisibility(View.GONE);
                    exifVideoBitrate.setVisibility(View.GONE);
                    videoViewTouchCover.setVisibility(View.GONE);
                    videoAnchorView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.INVISIBLE);
                    mVideoView.setVisibility(View.INVISIBLE);
                    dngContainer.setVisibility(View.VISIBLE);
                    dngContainerBackground.setVisibility(View.INVISIBLE);
                    dngLinearLayout.setVisibility(View.INVISIBLE);
                    dngImageView.setVisibility(View.INVISIBLE);
                    rawLabel.setVisibility(View.INVISIBLE);

                    // On SDK 25 and up the DNG is shown from a media-store thumbnail in
                    // dngImageView, with the raw label. Older SDKs show the decoded thumbnail
                    // inside dngLinearLayout with its own progress bar.
                    if (Build.VERSION.SDK_INT >= 25) {
                        loadingThumbnailProgressBar.setVisibility(View.VISIBLE);
                        loadingThumbnailProgressBar.setIndeterminate(true);
                        dngImageView.setVisibility(View.VISIBLE);
                        rawLabel.setVisibility(View.VISIBLE);
                    } else {
                        loadingDNGProgressBar.setVisibility(View.VISIBLE);
                        loadingDNGProgressBar.setIndeterminate(true);
                        dngContainerBackground.setVisibility(View.VISIBLE);
                        dngLinearLayout.setVisibility(View.VISIBLE);
                    }
                    setExifDate(f.lastModified());

                    shareIntent.setType("image/*");
                } else if (currentMediaType == 1) {
                    //handle image
                    ExifInterface exifInterface = CameraRoll.getCameraRollExif(currentPath);

                    // Media type 1 is MediaStore's image type. All four photo fields start
                    // visible, and each field whose tag is missing or unparsable is hidden below.
                    exifISO.setVisibility(View.VISIBLE);
                    exifShutter.setVisibility(View.VISIBLE);
                    exifMP.setVisibility(View.VISIBLE);
                    exifAperture.setVisibility(View.VISIBLE);
                    exifVideoDuration.setVisibility(View.GONE);
                    exifVideoFPS.setVisibility(View.GONE);
                    exifVideoBitrate.setVisibility(View.GONE);
                    videoViewTouchCover.setVisibility(View.GONE);
                    videoAnchorView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.INVISIBLE);
                    dngContainer.setVisibility(View.INVISIBLE);
                    mImageView.setVisibility(View.VISIBLE);
                    loadingThumbnailProgressBar.setVisibility(View.VISIBLE);
                    loadingThumbnailProgressBar.setIndeterminate(true);
                    locationIcon.setVisibility(View.GONE);

                    mediaType = MEDIA_TYPE.IMAGE;

                    setExifDate(f.lastModified());

                    if (exifInterface != null) {
                        // Width and height stay 0 when either tag is missing or not an integer,
                        // giving "0 x 0" and 0.0 MP.
                        int width = 0;
                        int height = 0;
                        try {
                            width = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                            height = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                        } catch (Exception ex) { }

                        exifResolution.setText(width + " x " + height);
                        setExifMP(width*height);

                        // A rational APERTURE_VALUE such as "28/10" becomes 2.8 and is shown after
                        // the f sign. A plain decimal is parsed directly. Any parse error hides
                        // the field. Without that tag, F_NUMBER is formatted the same way.
                        if (exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE) != null) {
                            try {
                                String aperture = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
                                String[] splitAp = aperture.split("/");
                                if (splitAp.length == 2) {
                                    Rational apertureRatio = new Rational(Integer.parseInt(splitAp[0]), Integer.parseInt(splitAp[1]));
                                    double doubleAperture = apertureRatio.doubleValue();
                                    aperture = String.format("%.1f", doubleAperture);
                                    exifAperture.setText(aperture);
                                    exifAperture.setText("ƒ/" + aperture);
                                } else {
                                    double doubleAperture = Float.parseFloat(aperture);
                                    aperture = String.format("%.1f", doubleAperture);
                                    exifAperture.setText("ƒ/" + aperture);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                exifAperture.setText("ƒ/" + "-");
                                exifAperture.setVisibility(View.GONE);
                            }
                        } else {
                            if (exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                                try {
                                    double fnumber = Float.parseFloat(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER));
                                    String fnumberString = String.format("%.1f", fnumber);
                                    exifAperture.setText("ƒ/" + fnumberString);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    exifAperture.setText("ƒ/" + "-");
                                    exifAperture.setVisibility(View.GONE);
                                }
                            } else {
                                exifAperture.setText("ƒ/" + "-");
                                exifAperture.setVisibility(View.GONE);
                            }
                        }

                        // ISO comes from ISO_SPEED, or else from ISO_SPEED_RATINGS. With neither
                        // tag the field is hidden.
                        if (exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED) != null) {
                            String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED);
                            exifISO.setText("ISO " + exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED));
                        } else if (exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                            String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                            exifISO.setText("ISO " + exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
                        } else {
                            exifISO.setText("ISO " + "-");
                            exifISO.setVisibility(View.GONE);
                        }
                        // EXPOSURE_TIME in seconds becomes a fraction through
                        // Utils.convertDoubleToFractionOneOverSomething, followed by the
                        // upper-cased seconds abbreviation. A missing or unparsable value hides
                        // the field.
                        if (exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                            try {
                                Double d = Double.parseDouble(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
                                exifShutter.setText(Utils.convertDoubleToFractionOneOverSomething(d) + " " + getString(R.string.seconds_abbrev).toUpperCase());
                            } catch (Exception ex) {
                                exifShutter.setText("-" + getString(R.string.seconds_abbrev).toUpperCase());
                                exifShutter.setVisibility(View.GONE);
                            }
                        } else {
                            exifShutter.setText("-" + getString(R.string.seconds_abbrev).toUpperCase());
                            exifShutter.setVisibility(View.GONE);
                        }

                        //set orientation
                        if ((exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)) != null) {
                            // A non-numeric orientation keeps the 0 set at the start of the
                            // reload.
                            String exifOrientationString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                            try {
                                exifOrientation = Integer.parseInt(exifOrientationString);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        //handle location
                        boolean hasLatitude = (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null);
                        boolean hasLongitude = (exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null);
                        if (hasLatitude) {
                            locationIcon.setVisibility(View.VISIBLE);
                        }

                        // The file size is filled only when EXIF could be read; otherwise the
                        // label keeps whatever text it had.
                        exifFileSize.setText(Utils.fileSizeToString(f.length()));
                    }
                    // The same delayed full-resolution load is used as for DNG. The quick preview
                    // below starts without that delay.
                    finishedLoadingThumbnail = false;
                    bitmapWorkerTaskHandler = new Handler();
                    bitmapWorkerTaskHandler.postDelayed(() -> {
                        if (bitmapWorkerTaskHandler != null) {
                            bitmapWorkerTaskHandler.removeCallbacksAndMessages(null);
                            bitmapWorkerTaskHandler = null;
                        }
                        bitmapWorkerTask = new BitmapWorkerTask(mImageView, mVideoView);
                        bitmapWorkerTask.needHiRes = true;
                        bitmapWorkerTask.execute();
                    }, 500);

                    quickImagePreviewWorkerTask = new QuickImagePreviewWorkerTask(mImageView);
                    quickImagePreviewWorkerTask.execute();

                    shareIntent.setType("image/*");
                } else if (currentMediaType == 3) {
                    // Media type 3 is MediaStore's video type. Photo fields are hidden and
                    // duration, frame rate and bitrate are shown. The touch cover over the video
                    // takes the taps and flings, and editing is disabled.
                    exifResolution.setVisibility(View.VISIBLE);
                    exifISO.setVisibility(View.GONE);
                    exifShutter.setVisibility(View.GONE);
                    exifMP.setVisibility(View.GONE);
                    exifAperture.setVisibility(View.GONE);
                    exifVideoDuration.setVisibility(View.VISIBLE);
                    exifVideoFPS.setVisibility(View.VISIBLE);
                    exifVideoBitrate.setVisibility(View.VISIBLE);
                    loadingThumbnailProgressBar.setVisibility(View.VISIBLE);
                    loadingThumbnailProgressBar.setIndeterminate(true);
                    videoViewTouchCover.setVisibility(View.VISIBLE);
                    videoAnchorView.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.INVISIBLE);
                    dngContainer.setVisibility(View.INVISIBLE);
                    locationIcon.setVisibility(View.GONE);

                    mediaType = MEDIA_TYPE.VIDEO;

                    editButton.setAlpha(0.2f);
                    editButton.setEnabled(false);

                    // On SDK 26 and up, the VideoView is set to request no audio focus when it
                    // plays.
                    if (Build.VERSION.SDK_INT >= 26) {
                        //set audio focus requests to none by default
                        mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                    }

                    setExifDate(f.lastModified());

                    try {
                        mVideoView.setVideoPath(currentPath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    exifFileSize.setText(Utils.fileSizeToString(f.length()));

                    // The video frame thumbnail loads at once, without the delay. Metadata is read
                    // only for files over 1000 bytes; smaller files, or a failure to start the
                    // task, hide the resolution.
                    bitmapWorkerTask = new BitmapWorkerTask(mImageView, mVideoView);
                    bitmapWorkerTask.execute();
                    try {
                        if (f.length() > 1000) {
                            LoadVideoInfoTask newLoadVideoInfoTask = new LoadVideoInfoTask();
                            newLoadVideoInfoTask.execute();
                        } else {
                            exifResolution.setVisibility(View.GONE);
                            exifResolution.setText("?x?");
                        }
                    } catch (Exception ex) {
                        exifResolution.setVisibility(View.GONE);
                        exifResolution.setText("?x?");
                    }
                    // The video view is visible but fully transparent until BitmapWorkerTask sets
                    // its thumbnail background and alpha 1.
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setAlpha(0f);

                    shareIntent.setType("video/*");
                }
            }
        } else {
            showEnd();
        }
    }

    /**
     * Puts the page into its end state: an empty placeholder, dimmed and disabled delete, share
     * and edit buttons, and lastPage set so that showHideUI keeps the buttons but hides the info
     * panel. The gallery and camera buttons stay usable.
     */
    private void showEnd() {
        exifContainer.setAlpha(0.0f);
        resetViewVisibilityToGone();
        deleteButton.setAlpha(0.2f);
        shareButton.setAlpha(0.2f);
        editButton.setAlpha(0.2f);
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        editButton.setEnabled(false);
        lastPage = true;
        mImageView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        dngContainer.setVisibility(View.GONE);
        endPlaceholder.setVisibility(View.VISIBLE);
        exifFileName.setVisibility(View.GONE);
    }

    public void updateOrientation(int orientation) {
        // Hiding without animation and then showing with animation replays the fade-in in the new
        // orientation.
        if (isShowingUI) {
            showHideUI(false, false);
            showHideUI(true, true);
        }

        //disable and re-enable the layout transition around the orientation change
        bottomButtonsContainer.setLayoutTransition(null);
        new Handler().post(() -> {
            bottomButtonsContainer.setLayoutTransition(new LayoutTransition());
        });

        rawLabel.setTranslationX(0.0f); //reset in case it gets weird mid-parallax
        if (mCameraRollMainActivityInterface != null) {
            Context context = (Context)mCameraRollMainActivityInterface;
            // Landscape (0) and reverse landscape (8) give the file name twice the weight of the
            // buttons; portrait splits the row 1:1.
            LinearLayout.LayoutParams fileNameParams = ((LinearLayout.LayoutParams)exifFileNameContainer.getLayoutParams());
            LinearLayout.LayoutParams buttonParams = ((LinearLayout.LayoutParams)bottomButtonsContainer.getLayoutParams());
            if (orientation == 0 || orientation == 8) { //landscape or reverse landscape
                fileNameParams.weight = 2; //give the file name more room in landscape
                buttonParams.weight = 1;
            } else {
                fileNameParams.weight = 1;
                buttonParams.weight = 1;
            }
            exifFileNameContainer.setLayoutParams(fileNameParams);
            bottomButtonsContainer.setLayoutParams(buttonParams);
            if (dngLinearLayout != null) {
                if (orientation == 0 || orientation == 8) {
                    // In landscape the DNG layout turns horizontal and is nudged up by 10 dp, and
                    // its label by 18 dp. Portrait restores the vertical layout and zero offsets.
                    dngLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    if (context != null) {
                        float offsetY = Utils.convertDpToPixel(-10);
                        dngLinearLayout.setTranslationY(offsetY);
                        dngLabel.setTranslationY(Utils.convertDpToPixel(-18));
                    } else {
                        Log.e("ProShot", "strange exif error");
                    }
                    //shift the rawLabel past the navigation bar in reverse landscape
                    Activity activity = getActivity();
                    if (orientation == 8 && activity != null) {
                        Point navPadding = Utils.getNavigationBarSizeForOrientation(activity, orientation, 0, 0);
                        rawLabel.setTranslationX(navPadding.x);
                    }
                } else {
                    dngLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    dngLinearLayout.setTranslationY(0.0f);
                    dngLabel.setTranslationY(0.0f);
                }
            }
        }
        // Positioning runs now and once more after the pending layout, because it reads the root
        // view's size.
        positionEXIFAndScreenDecorations();
        //run again after the next layout pass
        new Handler().post(() -> {
            positionEXIFAndScreenDecorations();
        });
    }

    /**
     * Called while the pager scrolls. The branches compare this page, currentPage and
     * positionOffsetPx as page indices. They decide whether labels shift by -parallax * offset, or
     * by parallax * (1 - offset) as the page nears rest. The info panel moves by the page width in
     * the opposite sense. With parallax 300 px, width 1080 px and offset 0.4, the first case puts
     * the labels at -120 px and the panel at 432 px.
     */
    public void updateParallax(float offset, int currentPage, int positionOffsetPx, boolean slideLeft) {
        float parallaxDP = 125;
        // 125 dp scaled by Globals.oneDP; for example, if oneDP is 2.4, this gives 300.
        int parallax = (int)(parallaxDP * Globals.oneDP);
        if (mPosition == currentPage && currentPage < positionOffsetPx && slideLeft ||
        mPosition == currentPage && currentPage == positionOffsetPx && slideLeft ||
        mPosition == currentPage && currentPage == positionOffsetPx && !slideLeft ||
        mPosition < currentPage && currentPage == positionOffsetPx && slideLeft) {
            //this is current position, and it's slid a bit toward the less-current side
            rawLabel.setTranslationX(-parallax * offset);
            loadingThumbnailProgressBar.setTranslationX(-parallax * offset);
            loadingDNGProgressBar.setTranslationX(-parallax * offset);
            exifContainer.setTranslationX(mRootView.getWidth() * offset);
        } else if (mPosition == currentPage && currentPage == positionOffsetPx && !slideLeft ||
                mPosition > currentPage && mPosition == positionOffsetPx && slideLeft ||
                mPosition > currentPage && mPosition == positionOffsetPx && !slideLeft ||
                mPosition > currentPage && currentPage == positionOffsetPx && !slideLeft ||
                mPosition < currentPage && currentPage == positionOffsetPx && !slideLeft) {
            //more-current side
            rawLabel.setTranslationX(parallax * (1.0f - offset));
            loadingThumbnailProgressBar.setTranslationX(parallax * (1.0f - offset));
            loadingDNGProgressBar.setTranslationX(parallax * (1.0f - offset));
            exifContainer.setTranslationX(-mRootView.getWidth() * (1.0f - offset));
        } else if (mPosition > currentPage && currentPage < positionOffsetPx && slideLeft) {
            //this is heavily offscreen right
            rawLabel.setTranslationX(-parallax * offset);
            loadingThumbnailProgressBar.setTranslationX(-parallax * offset);
            loadingDNGProgressBar.setTranslationX(-parallax * offset);
            exifContainer.setTranslationX(mRootView.getWidth() * offset);
        } else if (mPosition > currentPage && currentPage == positionOffsetPx && slideLeft) {
            //heavily offscreen right on the side closer to the current position
            rawLabel.setTranslationX(parallax * (1.0f - offset));
            loadingThumbnailProgressBar.setTranslationX(parallax * (1.0f - offset));
            loadingDNGProgressBar.setTranslationX(parallax * (1.0f - offset));
            exifContainer.setTranslationX(-mRootView.getWidth() * (1.0f - offset));
        } else if (mPosition < currentPage && currentPage < positionOffsetPx && !slideLeft) {
            //heavily offscreen left, on the side closer to the current position
            rawLabel.setTranslationX(parallax * (1.0f - offset));
            loadingThumbnailProgressBar.setTranslationX(parallax * (1.0f - offset));
            loadingDNGProgressBar.setTranslationX(parallax * (1.0f - offset));
            exifContainer.setTranslationX(-mRootView.getWidth() * (1.0f - offset));
        } else if (mPosition == currentPage && currentPage < positionOffsetPx && !slideLeft) {
            //this is current position but sliding right
            rawLabel.setTranslationX(-parallax * offset);
            loadingThumbnailProgressBar.setTranslationX(-parallax * offset);
            loadingDNGProgressBar.setTranslationX(-parallax * offset);
            exifContainer.setTranslationX(mRootView.getWidth() * offset);
        } else {
            //there may be some preload views as well
        }
        // The buttons follow the info panel so that both slide together.
        uiButtons.setTranslationX(exifContainer.getTranslationX());
        // At rest the edge bars are parked PARALLAX_SIZE dp outside each edge. While sliding, each
        // bar moves by its width times the label's share of the full parallax. For a 150 px bar
        // and a label at -120 of 300, the left bar sits at -0.4 * 150 - 150 = -210 px.
        if (offset == 0) {
            parallaxBarLeft.setTranslationX(-(int)Utils.convertDpToPixel(PARALLAX_SIZE));
            parallaxBarRight.setTranslationX((int)Utils.convertDpToPixel(PARALLAX_SIZE));
        } else {
            parallaxBarLeft.setTranslationX((rawLabel.getTranslationX()/parallax * parallaxBarLeft.getWidth())-parallaxBarLeft.getWidth());
            parallaxBarRight.setTranslationX((rawLabel.getTranslationX()/parallax * parallaxBarRight.getWidth())+parallaxBarRight.getWidth());
        }
    }

    /**
     * Whether the info panel and buttons are meant to be shown. It flips at once, even while a
     * fade is still running.
     */
    boolean isShowingUI = false;
    private void showHideUI(boolean show, boolean animate) {
        // The HIDE_CAMERA_ROLL_UI preference overrides any show request and turns it into an
        // instant hide.
        if (show && Globals.userPrefs.getUserPrefsBoolean("HIDE_CAMERA_ROLL_UI")) {
            show = false;
            animate = false;
        }
        // The end page always shows the buttons and never the info panel, and leaves isShowingUI
        // unchanged.
        if (lastPage) {
            uiButtons.setVisibility(View.VISIBLE);
            exifContainer.setVisibility(View.GONE);
            uiButtons.setAlpha(1.0f);
            return;
        }
        if (show) {
            isShowingUI = true;
            exifContainer.setVisibility(View.VISIBLE);
            uiButtons.setVisibility(View.VISIBLE);
            if (animate) {
                exifContainer.animate().alpha(1.0f).setDuration(300).withLayer();
                uiButtons.animate().alpha(1.0f).setDuration(300).withLayer();
                rawLabel.animate().alpha(1.0f).setDuration(300).withLayer();
            } else {
                exifContainer.setAlpha(1.0f);
                uiButtons.setAlpha(1.0f);
                rawLabel.setAlpha(1.0f);
            }
        } else {
            isShowingUI = false;
            // In an instant hide the buttons become INVISIBLE rather than GONE, so they keep their
            // space while the info panel collapses.
            if (!animate) {
                exifContainer.setAlpha(0.0f);
                exifContainer.setVisibility(View.GONE);
                uiButtons.setAlpha(0.0f);
                uiButtons.setVisibility(View.INVISIBLE);
                rawLabel.setAlpha(0.0f);
            } else {
                // An animated hide changes visibility only in the end action, after the 300 ms
                // fade.
                exifContainer.animate().alpha(0.0f).setDuration(300).withLayer().withEndAction(() -> {
                    exifContainer.setVisibility(View.GONE);
                });
                uiButtons.animate().alpha(0.0f).setDuration(300).withLayer().withEndAction(() -> {
                    uiButtons.setVisibility(View.INVISIBLE);
                });
                rawLabel.animate().alpha(0.0f).setDuration(300).withLayer();
            }
        }
    }

    /**
     * Tints both progress bars with the current accent color, styles the raw label through Utils
     * and makes the seek bar white. It runs on becoming visible and on every reload, so an accent
     * change shows up on the next one.
     */
    private void setExifColor() {
        loadingThumbnailProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Globals.accentColor));
        loadingThumbnailProgressBar.setProgressTintList(ColorStateList.valueOf(Globals.accentColor));
        loadingDNGProgressBar.setProgressTintList(ColorStateList.valueOf(Globals.accentColor));
        loadingDNGProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Globals.accentColor));
        Utils.onScreenButton_setState(rawLabel, getActivity(), Utils.BUTTON_STATE.SET, false);
        videoSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        videoSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Restores enabled, fully opaque action buttons and a paused, unstarted video state for a
     * newly loaded item.
     */
    private void resetViews() {
        exifContainer.setAlpha(1.0f);
        deleteButton.setAlpha(1.0f);
        shareButton.setAlpha(1.0f);
        goToPhotosAppButton.setAlpha(1.0f);
        editButton.setAlpha(1.0f);
        deleteButton.setEnabled(true);
        shareButton.setEnabled(true);
        goToPhotosAppButton.setEnabled(true);
        editButton.setEnabled(true);
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        videoSeekBar.setProgress(0);
        videoTime.setText("" + Utils.timeInSecondsToTimeStringShort(videoDuration/1000));
        hasVideoPlayStarted = false;
        videoSeekBarLock = false;
        hasVideoPlayCompleted = false;
        videoDuration = 0;
    }

    /**
     * Hides the overlays that belong to one media type or to loading, so each branch of update()
     * only has to show its own.
     */
    private void resetViewVisibilityToGone() {
        videoViewTouchCover.setVisibility(View.GONE);
        unknownFileIndicator.setVisibility(View.GONE);
        loadingThumbnailProgressBar.setVisibility(View.GONE);
        loadingThumbnailProgressBar.setIndeterminate(false);
        loadingDNGProgressBar.setVisibility(View.GONE);
        loadingDNGProgressBar.setIndeterminate(false);
        rawLabel.setVisibility(View.GONE);
        endPlaceholder.setVisibility(View.GONE);
        videoSeekContainer.setVisibility(View.GONE);
    }

    /**
     * Empties every info label; used once when the view is created.
     */
    private void resetExifText() {
        exifMP.setText("");
        exifResolution.setText("");
        exifISO.setText("");
        exifAperture.setText("");
        exifShutter.setText("");
        exifVideoFPS.setText("");
        exifVideoDuration.setText("");
        exifVideoBitrate.setText("");
        exifDate.setText("");
        exifFileSize.setText("");
        videoTime.setText("" + Utils.timeInSecondsToTimeStringShort(videoDuration/1000));
    }

    private void setExifDate(long timeStamp) {
        // Builds the date label from the file's last-modified time. A different month or year, or
        // an earlier day, gives a month abbreviation, day and year. The same day gets the
        // localized today word instead of a date, and the previous day number gets the yesterday
        // word. The time follows an escaped separator character, as HH:mm or hh:mm a per the
        // system's 24-hour setting. Without an attached activity the label is hidden.
        if (mCameraRollMainActivityInterface != null) {
            boolean is24Hour = DateFormat.is24HourFormat((Context)mCameraRollMainActivityInterface);
            String todayWords = "";
            String dateFormat = "";
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int curDay = c.get(Calendar.DAY_OF_MONTH);
            int curMonth = c.get(Calendar.MONTH);
            int curYear = c.get(Calendar.YEAR);
            c.setTimeInMillis(timeStamp);
            int mediaDay = c.get(Calendar.DAY_OF_MONTH);
            int mediaMonth = c.get(Calendar.MONTH);
            int mediaYear = c.get(Calendar.YEAR);
            // For example, when today is the 15th, a file from the 14th of the same month gets the
            // yesterday word, and one from the 13th gets the full date.
            if (curMonth != mediaMonth || curYear != mediaYear) {
                dateFormat = "MMM dd, yyyy";
            } else if (curDay == mediaDay) {
                todayWords = getString(R.string.today);
            } else if (curDay-1 == mediaDay) {//doesn't handle some edge cases like new month
                todayWords = getString(R.string.yesterday);
            } else {
                dateFormat = "MMM dd, yyyy";
            }
            SimpleDateFormat sdf;
            if (is24Hour) {
                sdf = new SimpleDateFormat(dateFormat + " \ufe31 HH:mm");
            } else {
                sdf = new SimpleDateFormat(dateFormat + " \ufe31 hh:mm a");
            }
            Date resultDate = new Date(timeStamp);
            String dateStr = todayWords + sdf.format(resultDate);

            exifDate.setVisibility(View.VISIBLE);
            exifDate.setText(dateStr);
        } else {
            exifDate.setText("");
            exifDate.setVisibility(View.GONE);
        }
    }

    private void handleVideoControls() {
        // The prepared listener stores the MediaPlayer, shows the seek row and sets its maximum to
        // the duration in ms. It then restarts the 15 ms seek-bar loop, removing any earlier loop
        // first so that loops never stack.
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            mMediaPlayer = mediaPlayer; //store this in case we want to do things like set the seek position
            videoSeekContainer.setVisibility(View.VISIBLE);
            videoSeekBar.setProgress(0);
            try {
                videoDuration = mMediaPlayer.getDuration();
            } catch (Exception ex) { }
            videoSeekBar.setMax(videoDuration);
            seekBarHandler.removeCallbacksAndMessages(null);
            seekBarHandler.postDelayed(updateSeekBar, 15);
            // Once the video size is known, the anchor view is marked for a new layout, and a
            // playing video drops the thumbnail background.
            mMediaPlayer.setOnVideoSizeChangedListener((mediaPlayer1, width, height) -> {
                if (mCameraRollMainActivityInterface != null && mRootView != null) {
                    videoAnchorView.forceLayout(); //update the height
                    try {
                        if (mediaPlayer1.isPlaying()) {
                            if (mVideoView != null) {
                                mVideoView.setBackground(null);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        });

        // Touches on the video itself go to GestureListenerVideoView and are always consumed.
        mVideoView.setOnTouchListener((v, event) -> {
            final GestureDetector gd = mGestureDetectorVideoView;
            gd.onTouchEvent(event);
            return true;
        });
        // On completion the seek bar is pinned to the end through hasVideoPlayCompleted, the
        // playback request is cleared, and the UI and play button are shown.
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            playMediaRequested = false;
            hasVideoPlayCompleted = true;
            showHideUI(true, true);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        });

        // If playback was requested when the player failed, the page reloads on the UI thread and
        // presses play again. Returning true marks the error as handled, so VideoView shows no
        // error dialog of its own.
        mVideoView.setOnErrorListener((mediaPlayer, i, i1) -> {
            if (playMediaRequested && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    update(); //refresh item
                    playPauseButtonContainer.performClick(); //this should cause it to go into playing state
                });
            }
            playMediaRequested = false;
            return true;
        });
        // ProShotVideoView reports play and pause here. The play and pause icons swap at once,
        // except that onPlay leaves them alone while the seek bar is pressed; onStopTrackingTouch
        // then swaps them.
        mVideoView.setPlayPauseListener(new ProShotVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                playMediaRequested = true;
                hasVideoPlayStarted = true;
                hasVideoPlayCompleted = false;
                if (!videoSeekBar.isPressed()) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPause() {
                playMediaRequested = false;
                hasVideoPlayCompleted = false;
                showHideUI(true, true);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });
        // Tapping the cover starts a stopped video through the play container.
        videoViewTouchCover.setOnClickListener(view -> {
            if (!mMediaPlayer.isPlaying()) {
                playPauseButtonContainer.performClick();
            }
        });
        // The cover's gestures go to GestureListenerVideoViewTouchCover and are consumed.
        videoViewTouchCover.setOnTouchListener((view, motionEvent) -> {
            final GestureDetector gdt = mGestureDetectorVideoViewTouchCover;
            gdt.onTouchEvent(motionEvent);
            return true;
        });
    }
    private void handleDelete() {
        if (lastPage) {
            return;
        }
        // Any playing video is paused first and the playback request is cleared, so the error
        // listener won't restart it.
        playMediaRequested = false;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mVideoView.pause();
            }
        } catch (Exception ex) { }
        if (mCameraRollMainActivityInterface != null) {
            final Context context = (Context)mCameraRollMainActivityInterface;
            // On SDK 30 and up, items other than videos go to the system trash through
            // createTrashRequest, and the result arrives in onActivityResult. Videos, and every
            // item on older SDKs, use an in-app confirmation dialog and delete the file directly.
            if (Build.VERSION.SDK_INT >= 30 && currentMediaType != 3) {
                Uri mediaItemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
                ArrayList<Uri> uriList = new ArrayList<>();
                uriList.add(mediaItemUri);
                PendingIntent pendingIntent = MediaStore.createTrashRequest(context.getContentResolver(), uriList, true);
                try {
                    startIntentSenderForResult(pendingIntent.getIntentSender(), DELETE_PERMISSION_REQUEST, null, 0, 0, 0, null);
                    Globals.messagePromptActive = true;
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                Globals.messagePromptActive = true;
                Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback callback = new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
                    @Override
                    public void onPositiveClick() {
                        Globals.messagePromptActive = false;
                        // Buttons are disabled while deleting and re-enabled only on failure.
                        deleteButton.setEnabled(false);
                        shareButton.setEnabled(false);
                        editButton.setEnabled(false);
                        deleteButton.setAlpha(0.5f);
                        shareButton.setAlpha(0.5f);
                        // A video's player is stopped and reset before its file is removed.
                        if (currentMediaType == 3 && mVideoView != null) {
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            try {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.reset();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        boolean success = false;
                        DocumentFile docFile = null;

                        try {
                            // With a custom save folder, the file is looked up by name inside the
                            // saved document tree; otherwise a DocumentFile wraps the path. An
                            // unparsable tree URI leaves docFile null, which ends in the failure
                            // dialog.
                            if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
                                String uriString = Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI");
                                Uri treeUri = Uri.parse(uriString);
                                DocumentFile tree = DocumentFile.fromTreeUri(getActivity(), treeUri);
                                if (tree != null) {
                                    docFile = tree.findFile(new File(currentPath).getName());
                                }
                            } else {
                                docFile = DocumentFile.fromFile(new File(currentPath));
                            }
                        } catch (IllegalArgumentException ignored) { }

                        if (docFile != null && docFile.exists()) {
                            success = docFile.delete();
                            if (!success) {
                                //the file exists but couldn't be deleted above, so try deleting it directly
                                File f = new File(currentPath);
                                if (f.exists()) {
                                    boolean didDelete = f.delete();
                                    if (didDelete) {
                                        success = true;
                                    }
                                }
                            }
                        }

                        // On failure, edit is re-enabled only for images and raw files, matching
                        // update(), which disables it for video.
                        if (!success) {
                            Utils.ProShotDialog.newInstance("", getString(R.string.unable_to_delete_file)).show(getChildFragmentManager(), "dialog");
                            deleteButton.setEnabled(true);
                            shareButton.setEnabled(true);
                            if (mediaType == MEDIA_TYPE.IMAGE || mediaType == MEDIA_TYPE.RAW) {
                                editButton.setEnabled(true);
                            }
                            deleteButton.setAlpha(1.0f);
                            shareButton.setAlpha(1.0f);
                        } else {
                            handlePostDelete();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                };
                Utils.ProShotDialogWithConfirmationCallback.newInstance("", getString(R.string.delete) + "?", true, callback).show(getChildFragmentManager(), "dialog");
            }
        }
    }

    private void handlePostDelete() {
        // Runs after a confirmed delete. The path is copied so that the delayed scan still targets
        // the deleted file even if update() has moved currentPath on by then.
        final Context context = (Context)mCameraRollMainActivityInterface;
        Log.d("DELETE", "deleted file at " + currentPath);
        final String path = currentPath;
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception ignored) { }

        // Under the lock screen, CameraRoll is told that an item was removed.
        if (Globals.isLaunchedUnderLock) {
            CameraRoll.getInstance();
            CameraRoll.underLockMediaRemoved();
        }

        // Each view shrinks to half size and fades out over fastAnimationSpeed. Any end action
        // clears isDeleteAnimationRunning, which releases the update() retry; the image views are
        // also blanked and their scale restored. Alpha stays 0 until update() sets it back to 1.
        isDeleteAnimationRunning = true;
        int duration = Globals.fastAnimationSpeed;
        ImageView[] imageArray = new ImageView[] {mImageView, dngImageView};
        for (ImageView imageView : imageArray) {
            if (imageView != null) {
                imageView.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setDuration(duration).withEndAction(() -> {
                    ImageView it = imageView;
                    it.setImageDrawable(getResources().getDrawable(R.drawable.blank, null));
                    it.setScaleX(1.0f);
                    it.setScaleY(1.0f);
                    isDeleteAnimationRunning = false;
                });
            }
        }
        mVideoView.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setDuration(duration).withEndAction(() -> {
            mVideoView.setScaleX(1.0f);
            mVideoView.setScaleY(1.0f);
            isDeleteAnimationRunning = false;
        });
        videoViewTouchCover.setVisibility(View.GONE);
        // After the animation plus 50 ms, the media scanner is asked to rescan the deleted path,
        // and 500 ms after that the whole camera roll reloads.
        final Handler deleteHandler = new Handler();
        deleteHandler.postDelayed(() -> {
            Handler deleteHandler1 = new Handler();
            deleteHandler1.post(() -> {
                MediaScannerConnection.scanFile(context, new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            });
            new Handler().postDelayed(() -> {
                CameraRoll.getInstance().loadCameraRoll();
            }, 500);
        }, duration+50);

    }

    private void handleShare() {
        if (lastPage) {
            return;
        }
        playMediaRequested = false;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mVideoView.pause();
            }
        } catch (Exception ex) { }
        // Scanning the path yields a content URI, which becomes the stream of the shared intent;
        // update() already set its MIME type. The chooser starts from the scan callback.
        if (mCameraRollMainActivityInterface != null) {
            MediaScannerConnection.scanFile((Context)mCameraRollMainActivityInterface, new String[]{currentPath}, null,
                    (path, uri) -> {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share image using"));
                    }
            );
        }
    }

    /**
     * Toggles the VideoView: it pauses when playing and starts otherwise.
     */
    private void handlePause() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
        }
    }

    /**
     * Opens the app chosen by the gallery-category selector in a new task. Any failure shows a
     * dialog.
     */
    private void openStockGalleryApp() {
        try {
            Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception ex) {
            Utils.ProShotDialog.newInstance("", "Couldn't find a Gallery app").show(getChildFragmentManager(), "dialog");
        }
    }

    //lower resolution when handling dng in older phones
    private void setDNGThumbnail() {
        // on older SDKs this builds a 1:5 scale grayscale preview from the 16-bit RAW data
        FileInputStream fs = null;
        // Runs on BitmapWorkerTask's background thread, so every view change is posted with
        // runOnUiThread. Width and height come from the TIFF header through TiffProperties.
        try {
            File file = new File(currentPath);
            fs = new FileInputStream(file);
            //get the dimensions
            TiffProperties properties = TiffProperties.getTiffDimensions(fs);
            int imageWidth = properties.getWidth();
            int imageHeight = properties.getHeight();

            Activity activity = getActivity();
            // SDK 25 and up fetch the media-store thumbnail (bounded to 2000 x 2000 on SDK 29+,
            // MINI_KIND before), rotate it by the EXIF orientation and show it in dngImageView.
            // The raw data isn't read, and nothing is shown when there is no activity or
            // thumbnail.
            if (Build.VERSION.SDK_INT >= 25) {
                Bitmap bitmapThumbnail = null;
                if (activity != null) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        Uri mediaItemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
                        bitmapThumbnail = activity.getContentResolver().loadThumbnail(mediaItemUri, new Size(2000, 2000), null);
                    } else {
                        bitmapThumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                    if (bitmapThumbnail != null && mImageView != null) {
                        if (exifOrientation != 0) {
                            bitmapThumbnail = Utils.updateImageFromExifRotation(bitmapThumbnail, exifOrientation);
                        }
                        final Bitmap finalBitmap = bitmapThumbnail;
                        activity.runOnUiThread(() -> {
                            dngImageView.setImageBitmap(finalBitmap);
                            exifResolution.setText(imageWidth + " x " + imageHeight);
                            exifFileSize.setText(Utils.fileSizeToString(file.length()));
                            setExifMP(imageWidth*imageHeight);
                        });
                    }
                }
                return;
            }

            // Reads the whole file and takes the last width * height * 2 bytes as the 16-bit
            // pixels. For 4000 x 3000 that is 24,000,000 bytes; a smaller file gives a negative
            // start and the zero placeholder.
            int totalBytes = (int)file.length();
            byte[] fileBytes = new byte[totalBytes];
            fs.read(fileBytes);
            int startOfImagePosition = totalBytes - (properties.getWidth() * properties.getHeight() * 2); //16bit raw
            if (startOfImagePosition < 0) {
                //the file is smaller than the stated image dimensions
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        mDngThumbnail.setImageBitmap(null);
                        exifResolution.setText("0 x 0");
                        exifFileSize.setText(Utils.fileSizeToString(file.length()));
                        setExifMP(0);
                    });
                }
                return;
            }
            ByteBuffer wrapped = ByteBuffer.wrap(fileBytes);
            wrapped.position(startOfImagePosition);
            //we're going to downsample the image by a factor of 5 horizontal and vertical to get
            //something that's reasonable to display on the phone screen
            int decodeWidth = properties.getWidth() / 5;
            int decodeHeight = properties.getHeight() / 5;
            int samplingFactor = 5;
            // With factor 5, a 4000 x 3000 image gives an 800 x 600 bitmap at 4 bytes per pixel.
            // Every fifth pixel of every fifth row is read as a big-endian short, ByteBuffer's
            // default order. Its high byte becomes the gray R, G and B values, with alpha 255.
            byte[] displayPixels = new byte[decodeWidth * decodeHeight * 4];
            Thread.yield();
            int height = decodeHeight * samplingFactor;
            int width = decodeWidth * samplingFactor;
            int index = 0;
            for (int y = 0; y < height; y += samplingFactor) {
                for (int x = 0; x < width; x += samplingFactor) {
                    // Offsets are absolute: startOfImagePosition + (y * imageWidth + x) * 2. For
                    // example, pixel x 10, y 5 of a 4000-wide image lies (5 * 4000 + 10) * 2 =
                    // 40,020 bytes past the start.
                    short rgb = wrapped.getShort(startOfImagePosition + (y * imageWidth + x) * 2);
                    byte brightness = (byte) (rgb >> 8);
                    displayPixels[index * 4] = brightness;
                    displayPixels[index * 4 + 1] = brightness;
                    displayPixels[index * 4 + 2] = brightness;
                    displayPixels[index * 4 + 3] = (byte) 255;
                    index++;
                }
            }
            Bitmap bm = Bitmap.createBitmap(decodeWidth, decodeHeight, Bitmap.Config.ARGB_8888);
            ByteBuffer b = ByteBuffer.wrap(displayPixels);
            b.rewind();
            bm.copyPixelsFromBuffer(b);
            b.clear();
            wrapped.clear();
            if (getActivity() != null) {
                final Bitmap finalBitmap = bm;
                getActivity().runOnUiThread(() -> {
                    mDngThumbnail.setImageBitmap(Utils.getRoundedCornerBitmap(finalBitmap));
                    exifResolution.setText(imageWidth + " x " + imageHeight);
                    exifFileSize.setText(Utils.fileSizeToString(file.length()));
                    setExifMP(imageWidth*imageHeight);
                });
            }
        } catch(Exception e) {
            // Any failure is only logged, and the stream is closed in finally.
            Log.e("ERROR", "Failed to create DNG preview");
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void positionEXIFAndScreenDecorations() {
        Activity activity = getActivity();
        // Needs both the view and the activity, and returns silently before attach or after
        // detach.
        if (mRootView == null || activity == null) { return; }
        int orientation;
        if (mCameraRollMainActivityInterface != null) {
            orientation = mCameraRollMainActivityInterface.getOrientation();
        } else {
            orientation = 1; //portrait
        }
        //clean view
        navigationBarPaddingPortrait.setVisibility(View.GONE);

        int nonCameraRollLeftPadding;
        int nonCameraRollTopPadding;
        // Measures how much of the real screen lies outside this page: the width difference in
        // landscape, the height difference in portrait. A portrait screen 2400 px tall with a 2300
        // px root gives 100 px of top padding.
        if (orientation != 1) {
            nonCameraRollLeftPadding = Utils.getRealScreenSize(getContext()).x - mRootView.getWidth();
            nonCameraRollTopPadding = 0;
        } else {
            nonCameraRollTopPadding = Utils.getRealScreenSize(getContext()).y - mRootView.getHeight();
            nonCameraRollLeftPadding = 0;
        }
        ViewGroup.LayoutParams params = navigationBarPaddingPortrait.getLayoutParams();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only portrait keeps a bottom spacer as tall as the navigation bar; other orientations
        // collapse it to height 0.
        if (orientation == 1) {
            params.height = Utils.getNavigationBarSizeForOrientation(activity, orientation, nonCameraRollLeftPadding, nonCameraRollTopPadding).y;
        } else {
            params.height = 0;
        }
        navigationBarPaddingPortrait.setLayoutParams(params);

        navigationBarPaddingPortrait.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds to one decimal. For 12,345,678 pixels, 12.345678 * 10 = 123.46 rounds to 123, which
     * gives "12.3 MP".
     */
    private void setExifMP(int numPixels) {
        float mp = (float)Math.round(numPixels/1000000f * 10f) / 10f;
        exifMP.setText(String.format("%.1f MP", mp));
    }

    @Override
    public void onSwipeDown() {
        handleSwipeDown();
    }
    boolean isReturningToCameraRoll = false;
    /**
     * isReturningToCameraRoll stops a second swipe from starting another slide while one is
     * running.
     */
    private void handleSwipeDown() {
        if (isReturningToCameraRoll) { return; }
        isReturningToCameraRoll = true;
        //slide the current media view down out of the screen, then return to the viewfinder
        View fragmentView = null;
        // The sliding view is the DNG container, the video view or the image view, chosen by the
        // same tests the loaders use.
        if (currentPath.endsWith(".dng") || currentPath.endsWith(".DNG")) {
            fragmentView = dngContainer;
        } else if (currentMediaType == 3) {
            fragmentView = mVideoView;
        } else if (currentMediaType == 1) {
            fragmentView = mImageView;
        }
        // The slide distance is the longer side of the page, so the view leaves the screen in any
        // orientation; for example, 1080 x 2340 slides 2340 px.
        int screenWidth = mRootView.getWidth();
        int screenHeight = mRootView.getHeight();
        int diameter;
        if (screenWidth>screenHeight) {
            diameter = screenWidth;
        } else {
            diameter = screenHeight;
        }

        final View finalFragmentView = fragmentView;
        final int finalDiameter = diameter;
        // After the slide, the activity returns to the viewfinder. 100 ms later the view moves
        // back by the same distance with zero duration, ready for the next time the page is shown.
        fragmentView.animate().translationYBy(diameter).setDuration(Globals.normalAnimationSpeed).setInterpolator(new DecelerateInterpolator(2.0f)).withLayer().withEndAction(() -> {
            finalFragmentView.clearAnimation();
            new Handler().post(() -> {
                mCameraRollMainActivityInterface.returnToViewfinder();
                isReturningToCameraRoll = false;
                new Handler().postDelayed(() -> {
                    if (finalFragmentView != null) {
                        finalFragmentView.animate().translationYBy(-finalDiameter).setDuration(0);
                    }
                }, 100);
            });
        });
    }

    private void handlePlayButtonTap() {
        // Playback is refused while this task exists and isn't cancelled. BitmapWorkerTask cancels
        // itself at the end of onPostExecute, and killBitmapLoading cancels a running task, so
        // either of those lets playback start.
        if (bitmapWorkerTask != null && !bitmapWorkerTask.isCancelled()) {
            //return early while the thumbnail task is still loading
            return;
        }
        try {
            // Restores full volume, undoing the mute used on the first seek, then starts playback.
            // A null player throws, and that is only logged.
            if (mCameraRollMainActivityInterface != null) {
                mMediaPlayer.setVolume(100, 100);
                mVideoView.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads video metadata in the background for the info panel. A missing width, height, frame
     * rate or bitrate hides its view and leaves a "-" placeholder. The final texts are posted to
     * the UI thread together.
     */
    private class LoadVideoInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Defaults used when the metadata lacks a value. videoFPS stays null until a frame-rate
         * source is found.
         */
        String videoDurationText = "0:00";
        String videoHeightText = "";
        String videoWidthText = "";
        String videoFPS = null;
        String videoBitsPerSecond = "";
        boolean videoHasLocation = false;
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                MediaMetadataRetriever media = null;
                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                try {
                    int videoFramerate = 0;
                    media = new MediaMetadataRetriever();
                    media.setDataSource(currentPath);
                    String videoDuration = media.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int duration = 0;
                    if (videoDuration != null) {
                        duration = Integer.parseInt(videoDuration);
                        // The duration in ms becomes minutes and remaining seconds; for example,
                        // 125,000 ms gives "02:05".
                        videoDurationText = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(duration),
                                TimeUnit.MILLISECONDS.toSeconds(duration) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                        );
                    }
                    videoHeightText = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (videoHeightText == null) {
                        activity.runOnUiThread(() -> {
                            exifResolution.setVisibility(View.GONE);
                        });
                        videoHeightText = "-";
                    }
                    videoWidthText = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (videoWidthText == null) {
                        activity.runOnUiThread(() -> {
                            exifResolution.setVisibility(View.GONE);
                        });
                        videoWidthText = "-";
                    }
                    // On SDK 28 and up, the frame rate is the frame count divided by the duration
                    // in seconds; for example, 300 frames over 10,000 ms gives 30. Otherwise, or
                    // without a frame count, the capture frame-rate tag is used.
                    if (android.os.Build.VERSION.SDK_INT >= 28) {
                        String videoFramesCaptured = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                        if (videoFramesCaptured != null) {
                            videoFramerate = (int)Float.parseFloat(videoFramesCaptured);
                            videoFPS = "" + (int)(videoFramerate / (duration / 1000f));
                        }
                    }
                    if (videoFPS == null) {
                        String metadataFPS = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                        if (metadataFPS != null) {
                            float videoFPSFloat = Float.parseFloat(metadataFPS);
                            videoFPS = Integer.toString((int)videoFPSFloat);
                        } else {
                            activity.runOnUiThread(() -> {
                                exifVideoFPS.setVisibility(View.GONE);
                            });
                            videoFPS = "-";
                        }
                    }
                    String videoBitrate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (videoBitrate != null) {
                        // The bitrate in bits per second is divided by 1,048,576 and truncated, so
                        // 20,971,520 becomes 20.
                        videoBitsPerSecond = Long.toString(Long.parseLong(videoBitrate) / 1048576);
                    } else {
                        activity.runOnUiThread(() -> {
                            exifVideoBitrate.setVisibility(View.GONE);
                        });
                        videoBitsPerSecond = "-";
                    }
                    String videoLocation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                    // Any non-empty location string shows the location icon.
                    videoHasLocation = (videoLocation != null && !videoLocation.equals(""));
                    activity.runOnUiThread(() -> {
                        if (videoHasLocation) {
                            locationIcon.setVisibility(View.VISIBLE);
                        }
                    });
                    final String finalVideoDurationText = videoDurationText;
                    final String finalVideoWidthText = videoWidthText;
                    final String finalVideoHeightText = videoHeightText;
                    final String finalVideoFPS = videoFPS;
                    final String finalVideobitsPerSecond = videoBitsPerSecond;
                    activity.runOnUiThread(() -> {
                        exifVideoDuration.setText(finalVideoDurationText);
                        exifResolution.setText(finalVideoWidthText + " x " + finalVideoHeightText);
                        exifVideoFPS.setText(finalVideoFPS + " FPS");
                        exifVideoBitrate.setText(finalVideobitsPerSecond + " Mb/s");
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (media != null) {
                        media.release();
                    }
                }
            } catch (Exception ex) {
                // The outer catch covers failures outside the retriever block.
                Log.e("", "Video error happened");
                ex.printStackTrace();
            }

            return null;
        }
    }




    private class GestureListenerVideoView extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap toggles the UI without animation only while the video plays; when it is
            // stopped, taps do nothing here.
            if (mVideoView != null && mVideoView.isPlaying()) {
                showHideUI(!isShowingUI, false);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            // A fling counts as a swipe down when the vertical speed exceeds 500 px/s and the
            // horizontal speed is under half of it. For example, vy 1200 with vx 400 qualifies,
            // but vx 700 does not.
            if (velocityY > 500 && Math.abs(velocityX) < Math.abs(velocityY) * 0.5f) {
                handleSwipeDown();
            }
            return super.onFling(motionEvent, motionEvent1, velocityX, velocityY);
        }
    }

    private class GestureListenerVideoViewTouchCover extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps on the cover flip HIDE_CAMERA_ROLL_UI and toggle the UI with animation, the
            // same as taps on the image views.
            boolean isHiddenCameraRollUI = !Globals.userPrefs.getUserPrefsBoolean("HIDE_CAMERA_ROLL_UI");
            Globals.userPrefs.setUserPrefsBoolean("HIDE_CAMERA_ROLL_UI", isHiddenCameraRollUI);
            showHideUI(!isShowingUI, true);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            if (velocityY > 500 && Math.abs(velocityX) < Math.abs(velocityY) * 0.5f) {
                handleSwipeDown();
            }
            return super.onFling(motionEvent, motionEvent1, velocityX, velocityY);
        }
    }

    /**
     * Loads the main thumbnail off the UI thread. It produces a DNG preview (which setDNGThumbnail
     * shows itself), a scaled image through Utils, or a video frame. Weak references let the views
     * be collected while it runs. It reads the fragment's path and type when it runs, not when it
     * is created.
     */
    class BitmapWorkerTask extends AsyncTask<Boolean, Void, Bitmap> {
        /**
         * needHiRes asks Utils.grabScaledImageThumbnail for the higher-resolution variant;
         * killBitmapLoading sets forceCancel.
         */
        public boolean needHiRes = false;
        public boolean forceCancel = false;
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<VideoView> videoViewReference;

        public BitmapWorkerTask(ImageView imageView, VideoView videoView) {
            imageViewReference = new WeakReference<>(imageView);
            videoViewReference = new WeakReference<>(videoView);
        }

        @Override
        protected void onPreExecute() {
            // Returning early here only logs; doInBackground still runs and checks forceCancel
            // itself.
            if (forceCancel || getActivity() == null) {
                Log.e("ProShot", "returned early form BitmapWorker");
                return;
            }
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Boolean... params) {
            if (forceCancel) {
                return null;
            }
            Bitmap b = null;
            // Lowers this thread's priority while decoding.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (currentPath.endsWith(".dng") || currentPath.endsWith(".DNG")) {
                //handle DNGs
                setDNGThumbnail();
            } else if (currentMediaType == 1) {
                b = Utils.grabScaledImageThumbnail(currentPath, needHiRes, exifOrientation);
            } else if (currentMediaType == 3) {
                MediaMetadataRetriever media = null;
                try {
                    media = new MediaMetadataRetriever();
                    media.setDataSource(currentPath);
                    // Takes the frame at 1000 microseconds, snapped to the closest sync frame.
                    b = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (media != null) {
                        try {
                            media.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A cancel during decoding discards the result.
            if (forceCancel) {
                return null;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The progress bars hide whatever the result. For a DNG the bitmap is null because
            // setDNGThumbnail has already posted its own image.
            loadingThumbnailProgressBar.setVisibility(View.GONE);
            loadingThumbnailProgressBar.setIndeterminate(false);
            loadingDNGProgressBar.setVisibility(View.GONE);
            loadingDNGProgressBar.setIndeterminate(false);

            if (bitmap != null) {
                if (currentMediaType == 1 && imageViewReference != null) {
                    ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        finishedLoadingThumbnail = true;
                    }
                } else if (currentMediaType == 3 && videoViewReference != null) {
                    // For a video, the frame becomes the VideoView background behind the player,
                    // and the view, transparent since update(), becomes opaque. The background is
                    // removed once playback starts.
                    Activity activity = getActivity();
                    VideoView videoView = videoViewReference.get();
                    if (videoView != null && activity != null) {
                        Drawable videoThumbnail = new BitmapDrawable(activity.getResources(), bitmap);
                        mVideoView.setBackground(videoThumbnail);
                        mVideoView.setAlpha(1f);
                        finishedLoadingThumbnail = true;
                    }
                }
            } else if (currentMediaType == 3 && mVideoView != null) {
                // A video without a frame still becomes visible and counts as loaded, so update()
                // stops reloading it.
                mVideoView.setAlpha(1f);
                finishedLoadingThumbnail = true;
            }
            // The task cancels itself when done, and handlePlayButtonTap relies on that to allow
            // playback.
            cancel(true);
        }
    }
    /**
     * Fetches a small image preview right away: a media-store thumbnail bounded to 640 x 480 on
     * SDK 29+, otherwise the low-resolution Utils thumbnail. It runs while the full
     * BitmapWorkerTask waits its 500 ms, and either result counts as a loaded thumbnail.
     */
    class QuickImagePreviewWorkerTask extends AsyncTask<Boolean, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewWeakReference;

        public QuickImagePreviewWorkerTask(ImageView imageView) {
            imageViewWeakReference = new WeakReference<>(imageView);
        }
        @Override
        protected Bitmap doInBackground(Boolean... booleans) {
            Bitmap b = null;
            Activity activity = getActivity();
            if (activity != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 29) {
                        Uri mediaItemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
                        b = activity.getContentResolver().loadThumbnail(mediaItemUri, new Size(640, 480), null);
                    } else {
                        b = Utils.grabScaledImageThumbnail(currentPath, false, exifOrientation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            loadingThumbnailProgressBar.setVisibility(View.GONE);
            loadingThumbnailProgressBar.setIndeterminate(false);
            loadingDNGProgressBar.setVisibility(View.GONE);
            loadingDNGProgressBar.setIndeterminate(false);

            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ImageView imageView = imageViewWeakReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    finishedLoadingThumbnail = true;
                }
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Polls the player every 15 ms while one exists. The time label shows the position once
     * playback has started and the duration before that. The bar shows the position, or the full
     * duration after completion. It reposts itself, so only removeCallbacksAndMessages on
     * seekBarHandler stops it.
     */
    private final Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                try {
                    int duration = mMediaPlayer.getDuration();
                    int currentPos = mMediaPlayer.getCurrentPosition();
                    if (hasVideoPlayStarted) {
                       videoTime.setText("" + Utils.timeInSecondsToTimeStringShort(currentPos/1000));
                    } else {
                        videoTime.setText("" + Utils.timeInSecondsToTimeStringShort(videoDuration/1000));
                    }
                    if (hasVideoPlayCompleted) {
                        videoSeekBar.setProgress(duration);
                    } else {
                        videoSeekBar.setProgress(currentPos);
                    }
                } catch (Exception ex) {
                    //the media player may be in an invalid state by the time this runs
                }
                seekBarHandler.postDelayed(this, 15);
            }
        }
    };

    /**
     * Implemented by the hosting activity. returnToViewfinder leaves the camera roll, and
     * getOrientation returns the orientation code that this class compares against 0, 1 and 8.
     */
    public interface CameraRollMainActivityInterface {
        void returnToViewfinder(boolean... isSwipeGesture);
        int getOrientation();
    }

    /**
     * Kind of item shown, set by update(). handleDelete uses it to decide whether to re-enable
     * edit after a failed delete.
     */
    private enum MEDIA_TYPE {
        IMAGE,
        RAW,
        VIDEO,
        UNKNOWN
    }
}
