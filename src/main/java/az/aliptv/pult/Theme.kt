/*
 * Defines the app's dark gold palette and a variable font family, and PultTheme applies them: a
 * Material 3 dark scheme, AppFont in seven text styles, and a full-size Bg surface behind all
 * content.
 */
package az.aliptv.pult

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

/** Firma — qızıl tonlar. */
val Gold = Color(0xFFE6B94D)
val Gold2 = Color(0xFFF4DC92)
/**
 * Dark text for gold backgrounds; PultTheme sets it as onPrimary.
 */
val GoldText = Color(0xFF1B1405)
/** Fon. */
val Bg = Color(0xFF0A0A0F)
/**
 * Card and CardHi become surface and surfaceVariant; Muted is onSurfaceVariant.
 */
val Card = Color(0xFF14141C)
val CardHi = Color(0xFF1F1F2B)
val Muted = Color(0xFFA6A6B8)
val Txt = Color(0xFFF2F2F7)
/**
 * Red and Green stay outside the color scheme and must be used directly.
 */
val Red = Color(0xFFFF4D5E)
val Green = Color(0xFF3DDC84)

/**
 * Left-to-right gold sweep from light to dark, with Gold as the middle stop.
 */
val GoldBrush = Brush.horizontalGradient(listOf(Color(0xFFF6D77E), Gold, Color(0xFFB98A22)))

/** Variable-weight Plus Jakarta Sans. */
private fun jakarta(w: Int) = Font(
    R.font.plus_jakarta_sans,
    weight = FontWeight(w),
    variationSettings = FontVariation.Settings(FontVariation.weight(w)),
)
/**
 * Five weights from 400 to 800 share one variable font file; each sets the wght axis to match.
 */
val AppFont = FontFamily(
    jakarta(400), jakarta(500), jakarta(600), jakarta(700), jakarta(800),
)

@Composable
fun PultTheme(content: @Composable () -> Unit) {
    val base = Typography()
    // Only these seven styles get AppFont; every other style keeps the default family.
    val typography = Typography(
        bodyLarge = base.bodyLarge.copy(fontFamily = AppFont),
        bodyMedium = base.bodyMedium.copy(fontFamily = AppFont),
        bodySmall = base.bodySmall.copy(fontFamily = AppFont),
        titleMedium = base.titleMedium.copy(fontFamily = AppFont),
        titleLarge = base.titleLarge.copy(fontFamily = AppFont),
        labelLarge = base.labelLarge.copy(fontFamily = AppFont),
        labelMedium = base.labelMedium.copy(fontFamily = AppFont),
    )
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Gold, onPrimary = GoldText,
            background = Bg, onBackground = Txt,
            surface = Card, onSurface = Txt,
            surfaceVariant = CardHi, onSurfaceVariant = Muted,
            outline = Color(0xFF3A3A4A),
        ),
        typography = typography,
        content = {
            Surface(Modifier.fillMaxSize(), color = Bg, contentColor = Txt, content = content)
        },
    )
}
