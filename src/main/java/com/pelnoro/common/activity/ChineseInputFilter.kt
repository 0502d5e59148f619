/*
 * Rejects typed or pasted text if any character fails MainApp.isChinese by returning an empty
 * string. Returning null keeps the input unchanged.
 */
package com.pelnoro.common.activity

import android.text.InputFilter
import android.text.Spanned
import com.pelnoro.MainApp

internal object ChineseInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): String? {
        for (i in start until end) if (!MainApp.isChinese(source[i])) return ""
        return null
    }
}
