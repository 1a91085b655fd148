/*
 * Runs one flag puzzle game screen in either slide or jigsaw mode, chosen from a stored
 * preference, and ends by timing the solve, saving a best time and moving to GameOver. onCreate
 * restores or reads the Puzzle, loads sounds, wires listeners and calls setupPuzzle, which shows
 * one of the two layouts and builds either the slide grid or a set of jigsaw pieces cut from the
 * helper image. Jigsaw pieces sit in PuzzleGroup views that are dragged by a shared touch
 * listener; on release snapToNeighbors merges adjacent groups and locks groups dropped at their
 * home coordinates. A Chronometer plus the elapsedTime field carry play time across the settings
 * panel, the full-image dialog, pause and resume, and saved state. The SettingsFragment panel is
 * toggled by settingsButton and reports changes back through the listener callbacks, most of which
 * only mark needsReload for the next onReset.
 */
package com.zenlenor.puzzlenationalflaggames

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zenlenor.puzzlenationalflaggames.adapters.PiecesListAdapter
import java.util.Calendar
import java.util.Random
import kotlin.math.abs
import kotlin.math.roundToInt

@Suppress("DEPRECATION", "OverrideDeprecatedMigration")
class GamePlayActivity : BaseActivity(), SettingsFragment.SettingsListener {

    companion object {
        private const val LOG_TAG = "GamePlayActivity"
        /**
         * Bundle key under which settingsOpen is saved and read back, so a recreated screen keeps
         * the state of the settings toggle.
         */
        private const val STATE_OF_FRAGMENT_KEY = "state_of_fragment"
    }

    private var fullImageDialog: Dialog? = null
    /**
     * Every jigsaw piece in creation order, so a piece's index equals its idNo and equals row *
     * size + col; snapToNeighbors relies on this to find neighbours by index. Null until the first
     * jigsaw build, which isPuzzleSolved treats as unsolved.
     */
    private var allPuzzlePieces: ArrayList<PuzzlePiece>? = null
    /**
     * All PuzzleGroup views of the current jigsaw build, one per piece when created; assigned only
     * in setupJigsawPieces, and reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var allPuzzleGroups: ArrayList<PuzzleGroup>
    /**
     * Tag values for btnShowImage in jigsaw mode: the click handler cycles hidden, first, second
     * and back to hidden; both shown states make helperImage visible, but hideHelperImage hides it
     * only from the first state.
     */
    private var hiddenImageTag = 0
    private val firstImageTag = 1
    private val secondImageTag = 2
    private var puzzleBitmap: Bitmap? = null
    private lateinit var helperImage: ImageView
    lateinit var puzzleItem: Puzzle
    /**
     * Set by settings callbacks that need the puzzle rebuilt; consumed and cleared in onReset,
     * which then calls setupPuzzle once.
     */
    private var needsReload = false
    private var jigsawLayout: ViewGroup? = null

    private lateinit var btnShowImage: ImageButton
    /**
     * True while setupPuzzle is building; the rotate button ignores clicks until it is cleared,
     * which happens at once for slide mode and at the end of the posted jigsaw build.
     */
    private var transitioning = false

    private var puzzleRegion: Puzzle.Region? = null
    /**
     * Slide tiles and blank location restored from saved state; setupPuzzle hands them to
     * initPuzzle once, then clears slideTiles and sets blankFirst to 1 so later resets start a new
     * grid.
     */
    private var slideTiles: Array<GridSize?>? = null
    private var blankFirst = 0

    /**
     * Whether the settings fragment was added; saved across recreation and checked by
     * onBackPressed to close the panel instead of leaving the screen.
     */
    private var settingsOpen = false
    lateinit var settingsButton: ToggleButton
    private lateinit var puzzleGroupTouchListener: View.OnTouchListener
    private lateinit var smoothScroller: RecyclerView.SmoothScroller
    private lateinit var piecesListAdapter: PiecesListAdapter
    private lateinit var slidePuzzleView: PuzzleView
    private var settingsFragment: SettingsFragment? = null
    private lateinit var timerView: Chronometer
    /**
     * Play time in milliseconds excluding the currently running span; when the timer resumes, the
     * chronometer base is set to elapsedRealtime minus this value so the display continues from
     * it.
     */
    private var elapsedTime: Long = 0
    private var soundPool: SoundPool? = null

    /**
     * Ids returned by SoundPool.load in onCreate and later passed to SizeConverter.playSound; they
     * stay 0 until onCreate assigns them.
     */
    private var slideClickSoundId = 0
    private var jigsawClickSoundId = 0
    private var jigsawRotateSoundId = 0
    private var starSoundId = 0

    /**
     * Returns at once unless isPuzzleSolved, so callers can invoke it after every move. Otherwise
     * it freezes and stores the time, updates the best time, then plays a star animation chosen by
     * the stored level; the listener passes the star sound to playSound when the animation starts
     * and opens GameOver when it ends.
     */
    private fun showWinAnimation() {
        if (!isPuzzleSolved()) return
        pauseTimerAndSave()
        saveBestTime()
        val animationView = findViewById<LottieAnimationView>(R.id.win_animation_view)!!

        animationView.bringToFront()

        // The level preference defaults to SettingsFragment.minStars; a value outside 1 to 4
        // matches the empty else branch and leaves the view's animation unchanged before
        // playAnimation.
        val stars = AppPreferences.getValue(
            this,
            AppPreferences.settingsPrefsName,
            AppPreferences.puzzleLevelKey,
            SettingsFragment.minStars
        ) as Int

        // Pick the animation for the number of stars
        when (stars) {
            1 -> animationView.setAnimation("one_star_animation.json")
            2 -> animationView.setAnimation("two_stars_animation.json")
            3 -> animationView.setAnimation("three_stars_animation.json")
            4 -> animationView.setAnimation("four_stars_animation.json")
            else -> {}
        }

        // In the shown code this listener is the only caller of openGameOver, so the solved board
        // stays on screen until the animation ends; cancel and repeat are ignored.
        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                SizeConverter.playSound(soundPool,starSoundId,this@GamePlayActivity)
            }
            override fun onAnimationEnd(animation: Animator) {
                openGameOver()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        animationView.playAnimation()
    }

    /**
     * Sets the chronometer base so the display continues from elapsedTime. Example: elapsedTime
     * 5000 and elapsedRealtime 100000 give base 95000, which the chronometer shows as 00:05.
     */
    private fun startTimer() {
        timerView.base = SystemClock.elapsedRealtime() - elapsedTime
        timerView.start()

    }

    /**
     * Returns [left, top, width, height] of the image as drawn inside imageView: width and height
     * are the drawable's intrinsic size times the image matrix scale, and left/top centre that
     * size in the view. Example: a 400x300 drawable at scale 2 in a 1000x600 view gives width 800,
     * height 600, left 100, top 0. A non-positive scale falls back to the intrinsic size and is
     * reported to Crashlytics.
     */
    private fun computeImageBounds(imageView: ImageView): IntArray {
        val out = IntArray(4)
        val m = FloatArray(9)
        imageView.imageMatrix.getValues(m)
        val scaleX = m[Matrix.MSCALE_X]
        val scaleY = m[Matrix.MSCALE_Y]
        val d = imageView.drawable
        val bw = d.intrinsicWidth
        val bh = d.intrinsicHeight
        val drawnW: Int
        val drawnH: Int
        if (scaleX > 0f && scaleY > 0f) {
            drawnW = (bw * scaleX).roundToInt()
            drawnH = (bh * scaleY).roundToInt()
        } else {
            drawnW = bw.toFloat().roundToInt()
            drawnH = bh.toFloat().roundToInt()
            FirebaseCrashlytics.getInstance().recordException(Exception("scaleX or scaleY <= 0"))
        }
        out[2] = drawnW
        out[3] = drawnH
        val cw = imageView.width
        val ch = imageView.height
        // A view that has not been laid out has zero size, so no centring offset can be computed
        // and left and top are set to 0.
        if (cw != 0 && ch != 0) {
            out[0] = (cw - drawnW) / 2
            out[1] = (ch - drawnH) / 2
        } else {
            out[1] = 0
            out[0] = out[1]
        }
        return out
    }

    /**
     * Reads the stored mode name (default SettingsFragment.defaultMode) and converts it with
     * PuzzleMode.valueOf, which throws IllegalArgumentException for a name matching no constant.
     * It is read fresh on each call, so a mode saved in settings is seen by the next caller.
     */
    private fun getPuzzleType(): PuzzleMode {
        val puzzleType = AppPreferences.getValue(
            this,
            AppPreferences.settingsPrefsName,
            AppPreferences.puzzleTypeKey,
            SettingsFragment.defaultMode.toString()
        ) as String
        return PuzzleMode.valueOf(puzzleType)
    }

