/*
 * Provides a single-line text field that only ever reports digit-only text. The field is shared by
 * the menu, category and option group dialogs for prices, counts and display orders. maxLength
 * caps the text so callers can parse it with toIntOrNull.
 */
package com.restaurant.pos.menu

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/** 숫자만 받는 입력칸. At most 9 digits by default, so toIntOrNull never overflows. */
@Composable
internal fun DigitsField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    maxLength: Int = 9,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // A rejected edit is dropped whole, so a pasted "1,000" or a minus sign leaves the previous
    // text in place. Nine digits reach at most 999,999,999, below Int's 2,147,483,647.
    OutlinedTextField(
        value = value,
        onValueChange = { if (it.all(Char::isDigit) && it.length <= maxLength) onValueChange(it) },
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        modifier = modifier,
    )
}
