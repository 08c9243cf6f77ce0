// Stand-in for Anko's toast helper, which no registry serves: only the member the app calls.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

/** Shows a short toast with the message. */
fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
