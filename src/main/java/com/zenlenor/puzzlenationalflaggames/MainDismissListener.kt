/*
 * Click listener that only dismisses the AlertDialog it was created with.
 */
package com.zenlenor.puzzlenationalflaggames

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class MainDismissListener(private val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
