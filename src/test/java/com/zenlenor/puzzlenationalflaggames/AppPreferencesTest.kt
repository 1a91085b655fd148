/*
 * Checks that AppPreferences writes and reads back a String, Int, Boolean, Float and Long in both
 * files and reports which keys exist. It also checks that clearing one file leaves the other
 * intact.
 */
package com.zenlenor.puzzlenationalflaggames

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    @Test
    fun valuesRoundTripAndClearingEmptiesOnlyTheResults() {
        val app = RuntimeEnvironment.getApplication()
        val files = listOf(AppPreferences.settingsPrefsName, AppPreferences.resultsPrefsName)
        val values = listOf<Any>("pl", 7, false, 0.5f, 90_000L)
        // Each default differs from its value, so a read that falls back to the default is caught.
        val defaults = listOf<Any>("", 0, true, 0f, 0L)
        fun stored(file: String) = values.indices.map { AppPreferences.getValue(app, file, "key$it", defaults[it]) }
        fun has(file: String) = values.indices.map { AppPreferences.hasKey(app, file, "key$it") }

        for (file in files) {
            // The results file is checked for emptiness after the settings file was filled, which
            // catches writes leaking between files.
            assertEquals(defaults, stored(file))
            assertEquals(List(5) { false }, has(file))
            values.forEachIndexed { i, value -> AppPreferences.putValue(app, file, "key$i", value) }
        }
        for (file in files) {
            assertEquals(values, stored(file))
            assertEquals(List(5) { true }, has(file))
        }

        AppPreferences.clearPreferences(app, AppPreferences.resultsPrefsName)
        assertEquals(defaults, stored(AppPreferences.resultsPrefsName))
        assertEquals(List(5) { false }, has(AppPreferences.resultsPrefsName))
        assertEquals(values, stored(AppPreferences.settingsPrefsName))
    }
}
