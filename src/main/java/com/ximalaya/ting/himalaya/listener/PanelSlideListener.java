/*
 * Drives the now-playing UI inside a SlidingUpPanelLayout as the panel moves between a collapsed
 * bar and the expanded player. The constructor looks up the views once, measures button and panel
 * positions from their current geometry, sizes the album area, sets initial alphas from the panel
 * state, and subscribes to play-state events. onPanelSlide fades the content and moves the bottom
 * controls with the slide offset, while onPanelStateChanged switches touch handling, click
 * listeners, the background and the tracked status. The status field is shared with the RxBus
 * subscription, which collapses the panel and blocks touch when no track is current.
 */
package com.ximalaya.ting.himalaya.listener;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.FloatRange;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.http.ApiClient;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {

  public enum Status {
    EXPANDED,
    COLLAPSED,
    FULLSCREEN
  }

  private static final String TAG = PanelSlideListener.class.getSimpleName();

  private IntEvaluator intEvaluator = new IntEvaluator();

  private FloatEvaluator floatEvaluator = new FloatEvaluator();

  private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

  private final SlidingUpPanelLayout slidingPanel;

  private final Context context;

  private int screenWidth;

  private int screenHeight;

  private int screenHeightBase;

  /**
   * Panel top while collapsed: screen height minus the bottom container height and the status bar
   * height.
   */
  private int collapsedOffsetY;

  /**
   * Translation of the bottom container when fully expanded; it depends on playControlsTopY, so it
   * must be computed after the button positions.
   */
  private int expandedOffsetY;

  /**
   * Translation of the bottom container at slide offset 0, which pushes it down to the screen
   * height.
   */
  private int hiddenOffsetY;

  private int playControlsTopY;

  /**
   * Left x that centers the play/pause button horizontally; the other X fields are laid out from
   * it.
   */
  private int playPauseCenterX;

  private int playPauseLeft;

  private int prev15SecLeft;

  private int nextLeft;

  private int next15SecLeft;

  private int previousLeft;

  private int previousX;

  private int prev15SecX;

  private int nextX;

  private int next15SecX;

  private int iconContainerTop;

  private RoundImageView albumArt;

  private LinearLayout albumContainer;

  private ViewPager contentPager;

  private CirclePageIndicator indicator;

  private ImageView albumCoverArt;

  private TextView albumCoverTitle;

  private TextView albumCoverArtist;

  private ImageView playerBackground;

  private LinearLayout contentLayout;

  private View topContainer;

  private RelativeLayout toolbarLayout;

  private ProgressBar songProgress;

  private TextView artistText;

  private LinearLayout bottomContainer;

  private RelativeLayout iconContainer;

  private ImageView prev15SecButton;

  private ImageView previousButton;

  private ImageView playPauseButton;

  private ImageView nextButton;

  private ImageView next15SecButton;

  private ImageView playQueueButton;

  private ImageView miniPlayPauseButton;

  private RelativeLayout otherIconContainer;

  private LinearLayout seekBarContainer;

  private SeekBar seekBar;


  /**
   * Set by onPanelStateChanged and read by the play-state subscription to decide whether to
   * collapse the panel or re-enable touch.
   */
  private Status status = Status.COLLAPSED;

  public PanelSlideListener(SlidingUpPanelLayout slidingPanel) {
    this.slidingPanel = slidingPanel;
    // Touch starts off, so a collapsed panel is opened by the click listeners instead of by
    // dragging.
    this.slidingPanel.setTouchEnabled(false);

    context = this.slidingPanel.getContext();

    topContainer = this.slidingPanel.findViewById(R.id.top_container);

    toolbarLayout = (RelativeLayout) topContainer.findViewById(R.id.ll_custom_toolbar);
    CoordinatorLayout.LayoutParams tbLp = (CoordinatorLayout.LayoutParams) toolbarLayout.getLayoutParams();
    // Pushes the toolbar down by the status bar height so it sits below the status bar.
    tbLp.setMargins(0, BaseUtil.getStatusBarHeight(context), 0, 0);
    toolbarLayout.setLayoutParams(tbLp);

    albumArt = (RoundImageView) topContainer.findViewById(R.id.album_art);

    albumContainer = (LinearLayout) topContainer.findViewById(R.id.ll_album_container);
    contentPager = (ViewPager) topContainer.findViewById(R.id.vp_content);
    indicator = (CirclePageIndicator) topContainer.findViewById(R.id.indicator);

    albumCoverArt = (ImageView) albumContainer.findViewById(R.id.album_cover_art);
    albumCoverTitle = (TextView) albumContainer.findViewById(R.id.tv_album_cover_title);
    albumCoverArtist = (TextView) albumContainer.findViewById(R.id.tv_album_cover_artist);

    playerBackground = (ImageView) topContainer.findViewById(R.id.img_player_bg);
    contentLayout = (LinearLayout) topContainer.findViewById(R.id.ll_content);
    songProgress = (ProgressBar) topContainer.findViewById(R.id.pb_song_progress_normal);

    artistText = (TextView) topContainer.findViewById(R.id.tv_artist);
    bottomContainer = (LinearLayout) topContainer.findViewById(R.id.ll_bottom_container);
    iconContainer = (RelativeLayout) topContainer.findViewById(R.id.rl_icon_container);

    prev15SecButton = (ImageView) topContainer.findViewById(R.id.iv_prev15sec);

    previousButton = (ImageView) topContainer.findViewById(R.id.iv_previous);

    playPauseButton = (ImageView) topContainer.findViewById(R.id.iv_play_pause);

    nextButton = (ImageView) topContainer.findViewById(R.id.iv_next);

    next15SecButton = (ImageView) topContainer.findViewById(R.id.iv_next15sec);

    playQueueButton = (ImageView) topContainer.findViewById(R.id.iv_playbar_play_queue);

    miniPlayPauseButton = (ImageView) topContainer.findViewById(R.id.iv_playbar_play_pause);

    otherIconContainer = (RelativeLayout) topContainer.findViewById(R.id.ll_other_icon_container);

    seekBarContainer = (LinearLayout) topContainer.findViewById(R.id.ll_seek_bar_container);

    seekBar = (SeekBar) topContainer.findViewById(R.id.sb_seek_song_touch);
    seekBar.setPadding(0,0,0,0);

    screenWidth = DeviceInfo.getDeviceWidth();
    screenHeight = DeviceInfo.getDeviceHeight();
    if (PlayTools.getPlayListSize() == 0) {
      this.slidingPanel.setTouchEnabled(false);
    }
    topContainer.setOnClickListener(v -> onExpandClick(v));

    // Order matters: computeExpandedOffsets reads playControlsTopY, which computeButtonPositions
    // sets.
    computeButtonPositions();
    computeExpandedOffsets();
    computePanelOffsets();
    layoutAlbumContainer();
    layoutAlbumCover();

    // Initial alphas match the current panel state; any other state keeps the views' existing
    // alpha and visibility.
    if (this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
      playerBackground.setAlpha(0);
      contentLayout.setAlpha(1);
      contentLayout.setVisibility(View.VISIBLE);
    } else if (this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      playerBackground.setAlpha(1);
      contentLayout.setAlpha(0);
      contentLayout.setVisibility(View.INVISIBLE);
    }


    subscribePlayState();

  }

  @Override
  public void onPanelSlide(View panel, float slideOffset) {
    contentLayout.setAlpha(floatEvaluator.evaluate(slideOffset, 1, 0));
    // Linear move from hiddenOffsetY at offset 0 to expandedOffsetY at offset 1; e.g. hidden 1920,
    // expanded 1200, offset 0.5 gives 1920 - 720 * 0.5 = 1560.
    bottomContainer.setTranslationY(hiddenOffsetY - (hiddenOffsetY - expandedOffsetY) * slideOffset);
    // The background becomes fully opaque as soon as the panel leaves the collapsed position, not
    // gradually.
    playerBackground.setAlpha((slideOffset > 0) ? 1 : 0);
  }

  @Override
  public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
          SlidingUpPanelLayout.PanelState newState) {

    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
      slidingPanel.setTouchEnabled(true);
      status = Status.EXPANDED;
      // With no artwork drawable, a black background shows instead of a see-through player.
      if (playerBackground.getDrawable() == null) {
        playerBackground.setBackgroundColor(Color.BLACK);
      } else {
        playerBackground.setBackgroundResource(0);
      }
      // A fraction of 1 also starts the toolbar slide-in through setBackgroundFraction.
      setBackgroundFraction(1f);
      contentLayout.setVisibility(View.INVISIBLE);
      prev15SecButton.setClickable(true);
      previousButton.setClickable(true);
      // Removes the expand click so taps on the expanded player do nothing; the collapsed branch
      // installs it again.
      topContainer.setOnClickListener(null);
      // Announces the new panel state on the bus under event code 3; the collapsed branch posts
      // the same code.
      ApiClient.RxBus.getInstance().post(3, SlidingUpPanelLayout.PanelState.EXPANDED);
    } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
      topContainer.setOnClickListener(v -> onContentClick(v));
      // Touch is turned off again while collapsed, so reopening goes through the click listeners
      // and expandPanel.
      slidingPanel.setTouchEnabled(false);
      status = Status.COLLAPSED;
      setBackgroundFraction(0);
      contentLayout.setVisibility(View.VISIBLE);
      contentLayout.setOnClickListener(v -> onToolbarClick(v));
      ApiClient.RxBus.getInstance().post(3, SlidingUpPanelLayout.PanelState.COLLAPSED);
    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
      slidingPanel.setTouchEnabled(true);
      // The toolbar hides while dragging and reappears only through animateToolbarIn once the
      // panel is fully expanded.
      toolbarLayout.setVisibility(View.INVISIBLE);
      contentLayout.setVisibility(View.VISIBLE);
      playerBackground.setAlpha(1);
    }

  }

  final void onExpandClick(View v) {
    expandPanel();
  }

  final void onContentClick(View v) {
    expandPanel();
  }

  private void onToolbarClick(View view) {
    expandPanel();
  }

  private void expandPanel() {
    // Does nothing while there is no current track. Touch may be off while collapsed, so a click
    // expands the panel whenever a track is loaded.
    if (PlayTools.getCurTrack() != null) {
      slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
  }

  /**
   * Compute the panel offset while collapsed, below the bottom container and status bar.
   */
  private void computePanelOffsets() {
    screenHeightBase = screenHeight;
    // For example 1920 - 150 - 75 = 1695 for a 150 px bottom container and a 75 px status bar.
    collapsedOffsetY = screenHeight - bottomContainer.getHeight() - BaseUtil.getStatusBarHeight(context);
  }

  private void layoutAlbumContainer() {
    int topContainerMarginTop = DeviceInfo.dp2px(5);
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) albumContainer.getLayoutParams();
    int offset = 0;
    // When the bottom container reaches the screen bottom, 50 dp is taken off the height.
    if (bottomContainer.getBottom() == screenHeight) {
      offset = DeviceInfo.dp2px(50);
    }
    // Height is a 5 dp margin plus the bottom container's top, the bottom tab height and the
    // status bar height, less that offset.
    layoutParams.height = topContainerMarginTop + bottomContainer.getTop() + context.getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height) + BaseUtil.getStatusBarHeight(context) - offset;
    albumContainer.setLayoutParams(layoutParams);
  }

  private void layoutAlbumCover() {
    int titleArtistDistance = DeviceInfo.dp2px(6);
    // Returns without resizing if any of the needed views is missing.
    if (albumCoverTitle == null || albumCoverArtist == null || albumCoverArt == null || albumContainer == null) return;
    int titleHeight = albumCoverTitle.getHeight();
    int artistHeight = albumCoverArtist.getHeight();

    LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) albumCoverTitle.getLayoutParams();
    LinearLayout.LayoutParams artistLayoutParams = (LinearLayout.LayoutParams) albumCoverArtist.getLayoutParams();
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumCoverArt.getLayoutParams();

    int offset = 0;
    if (bottomContainer.getBottom() == screenHeight) {
      offset = DeviceInfo.dp2px(50);
    }
    // The cover side is the space left above the bottom area after the container paddings, the
    // indicator, the title with its top margin, the artist top margin plus three title heights, a
    // 6 dp gap and the offset.
    layoutParams.height = bottomContainer.getTop() + context.getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height) - albumContainer.getPaddingTop() - albumContainer.getPaddingBottom() - indicator.getHeight() - (titleLayoutParams.topMargin + titleHeight) - (artistLayoutParams.topMargin + titleHeight * 3) - titleArtistDistance - offset;

    // Width copies height so the cover stays square.
    layoutParams.width = layoutParams.height;
    albumCoverArt.setLayoutParams(layoutParams);

  }

  /**
   * Compute the centered positions of the playback control buttons.
   */
  private void computeButtonPositions() {
    prev15SecLeft = prev15SecButton.getLeft();
    previousLeft = previousButton.getLeft();
    playPauseLeft = playPauseButton.getLeft();
    nextLeft = nextButton.getLeft();
    next15SecLeft = next15SecButton.getLeft();

    int prev15SecButtonWidth = prev15SecButton.getWidth();
    int previousButtonWidth = previousButton.getWidth();
    int playPauseButtonWidth = playPauseButton.getWidth();
    int nextButtonWidth = nextButton.getWidth();
    int next15SecButtonWidth = next15SecButton.getWidth();

    int totalButtonsWidth =
            prev15SecButtonWidth + previousButtonWidth + playPauseButtonWidth + nextButtonWidth + next15SecButtonWidth;
    // Six equal gaps: one at each screen edge and four between the five buttons; e.g. width 1080
    // and five 120 px buttons give (1080 - 600) / 6 = 80.
    int padding = (screenWidth - totalButtonsWidth) / 6;

    playPauseCenterX = screenWidth / 2 - playPauseButtonWidth / 2;

    // Continuing the example: play/pause at 480, previous at 280, prev15 at 80, next at 680 and
    // next15 at 880, leaving 80 px on the right.
    previousX = playPauseCenterX - padding - previousButtonWidth;

    prev15SecX = previousX - padding - prev15SecButtonWidth;

    nextX = playPauseCenterX + padding + playPauseButtonWidth;

    next15SecX = nextX + padding + nextButtonWidth;

    iconContainerTop = iconContainer.getTop();

    int otherIconContainerTop = otherIconContainer.getTop();

    int marginTop = DeviceInfo.dp2px(26);

    // Top of the play controls sits 26 dp plus the icon container height above the other icon
    // container.
    playControlsTopY = otherIconContainerTop - iconContainer.getHeight() - marginTop;
  }

  /**
   * Compute panel offsets when it is fully hidden and fully expanded.
   */
  private void computeExpandedOffsets() {
    hiddenOffsetY = screenHeight;
    int marginTop = DeviceInfo.dp2px(15);
    // Leaves room for the seek bar and a 15 dp gap above the play controls.
    expandedOffsetY = playControlsTopY - marginTop - seekBarContainer.getHeight();
  }


  /**
   * Play animation to slide in the action bar toolbar.
   */
  private void animateToolbarIn() {
    // Posting to the toolbar queues the animation on the UI thread after the work already queued
    // there.
    toolbarLayout.post(new Runnable() {
      @Override
      public void run() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.toolbar_slide_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            // Makes the toolbar visible as the slide starts, undoing the INVISIBLE set while
            // dragging.
            toolbarLayout.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
        toolbarLayout.startAnimation(anim);
      }
    });
  }


  private void subscribePlayState() {

    // Listens for event code 1 carrying a PlayableModel, delivered on the main thread;
    // distinctUntilChanged drops an event equal to the previous one.
    Subscription subscription =
            ApiClient.RxBus.getInstance().toObservable(1, PlayableModel.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe(new Action1<PlayableModel>() {
                      public void call(PlayableModel p) {
                        // With no current track, an open panel is collapsed and dragging is
                        // blocked.
                        if (PlayTools.getCurTrack() == null) {
                          // Disable sliding if there's no current track
                          if (PanelSlideListener.this.status == Status.EXPANDED
                                  || PanelSlideListener.this.status == Status.FULLSCREEN) {
                            PanelSlideListener.this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                          }
                          PanelSlideListener.this.slidingPanel.setTouchEnabled(false);
                        } else {
                          // Enable sliding in case it was disabled
                          if (PanelSlideListener.this.status == Status.EXPANDED ||
                                  PanelSlideListener.this.status == Status.FULLSCREEN) {
                            PanelSlideListener.this.slidingPanel.setTouchEnabled(true);
                          }
                        }
                      }
                    }, new Action1<Throwable>() {
                      public void call(Throwable error) {
                      }
                    });
    // Registers the subscription with the bus under this listener instance.
    ApiClient.RxBus.getInstance().addSubscription(this, subscription);
  }

  /**
   * Set fraction of transition to expanded state
   */
  public void setBackgroundFraction(
          @FloatRange(from = 0.0f, to = 1.0f) float fraction) {
    if (playerBackground != null) {
      // E.g. fraction 0.3 gives background alpha 0.3 and content alpha 0.7, so the two always sum
      // to 1.
      playerBackground.setAlpha(fraction);
    }
    if (contentLayout != null) {
      contentLayout.setAlpha(1.0f - fraction);
    }
    // The toolbar slides in only when the panel is fully expanded.
    if (fraction == 1f) {
      animateToolbarIn();
    }
  }
}
