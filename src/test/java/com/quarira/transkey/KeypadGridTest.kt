package com.quarira.transkey

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The dialog and pop-over keypads build their key grid, blank keys placed as the given layout says or at random
 * places, and report the code of each tapped key to their listener; each key shows the character it types.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeypadGridTest {
    private val context = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reported = mutableListOf<Int>()
    private val shown = mutableListOf<String?>()
    private val listener = object : IKeypadActionListener {
        override fun onKey(key: KeyButton) { reported += key.keyCode; shown += key.word }
        override fun onDrawPopup(key: KeyButton?) {}
    }

    private fun keys(root: View): List<KeypadButton> = when (root) {
        is KeypadButton -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { keys(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps every key of the grid; returns the codes of the keys in grid order. */
    private fun tapAll(grid: View): List<Int> {
        reported.clear()
        shown.clear()
        val keys = keys(grid)
        keys.forEach { it.performClick() }
        return keys.map { it.keyCode }
    }

    /** The characters of the reported key indexes (keypad type [table]), which their keys show, then the function codes reported. */
    private fun typed(table: IntArray): Pair<String, List<Int>> {
        val text = reported.filter { it >= 0 }.joinToString("") { TransKeyCipher.DEC_WORD(table[it]).toChar().toString() }
        assertEquals(text, shown.filterIndexed { i, _ -> reported[i] >= 0 }.joinToString(""))
        return text to reported.filter { it < 0 }
    }

    private fun checkGrids(grid: (Context, Int, Int, StringBuffer?) -> View) {
        // number pad: 10 digits and 2 blanks in 3 rows of 4; with a layout the blanks go where it has spaces
        var codes = tapAll(grid(context, 4, 2, StringBuffer(" 123456789 0")).also { setListener(it) })
        assertEquals(listOf(-9, 0, 1, 2, 3, 4, 5, 6, 7, 8, -9, 9, -8, -5), codes)
        assertEquals("1234567890" to listOf(-8, -5), typed(TransKeyActivity.keyCodesRow4))

        codes = tapAll(grid(context, 4, 2, null).also { setListener(it) })
        assertEquals(2, codes.count { it == -9 })
        assertEquals("1234567890" to listOf(-8, -5), typed(TransKeyActivity.keyCodesRow4))

        // QWERTY: 36 keys and 5 blanks at random places, shift and backspace in the fourth row, then the function row
        codes = tapAll(grid(context, 5, 5, null).also { setListener(it) })
        assertEquals(5, codes.count { it == -9 })
        assertEquals("1234567890qwertyuiopasdfghjklzxcvbnm" to listOf(-6, -8, -1, -2, -4, -5), typed(TransKeyActivity.keyCodesRow5))
    }

    private fun setListener(grid: View) = when (grid) {
        is KeypadViewDialog -> grid.setKeypadActionListener(listener)
        is KeypadViewPopover -> grid.setKeypadActionListener(listener)
        else -> error("not a keypad")
    }

    @Test
    fun dialogGridReportsItsKeys() = checkGrids { context, type, blanks, layout ->
        KeypadViewDialog(context, type, blanks, layout, 400, true, 480, true, 0)
    }

    @Test
    fun popoverGridReportsItsKeys() = checkGrids { context, type, blanks, layout ->
        KeypadViewPopover(context, type, blanks, layout, 0, true, 480, true, 0)
    }
}
