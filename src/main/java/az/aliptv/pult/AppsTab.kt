/*
 * Shows launch keys for the fixed apps list, two to a row, then a search field over the package
 * names read from the output of pm list packages through Tv.shellOut. Typing in the field narrows
 * that package list on each recomposition.
 */
package az.aliptv.pult

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/** Məşhur TV tətbiqləri. */
internal val apps = listOf(
    AppP("YouTube", "com.google.android.youtube.tv", "▶"),
    AppP("Netflix", "com.netflix.ninja", "N"),
    AppP("Spotify", "com.spotify.tv.android", "♫"),
    AppP("Kodi", "org.xbmc.kodi", "K"),
)

/** Tətbiqlər: məşhurlar və TV-də quraşdırılmış paketlər (ADB), sorğu ilə süzülür. */
@Composable
internal fun AppsTab() {
    val q = remember { mutableStateOf("") }
    val pkgs = remember { mutableStateOf(listOf<String>()) }
    LaunchedEffect(Unit) {
        // Each output line such as "package:org.xbmc.kodi" becomes "org.xbmc.kodi". An empty
        // output splits into one empty line, which the filter drops, so the list stays empty. The
        // Unit key reads the list once each time the tab enters the composition.
        pkgs.value = Tv.shellOut("pm list packages").lines().map { it.removePrefix("package:").trim() }.filter { it.isNotEmpty() }.sorted()
    }
    // The query is trimmed and matched case-insensitively, so "KODI" keeps org.xbmc.kodi, and an
    // empty query keeps every package.
    val items = pkgs.value.filter { it.contains(q.value.trim(), ignoreCase = true) }
    @Suppress("UNCHECKED_CAST")
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) turns the four apps into two rows of two keys.
        items(apps.chunked(2)) { row -> Keys { row.forEach { a -> Key("${a.ic} ${a.name}", { Tv.launch(a.pkg) }) } } }
        item {
            OutlinedTextField(q.value, { q.value = it }, Modifier.fillMaxWidth(), label = { Text("Paket axtar") }, singleLine = true,
                trailingIcon = { Text("✕", Modifier.pointerInput(Unit) { detectAppsTabTaps(q) }, color = Muted) })
        }
        items(items.size, ItemKeyOf(NullItemKey, items) as (Int) -> Any, ItemContentTypeOf(NullItemKey, items)) { AppsTabItem(it, items) }
    }
}