    /**
     * Starts GameOver with the solved puzzle, whose timeMillis was set by pauseTimerAndSave, and
     * the current level, then finishes this activity so it is removed from the back stack.
     */
    private fun openGameOver() {
        val gameOverIntent = Intent(applicationContext, GameOver::class.java)
            .putExtra(Puzzle.getDefaultName(), puzzleItem)
            .putExtra(
                "LevelCompleted",
                AppPreferences.getValue(
                    this,
                    AppPreferences.settingsPrefsName,
                    AppPreferences.puzzleLevelKey,
                    SettingsFragment.minStars
                ) as Int
            )
        startActivity(gameOverIntent)
        finish()
    }

    /**
     * Removes the settings fragment with the slide-out animation when it is attached, then runs
     * onReset, which applies any pending rebuild; settingsOpen is cleared even when no fragment is
     * found. Reached when settingsButton becomes unchecked, so the setChecked(false) inside
     * onReset changes nothing and does not re-enter the toggle listener.
     */
    private fun closeSettings() {
        val fragmentManager = supportFragmentManager
        val settingsFragment = fragmentManager.findFragmentById(R.id.fragment_settings) as SettingsFragment?
        if (settingsFragment != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_left)
            fragmentTransaction.remove(settingsFragment)
            fragmentTransaction.commit()
            onReset()
        }
        settingsOpen = false
    }

    /**
     * Puts the timer and helper-image controls back to a fresh game: elapsedTime 0 with a running
     * chronometer, the eye button in its hidden state, helper image invisible, and timer
     * visibility from the stored preference (default shown). setupPuzzle calls it first, so every
     * rebuild restarts the clock.
     */
    private fun resetGameState() {
        elapsedTime = 0
        timerView.base = SystemClock.elapsedRealtime() - elapsedTime
        timerView.start()
        btnShowImage.tag = hiddenImageTag
        btnShowImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_visibility_24_0))
        helperImage.visibility = View.INVISIBLE

        // Apply show/hide from saved preferences
        val showTimer = AppPreferences.getValue(
            this,
            AppPreferences.settingsPrefsName,
            AppPreferences.showTimerKey,
            true
        ) as Boolean
        if (showTimer) {
            timerView.visibility = View.VISIBLE
        } else {
            timerView.visibility = View.INVISIBLE
        }
    }

    /**
     * Wires the rotate, settings, eye and scroll buttons and the slide view, and creates
     * puzzleGroupTouchListener; onCreate must call it after the view fields are assigned and
     * before setupPuzzle, since setupJigsawPieces attaches that listener to each group.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        // The rotate button spins once and restarts the puzzle; it is disabled for the 400 ms
        // spin, and setupPuzzle is skipped while a previous build is still transitioning.
        findViewById<ImageView>(R.id.btn_rotate)?.setOnClickListener {
            // Animate Rotation
            val rotate = RotateAnimation(
                0f, -360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 400
                repeatCount = 0
                setAnimationListener(object : android.view.animation.Animation.AnimationListener {
                    override fun onAnimationStart(animation: android.view.animation.Animation) {
                        findViewById<ImageView>(R.id.btn_rotate)?.isEnabled = false
                    }

                    override fun onAnimationEnd(animation: android.view.animation.Animation) {
                        findViewById<ImageView>(R.id.btn_rotate)?.isEnabled = true
                    }

                    override fun onAnimationRepeat(animation: android.view.animation.Animation) {}
                })
            }
            findViewById<ImageView>(R.id.btn_rotate)?.startAnimation(rotate)

            if (!transitioning) setupPuzzle()
        }
        // Slide input is ignored while the slide view reports locked or the settings panel is
        // open; returning false leaves the event unhandled. DOWN and MOVE forward the coordinates,
        // UP plays the click sound when touchUp returns true, and showWinAnimation is called on
        // each release since it does nothing until the grid is solved.
        slidePuzzleView.setOnTouchListener { _, event ->
            if (slidePuzzleView.isLocked() || settingsButton.isChecked) return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    slidePuzzleView.touchDown(event.x, event.y); true
                }

                MotionEvent.ACTION_MOVE -> {
                    slidePuzzleView.touchMove(event.x, event.y); true
                }

                MotionEvent.ACTION_UP -> {
                    if (slidePuzzleView.touchUp(
                            event.x,
                            event.y
                        )
                    ) SizeConverter.playSound(soundPool, slideClickSoundId, this)
                    showWinAnimation(); true
                }
                else -> false
            }
        }

        // Handle settings button toggle
        settingsButton.setOnCheckedChangeListener { _, isChecked ->
            // Animate
            val rotate = if (isChecked) {
                // Checking turns the gear 180 degrees one way and unchecking turns it back; the
                // button is disabled during the 400 ms spin so it cannot be toggled mid-animation.
                RotateAnimation(
                    0f, 180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            } else {
                RotateAnimation(
                    0f, -180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            }.apply {
                duration = 400
                repeatCount = 0
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        settingsButton.isEnabled = false
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        settingsButton.isEnabled = true
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            settingsButton.startAnimation(rotate)

            // Opening the panel stops the clock and closing it resumes it, so time in settings is
            // not counted. closeSettings runs before startTimer, so a pending rebuild has already
            // zeroed elapsedTime and startTimer then bases the clock on 0.
            if (isChecked) {
                openSettings()
            } else {
                closeSettings()
            }
            if (isChecked) {
                stopTimer()
            } else {
                startTimer()
            }
        }

        // Show image button: full image dialog in slide mode, helper image in jigsaw mode
        btnShowImage.setOnClickListener {
            // In slide mode the eye button opens the full-image dialog. In jigsaw mode each click
            // steps the tag through hidden, first and second, swapping the icon; only the step
            // back to hidden hides helperImage.
            if (getPuzzleType() == PuzzleMode.SLIDE) {
                showFullImageDialog()
            } else {
                val imageTag = btnShowImage.tag as Int
                if (imageTag == hiddenImageTag) {
                    btnShowImage.tag = firstImageTag
                    btnShowImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_visibility_24_1))
                    helperImage.visibility = View.VISIBLE
                } else if (imageTag == firstImageTag) {
                    btnShowImage.tag = secondImageTag
                    btnShowImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_visibility_24_2))
                    helperImage.visibility = View.VISIBLE
                } else if (imageTag == secondImageTag) {
                    btnShowImage.tag = hiddenImageTag
                    btnShowImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_visibility_24_0))
                    helperImage.visibility = View.INVISIBLE
                }
            }
        }
        // Set scroll up and down buttons
        findViewById<ImageView>(R.id.btn_scroll_up).setOnClickListener {
            // Runs via post on the list. When the first visible item is not 0, it scrolls back by
            // about one screen: the page size is last visible minus first fully visible, and the
            // target is that many items above the first fully visible one, clamped at 0. Example:
            // items 10 to 15 visible with 11 the first fully visible give a page of 4 and target
            // 7, which SNAP_TO_START puts at the top.
            findViewById<RecyclerView>(R.id.puzzle_pieces_list).post(object : Runnable {
                override fun run() {
                    if ((findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() != 0) {
                        val totalItems = (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        val numVisibleItems =
                            totalItems - (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        Log.d("SCROLL", "positions to scroll : $numVisibleItems")
                        val firstItemIndex = (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        if (firstItemIndex - numVisibleItems >= 0) smoothScroller.targetPosition =
                            firstItemIndex - numVisibleItems else smoothScroller.targetPosition = 0
                        (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).startSmoothScroll(
                            smoothScroller
                        )
                    }
                }
            })
        }

        findViewById<ImageView>(R.id.btn_scroll_down).setOnClickListener {
            // Does nothing when the last item is already fully visible. Otherwise it targets the
            // last partly visible item, which SNAP_TO_START brings to the top; -1 from
            // findLastVisibleItemPosition means no item is visible, and no scroll starts. The
            // adapter read here is set in setupJigsawPieces.
            findViewById<RecyclerView>(R.id.puzzle_pieces_list).post(object : Runnable {
                override fun run() {
                    val lastCompleteVisibleItemIndex = (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    if (lastCompleteVisibleItemIndex != findViewById<RecyclerView>(R.id.puzzle_pieces_list).adapter!!.itemCount - 1) {
                        smoothScroller.targetPosition =
                            (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        if (smoothScroller.targetPosition != -1) (findViewById<RecyclerView>(R.id.puzzle_pieces_list).layoutManager as LinearLayoutManager).startSmoothScroll(
                            smoothScroller
                        )
                    }
                }
            })
        }

        // One listener instance is shared by all PuzzleGroup views, so its fields describe only
        // the gesture in progress and are reset on each ACTION_DOWN. Raw screen coordinates are
        // used because the view moves under the finger, which would shift view-relative
        // coordinates. A drag sets the group's margins, a short still tap rotates it, and on
        // release the group is re-bounded, corrected and passed to snapToNeighbors.
        puzzleGroupTouchListener = object : View.OnTouchListener {

            private var _xDelta = 0f
            private var _yDelta = 0f
            private var startLeft = 0
            private var startTop = 0
            private var startTime: Long = 0
            private var touchSlop = 0
            // Longest press in milliseconds that still counts as a tap for rotating the group.
            private val maxClickInterval = 200

            override fun onTouch(view: View, event: MotionEvent): Boolean {

                // While the settings panel is open, touches fall through unhandled so groups
                // cannot be dragged.
                if (settingsButton.isChecked) return false

                val xCoord = event.rawX
                val yCoord = event.rawY
                val vc = ViewConfiguration.get(view.context)
                touchSlop = vc.scaledTouchSlop

                // Snap distance used both for joining neighbours and for locking a group at its
                // home position in snapToNeighbors; it is computed from SettingsFragment.maxScore
                // through SizeConverter.scaleValue.
                val tolerance = SizeConverter.scaleValue(SettingsFragment.maxScore)
                val puzzleGroup = view as PuzzleGroup
                // A group locked in place consumes the touch but never moves, and the helper image
                // is left as it is.
                if (!puzzleGroup.canMove) return true

                // Hide helper image if shown
                hideHelperImage()
                val layoutParams = puzzleGroup.layoutParams as RelativeLayout.LayoutParams
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        // Remember start time to calculate the interval
                        val current = Calendar.getInstance()
                        startTime = current.timeInMillis
                        // Remember margins
                        startLeft = layoutParams.leftMargin
                        startTop = layoutParams.topMargin
                        // Remember offset at start
                        _xDelta = xCoord - startLeft
                        _yDelta = yCoord - startTop
                        // Bring selected to front
                        view.bringToFront()
                    }

                    // The margin is the raw finger position minus the offset taken at DOWN, so the
                    // group keeps the point where it was grabbed. Example: margin 120 at rawX 300
                    // gives an offset of 180; rawX 350 then sets the margin to 170.
                    MotionEvent.ACTION_MOVE -> {
                        // Move the view according to the distance and new end point
                        layoutParams.leftMargin = (xCoord - _xDelta).toInt()
                        layoutParams.topMargin = (yCoord - _yDelta).toInt()
                        layoutParams.bottomMargin = -1000
                        layoutParams.rightMargin = -1000
                        view.layoutParams = layoutParams
                    }

                    MotionEvent.ACTION_UP -> {
                        // Check for click interval
                        val endTime = Calendar.getInstance()
                        val clickDuration = endTime.timeInMillis - startTime

                        // A short tap without movement rotates the group when rotation is enabled
                        if (Math.abs(layoutParams.leftMargin - startLeft) < touchSlop
                            && Math.abs(layoutParams.topMargin - startTop) < touchSlop
                            && clickDuration < maxClickInterval
                            && (AppPreferences.getValue(
                                this@GamePlayActivity,
                                AppPreferences.settingsPrefsName,
                                AppPreferences.rotatePiecesKey,
                                SettingsFragment.defaultJigsawRotate
                            ) as Boolean)
                        ) {
                            // Rotation happens only when both margins moved less than touchSlop
                            // and the press lasted under maxClickInterval; the rotate sound
                            // follows the rotation.
                            puzzleGroup.rotate()
                            SizeConverter.playSound(soundPool, jigsawRotateSoundId, this@GamePlayActivity)
                        }

                        // Posted so the new margins and rotation are laid out before
                        // updateVirtualBounds runs and correctPosition is called with the puzzle
                        // orientation; snapToNeighbors then compares the laid-out positions of the
                        // pieces.
                        view.post {
                            puzzleGroup.updateVirtualBounds()
                            // Correct position irrespective of whether rotation was performed
                            puzzleGroup.correctPosition(puzzleItem.orientation!!)
                            Log.d(
                                LOG_TAG, "Left margin " + layoutParams.leftMargin + " top margin->"
                                        + layoutParams.topMargin
                            )
                            // Check if piece is close enough to possible neighbours
                            snapToNeighbors(puzzleGroup, tolerance, layoutParams)
                        }
                    }
                }
                // Every action that reaches here returns true, so the group keeps receiving MOVE
                // and UP after its DOWN.
                return true
            }
        }
    }

    /**
     * Jigsaw counts as solved when every piece has isPlaced set and as unsolved while no pieces
     * exist yet; slide mode needs tiles to exist and isSolved to agree.
     */
    private fun isPuzzleSolved(): Boolean {
        if (getPuzzleType() == PuzzleMode.JIGSAW) {
            allPuzzlePieces ?: return false
            for (p in allPuzzlePieces!!) {
                if (!p.isPlaced) {
                    return false
                }
            }
            return true
        } else {
            return slidePuzzleView.mTiles != null && slidePuzzleView.isSolved()
        }
    }

    /**
     * Removes the child and re-adds it at index 0 so it is drawn beneath its siblings; placed
     * pieces thus stay under groups that are still being dragged. A child without a parent is left
     * alone.
     */
    private fun sendViewToBack(child: View) {
        val parent = child.parent as ViewGroup?
        if (null != parent) {
            parent.removeView(child)
            parent.addView(child, 0)
        }
    }

    /**
     * Shows the slide view's currentImage in a dialog with a fixed ratio, 4:3 for landscape
     * puzzles and 3:4 otherwise, and pauses the clock while it is open unless the settings panel
     * already paused it. The close button dismisses it and restarts the timer, again only when
     * settings are closed. Each call builds a new Dialog and stores it in fullImageDialog.
     */
    private fun showFullImageDialog() {
        if (!settingsButton.isChecked) { stopTimer() }
        fullImageDialog = Dialog(this, R.style.SlideImageHelperStyle)
        fullImageDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = fullImageDialog!!.window
        window!!.setGravity(Gravity.CENTER_HORIZONTAL)
        fullImageDialog!!.setContentView(R.layout.full_image_dialog)
        fullImageDialog!!.setCanceledOnTouchOutside(false)
        val localImageView = fullImageDialog!!.findViewById<ImageView>(R.id.iVFullImage)

        if (puzzleItem.orientation == Puzzle.Orientation.LANDSCAPE) {
            val params = localImageView.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "4:3"
        } else {
            val params = localImageView.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "3:4"
        }

        val closeBtn = fullImageDialog!!.findViewById<View>(R.id.bFullScreenClose)
        closeBtn.setOnClickListener {
            fullImageDialog!!.dismiss()
            if (!settingsButton.isChecked) {
                startTimer() }
        }
        localImageView.setImageBitmap(slidePuzzleView.currentImage)

        fullImageDialog!!.show()
    }

    /**
     * Creates a new SettingsFragment, lifts its container above the puzzle views and adds it with
     * the slide-in animation on the back stack; settingsOpen records that the panel is up for
     * onBackPressed and for saved state.
     */
    private fun openSettings() {
        settingsFragment = SettingsFragment()
        findViewById<View>(R.id.fragment_settings).bringToFront()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_left)
        fragmentTransaction.add(R.id.fragment_settings, settingsFragment!!)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
        settingsOpen = true
    }

    /**
     * Cuts the helper image into a size x size grid of PuzzlePiece views, size being the stored
     * puzzle size (default minPieces). The bitmap is scaled to the drawn area from
     * computeImageBounds and cropped; each cell is cut with room for male bumps, masked by a path
     * of straight edges and bump curves, and given two outline strokes. Pieces are added row by
     * row, so idNo equals row * size + col, and xCoord/yCoord hold each piece's home position
     * offset by helperImage's left and top. Must run after helperImage is laid out.
     */
    private fun createPuzzlePieces(): ArrayList<PuzzlePiece> {
        // getting the number of row and columns
        val puzzlePieceNum = AppPreferences.getValue(this@GamePlayActivity,
            AppPreferences.settingsPrefsName,
            AppPreferences.puzzleSizeKey,
            SettingsFragment.minPieces) as Int
        val puzzlePieces = ArrayList<PuzzlePiece>(puzzlePieceNum*puzzlePieceNum)
        // Content area of helper image (actual drawn bitmap rect)
        var bitmapDrawable = helperImage.drawable

        // The cast requires the helper image to hold a BitmapDrawable, which onCreate provides
        // through setImageBitmap.
        val originalImage = (bitmapDrawable as BitmapDrawable).bitmap

        var areaLeftPos: Int
        var areaTopPos: Int
        var areaWidth: Int
        var areaHeight: Int

        val dimensions = computeImageBounds(helperImage)
        // If the drawn size could not be measured, the whole view size is used instead and the
        // fallback is reported to Crashlytics.
        if (dimensions[2] > 0 && dimensions[3] > 0) {
            areaLeftPos  = dimensions[0]
            areaTopPos   = dimensions[1]
            areaWidth    = dimensions[2]
            areaHeight   = dimensions[3]
        } else {
            areaLeftPos  = 0
            areaTopPos   = 0
            areaWidth    = helperImage.width
            areaHeight   = helperImage.height
            FirebaseCrashlytics.getInstance().recordException(Exception("dimensions[2] <= 0 || dimensions[3] <= 0"))
        }

        // Size of the drawn area without the centering margins
        val croppedWidth = areaWidth - abs(areaLeftPos) * 2
        val croppedHeight = areaHeight - abs(areaTopPos) * 2

        // first scaling
        val scaledBitmap = Bitmap.createScaledBitmap(originalImage, areaWidth, areaHeight, true)

        // The scaled bitmap matches the drawn size of the helper image, so piece coordinates taken
        // from it line up with where the helper image shows them. The crop starts at the centring
        // offset and spans croppedWidth x croppedHeight; createBitmap needs that rectangle inside
        // the scaled bitmap, which holds because the offset is subtracted twice from the size.
        val antialisedBitmap = Bitmap.createBitmap(
            scaledBitmap!!,
            abs(areaLeftPos), abs(areaTopPos), croppedWidth, croppedHeight
        )

        // Integer division drops the remainder, so up to size - 1 pixels at the right and bottom
        // of the cropped image belong to no cell. Example: 600 pixels wide and 7 pieces give
        // 85-pixel cells covering 595.
        val pieceWidthWithoutOffset = croppedWidth / puzzlePieceNum
        val pieceHeightWithoutOffset = croppedHeight / puzzlePieceNum

        var curY = 0
        val singlePieceWidth = pieceWidthWithoutOffset
        val singlePieceHeight = pieceHeightWithoutOffset

        var pieceNo = 0
        // curX and curY walk the cell grid in steps of the base cell size; bumps only widen the
        // rectangle cut around each cell.
        for (row in 0 until puzzlePieceNum) {
            var curX = 0
            for (col in 0 until puzzlePieceNum) {
                val puzzlePiece = PuzzlePiece(applicationContext)
                // save the row and col
                puzzlePiece.setRow(row)
                puzzlePiece.setCol(col)
                // assignBumps receives the grid size and the pieces already created; the bump
                // types it sets are read right below to size the offsets.
                puzzlePiece.assignBumps(puzzlePieceNum, puzzlePieceNum, puzzlePieces)

                // Each male bump widens the piece by a quarter of the base cell on that side and
                // is stored in the offset fields that snapToNeighbors subtracts to find the base
                // edge. Example: a 200x160 cell with male bumps left and right gets offsets 50 and
                // 50 and is 300 wide.
                var offsetRight = 0
                if (puzzlePiece.getRightBump() == PuzzlePiece.BumpType.MALE_BUMP) {
                    offsetRight = singlePieceWidth / 4
                    puzzlePiece.offsetXRight = offsetRight
                }

                var offsetLeft = 0
                if (puzzlePiece.leftBump == PuzzlePiece.BumpType.MALE_BUMP) {
                    offsetLeft = singlePieceWidth / 4
                    puzzlePiece.offsetXLeft = offsetLeft
                }

                var offsetTop = 0
                if (puzzlePiece.topBump == PuzzlePiece.BumpType.MALE_BUMP) {
                    offsetTop = singlePieceHeight / 4
                    puzzlePiece.offsetYTop = offsetTop
                }

                var offsetBottom = 0
                if (puzzlePiece.bottomBump == PuzzlePiece.BumpType.MALE_BUMP) {
                    offsetBottom = singlePieceHeight / 4
                    puzzlePiece.offsetYBottom = offsetBottom
                }

                // Depth of a female bump
                val indent = singlePieceWidth / 4
                val toTop = singlePieceHeight / 4
                // Correct position of the piece, including its left and top bumps
                val newCurX = curX - offsetLeft

                // The cut rectangle starts offsetLeft before the cell and offsetTop above it so
                // male bumps on those sides are included; the home coordinates shift by the same
                // amounts plus helperImage's left and top.
                puzzlePiece.xCoord = (newCurX + helperImage.left)
                val newCurY = curY - offsetTop

                puzzlePiece.yCoord = (helperImage.top + newCurY)
                // Lengths from original image
                val pieceWidth = singlePieceWidth + offsetLeft + offsetRight
                puzzlePiece.pieceWidth = pieceWidth
                val pieceHeight = singlePieceHeight + offsetTop + offsetBottom
                puzzlePiece.pieceHeight = pieceHeight

                puzzlePiece.widthWithoutOffset = singlePieceWidth
                puzzlePiece.heightWithoutOffset = singlePieceHeight

                val pieceStartingX: Int
                val pieceStartingY: Int

                // For the first column and row the rectangle starts at 0 so it never begins before
                // the bitmap's edge.
                if (curX == 0) {
                    pieceStartingX = curX
                } else {
                    pieceStartingX = newCurX
                }

                if (curY == 0) {
                    pieceStartingY = curY
                } else {
                    pieceStartingY = newCurY
                }

                // Cuts the rectangular source for this piece, including any male-bump margins; the
                // cut must fit inside the cropped bitmap.
                val pieceBitmap = Bitmap.createBitmap(
                    antialisedBitmap!!, pieceStartingX, pieceStartingY,
                    pieceWidth, pieceHeight)

                puzzlePiece.setImageBitmap(pieceBitmap)
                Log.d("BITMAP", "#########################splitImage: piece no##############: " + pieceNo
                    + " ##### bumps " + puzzlePiece.topBump!!.toString() + " " + puzzlePiece.rightBump
                    + " " + puzzlePiece.bottomBump + " " + puzzlePiece.leftBump)
                Log.d("BITMAP","xCoord :"+puzzlePiece.xCoord+"  yCoord :"+puzzlePiece.yCoord+ " pieceWidth "+singlePieceWidth+" piece Height "+singlePieceHeight+" offsetXLEft "+offsetLeft+" offsetRight "+offsetRight+" offsetYTop "+offsetTop+" offsetYBottom "+offsetBottom)

                // image receives the masked and outlined piece, while imageBorders receives only
                // the outline strokes and becomes borderPuzzleBitmap.
                val image = Bitmap.createBitmap(pieceWidth, pieceHeight, Bitmap.Config.ARGB_8888)
                val imageBorders = Bitmap.createBitmap(pieceWidth, pieceHeight, Bitmap.Config.ARGB_8888)
                val pW = pieceBitmap.width
                val pH = pieceBitmap.height
                // Piece size without the bumps
                val baseWidth = pW - offsetLeft - offsetRight
                val baseHeight = pH - offsetTop - offsetBottom
                val computationCanvas = Canvas(image)
                val computationCanvasForSimplePath = Canvas(imageBorders)

                // define the outline of the piece, edge by edge: top, right, bottom, left
                val path = Path()
                val leftEdge = offsetLeft.toFloat()
                val topEdge = offsetTop.toFloat()
                // The path starts at the cell's top-left corner inside the bump margins and runs
                // clockwise: pieceBumps entries 0 to 3 are top, right, bottom and left, and each
                // edge ends where the next begins. Entry 3 closes the path in each of the three
                // bump branches.
                path.moveTo(leftEdge, topEdge)
                run {
                    var i = 0
                    while (i < 4) {
                        val bumpType = puzzlePiece.pieceBumps!![i]
                        when (bumpType) {
                            PuzzlePiece.BumpType.NO_BUMP -> {
                                if (i == 0) {
                                    path.lineTo((pW - offsetRight).toFloat(), topEdge)
                                }
                                if (i == 1) {
                                    path.lineTo(
                                        (pW - offsetRight).toFloat(),
                                        (pH - offsetBottom).toFloat()
                                    )
                                }
                                if (i == 2) {
                                    path.lineTo(leftEdge, pH.toFloat())
                                }
                                if (i == 3) {
                                    path.close()
                                }
                            }

                            // A male bump leaves the straight edge at 3/8 of its length, bulges
                            // out to the outer border of the cut bitmap (y 0, x pW, y pH or x 0)
                            // at the middle, and returns at 5/8.
                            PuzzlePiece.BumpType.MALE_BUMP -> {
                                if (i == 0) {
                                    path.lineTo((baseWidth * 3 / 8 + offsetLeft).toFloat(), topEdge)
                                    path.cubicTo(
                                        (baseWidth * 9 / 16 + offsetLeft).toFloat(),
                                        topEdge,
                                        leftEdge,
                                        0f,
                                        (baseWidth / 2 + offsetLeft).toFloat(),
                                        0f
                                    )
                                    path.cubicTo(
                                        (offsetLeft + baseWidth).toFloat(),
                                        0f,
                                        (baseWidth * 7 / 16 + offsetLeft).toFloat(),
                                        topEdge,
                                        (baseWidth * 5 / 8 + offsetLeft).toFloat(),
                                        topEdge
                                    )
                                    path.lineTo((pW - offsetRight).toFloat(), topEdge)
                                }
                                if (i == 1) {
                                    val rightEdge = (pW - offsetRight).toFloat()
                                    path.lineTo(rightEdge, (baseHeight * 3 / 8 + offsetTop).toFloat())
                                    path.cubicTo(
                                        rightEdge, (baseHeight * 9 / 16 + offsetTop).toFloat(),
                                        pW.toFloat(), topEdge,
                                        pW.toFloat(), (offsetTop + baseHeight / 2).toFloat()
                                    )
                                    val bottomEdge = (pH - offsetBottom).toFloat()
                                    path.cubicTo(
                                        pW.toFloat(), bottomEdge,
                                        rightEdge, (baseHeight * 7 / 16 + offsetTop).toFloat(),
                                        rightEdge, (offsetTop + baseHeight * 5 / 8).toFloat()
                                    )
                                    path.lineTo(rightEdge, bottomEdge)
                                }
                                if (i == 2) {
                                    val bottomEdge = (pH - offsetBottom).toFloat()
                                    path.lineTo((baseWidth * 5 / 8 + offsetLeft).toFloat(), bottomEdge)
                                    path.cubicTo(
                                        (baseWidth * 7 / 16 + offsetLeft).toFloat(),
                                        bottomEdge,
                                        (pW - offsetRight).toFloat(),
                                        pH.toFloat(),
                                        (baseWidth / 2 + offsetLeft).toFloat(),
                                        pH.toFloat()
                                    )
                                    path.cubicTo(
                                        leftEdge,
                                        pH.toFloat(),
                                        (baseWidth * 9 / 16 + offsetLeft).toFloat(),
                                        bottomEdge,
                                        (baseWidth * 3 / 8 + offsetLeft).toFloat(),
                                        bottomEdge
                                    )
                                    path.lineTo(leftEdge, bottomEdge)
                                }
                                if (i == 3) {
                                    path.lineTo(leftEdge, (baseHeight * 5 / 8 + offsetTop).toFloat())
                                    path.cubicTo(
                                        leftEdge,
                                        (baseHeight * 7 / 16 + offsetTop).toFloat(),
                                        0f,
                                        (pH - offsetBottom).toFloat(),
                                        0f,
                                        (baseHeight / 2 + offsetTop).toFloat()
                                    )
                                    path.cubicTo(
                                        0f,
                                        topEdge,
                                        leftEdge,
                                        (baseHeight * 9 / 16 + offsetTop).toFloat(),
                                        leftEdge,
                                        (baseHeight * 3 / 8 + offsetTop).toFloat()
                                    )
                                    path.close()
                                }
                            }

                            // A female bump leaves at 3/8, dips inward by indent or toTop at the
                            // middle and returns at 5/8; its straight parts run along the bitmap
                            // border because a female side gets no offset, which is 0 there.
                            PuzzlePiece.BumpType.FEMALE_BUMP -> {
                                if (i == 0) {
                                    path.lineTo((baseWidth * 3 / 8 + offsetLeft).toFloat(), 0f)
                                    path.cubicTo(
                                        (baseWidth * 9 / 16 + offsetLeft).toFloat(),
                                        0f,
                                        leftEdge,
                                        toTop.toFloat(),
                                        (offsetLeft + baseWidth / 2).toFloat(),
                                        toTop.toFloat()
                                    )
                                    path.cubicTo(
                                        (offsetLeft + baseWidth).toFloat(),
                                        toTop.toFloat(),
                                        (baseWidth * 7 / 16 + offsetLeft).toFloat(),
                                        0f,
                                        (offsetLeft + baseWidth * 5 / 8).toFloat(),
                                        0f
                                    )
                                    path.lineTo((pW - offsetRight).toFloat(), 0f)
                                }
                                if (i == 1) {
                                    path.lineTo(
                                        pW.toFloat(),
                                        (baseHeight * 3 / 8 + offsetTop).toFloat()
                                    )
                                    val innerX = (pW - indent).toFloat()
                                    path.cubicTo(
                                        pW.toFloat(),
                                        (baseHeight * 9 / 16 + offsetTop).toFloat(),
                                        innerX,
                                        topEdge,
                                        innerX,
                                        (baseHeight / 2 + offsetTop).toFloat()
                                    )
                                    val bottomEdge = (pH - offsetBottom).toFloat()
                                    path.cubicTo(
                                        innerX,
                                        bottomEdge,
                                        pW.toFloat(),
                                        (baseHeight * 7 / 16 + offsetTop).toFloat(),
                                        pW.toFloat(),
                                        (offsetTop + baseHeight * 5 / 8).toFloat()
                                    )
                                    path.lineTo(pW.toFloat(), bottomEdge)
                                }
                                if (i == 2) {
                                    path.lineTo(
                                        (baseWidth * 5 / 8 + offsetLeft).toFloat(),
                                        pH.toFloat()
                                    )
                                    val innerY = (pH - toTop).toFloat()
                                    path.cubicTo(
                                        (baseWidth * 7 / 16 + offsetLeft).toFloat(),
                                        pH.toFloat(),
                                        (pW - offsetRight).toFloat(),
                                        innerY,
                                        (baseWidth / 2 + offsetLeft).toFloat(),
                                        innerY
                                    )
                                    path.cubicTo(
                                        leftEdge,
                                        innerY,
                                        (baseWidth * 9 / 16 + offsetLeft).toFloat(),
                                        pH.toFloat(),
                                        (baseWidth * 3 / 8 + offsetLeft).toFloat(),
                                        pH.toFloat()
                                    )
                                    path.lineTo(leftEdge, pH.toFloat())
                                }
                                if (i == 3) {
                                    path.lineTo(
                                        0f,
                                        (baseHeight * 5 / 8 + offsetTop).toFloat()
                                    )
                                    path.cubicTo(
                                        0f,
                                        (baseHeight * 7 / 16 + offsetTop).toFloat(),
                                        indent.toFloat(),
                                        (pH - offsetBottom).toFloat(),
                                        indent.toFloat(),
                                        (baseHeight / 2 + offsetTop).toFloat()
                                    )
                                    path.cubicTo(
                                        indent.toFloat(),
                                        topEdge,
                                        0f,
                                        (baseHeight * 9 / 16 + offsetTop).toFloat(),
                                        0f,
                                        (baseHeight * 3 / 8 + offsetTop).toFloat()
                                    )
                                    path.close()
                                }
                            }

                            else -> {}
                        }
                        i++
                    }
                }

                // Filling the path and then drawing the bitmap with SRC_IN keeps bitmap pixels
                // only where the path was filled, giving the piece its outline with transparent
                // corners and bump gaps.
                var paint = Paint()
                paint.color = Color.BLACK
                paint.style = Paint.Style.FILL
                computationCanvas.drawPath(path, paint)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                // Draw the bitmap to canvas
                computationCanvas.drawBitmap(pieceBitmap, 0f, 0f, paint)
                // Draw the wide semi-transparent border at the edges
                paint = Paint()
                // The wide stroke is drawn on both bitmaps first, then the thin stroke over it;
                // each stroke is centred on the path, so half of it falls outside the filled
                // shape.
                paint.color = -2130706433
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 8f
                // Draw the path with the paint
                computationCanvas.drawPath(path, paint)
                computationCanvasForSimplePath.drawPath(path, paint)
                // draw the thin inner border of the piece
                paint = Paint()
                paint.color = Int.MIN_VALUE
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 3f
                // Draw the path with the paint
                computationCanvas.drawPath(path, paint)
                computationCanvasForSimplePath.drawPath(path, paint)

                // set the piece bitmap
                puzzlePiece.setImageBitmap(image)
                puzzlePiece.borderPuzzleBitmap = imageBorders
                puzzlePiece.idNo = pieceNo
                puzzlePiece.id = pieceNo
                puzzlePieces.add(puzzlePiece)
                pieceNo++
                curX += pieceWidthWithoutOffset
            }
            curY += pieceHeightWithoutOffset
        }

        return puzzlePieces
    }

    /**
     * Builds the jigsaw in a post on helperImage so the image has been laid out and
     * computeImageBounds sees real sizes. Each piece is wrapped in its own invisible PuzzleGroup
     * added to puzzle_groups_layout, groups get a random quarter-turn when rotation is enabled,
     * and a shuffled copy of the groups feeds the pieces list. Drag listeners go on the list and
     * on the group layout, and transitioning is cleared only after all of this is wired.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupJigsawPieces() {
        allPuzzleGroups = ArrayList()
        helperImage.post {
            allPuzzlePieces = createPuzzlePieces()
            var id = 0
            for (pp in allPuzzlePieces!!) {
                val newGroup = PuzzleGroup(this@GamePlayActivity, id)
                newGroup.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                newGroup.addView(pp)
                newGroup.visibility = View.INVISIBLE
                val puzzleGroupsLayout: RelativeLayout = findViewById(R.id.puzzle_groups_layout)
                puzzleGroupsLayout.addView(newGroup)
                allPuzzleGroups.add(newGroup)
                newGroup.setOnTouchListener(puzzleGroupTouchListener)
                ++id
            }
            for (i in 0 until allPuzzleGroups.size) {
                val canRotate =
                    AppPreferences.getValue(
                        this,
                        AppPreferences.settingsPrefsName,
                        AppPreferences.rotatePiecesKey,
                        SettingsFragment.defaultJigsawRotate
                    ) as Boolean
                // nextInt(4) + 1 yields 1 to 4, so rotations are 90, 180, 270 or 360 degrees and
                // groupRotation becomes 1, 2, 3 or 0; a group turned by 360 counts as upright.
                if (canRotate) {
                    // Get random rotation
                    val sign = Random().nextInt(4) + 1
                    allPuzzleGroups[i].rotation = (sign * 90).toFloat()
                    // Update group variable correspondingly
                    allPuzzleGroups[i].groupRotation = sign % 4
                }
            }
            // Set up the smooth scroller
            smoothScroller = object : LinearSmoothScroller(this@GamePlayActivity) {
                // SNAP_TO_START makes the scroll buttons' target item end up at the top of the
                // list.
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }

            // The list shows a shuffled copy, while allPuzzleGroups keeps creation order for
            // GroupDropListener.
            val plistData = ArrayList(allPuzzleGroups)
            plistData.shuffle()
            val shadowImageView: ImageView = findViewById(R.id.shadow_view)
            piecesListAdapter = PiecesListAdapter(this@GamePlayActivity, plistData, shadowImageView)
            val piecesList: RecyclerView = findViewById(R.id.puzzle_pieces_list)
            piecesList.setAdapter(piecesListAdapter)
            piecesList.setLayoutManager(LinearLayoutManager(this@GamePlayActivity))
            piecesList.setOnDragListener(PieceDragListener())
            val puzzleGroupsLayout: RelativeLayout = findViewById(R.id.puzzle_groups_layout)
            puzzleGroupsLayout.setOnDragListener(
                GroupDropListener(
                    this@GamePlayActivity,
                    allPuzzleGroups,
                    piecesListAdapter,
                    puzzleItem
                )
            )

            transitioning = false
        }
    }

    // Method to reset the game
    private fun setupPuzzle() {
        // Rebuilds the board for the stored mode: resets the timer controls, removes all jigsaw
        // views and shows one of the two layouts. The slide grid is built synchronously and
        // transitioning cleared at once; the jigsaw build is posted and clears the flag at its
        // end.
        transitioning = true
        resetGameState()
        val puzzleGroupsLayout = findViewById<RelativeLayout>(R.id.puzzle_groups_layout)
        puzzleGroupsLayout.removeAllViews()

        if (getPuzzleType() == PuzzleMode.SLIDE) {
            jigsawLayout!!.visibility = View.GONE
            val slidePuzzleLayout: ConstraintLayout = findViewById(R.id.slide_puzzle_layout)
            slidePuzzleLayout.visibility = View.VISIBLE
            val gridSize = AppPreferences.getValue(this, AppPreferences.settingsPrefsName, AppPreferences.puzzleSizeKey, SettingsFragment.minPieces) as Int
            // initPuzzle gets the saved tiles and blank location once; clearing them afterwards
            // makes the next rotate-button reset start a new grid of the stored size.
            slidePuzzleView.initPuzzle(slideTiles, blankFirst, timerView, puzzleItem, gridSize)
            slideTiles = null
            blankFirst = 1
            transitioning = false
        } else if (getPuzzleType() == PuzzleMode.JIGSAW) {
            jigsawLayout!!.visibility = View.VISIBLE
            val slidePuzzleLayout: ConstraintLayout = findViewById(R.id.slide_puzzle_layout)
            slidePuzzleLayout.visibility = View.GONE
            setupJigsawPieces()
        }
    }

    /**
     * Freezes the clock at the solve: computes elapsedTime from the running base, stops the
     * chronometer, re-bases it so the display holds that value, and copies the time into
     * puzzleItem.timeMillis for GameOver. Must be called while the timer is running, since
     * elapsedTime is measured from the current base.
     */
    private fun pauseTimerAndSave(): Long {
        val now = SystemClock.elapsedRealtime()
        elapsedTime = now - timerView.base

        timerView.stop()
        timerView.base = SystemClock.elapsedRealtime() - elapsedTime
        timerView.invalidate()

        puzzleItem.timeMillis = elapsedTime
        return elapsedTime
    }

    /**
     * Stops the chronometer and records the play time so far; startTimer later resumes from this
     * value.
     */
    private fun stopTimer() {
        timerView.stop()
        val now = SystemClock.elapsedRealtime()
        elapsedTime = now - timerView.base
    }

    private fun refreshSlidePuzzle() {
        slidePuzzleView.refresh()
        slidePuzzleView.invalidate()
    }

    /**
     * The results key combines region, puzzle index, mode and level, so each combination keeps its
     * own best. A stored 0 means no record yet; otherwise only a shorter time replaces it.
     * Example: best 60000 ms and this run 45000 ms store 45000. Needs puzzleRegion, set in
     * onCreate.
     */
    private fun saveBestTime() {
        val key = SizeConverter.buildPrefKey(
            puzzleRegion!!,
            puzzleItem.index,
            getPuzzleType(),
            AppPreferences.getValue(this, AppPreferences.settingsPrefsName, AppPreferences.puzzleLevelKey, SettingsFragment.minStars) as Int
        )
        val currentBest = AppPreferences.getValue(this, AppPreferences.resultsPrefsName, key, 0L) as Long
        if (currentBest == 0L || elapsedTime < currentBest) {
            AppPreferences.putValue(this, AppPreferences.resultsPrefsName, key, elapsedTime)
        }
    }

    /**
     * Called when a group is touched; it hides the helper image only from the first shown state,
     * so the second state keeps the image visible while dragging.
     */
    fun hideHelperImage() {
        val imageTag = btnShowImage.tag as Int
        if (imageTag == firstImageTag) {
            btnShowImage.tag = hiddenImageTag
            helperImage.visibility = View.INVISIBLE
            btnShowImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_visibility_24_0))
        }
    }

    /**
     * Joins the dropped group with at most one adjacent group, then locks the group if every piece
     * sits at its home position. Neighbours are found by index in allPuzzlePieces: idNo - 1 left,
     * idNo + 1 right, idNo minus or plus size above and below, which holds because pieces were
     * created row by row. Joining and locking both need groupRotation 0, and tolerance bounds both
     * the edge gap and the home-position error.
     */
    fun snapToNeighbors(activeGroup: PuzzleGroup, tolerance: Double,
                        activeGroupParams: RelativeLayout.LayoutParams) {
        // Check if piece is close enough to possible neighbours
        val puzzlePieceNum = AppPreferences.getValue(this@GamePlayActivity,
            AppPreferences.settingsPrefsName,
            AppPreferences.puzzleSizeKey,
            SettingsFragment.minPieces) as Int

        // Check for neighbours
        if (activeGroup.groupRotation == 0) loop@ for (ap in activeGroup.grouppedPieces) {
            // Check left neighbour
            if (ap.col != 0 && !ap.isConnectedLeft) {
                // Get left neighbour
                val lp = allPuzzlePieces!![ap.idNo - 1]
                // Edges are compared without bumps: this piece's left base edge (group left +
                // piece left + offsetXLeft) against the neighbour's right base edge (its left +
                // its group's left + pieceWidth - offsetXRight), with the top base edges aligned
                // vertically. Example: edges at 310 and 305 give xDiff 5, which joins when
                // tolerance is at least 5.
                if (!lp.isPlaced) {
                    val xDiff: Int = abs(
                        activeGroup.left + ap.left + ap.offsetXLeft
                                - (lp.left + (lp.parent as ViewGroup).left
                                + lp.pieceWidth - lp.offsetXRight))
                    val yDiff: Int = abs(
                        activeGroup.top + ap.top + ap.offsetYTop
                                - (lp.top + (lp.parent as ViewGroup).top + lp.offsetYTop)
                    )
                    Log.d("STOP_MOVE_CONNECT_LEFT", "xdiff: $xDiff yDiff: $yDiff")
                    if (xDiff <= tolerance && yDiff <= tolerance) {
                        // Only connect to a group that is not rotated
                        if ((lp.parent as PuzzleGroup).groupRotation == 0) {
                            Log.d("STOP_MOVE_CREATED", "------------------>")
                            // Both pieces record the joined side so that edge is not tested again;
                            // for left and top neighbours the neighbour's group absorbs the
                            // dragged group, and break@loop ends the scan after this one merge.
                            ap.isConnectedLeft = true
                            lp.isConnectedRight = true
                            // Merge groups
                            (lp.parent as PuzzleGroup).mergeGroup(activeGroup)
                            // Snap sound
                            SizeConverter.playSound(soundPool, jigsawClickSoundId, this)
                            // Break the search loop; group merging made
                            break@loop
                        }
                    }
                }
            }
            // Check top neighbour
            if (ap.row != 0 && !ap.isConnectedTop) {
                // Get top neighbour
                val lp = allPuzzlePieces!![ap.idNo - puzzlePieceNum]
                // Top neighbour: x compares both left base edges, y compares this top base edge
                // with the neighbour's bottom base edge (top + pieceHeight - offsetYBottom).
                if (!lp.isPlaced) {
                    val xDiff: Int = abs(
                        activeGroup.left + ap.left + ap.offsetXLeft
                                - (lp.left + (lp.parent as ViewGroup).left + lp.offsetXLeft))
                    val yDiff: Int = abs(
                        activeGroup.top + ap.top + ap.offsetYTop
                                - (lp.top + (lp.parent as ViewGroup).top +
                                lp.pieceHeight - lp.offsetYBottom)
                    )
                    Log.d("STOP_MOVE_CONNECT_TOP", "xdiff: $xDiff yDiff: $yDiff")
                    if (xDiff <= tolerance && yDiff <= tolerance) {
                        // Only connect to a group that is not rotated
                        if ((lp.parent as PuzzleGroup).groupRotation == 0) {
                            Log.d("STOP_MOVE_CREATED", "------------------>")
                            ap.isConnectedTop = true
                            lp.isConnectedBottom = true
                            // Merge groups
                            (lp.parent as PuzzleGroup).mergeGroup(activeGroup)
                            // Snap sound
                            SizeConverter.playSound(soundPool, jigsawClickSoundId, this)
                            // Break the search loop; group merging made
                            break@loop
                        }
                    }
                }
            }
            // Check right neighbour
            if (ap.col != puzzlePieceNum - 1 && !ap.isConnectedRight) {
                // Get right neighbour
                val lp = allPuzzlePieces!![ap.idNo + 1]
                // Right neighbour mirrors the left case with the roles swapped, and here the
                // dragged group absorbs the neighbour's group.
                if (!lp.isPlaced) {
                    val xDiff: Int = abs(
                        activeGroup.left + ap.left + ap.pieceWidth - ap.offsetXRight
                                - (lp.left + (lp.parent as ViewGroup).left + lp.offsetXLeft))
                    val yDiff: Int = abs(
                        activeGroup.top + ap.top + ap.offsetYTop
                                - (lp.top + (lp.parent as ViewGroup).top + lp.offsetYTop)
                    )
                    Log.d("STOP_MOVE_CONNECT_RIGHT", "xdiff: $xDiff yDiff: $yDiff")
                    if (xDiff <= tolerance && yDiff <= tolerance) {
                        // Only connect to a group that is not rotated
                        if ((lp.parent as PuzzleGroup).groupRotation == 0) {
                            Log.d("STOP_MOVE_CREATED", "------------------>")
                            ap.isConnectedRight = true
                            lp.isConnectedLeft = true
                            // Merge groups
                            activeGroup.mergeGroup((lp.parent as PuzzleGroup))
                            // Snap sound
                            SizeConverter.playSound(soundPool, jigsawClickSoundId, this)
                            // Break the search loop; group merging made
                            break@loop
                        }
                    }
                }
            }
            // Check bottom neighbour
            if (ap.row != puzzlePieceNum - 1 && !ap.isConnectedBottom) {
                // Get bottom neighbour
                val lp = allPuzzlePieces!![ap.idNo + puzzlePieceNum]
                // Bottom neighbour compares this bottom base edge with the neighbour's top base
                // edge; the dragged group absorbs the neighbour's group.
                if (!lp.isPlaced) {
                    val xDiff: Int = abs(
                        activeGroup.left + ap.left + ap.offsetXLeft
                                - (lp.left + (lp.parent as ViewGroup).left + lp.offsetXLeft))
                    val yDiff: Int = abs(
                        activeGroup.top + ap.top + ap.pieceHeight - ap.offsetYBottom
                                - (lp.top + (lp.parent as ViewGroup).top + lp.offsetYTop)
                    )
                    Log.d("STOP_MOVE_CONNECT_BOTT", "xdiff: $xDiff yDiff: $yDiff")
                    if (xDiff <= tolerance && yDiff <= tolerance) {
                        // Only connect to a group that is not rotated
                        if ((lp.parent as PuzzleGroup).groupRotation == 0) {
                            Log.d("STOP_MOVE_CREATED", "------------------>")
                            ap.isConnectedBottom = true
                            lp.isConnectedTop = true
                            // Merge groups
                            activeGroup.mergeGroup((lp.parent as PuzzleGroup))
                            // Snap sound
                            SizeConverter.playSound(soundPool, jigsawClickSoundId, this)
                            // Break the search loop; group merging made
                            break@loop
                        }
                    }
                }
            }
        }
        // Check if group fits to grid position
        var puzzleSolved = true
        // puzzleSolved here covers this group only: each piece must be within tolerance of its
        // xCoord/yCoord, measured as the group's layout margins plus the piece's position inside
        // the group, and the group must be unrotated.
        for (gp in activeGroup.grouppedPieces) {
            val xDiff: Int = abs(gp.xCoord - (activeGroupParams.leftMargin + gp.left))
            val yDiff: Int = abs(gp.yCoord - (activeGroupParams.topMargin + gp.top))
            if (!(xDiff <= tolerance && yDiff <= tolerance && activeGroup.groupRotation == 0)) {
                puzzleSolved = false
                break
            }
        }
        // When the group is home and hasConnectablePiece agrees, the group stops moving and each
        // piece moves into puzzle_groups_layout at its home margins, marked placed and sent to the
        // back. The pieces are copied out and the group emptied first, since a view can be added
        // only once it has no parent. showWinAnimation then checks whether every piece is placed.
        if (puzzleSolved && activeGroup.hasConnectablePiece(allPuzzlePieces!!)) {
            activeGroup.canMove = false
            val groupPieces = arrayListOf<PuzzlePiece>()
            for (apc in activeGroup.grouppedPieces) {
                groupPieces.add(apc)
            }
            activeGroup.removeAllViews()
            for (piece in groupPieces) {
                val puzzleGroupsLayout: RelativeLayout = findViewById(R.id.puzzle_groups_layout)
                puzzleGroupsLayout.addView(piece)
                piece.isPlaced = true
                val lp = piece.layoutParams as RelativeLayout.LayoutParams
                lp.leftMargin = piece.xCoord
                lp.topMargin = piece.yCoord
                piece.layoutParams = lp
                sendViewToBack(piece)
            }
            SizeConverter.playSound(soundPool, jigsawClickSoundId, this )
            showWinAnimation()
        }
    }

    /**
     * Mode changes only flag a rebuild; it happens in onReset when the panel closes.
     */
    override fun onModeChanged(newPuzzleType: PuzzleMode) {
        needsReload = true
    }
    override fun onSoundChanged(enabled: Boolean) {
    }
    override fun onJigsawRotateChanged(enabled: Boolean) {
        needsReload = true
    }
    /**
     * The slide setting is applied at once by refreshing the slide view, without a rebuild.
     */
    override fun onSlideRotateChanged(enabled: Boolean) {
        refreshSlidePuzzle()
    }
    /**
     * Unchecks settingsButton, which through its listener closes the panel and resumes the timer
     * if it was still checked, then rebuilds when a setting asked for it. needsReload is cleared
     * before setupPuzzle, so when setChecked re-enters onReset through closeSettings only one of
     * the calls rebuilds.
     */
    override fun onReset() {
        settingsButton.setChecked(false)
        if (needsReload) {
            needsReload = false
            setupPuzzle() }
    }
    override fun onTimeChanged(show: Boolean) {
        if (show) {
            timerView.visibility = View.VISIBLE
        } else {
            timerView.visibility = View.INVISIBLE
        }
    }
    override fun onResetConfirmed() {
        needsReload = true
    }
    override fun onPiecesChanged(pieces: Int) {
        needsReload = true
    }

    /**
     * With the panel open, back only unchecks the toggle, whose listener closes the panel;
     * otherwise it starts MainActivity and finishes this screen.
     */
    override fun onBackPressed() {
        if (settingsOpen) {
            settingsButton.setChecked(false)
        } else {
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    /**
     * Restores or reads the Puzzle, then builds the screen in order: layout, helper bitmap,
     * sounds, view lookups, listeners, and finally setupPuzzle. setupListeners needs the views,
     * and setupPuzzle needs puzzleGroupTouchListener and the helper image's bitmap.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restore puzzle list before any puzzle item
            if (savedInstanceState.getParcelableArrayList<Puzzle>("PuzzleArrayList") != null) {
                BaseApplication.puzzleArrayList =
                    savedInstanceState.getParcelableArrayList<Puzzle>("PuzzleArrayList") as ArrayList<Puzzle>
            }

            // When no puzzle was saved, falls back to BaseApplication.puzzleArrayList at the
            // stored indexStartedKey (default the EUROPE ordinal); that index must lie within the
            // list.
            puzzleItem = savedInstanceState.getParcelable<Puzzle>(Puzzle.getDefaultName())
                ?: BaseApplication.puzzleArrayList[AppPreferences.getValue(
                    this,
                    AppPreferences.settingsPrefsName,
                    AppPreferences.indexStartedKey,
                    Puzzle.Region.EUROPE.ordinal
                ) as Int]

            // Saved tiles come back as a Parcelable array, and elements that are not GridSize
            // become null. The saved blank position is used only together with saved tiles;
            // otherwise it is 1 as on a fresh start.
            slideTiles = savedInstanceState
                .getParcelableArray(GridSize.getTilesKey())
                ?.map { it as? GridSize }
                ?.toTypedArray()
            if (slideTiles != null) {
                blankFirst = savedInstanceState.getInt("blank_first")
            } else {
                blankFirst = 1
            }

            settingsOpen = savedInstanceState.getBoolean(STATE_OF_FRAGMENT_KEY)
            // The fragment manager restores an attached settings fragment by itself, so only the
            // reference is looked up here.
            settingsFragment = supportFragmentManager.findFragmentById(R.id.fragment_settings) as SettingsFragment?
        } else {
            // Fresh launch
            puzzleItem = intent.getParcelableExtra<Puzzle>(Puzzle.getDefaultName())
                ?: BaseApplication.puzzleArrayList[AppPreferences.getValue(
                    this,
                    AppPreferences.settingsPrefsName,
                    AppPreferences.indexStartedKey,
                    Puzzle.Region.EUROPE.ordinal
                ) as Int]
            slideTiles = null
            blankFirst = 1
        }

        // Region of the puzzle, used for the best-time key
        puzzleRegion = puzzleItem.region

        // Inflate layout
        setContentView(R.layout.activity_gameplay)

        // Create bitmap
        puzzleBitmap = BitmapFactory.decodeResource(resources, puzzleItem.image)

        // Create a sound pool with maximum 2 concurrent streams and load the sounds
        soundPool = SoundPool(2, AudioManager.STREAM_MUSIC,0)

        // SoundPool.load returns an id at once while loading continues in the background.
        slideClickSoundId = soundPool!!.load(this, R.raw.slide_click,0)
        jigsawClickSoundId = soundPool!!.load(this, R.raw.jigsaw_click,0)
        jigsawRotateSoundId = soundPool!!.load(this, R.raw.jigsaw_rotate,0)
        starSoundId = soundPool!!.load(this, R.raw.star,0)
        // Find views
        helperImage = findViewById(R.id.helper_image)
        jigsawLayout = findViewById(R.id.main_jigsaw_puzzle_layout)
        slidePuzzleView = findViewById(R.id.slide_puzzle_view)
        timerView = findViewById(R.id.timer_view)
        btnShowImage = findViewById(R.id.btn_show_image)
        settingsButton = findViewById(R.id.btn_settings)

        // The toggle is set before setupListeners attaches its listener, so restoring the checked
        // state does not run openSettings again for a panel the fragment manager already restored.
        settingsButton.setChecked(settingsOpen)

        // Set up listeners
        setupListeners()

        val showNumbers = AppPreferences.getValue(
            this,
            AppPreferences.settingsPrefsName,
            AppPreferences.showNumbersKey,
            SettingsFragment.defaultSlideRotate
        ) as Boolean
        val showImage = AppPreferences.getValue(
            this,
            AppPreferences.settingsPrefsName,
            AppPreferences.showImageKey,
            true
        ) as Boolean

        // The helper image must hold the puzzle bitmap before setupPuzzle, since
        // createPuzzlePieces cuts the pieces from this drawable.
        helperImage.setImageBitmap(puzzleBitmap)

        setupPuzzle()
        // elapsedTime is restored after setupPuzzle because resetGameState inside it sets
        // elapsedTime to 0; onResume then re-bases the chronometer with the restored value.
        savedInstanceState?.let { elapsedTime = it.getLong("time") }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the sound pool created in onCreate; the ids stored in the sound fields are no
        // longer usable after this.
        soundPool!!.release()
    }
    override fun onPause() {
        super.onPause()
        // Update elapsed time unless solved or paused by the settings panel
        if (!isPuzzleSolved() && !settingsButton.isChecked) {
            val now2 = SystemClock.elapsedRealtime()
            elapsedTime = now2 - timerView.base
        }
        // elapsedTime is left as it is when solved or when settings are open, since
        // pauseTimerAndSave or stopTimer already recorded it and the unchanged base would add the
        // paused span.
        timerView.stop()
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d(LOG_TAG, "onRestoreInstanceState: Variables are restored")
    }
    /**
     * Starts the clock unless settings are open, then re-bases it from elapsedTime so time spent
     * in the background is not counted, and starts it again only while the puzzle is unsolved and
     * settings are closed.
     */
    override fun onResume() {
        super.onResume()
        if (!settingsButton.isChecked) startTimer()
        slidePuzzleView.refresh()
        // Re-sync base in case activity was backgrounded
        timerView.base = SystemClock.elapsedRealtime() - elapsedTime
        if (!isPuzzleSolved() && !settingsButton.isChecked) {
            timerView.start()
        }
    }
    /**
     * Saves time, panel state, puzzle, puzzle list, slide tiles and blank location under the keys
     * onCreate reads back; the tiles entry is null when the slide view has no tiles.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(LOG_TAG, "onSaveInstanceState: ")
        outState.putLong("time", elapsedTime)
        outState.putBoolean(STATE_OF_FRAGMENT_KEY,settingsOpen)
        outState.putParcelable(Puzzle.getDefaultName(), puzzleItem)
        outState.putParcelableArrayList("PuzzleArrayList",BaseApplication.puzzleArrayList)
        // Save slide puzzle state (if present)
        outState.putParcelableArray(GridSize.getTilesKey(),slidePuzzleView.mTiles?.map { it } ?.toTypedArray())
        outState.putInt("blank_first",slidePuzzleView.mBlankLocation)
        super.onSaveInstanceState(outState)
    }
}
