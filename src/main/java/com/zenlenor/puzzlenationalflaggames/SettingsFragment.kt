/*
 * Shows the puzzle settings screen, keeps each choice in AppPreferences and tells the hosting
 * activity about every change through SettingsListener. onAttach takes the host as the listener,
 * then onCreateView inflates the layout, finds the views, loads the stored values into them and
 * only then attaches the change listeners. The chosen mode, the side length of the puzzle grid and
 * the mode's switch (numbers or rotation) together decide a level of one to four stars. That level
 * is drawn as filled stars and saved under puzzleLevelKey.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

class SettingsFragment : Fragment() {

    /**
     * Fixed limits and defaults, each exposed through a read-only getter.
     */
    companion object Defaults {

        // min && max Puzzle pieces
        private const val MIN_PIECES = 3
        /**
         * Pieces are counted per side, so the range 3 to 6 gives grids of 9 to 36 pieces.
         */
        private const val MAX_PIECES = 6
        private const val MAX_STARS = 4
        private const val FOURTH_STAR_PIECES = 7
        private const val MAX_SCORE = 100

        private const val MIN_STARS = 1

        val maxStars: Int
            get() = MAX_STARS
        val maxPieces: Int
            get() = MAX_PIECES
        val minPieces: Int
            get() = MIN_PIECES
        val maxScore: Int
            get() = MAX_SCORE
        val minStars: Int
            get() = MIN_STARS
        val fourthStarPieces: Int
            get() = FOURTH_STAR_PIECES

        /**
         * Used whenever no puzzle type has been stored yet.
         */
        private val DEFAULT_MODE: PuzzleMode = PuzzleMode.JIGSAW
        val defaultMode: PuzzleMode
            get() = DEFAULT_MODE

        private const val DEFAULT_JIGSAW_ROTATE: Boolean = false
        private const val DEFAULT_SLIDE_ROTATE: Boolean = true

        val defaultJigsawRotate: Boolean
            get() = DEFAULT_JIGSAW_ROTATE
        val defaultSlideRotate: Boolean
            get() = DEFAULT_SLIDE_ROTATE
    }

    /**
     * The hosting activity must implement this, or onAttach throws. The close button fires
     * onReset, and onResetConfirmed fires only after the results store has been cleared.
     */
    interface SettingsListener {
        fun onTimeChanged(on: Boolean)
        fun onPiecesChanged(pieces: Int)
        fun onModeChanged(mode: PuzzleMode)
        fun onReset()
        fun onResetConfirmed()
        fun onSoundChanged(on: Boolean)
        fun onJigsawRotateChanged(rotate: Boolean)
        fun onSlideRotateChanged(rotate: Boolean)
    }

    private var btnClose: ImageButton? = null
    private var optSlidingPuzzle: RadioButton? = null
    private var optJigsawPuzzle: RadioButton? = null
    private var seekPuzzlePieces: SeekBar? = null
    private var txtPuzzlePieces: TextView? = null
    private var switchNumberRotate: SwitchCompat? = null
    private var switchTime: SwitchCompat? = null
    private var switchSound: SwitchCompat? = null
    private var btnReset: Button? = null
    private lateinit var starImageArray: Array<ImageView?>

    /**
     * Pieces per side, with pieces * pieces shown as the total. It stays 0 until bindValues loads
     * it, and updateStarsForPieces leaves the stars alone for 0.
     */
    private var pieces: Int = 0
    /**
     * Set to true while the seek bar flips the mode switch. The switch listener then still saves
     * the value and updates the stars but skips notifying the host.
     */
    private var suppressListener: Boolean = false

    private var listener: SettingsListener? = null

    /**
     * Read again from preferences on every access, falling back to DEFAULT_MODE when nothing is
     * stored. valueOf throws IllegalArgumentException if the stored text is not a PuzzleMode name.
     */
    private val puzzleMode: PuzzleMode
        get() {
            val typeStr = (AppPreferences.getValue(
                requireContext(),
                AppPreferences.settingsPrefsName,
                AppPreferences.puzzleTypeKey,
                DEFAULT_MODE.toString()
            ) ?: DEFAULT_MODE.toString()) as String
            return PuzzleMode.valueOf(typeStr)
        }

    /**
     * Inicjalizuje interfejs, odpala funkcje bindViews, bindValues i setupListeners. Wyświetla widok.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Wstawiamy layout
        val view = inflater.inflate(
            R.layout.settings_fragment,
            container, false
        )

        // Ładuje widoki z xml
        bindViews(view, savedInstanceState)
        //Przypisuje wartości
        bindValues()

        // Listeners go on after bindValues, so the isChecked and progress values set during the
        // first load do not fire them.
        setupListeners()

        return view
    }

    /**
     * Sprawdza czy kontekst jest instancją SettingsListener.
     * Zapisuje to w zmiennej listener
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast when the host cannot receive settings callbacks.
        if (context is SettingsListener) {
            listener = context
        } else {
            throw ClassCastException(context.toString() + "Context must be SettingsListener")
        }
    }

    /**
     * Przyciski dodające funkcjonalność, sprawdza
     * ustawienia po zmianie
     */
    private fun setupListeners() {
        // Listener dla przełącznika numerów lub obracania elementów
        switchNumberRotate?.setOnCheckedChangeListener { _, isChecked ->
            // Numbers selected
            if (puzzleMode == PuzzleMode.SLIDE) {
                // In SLIDE mode the shared switch means show numbers, so it is saved under
                // showNumbersKey. The stars are recomputed because, at 6 pieces, this flag changes
                // the level.
                AppPreferences.putValue(
                    requireContext(),
                    AppPreferences.settingsPrefsName,
                    AppPreferences.showNumbersKey,
                    isChecked
                )
                updateStarsForPieces()
                // Skipped during the seek bar's temporary flip, so the host only sees real
                // changes.
                if (listener != null && !suppressListener) {
                    listener!!.onSlideRotateChanged(isChecked)
                }
            }
            // Rotate selected
            if (puzzleMode == PuzzleMode.JIGSAW) {
                // In JIGSAW mode the same switch means rotate pieces, so it is saved under
                // rotatePiecesKey. Only one of the two branches can match, because both read the
                // same stored mode.
                AppPreferences.putValue(
                    requireContext(),
                    AppPreferences.settingsPrefsName,
                    AppPreferences.rotatePiecesKey,
                    isChecked
                )
                updateStarsForPieces()
                if (listener != null && !suppressListener) {
                    listener!!.onJigsawRotateChanged(isChecked)
                }
            }
        }

        // Włączanie lub wyłączanie dźwięku
        switchSound?.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.putValue(
                requireContext(),
                AppPreferences.settingsPrefsName,
                AppPreferences.soundKey,
                isChecked
            )
            // Sound and timer changes are saved first and then reported, with no effect on stars.
            listener?.onSoundChanged(isChecked)
        }

        // Włączanie lub wyłączanie wyświetlania czasu
        switchTime?.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.putValue(
                requireContext(),
                AppPreferences.settingsPrefsName,
                AppPreferences.showTimerKey,
                isChecked
            )
            listener?.onTimeChanged(isChecked)
        }

        // Listener dla przycisku zamknij
        btnClose?.setOnClickListener { listener?.onReset() }

        // Listener dla wyboru trybu Jigsaw
        optJigsawPuzzle?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The new mode is saved before the switch is reloaded, because setting isChecked
                // can fire the switch listener. That listener reads puzzleMode, so it must already
                // see JIGSAW to write under the jigsaw key.
                val newMode = PuzzleMode.JIGSAW
                AppPreferences.putValue(
                    requireContext(),
                    AppPreferences.settingsPrefsName,
                    AppPreferences.puzzleTypeKey,
                    newMode.toString()
                )
                switchNumberRotate!!.text = getString(R.string.rotate)
                // Loads this mode's own stored flag. If the value differs, the switch listener
                // runs and notifies onJigsawRotateChanged.
                switchNumberRotate!!.isChecked = AppPreferences.getValue(
                    requireContext(),
                    AppPreferences.settingsPrefsName,
                    AppPreferences.rotatePiecesKey,
                    defaultJigsawRotate
                ) as Boolean
                listener?.onModeChanged(newMode)
                updateStarsForPieces()
            }
        }

        // Listener dla wyboru trybu Sliding
        optSlidingPuzzle?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Mirrors the jigsaw branch. Saving SLIDE first makes any switch callback write to
                // showNumbersKey.
                val newMode = PuzzleMode.SLIDE
                AppPreferences.putValue(
                    requireContext(),
                    AppPreferences.settingsPrefsName,
                    AppPreferences.puzzleTypeKey,
                    newMode.toString()
                )
                switchNumberRotate!!.text = getString(R.string.numbers)
                switchNumberRotate!!.isChecked = AppPreferences.getValue(
                    requireContext(),
                    AppPreferences.settingsPrefsName,
                    AppPreferences.showNumbersKey,
                    defaultSlideRotate
                ) as Boolean
                listener?.onModeChanged(newMode)
                updateStarsForPieces()
            }
        }

        // Listener dla zmiany wartości albo przesuwaniu suwaka
        seekPuzzlePieces?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The seek bar runs from 0 to maxPieces - minPieces, so progress 2 gives 5
                    // pieces per side, shown as 25.
                    pieces = minPieces + progress

                    // Trick turning the setting opposite then back again if we are at MAX
                    if (pieces == maxPieces) {
                        if (puzzleMode == PuzzleMode.SLIDE) {
                            if (switchNumberRotate!!.isChecked) {
                                suppressListener = true
                                switchNumberRotate!!.isChecked = false
                                switchNumberRotate!!.postDelayed({
                                    switchNumberRotate!!.isChecked = true
                                    suppressListener = false
                                }, 300)
                            }
                        } else {
                            if (!switchNumberRotate!!.isChecked) {
                                suppressListener = true
                                switchNumberRotate!!.isChecked = true
                                switchNumberRotate!!.postDelayed({
                                    switchNumberRotate!!.isChecked = false
                                    suppressListener = false
                                }, 300)
                            }
                        }
                    }
                    // update stuff
                    txtPuzzlePieces!!.text = String.format(
                        resources.configuration.locale,
                        "%d",
                        pieces * pieces
                    )
                    // The size is saved before the host is told, so the host can read it back from
                    // preferences.
                    AppPreferences.putValue(
                        requireContext(),
                        AppPreferences.settingsPrefsName,
                        AppPreferences.puzzleSizeKey,
                        pieces
                    )
                    listener?.onPiecesChanged(pieces)
                }
                // Runs for every progress change, not only for changes made by the user.
                updateStarsForPieces()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        // Clear records Listener
        btnReset!!.setOnClickListener {
            // The button labelled cancel only dismisses the dialog. The one labelled yes clears
            // the results store.
            val builder = AlertDialog.Builder(activity, R.style.PuzzleDialog)
            builder.setMessage(getString(R.string.are_you_sure))

            builder.setPositiveButton(
                resources.getString(R.string.cancel)
            ) { dialog, _ -> dialog.dismiss() }
            builder.setNegativeButton(resources.getString(R.string.yes)) { _, _ ->
                AppPreferences.clearPreferences(requireContext(), AppPreferences.resultsPrefsName)
                // Only the results store is cleared, so this reloads the unchanged settings. Now
                // that listeners are attached, any assignment that changes a value fires its
                // listener.
                bindValues()
                listener?.onResetConfirmed()
            }

            builder.show()
        }
    }

    /**
     * Ładuje widoki z xml
     */
    private fun bindViews(rootView: View, savedInstanceState: Bundle?) {
        btnClose = rootView.findViewById(R.id.btnClose)
        optSlidingPuzzle = rootView.findViewById(R.id.optSlidingPuzzle)
        optJigsawPuzzle = rootView.findViewById(R.id.optJigsawPuzzle)
        seekPuzzlePieces = rootView.findViewById(R.id.seekPuzzlePieces)
        txtPuzzlePieces = rootView.findViewById(R.id.txtPuzzlePieces)
        switchNumberRotate = rootView.findViewById(R.id.switchNumberRotate)
        switchTime = rootView.findViewById(R.id.switchTime)
        switchSound = rootView.findViewById(R.id.switchSound)
        btnReset = rootView.findViewById(R.id.btnReset)

        // Four star views, indices 0 to 3, so showStars accepts 0 to 4.
        starImageArray = arrayOf(
            rootView.findViewById(R.id.img_star_1),
            rootView.findViewById(R.id.img_star_2),
            rootView.findViewById(R.id.img_star_3),
            rootView.findViewById(R.id.img_star_4)
        )
    }

    /**
     * Ustawienia początkowe widoków,
     * Odpowiedni tryb z zapisanych ustawień ( oraz liczba elementów ),
     * Ustawienia w przełącznikach
     * (włączony i wyłączony... enabled/disabled)
     */
    private fun bindValues() {
        // Puzzle mode
        if (puzzleMode == PuzzleMode.SLIDE) {
            optSlidingPuzzle?.isChecked = true
            switchNumberRotate?.text = getString(R.string.numbers)
            // The cast assumes the stored value is a Boolean.
            switchNumberRotate?.isChecked = AppPreferences.getValue(
                requireContext(),
                AppPreferences.settingsPrefsName,
                AppPreferences.showNumbersKey,
                defaultSlideRotate
            ) as Boolean
        }
        if (puzzleMode == PuzzleMode.JIGSAW) {
            optJigsawPuzzle?.isChecked = true
            switchNumberRotate?.text = getString(R.string.rotate)
            switchNumberRotate?.isChecked = AppPreferences.getValue(
                requireContext(),
                AppPreferences.settingsPrefsName,
                AppPreferences.rotatePiecesKey,
                defaultJigsawRotate
            ) as Boolean
        }

        // Set maximum progress level - Subtract minimum value since the seek bar starts at 0
        seekPuzzlePieces?.max =
            maxPieces -
                    minPieces
        // Defaults to minPieces when no size is stored. The progress below turns the size back
        // into a seek bar offset, so 4 pieces gives progress 1.
        pieces = AppPreferences.getValue(
            requireContext(),
            AppPreferences.settingsPrefsName,
            AppPreferences.puzzleSizeKey,
            minPieces
        ) as Int

        seekPuzzlePieces?.progress =
            pieces -
                    minPieces

        // Set txtPuzzlePieces
        txtPuzzlePieces?.text = String.format(resources.configuration.locale, "%d", pieces * pieces)

        // Switch for Time
        switchTime?.isChecked = AppPreferences.getValue(
            requireContext(),
            AppPreferences.settingsPrefsName,
            AppPreferences.showTimerKey,
            true
        ) as Boolean

        // Switch for Sound
        switchSound?.isChecked = AppPreferences.getValue(
            requireContext(),
            AppPreferences.settingsPrefsName,
            AppPreferences.soundKey,
            true
        ) as Boolean

        // The stars are redrawn here because the listeners are not yet attached on first load.
        updateStarsForPieces()
    }

    /**
     * Outlines the stars from numStars to the end, then fills those below numStars. For example, 3
     * fills indices 0 to 2 and outlines index 3. The level is also saved, so every redraw updates
     * puzzleLevelKey.
     */
    private fun showStars(numStars: Int) {
        for (indx in numStars until starImageArray.size) {
            starImageArray[indx]?.setImageResource(R.drawable.ic_star_border_24dp)
        }

        for (indx in 0 until numStars) {
            starImageArray[indx]?.setImageResource(R.drawable.ic_star_filled_24dp)
        }

        AppPreferences.putValue(
            requireContext(),
            AppPreferences.settingsPrefsName,
            AppPreferences.puzzleLevelKey,
            numStars
        )
    }

    /**
     * Sizes 3, 4 and 5 map to 1, 2 and 3 stars. At 6, a fourth star comes from SLIDE with numbers
     * off or from JIGSAW with rotation on, and otherwise the level is 3. Any other value leaves
     * the stars and the saved level unchanged. The flag is read from preferences rather than from
     * the switch, which is why the callers save it first.
     */
    private fun updateStarsForPieces() {
        when (pieces) {
            3 -> showStars(1)
            4 -> showStars(2)
            5 -> showStars(3)
            6 -> {
                if (puzzleMode == PuzzleMode.SLIDE) {
                    val isRotateOrNumberChecked = AppPreferences.getValue(
                        requireContext(),
                        AppPreferences.settingsPrefsName,
                        AppPreferences.showNumbersKey,
                        defaultSlideRotate
                    ) as Boolean
                    if (isRotateOrNumberChecked.not())
                        showStars(4)
                    else
                        showStars(3)
                } else {
                    val isRotateOrNumberChecked = AppPreferences.getValue(
                        requireContext(),
                        AppPreferences.settingsPrefsName,
                        AppPreferences.rotatePiecesKey,
                        defaultJigsawRotate
                    ) as Boolean
                    if (isRotateOrNumberChecked)
                        showStars(4)
                    else
                        showStars(3)
                }
            }
        }
    }
}
