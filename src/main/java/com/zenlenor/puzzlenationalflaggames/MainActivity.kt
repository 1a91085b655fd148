/*
 * Shows a carousel of flag puzzles for one region, lets the user switch the app language from a
 * spinner, and keeps locked puzzles behind a rewarded ad. onCreate builds the language maps and
 * restores the spinner choice. It then loads the banner and quietly preloads a rewarded ad, sets
 * up the scaling carousel and the category selector. selectCategory refills
 * BaseApplication.puzzleArrayList through loadPuzzles and wires item taps. A tap on an unlocked
 * puzzle may show an interstitial before startGame, and a tap on a locked one opens the reward
 * dialog. selectedIndex is the state shared by the tap handler, the reward callbacks, unlockPuzzle
 * and startGame.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.franmontiel.localechanger.LocaleChanger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.leochuan.ScaleLayoutManager
import com.zenlenor.puzzlenationalflaggames.adapters.PuzzleAdapter
import com.zenlenor.puzzlenationalflaggames.controls.ActionCallback
import com.zenlenor.puzzlenationalflaggames.controls.ValueSelector

import java.util.Locale

class MainActivity : BaseActivity(), OnUserEarnedRewardListener {
	private var puzzleAdapter: PuzzleAdapter? = null
	/**
	 * Position of the last tapped puzzle in the adapter and in BaseApplication.puzzleArrayList. It
	 * is set before any ad is shown, so the reward and dismiss callbacks act on the right puzzle.
	 */
	private var selectedIndex = 0
	/**
	 * Preloaded ad, or null when nothing is loaded. It is also cleared as soon as the ad goes full
	 * screen, so the reward dialog only shows an ad that has not been shown yet.
	 */
	private var rewardedAd: RewardedAd? = null
	private var layoutManager : ScaleLayoutManager? = null

	//Multi-language
	private lateinit var languages : Array<String>
	/**
	 * langMap is keyed by the second pipe field and holds the first, e.g. "English|en" gives
	 * langMap["en"] = "English" and langMapReverse["English"] = "en". Linked maps keep the
	 * resource order, which the spinner positions depend on.
	 */
	private lateinit var langMap : LinkedHashMap<String, String>
	private lateinit var langMapReverse : LinkedHashMap<String, String>

	/**
	 * Returns at once when maxScore is 100, because loadPuzzles then unlocks every index (i <= 100
	 * * size / 100). With showLoading the user is waiting, so an overlay is shown, a loaded ad is
	 * shown immediately and a failure raises a toast. Without it the ad is only cached.
	 */
	private fun loadRewardAd(showLoading: Boolean) {
		if (SettingsFragment.maxScore == 100) return

		var adRequest = AdRequest.Builder().build()
		if (showLoading)
			findViewById<FrameLayout>(R.id.loading_anim_m)?.visibility = View.VISIBLE

		RewardedAd.load(this,
			getString(R.string.rewarded_ad_id),
			adRequest,
			object : RewardedAdLoadCallback() {
				override fun onAdFailedToLoad(loadAdError: LoadAdError) {
					Log.d(TAG, loadAdError.message)
					if (showLoading)
						findViewById<FrameLayout>(R.id.loading_anim_m)?.visibility = View.GONE
					rewardedAd = null
					if (showLoading) {
						Toast.makeText(this@MainActivity, R.string.error_msg, Toast.LENGTH_LONG).show()
					}
				}

				// The parameter shadows the field, so the field is assigned through the
				// this@MainActivity qualifier.
				override fun onAdLoaded(rewardedAd: RewardedAd) {
					Log.d(TAG, "Rewarded Ad was loaded.")
					this@MainActivity.rewardedAd = rewardedAd
					rewardedAd?.let { it.setFullScreenContentCallback(rewardCallback) }

					if (showLoading) {
						findViewById<FrameLayout>(R.id.loading_anim_m)?.visibility = View.GONE
						rewardedAd?.let { it.show(this@MainActivity, this@MainActivity) }
					}
				}
			})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val userLocale = AppPreferences.getValue(this, AppPreferences.settingsPrefsName,
			AppPreferences.userLocaleKey, "") as String
		setContentView(R.layout.activity_main)

		//Multi-language - start
		languages = resources.getStringArray(R.array.language_array)
		langMap = linkedMapOf()
		langMapReverse = linkedMapOf()

		for (item in languages) {
			// Each entry needs at least two pipe-separated fields, otherwise split[1] throws.
			// Trailing empty fields are dropped.
			val split = item.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

			langMap[split[1]] = split[0]
			langMapReverse[split[0]] = split[1]
		}

		// The spinner lists display names in the same order as langMap.values, and onItemSelected
		// relies on that order to turn a position back into a code.
		val dataAdapter = ArrayAdapter(this, R.layout.language_spinner_item, R.id.spinnerText, langMap.values.toTypedArray())
		dataAdapter.setDropDownViewResource(R.layout.language_spinner_dropdown_item)

		findViewById<CustomSpinner>(R.id.languageSpinner).adapter = dataAdapter

		// Order of choice is the saved locale, then the device language if it is listed, then
		// "en". An unknown saved code makes langMap return null, so selectSpinnerItem matches
		// nothing and the spinner stays at its default position.
		if (userLocale != "") {
			selectSpinnerItem(findViewById<CustomSpinner>(R.id.languageSpinner),
					langMap[userLocale])
		} else {
			val userDefaultLocale = Locale.getDefault()
			val langSymbol = userDefaultLocale.language

			if (langMap.containsKey(langSymbol))
				selectSpinnerItem(findViewById<CustomSpinner>(R.id.languageSpinner),
						langMap[langSymbol])
			else
				selectSpinnerItem(findViewById<CustomSpinner>(R.id.languageSpinner),
						langMap["en"])
		}

		findViewById<CustomSpinner>(R.id.languageSpinner).background =
			ResourcesCompat.getDrawable(resources, R.drawable.spinner, null)

		findViewById<CustomSpinner>(R.id.languageSpinner).setSpinnerEventsListener(
		object : CustomSpinner.OnSpinnerEventsListener {
			// Both handlers swap the spinner background 100 ms after the popup opens or closes,
			// posted on the main looper.
			override fun onSpinnerOpened(spinner: Spinner) {
				Handler(Looper.getMainLooper()).postDelayed({
					findViewById<CustomSpinner>(R.id.languageSpinner).background =
						ResourcesCompat.getDrawable(resources, R.drawable.spinner1, null)
				}, 100)
			}

			override fun onSpinnerClosed(spinner: Spinner) {
				Handler(Looper.getMainLooper()).postDelayed({
					findViewById<CustomSpinner>(R.id.languageSpinner).background =
						ResourcesCompat.getDrawable(resources, R.drawable.spinner, null)
				}, 100)
			}
		})

		// onItemSelected also fires for the setSelection calls made during setup. The touched flag
		// lets only a user-driven pick save a locale and recreate. Without it, every recreate
		// would trigger another recreate.
		class SpinnerTouchListener() :
				AdapterView.OnItemSelectedListener, View.OnTouchListener {
			private var touched = false
			override fun onTouch(view: View, event: MotionEvent?): Boolean {
				touched = true
				return false
			}

			override fun onItemSelected(adapterView: AdapterView<*>?, view:View?, position:Int, id:Long) {
				findViewById<CustomSpinner>(R.id.languageSpinner).background =
						ResourcesCompat.getDrawable(resources, R.drawable.spinner, null)

				if (touched) {
					// The position is mapped to its display name, then langMapReverse turns that
					// name into a language code, e.g. "English" back to "en".
					val newSelectedLang = langMapReverse[langMap.values.toTypedArray()[position]]

					//Save newly selected language
					LocaleChanger.setLocale(SizeConverter.getLocale(newSelectedLang))
					// The locale is applied and persisted before recreate, so the rebuilt activity
					// reads the new userLocaleKey in onCreate.
					AppPreferences.putValue(this@MainActivity,
							AppPreferences.settingsPrefsName,
							AppPreferences.userLocaleKey, newSelectedLang!!)

					//Recreate activity
					this@MainActivity.recreate()
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
				findViewById<CustomSpinner>(R.id.languageSpinner).background =
						ResourcesCompat.getDrawable(resources, R.drawable.spinner, null)
			}
		}

		val listener = SpinnerTouchListener()
		findViewById<CustomSpinner>(R.id.languageSpinner).onItemSelectedListener = listener
		findViewById<CustomSpinner>(R.id.languageSpinner).setOnTouchListener(listener)

		// Reads the Spinner's private mPopup field by reflection to cap the dropdown height, e.g.
		// a 1920 px tall screen gives 1280 px. Each failure is printed and reported to
		// Crashlytics, and the dropdown keeps its default height. A popup that is not a
		// ListPopupWindow is skipped by the safe cast.
		try {
			val popup = Spinner::class.java.getDeclaredField("mPopup")
			popup.isAccessible = true

			// Get private mPopup member variable and try cast to ListPopupWindow
			val popupWindow = popup.get(
				findViewById<CustomSpinner>(R.id.languageSpinner)) as? ListPopupWindow

			val displayMetrics = DisplayMetrics()
			windowManager.defaultDisplay.getMetrics(displayMetrics)

			// Limit popup height to two thirds of the screen
			popupWindow?.height = displayMetrics.heightPixels * 2 / 3
		} catch (e: NoClassDefFoundError) {
			e.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(e)
		} catch (e: ClassCastException) {
			e.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(e)
		} catch (e: NoSuchFieldException) {
			e.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(e)
		} catch (e: IllegalAccessException) {
			e.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(e)
		}

		//Multi-language - end

		val adRequest = AdRequest.Builder()
			.build()
		findViewById<AdView>(R.id.mAdView).loadAd(adRequest)

		// Preloads the rewarded ad silently, so a later tap on a locked puzzle can show it without
		// waiting.
		loadRewardAd(false)

		// Items away from the centre shrink to 75% of their size, with no extra spacing between
		// them.
		val builder = ScaleLayoutManager.Builder(this@MainActivity, RecyclerView.HORIZONTAL)
		builder.setMinScale(0.75f)
		builder.setItemSpace(0)

		layoutManager = ScaleLayoutManager(builder)

		findViewById<RecyclerView>(R.id.puzzleListView).layoutManager = layoutManager

		val categories = resources.getStringArray(R.array.categories).asList()
		val categoriesValues = ArrayList(categories)

		findViewById<ValueSelector>(R.id.by_category).setValues(categoriesValues)

		// The saved category index is passed as-is to selectCategory. selectCategory maps the
		// fixed numbers 0 to 4 to regions, so the categories array order must match that mapping.
		val category = AppPreferences.getValue(this@MainActivity, AppPreferences.settingsPrefsName, AppPreferences.categoryIndexStartedKey, Puzzle.Region.EUROPE.ordinal) as Int

		selectCategory(category)
		findViewById<ValueSelector>(R.id.by_category).setSelectedIndex(category)

		findViewById<ValueSelector>(R.id.by_category).setActionCallback(object: ActionCallback {
			override fun onAction() {
				selectCategory(findViewById<ValueSelector>(R.id.by_category).getSelectedIndex())
			}
		})
	}

	private val rewardCallback = object : FullScreenContentCallback() {
		override fun onAdShowedFullScreenContent() {
			// Called when ad showed the full screen content.
			Log.d(TAG, "Ad showed fullscreen content.")
			rewardedAd = null
		}

		// Dismissal reloads the next rewarded ad. If onUserEarnedReward already unlocked the
		// selected puzzle, the game starts. Otherwise the user left early and only gets a toast.
		override fun onAdDismissedFullScreenContent() {
			// Called when ad is dismissed.
			Log.d(TAG, "Reward Ad was dismissed.")

			loadRewardAd(false)

			if (BaseApplication.puzzleArrayList[selectedIndex].isLocked) {
				Toast.makeText(this@MainActivity, R.string.complete_video_ad, Toast.LENGTH_LONG).show()
			} else
				startGame()
		}

		override fun onAdFailedToShowFullScreenContent(adError: AdError) {
			// Called when ad fails to show.
			Log.d(TAG, "Reward Ad failed to show.")
			rewardedAd = null
			Toast.makeText(this@MainActivity, R.string.error_msg, Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * An index outside 0 to 4 loads nothing and leaves puzzleArrayList as it was. A new adapter is
	 * still built over it.
	 */
	private fun selectCategory(category: Int) {
		when (category) {
			0 -> loadPuzzles(this, Puzzle.Region.AFRICA)
			1 -> loadPuzzles(this, Puzzle.Region.ASIA)
			2 -> loadPuzzles(this, Puzzle.Region.AMERICA)
			3 -> loadPuzzles(this, Puzzle.Region.EUROPE)
			4 -> loadPuzzles(this, Puzzle.Region.OCEANIA)
		}

		puzzleAdapter = PuzzleAdapter(this, BaseApplication.puzzleArrayList)
		puzzleAdapter!!.setItemClickListener(object: PuzzleAdapter.OnItemClickListener {
			override fun onItemClick(view: View, position: Int) {
				selectedIndex = position

				// An interstitial load is requested on every tap so that one may be ready for a
				// later start.
				BaseApplication.loadInterstitialAd(this@MainActivity, interstitialLoadCallback)

				if (!BaseApplication.puzzleArrayList[position].isLocked) {
					BaseApplication.gameCounter = BaseApplication.gameCounter + 1

					// Only unlocked taps count. On even counts (the 2nd, 4th and so on) a loaded
					// interstitial is shown, and adCallback starts the game after it. If none is
					// loaded, the game starts directly.
					if (BaseApplication.gameCounter % 2 == 0 && BaseApplication.interstitialAd != null) {
						BaseApplication.interstitialAd?.let { it.setFullScreenContentCallback(adCallback) }

						BaseApplication.interstitialAd?.let { it.show(this@MainActivity) }
					} else
						startGame()
				} else
					showRewardDialog()
			}
		})

		findViewById<RecyclerView>(R.id.puzzleListView).adapter = puzzleAdapter
		puzzleAdapter!!.notifyDataSetChanged()
	}

	/**
	 * Linear search by displayed text. If nothing matches, the selection is left unchanged.
	 */
	private fun selectSpinnerItem(spinner: Spinner, item: String?) {
		val adapter = spinner.adapter
		val n = adapter.count

		for (i in 0 until n) {
			val entry = adapter.getItem(i) as String
			if (entry == item) {
				spinner.setSelection(i)
				return
			}
		}
	}

	/**
	 * Called by the rewarded ad when the reward is earned, before the dismiss callback checks
	 * isLocked.
	 */
	override fun onUserEarnedReward(rewardItem: RewardItem) {
		unlockPuzzle(selectedIndex)
	}

	override fun onBackPressed() {
		super.onBackPressed()

		// Counters are reset after super, so they start fresh on the next launch of this list.
		BaseApplication.resetCounters()
	}

	private val adCallback = object : FullScreenContentCallback() {
		override fun onAdShowedFullScreenContent() {
			// Called when ad is showed.
			Log.d("$TAG Ads", "Ad showed fullscreen content.")
		}

		override fun onAdDismissedFullScreenContent() {
			// Called when ad is dismissed.
			BaseApplication.interstitialAd = null
			Log.d("$TAG Ads", "Ad was dismissed, we should start game")

			startGame()
		}

		override fun onAdFailedToShowFullScreenContent(adError: AdError) {
			// Called when ad fails to show.
			BaseApplication.interstitialAd = null
			Log.d("$TAG Ads", "Ad failed to show, we should start game")

			startGame()
		}
	}

	/**
	 * The dialog cannot be cancelled by tapping outside it, so it closes only through one of its
	 * two buttons. "Yes" shows the cached ad, or loads one with the overlay and shows it on
	 * arrival.
	 */
	private fun showRewardDialog() {
		val builder = AlertDialog.Builder(this)
		builder.setView(R.layout.dialog_reward)
		builder.setCancelable(false)
		val dialog = builder.create()
		dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
		dialog.show()

		dialog.findViewById<Button>(R.id.btnYes)?.setOnClickListener(
		object : View.OnClickListener {
			override fun onClick(view: View?) {
				dialog.dismiss()

				rewardedAd?.let { it.show(this@MainActivity, this@MainActivity) }
					?: loadRewardAd(true)
			}
		})

		dialog.findViewById<Button>(R.id.btnNotNow)?.setOnClickListener(
		MainDismissListener(dialog))
	}

	/**
	 * Saves the category and puzzle index so the list reopens on them, passes the selected Puzzle
	 * as an extra and finishes this activity. It needs puzzleAdapter to be set, which
	 * selectCategory does in onCreate.
	 */
	private fun startGame() {
		AppPreferences.putValue(this@MainActivity, AppPreferences.settingsPrefsName, AppPreferences.categoryIndexStartedKey, findViewById<ValueSelector>(R.id.by_category).getSelectedIndex())

		AppPreferences.putValue(this@MainActivity, AppPreferences.settingsPrefsName, AppPreferences.indexStartedKey, selectedIndex)

		val gpIntent = Intent(applicationContext, GamePlayActivity::class.java)

		startActivity(gpIntent.putExtra(Puzzle.getDefaultName(), puzzleAdapter!!.getPuzzle(selectedIndex)))

		finish()
	}

	private val interstitialLoadCallback = MainInterstitialCallback()

	private fun unlockPuzzle(index: Int) {
		// The unlock flag is stored under "<unlockedKey>_<index>", which loadPuzzles reads for
		// indices past the free range.
		AppPreferences.putValue(this@MainActivity, AppPreferences.resultsPrefsName, AppPreferences.unlockedKey + "_" + index, true)

		BaseApplication.puzzleArrayList[index].isLocked = false
		puzzleAdapter!!.notifyDataSetChanged()
	}

	companion object {
		val TAG = "MAIN_ACTIVITY"

		/**
		 * Clears the shared list and rebuilds it from parallel resource arrays, where the name,
		 * flag and stats at index i describe one puzzle.
		 */
		fun loadPuzzles(context: Context, puzzleCategory: Puzzle.Region) {
			BaseApplication.puzzleArrayList?.clear()

			val puzzleNames: Array<String>
			val thumbnails: Array<String>
			val puzzleFlags: Array<String>

			when (puzzleCategory) {
				Puzzle.Region.ASIA -> {
					puzzleNames = context.resources.getStringArray(R.array.asia)
					thumbnails = context.resources.getStringArray(R.array.asia_flags_tn)
					puzzleFlags = context.resources.getStringArray(R.array.asia_flags)
				}
				Puzzle.Region.AFRICA -> {
					puzzleNames = context.resources.getStringArray(R.array.africa)
					thumbnails = context.resources.getStringArray(R.array.africa_flags_tn)
					puzzleFlags = context.resources.getStringArray(R.array.africa_flags)
				}
				Puzzle.Region.EUROPE -> {
					puzzleNames = context.resources.getStringArray(R.array.europe)
					thumbnails = context.resources.getStringArray(R.array.europe_flags_tn)
					puzzleFlags = context.resources.getStringArray(R.array.europe_flags)
				}
				Puzzle.Region.AMERICA -> {
					puzzleNames = context.resources.getStringArray(R.array.america)
					thumbnails = context.resources.getStringArray(R.array.america_flags_tn)
					puzzleFlags = context.resources.getStringArray(R.array.america_flags)
				}
				Puzzle.Region.OCEANIA -> {
					puzzleNames = context.resources.getStringArray(R.array.oceania)
					thumbnails = context.resources.getStringArray(R.array.oceania_flags_tn)
					puzzleFlags = context.resources.getStringArray(R.array.oceania_flags)
				}
				else -> {
					puzzleNames = context.resources.getStringArray(R.array.europe)
					thumbnails = context.resources.getStringArray(R.array.europe_flags_tn)
					puzzleFlags = context.resources.getStringArray(R.array.europe_flags)
				}
			}

			val stats = loadPuzzleStats(context, puzzleCategory, puzzleNames.size)
			val puzzleTimes = stats[0] as ArrayList<Long>
			val puzzleLevels = stats[1] as ArrayList<Int>

			for (i in 0 until puzzleNames.size) {
				val puzzle = Puzzle()
				puzzle.index = i
				puzzle.title = puzzleNames[i]
				puzzle.region = puzzleCategory
				// The flag is resolved by resource name at run time, so each puzzleFlags entry
				// must name a drawable.
				puzzle.image = context.resources.getIdentifier(puzzleFlags[i], "drawable", context.packageName)
				puzzle.timeMillis = puzzleTimes[i]
				puzzle.stars = puzzleLevels[i]
				puzzle.orientation = computeOrientation(context, puzzle)

				// The first part of each category is always unlocked
				if (i <= SettingsFragment.maxScore * puzzleNames.size / 100) {
					puzzle.isLocked = false
				} else {
					puzzle.isLocked = !(AppPreferences.getValue(context, AppPreferences.resultsPrefsName,
						AppPreferences.unlockedKey + "_" + i, false) as Boolean)
				}

				BaseApplication.puzzleArrayList.add(puzzle)
			}
		}

		/**
		 * Decodes only the image bounds, without allocating pixels. A square image counts as
		 * landscape.
		 */
		private fun computeOrientation(context: Context, puzzle: Puzzle) : Puzzle.Orientation {
			//If width >= height then it's landscape else portrait
			val options = BitmapFactory.Options()
			options.inJustDecodeBounds = true
			BitmapFactory.decodeResource(context.resources, puzzle.image, options)

			if (options.outWidth >= options.outHeight)
				return Puzzle.Orientation.LANDSCAPE

			return Puzzle.Orientation.PORTRAIT
		}

		/**
		 * For each puzzle, probes keys "<region>_<i>_<mode>_<stars>" from maxStars down to
		 * minStars and takes the first one present. For example, with max 3 and min 1, if _3 is
		 * missing and _2 exists, the puzzle gets 2 stars and the time stored under that key. A
		 * puzzle with no key gets 0 stars and 0 time. The result is [times, stars], and the caller
		 * casts each element back.
		 */
		private fun loadPuzzleStats(context: Context, puzzleCategory : Puzzle.Region, itemCount: Int)
			: Array<Any> {
			val puzzleTimes: ArrayList<Long> = arrayListOf()
			val puzzleStars: ArrayList<Int> = arrayListOf()
			val puzzleMode = loadPuzzleMode(context)
			var required : Int

			for (i in 0 until itemCount) {
				var key: String
				var starCount = 0
				var puzzleTime = 0L

				required = SettingsFragment.maxStars
				var starKeyIncomplete = true

				while (required >= SettingsFragment.minStars && starKeyIncomplete) {
					key = puzzleCategory.toString()+"_"+i+"_"+puzzleMode+"_"+required

					if (AppPreferences.hasKey(context, AppPreferences.resultsPrefsName, key) == true) {
						starKeyIncomplete = false
						// The star count is parsed from the last underscore field of the key,
						// which is the required value just built into it.
						starCount = key.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[key.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1].toInt()
						puzzleTime = AppPreferences.getValue(context, AppPreferences.resultsPrefsName, key, 0L) as Long
					}

					if (required == SettingsFragment.minStars) starKeyIncomplete = false

					required--
				}

				puzzleStars.add(starCount)
				puzzleTimes.add(puzzleTime)
			}

			return arrayOf(puzzleTimes, puzzleStars)
		}

		/**
		 * The stored string must equal a PuzzleMode constant name, or valueOf throws
		 * IllegalArgumentException.
		 */
		private fun loadPuzzleMode(context: Context) : PuzzleMode {
			return PuzzleMode.valueOf(
				AppPreferences.getValue(
					context,
					AppPreferences.settingsPrefsName,
					AppPreferences.puzzleTypeKey,
					SettingsFragment.defaultMode.toString()
				) as String)
		}
	}
}
