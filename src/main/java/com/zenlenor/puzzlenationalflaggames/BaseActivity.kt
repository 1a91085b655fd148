/*
 * Wraps the activity's standard AppCompat delegate in a LocaleChangerAppCompatDelegate, so every
 * activity extending this class uses the wrapped delegate.
 */
package com.zenlenor.puzzlenationalflaggames

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.LocaleChangerAppCompatDelegate

open class BaseActivity : AppCompatActivity() {
    private var localeDelegate: LocaleChangerAppCompatDelegate? = null

    override fun getDelegate(): AppCompatDelegate {
        // The wrapper is built on the first call and cached, so all later calls return the same
        // instance around the same super delegate.
        if (localeDelegate == null) {
            localeDelegate = LocaleChangerAppCompatDelegate(super.getDelegate())
        }
        return localeDelegate as LocaleChangerAppCompatDelegate
    }
}
