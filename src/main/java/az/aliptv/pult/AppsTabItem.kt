/*
 * Draws one entry of a lazy list as a rounded card with the entry's text and a gold "Aç ›" label.
 * A tap anywhere on the card goes through detectLaunchTaps and LaunchOnTap, which pass that same
 * text to Tv.launch.
 */
package az.aliptv.pult

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.AppsTabItem(index: Int, items: List<String>) {
    // Throws if index is outside items, so the lazy list must pass indices into this same list.
    val s = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Card)
            .pointerInput(Unit) { detectLaunchTaps(s) }
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the name all remaining width, so the label stays visible while long
        // names are cut to one line with an ellipsis.
        Text(
            s,
            modifier = Modifier.weight(1f),
            fontSize = 13.5.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text("Aç ›", color = Gold, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
    }
}
