/*
 * Dialog button listener that simply cancels whichever dialog it was clicked in.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
