/*
 * Shows a toast from any context, using the long or the short duration depending on a flag.
 */
package com.example.bwappdoor

import android.content.Context
import android.widget.Toast

class ToastHelper {

    companion object {
        fun showToast(context: Context, text: String, long: Boolean) {
            Toast.makeText(context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }
}
