package vg

import yo.widget.WidgetSettings.WidgetTheme

/**
 * Turns a stored integer theme code back into a WidgetTheme.
 */
object ThemeParser {
    /**
     * An unknown code gives the dark theme.
     */
    fun fromCode(code: Int): WidgetTheme = WidgetTheme.values().firstOrNull { it.code == code } ?: WidgetTheme.THEME_DARK
}
