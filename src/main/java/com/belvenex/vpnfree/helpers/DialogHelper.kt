package com.belvenex.vpnfree.helpers

import android.content.Context
import androidx.appcompat.app.AlertDialog

object DialogHelper {

    /**
     * Shows a message with one button; the dialog closes and onButton runs when it is pressed.
     */
    fun show(
        context: Context,
        title: String?,
        message: String,
        button: String,
        cancelable: Boolean,
        onButton: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(button) { dialog, _ ->
                dialog.dismiss()
                onButton()
            }
            .show()
    }
}
