/*
 * Tells whether the device's country is in a fixed list, trying the SIM country first, then the
 * network country, then the default locale's country.
 */
package com.zenlenor.puzzlenationalflaggames.utils

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object GdprHelper {
    // EEA (EU, Iceland, Liechtenstein, Norway), the UK and Switzerland
    private val countries = ("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE " +
            "IS LI NO GB CH").split(" ")

    fun isGdprApplicable(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = tm?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: tm?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        // Telephony reports lowercase ISO codes, so "de" becomes "DE" and matches.
        return country.uppercase(Locale.ROOT) in countries
    }
}
