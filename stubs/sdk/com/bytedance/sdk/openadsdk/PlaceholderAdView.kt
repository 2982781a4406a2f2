// Stand-in for the Pangle/GroMore ad SDK's ad views (see TTAdSdk.kt): one solid block with a word on
// it and a close (or skip) button.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

class PlaceholderAdView(context: Context, word: String, color: Int, closeLabel: String) : FrameLayout(context) {
    val label = TextView(context).apply {
        text = word
        setTextColor(Color.WHITE)
        textSize = 24f
        gravity = Gravity.CENTER
    }
    val closeButton = Button(context).apply { text = closeLabel }
    var onShown: (() -> Unit)? = null

    init {
        setBackgroundColor(color)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        minimumHeight = (120 * resources.displayMetrics.density).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onShown?.invoke()
        onShown = null
    }

    fun setOnAdClick(action: (View) -> Unit) = label.setOnClickListener(action)
}
