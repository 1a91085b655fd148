/*
 * Gathers app-wide helpers for parsing language tags, formatting times, building result keys,
 * converting dp to pixels, rotating bitmaps and playing sounds gated by the sound setting.
 * showRateDialog and rateApp work together through two settings keys, a per-start counter and a
 * rated flag.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.SoundPool
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import java.util.Locale
import kotlin.math.roundToInt

object SizeConverter {
    /**
     * An entry without '|' is used whole as the tag.
     */
    fun getLocales(context: Context): List<Locale> =
        context.resources.getStringArray(R.array.language_array).map { getLocale(it.substringAfter('|')) }

    fun getLocale(code: String?): Locale = Locale.forLanguageTag(code.orEmpty())

    fun formatTime(millis: Long): String {
        // 83000 ms gives "1:23"; minutes are neither padded nor wrapped, so one hour gives
        // "60:00".
        val seconds = millis / 1000
        return "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
    }

    /**
     * For example, region EUROPE, index 0, mode JIGSAW and 1 star give "EUROPE_0_JIGSAW_1".
     */
    fun buildPrefKey(region: Puzzle.Region, index: Int, mode: PuzzleMode, stars: Int): String =
        "${region}_${index}_${mode}_$stars"

    fun playSound(pool: SoundPool?, soundId: Int, context: Context) {
        // Sound counts as on until the setting is stored, and a null pool plays nothing.
        if (AppPreferences.getValue(context, AppPreferences.settingsPrefsName, AppPreferences.soundKey, true) as Boolean)
            pool?.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    fun scaleValue(value: Int): Double = value * Resources.getSystem().displayMetrics.density.toDouble()

    /**
     * roundToInt rounds ties up: density 1.5 turns 3 into 4.5, then 5.
     */
    fun convertToPx(value: Int): Int = scaleValue(value).roundToInt()

    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    // Asks at most once per start (the splash resets the count) until the app is rated
    fun showRateDialog(activity: Activity) {
        val prefs = AppPreferences.settingsPrefsName
        if (AppPreferences.getValue(activity, prefs, AppPreferences.rateCountKey, 0) as Int > 0 ||
            AppPreferences.getValue(activity, prefs, AppPreferences.appRatedKey, false) as Boolean) return
        // The counter is set before the dialog shows, so a later call in the same start returns
        // early even when "later" was chosen.
        AppPreferences.putValue(activity, prefs, AppPreferences.rateCountKey, 1)
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                AppPreferences.putValue(activity, prefs, AppPreferences.appRatedKey, true)
                rateApp(activity)
            }
            .setNegativeButton(R.string.rate_later, null)
            .show()
    }

    fun rateApp(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            // This web link is the fallback when no app handles the market: link.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl() + context.packageName)))
        }
    }

    fun getStoreUrl(): String = "https://play.google.com/store/apps/details?id="
}
