package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/** An icon by its name ("home", "gift", "user", ...), drawn by MarketIconKt from the app's drawables. */
@Composable
fun NamedIcon(name: String, size: Int, tint: Color) =
    MarketIconKt.MarketIconContent(name, size, tint.value.toLong(), currentComposer, 0)

/** MarketIconKt's drawing step: the painter at size dp in the tint colour (its ARGB bits). */
@Composable
fun TintedPainterIcon(painter: Painter, size: Int, tint: Long) = Icon(painter, null, Modifier.size(size.dp), Color(tint.toULong()))
