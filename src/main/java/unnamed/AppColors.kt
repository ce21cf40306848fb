package unnamed

import androidx.compose.ui.graphics.Color

private val Red = Color(0xFFD9283E)
private val Orange = Color(0xFFE85D00)
private val Ink = Color(0xFF1C1C1E)
private val Grey = Color(0xFF8E8E93)
private val Faint = Color(0xFFB0B0B5)
private val Line = Color(0xFFE5E5EA)
private val Page = Color(0xFFF5F5F7)
private val White = Color.White

/** The app's colours: one light scheme, the brand red for actions, orange for points and highlights. */
object AppColors {
    val instance get() = this
    val palette get() = this
    val background = Page
    val bg = Page
    @get:JvmName("getBackgroundUpper")
    val Background = Page
    val border = Line
    @get:JvmName("getBorderUpper")
    val Border = Line
    val card = White
    val divider = Line
    val primary = Red
    @get:JvmName("getPrimaryUpper")
    val Primary = Red
    val Secondary = Grey
    val surface = White
    val subtext = Grey
    val text = Ink
    val textPrimary = Ink
    val primaryText = Ink
    val textSecondary = Grey
    val secondaryText = Grey
    val accent = Orange
    val accentSoft = Color(0xFFFFF1E6)
    val yellow = Color(0xFFF5A300)
    val emphasisColor = Ink
    val labelColor = Grey
    fun border() = Line
    fun cardBackground() = White
    fun contentBackground() = Page
    fun divider() = Line
    fun dividerColor() = Line
    fun errorColor() = Red
    fun highlight() = Orange
    fun muted() = Grey
    fun mutedColor() = Grey
    fun normalText() = Ink
    fun placeholder() = Faint
    fun positiveColor() = Orange
    fun primary() = Red
    fun accent() = Orange
    fun selectedText() = Red
    fun separator() = Line
    fun sheetBackground() = White
    fun highlightBackground() = Color(0xFFFDECEE)
    fun surface() = White
    fun text() = Ink
    fun textColor() = Ink
    fun textPrimary() = Ink
    fun textSecondary() = Grey
}

/** The tab bar's and task rows' colours. */
object AppColors2 {
    val accent = Red
    val background = Page
    val border = Line
    val hint = Faint
    val onAccent = White
    val primary = Red
    val surface = Color(0xFFF2F2F5)
    val textPrimary = Ink
    fun accent() = Red
    fun accentColor() = Orange
    fun cardBackground() = White
    fun dividerColor() = Line
    fun headerColor() = Color(0xFFFF5000)
    fun highlight() = Orange
    fun muted() = Grey
    fun outline() = Line
    fun primaryText() = Ink
    fun secondaryText() = Grey
    fun subtitleColor() = Grey
    fun surface() = White
    fun surfaceVariant() = Page
    fun textPrimary() = Ink
    fun textSecondary() = Grey
    fun titleColor() = Ink
    fun trackColor() = Line
}

/** The Tasks page's colours. */
object ThemeColors {
    val instance get() = this
    val colors get() = this
    fun accent() = Red
    fun accentColor() = Orange
    fun accentText() = Orange
    fun bonusDayBackground() = Color(0xFFFFF1E6)
    fun borderColor() = Line
    fun cardBackground() = White
    fun cardColor() = White
    fun dayBackground() = Page
    fun dividerColor() = Line
    fun doneDayBackground() = Color(0xFFFDECEE)
    fun hintColor() = Faint
    fun pageBackground() = Page
    fun pointsBadgeColor() = Color(0xFFFFF1E6)
    fun pointsTextColor() = Orange
    fun primaryColor() = Red
    fun primaryText() = Ink
    fun primaryTextColor() = Ink
    fun secondaryColor() = Grey
    fun secondaryText() = Grey
    fun secondaryTextColor() = Grey
    fun sectionBackground() = Page
    fun textColor() = Ink
    fun titleColor() = Ink
    fun weakText() = Grey
    fun surfaceColor() = White
    fun badgeColor() = Color(0xFFFFF1E6)
    fun labelColor() = Orange
    fun getBackgroundColor() = Page
    fun getTextColor() = Ink
}

/** Chips and the web page's states. */
object Palette {
    val Error = Red
    val Progress = Orange
    fun selectedBackground() = Color(0xFFFDECEE)
    fun unselectedBackground() = Page
    fun selectedText() = Red
    fun unselectedText() = Ink
}

val palette get() = AppColors
