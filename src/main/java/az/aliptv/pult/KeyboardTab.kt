/*
 * Sends typed text to Tv.type from either the keyboard's Send action or the Göndər button. Both go
 * through one send lambda, which clears the field afterwards. Rows of editing keys sit below.
 */
package az.aliptv.pult

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/** Klaviatura: mətn TV-yə Tv.type ilə gedir; redaktə düymələri. */
@Composable
internal fun KeyboardTab() {
    val text = remember { mutableStateOf("") }
    // Runs even when the field is empty, so Tv.type can be called with "". The field is cleared
    // only after Tv.type has been given the text, so the reset never loses what was typed.
    val send = { Tv.type(text.value); text.value = "" }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) gives the field all the row width that the button leaves over.
            OutlinedTextField(text.value, { text.value = it }, Modifier.weight(1f), label = { Text("Mətn") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send), keyboardActions = KeyboardActions(onSend = { send() }))
            GoldBtn("Göndər", onClick = send)
        }
        // The third argument true turns on repeat for backspace here and for the four arrows
        // below. The clipboard row and the select row do not repeat.
        Keys { Key("⌫", KeyboardBackspace, true); Key("Enter", KeyboardEnter); Key("Boşluq", KeyboardSpace); Key("Tab", KeyboardKey61) }
        Keys { Key("←", KeyboardLeftKey, true); Key("↑", KeyboardUpKey, true); Key("↓", KeyboardDownKey, true); Key("→", KeyboardRightKey, true) }
        Keys { Key("Kəs", KeyboardKey277); Key("Kopyala", KeyboardKey278); Key("Yapışdır", KeyboardKey279) }
        Keys { Key("Hamısını seç", KeyboardCombinationRun); Key("Hamısını sil", KeyboardRunBatch) }
    }
}
