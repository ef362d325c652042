/*
 * Renders a single-line or multi-line text input whose look, keyboard and input rules come from
 * the observable state remembered for the given view model. Configuration values are read from
 * that state on each composition and mapped to Compose keyboard options, a visual transformation
 * and an autofill modifier. Text flows from the field through a filter and a length cap into the
 * state and then to the view model. Focus and blur events, IME actions and autofilled text are
 * reported back to the view model as well. A placeholder and an error icon are drawn in the
 * decoration box from the same state.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.TextInputConfiguration
import com.calreren.sdk.ui.Layout
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.calreren.sdk.R
import com.calreren.sdk.box.JGOEnterKeyHint
import com.calreren.sdk.box.params.JGOFormTextAttributes
import com.calreren.sdk.ui.CheckBoxView as JGOTextFieldViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
public fun JGOTextFieldLayer(viewModel: JGOTextFieldViewModel) {
    // The state is remembered for this view model; when it is hidden the function returns before
    // anything is laid out, so no field or focus handling exists.
    val state: EditTextComposeState = rememberViewState(viewModel)
    if (!state.isVisible) return

    val baseModifier = state.commonModifier()

    Box(modifier = baseModifier) {
        // The resolved colour overrides whatever colour the font style carries, and the same value
        // later paints the cursor.
        val textActiveColor = state.textColorState.value.toColorLong()
        val fontTextStyle = (state.fontParams.value ?: JGOFontParams.DEFAULT).toFontTextStyle().copy(color = textActiveColor)
        val focusManager = LocalFocusManager.current
        val scrollBRState = remember { BringIntoViewRequester() }
        val scope = rememberCoroutineScope()

        val enabled = state.enabledState.value
        // Always false here, so an editable field is governed only by the enabled flag.
        val readOnly = false

        // A missing configuration falls back to the default one, so every mapping below always has
        // a value to switch on.
        val formAttr = state.inputConfiguration.value ?: TextInputConfiguration.DEFAULT_CONFIGURATION
        val capitalization = when (formAttr.capitalizationType) {
            JGOFormTextAttributes.Capitalization.CAPITALIZATION_NONE -> KeyboardCapitalization.None
            JGOFormTextAttributes.Capitalization.CAPITALIZATION_FIRST -> KeyboardCapitalization.Sentences
            JGOFormTextAttributes.Capitalization.CAPITALIZATION_ALL -> KeyboardCapitalization.Characters
        }
        val keyboardType = when (formAttr.keyboardType) {
            JGOFormTextAttributes.KeyboardType.DEFAULT -> KeyboardType.Text
            JGOFormTextAttributes.KeyboardType.PHONE -> KeyboardType.Phone
            JGOFormTextAttributes.KeyboardType.NUMBER -> KeyboardType.Number
            // DECIMAL and NUMBER both map to the same Compose keyboard type.
            JGOFormTextAttributes.KeyboardType.DECIMAL -> KeyboardType.Number
            JGOFormTextAttributes.KeyboardType.EMAIL -> KeyboardType.Email
        }
        // Maps the enter key hint to an IME action; the matching handlers in keyboardActions
        // decide whether submit is also called.
        val impeAction = when (state.enterKeyHint.value) {
            JGOEnterKeyHint.NONE -> ImeAction.Default
            JGOEnterKeyHint.GO -> ImeAction.Go
            JGOEnterKeyHint.SEND -> ImeAction.Send
            JGOEnterKeyHint.SEARCH -> ImeAction.Search
        }
        val keyboardOptions = KeyboardOptions(
            capitalization = capitalization,
            keyboardType = keyboardType,
            imeAction = impeAction
        )
        val errorColor = Color(0xFFFC2E39)
        var visualTransformation: VisualTransformation = VisualTransformation.None
        // Masking takes precedence over phone formatting, so a PHONE field that is also a password
        // shows masked characters.
        if (formAttr.isPassword) {
            visualTransformation = PasswordVisualTransformation()
        } else if (formAttr.contentType == JGOFormTextAttributes.ContentType.PHONE) {
            visualTransformation = PhoneVisualTransformation()
        }

        var autofill: Modifier = Modifier
        var androidAutofillType: AutofillType? = null
        // Exhaustive mapping from content type to an autofill type; NONE leaves it null, and
        // FULL_STREET_ADDRESS shares AddressStreet with STREET_ADDRESS_LINE_1.
        when (formAttr.contentType) {
            JGOFormTextAttributes.ContentType.NONE -> { /* Do nothing */ }
            JGOFormTextAttributes.ContentType.USERNAME -> androidAutofillType = AutofillType.Username
            JGOFormTextAttributes.ContentType.CURRENT_PASSWORD -> androidAutofillType = AutofillType.Password
            JGOFormTextAttributes.ContentType.GIVEN_NAME -> androidAutofillType = AutofillType.PersonFirstName
            JGOFormTextAttributes.ContentType.FAMILY_NAME -> androidAutofillType = AutofillType.PersonLastName
            JGOFormTextAttributes.ContentType.PHONE -> androidAutofillType = AutofillType.PhoneNumber
            JGOFormTextAttributes.ContentType.EMAIL -> androidAutofillType = AutofillType.EmailAddress
            JGOFormTextAttributes.ContentType.STREET_ADDRESS_LINE_1 -> androidAutofillType = AutofillType.AddressStreet
            JGOFormTextAttributes.ContentType.STREET_ADDRESS_LINE_2 -> androidAutofillType = AutofillType.AddressAuxiliaryDetails
            JGOFormTextAttributes.ContentType.ADDRESS_LOCALITY -> androidAutofillType = AutofillType.AddressLocality
            JGOFormTextAttributes.ContentType.ADDRESS_REGION -> androidAutofillType = AutofillType.AddressRegion
            JGOFormTextAttributes.ContentType.POSTAL_CODE -> androidAutofillType = AutofillType.PostalCode
            JGOFormTextAttributes.ContentType.FULL_STREET_ADDRESS -> androidAutofillType = AutofillType.AddressStreet
            JGOFormTextAttributes.ContentType.COUNTRY -> androidAutofillType = AutofillType.AddressCountry
            JGOFormTextAttributes.ContentType.NAME -> androidAutofillType = AutofillType.PersonFullName
        }

        // The autofill modifier is attached only when a type was chosen, and its callback hands
        // the filled text to onTextChanged.
        if (null != androidAutofillType) {
            autofill = autofill.autofill(
                listOf(androidAutofillType),
                { viewModel.onTextChanged(it) }
            )
        }

        // defaultFocusChangeHandler
        val focusModifier = autofill
            .bringIntoViewRequester(scrollBRState)
            .onFocusEvent {
                // bringIntoView suspends, so it runs in the composition-bound scope, which cancels
                // it if the field leaves composition; the 50 ms delay runs before the request.
                if (it.isFocused) {
                    scope.launch {
                        delay(50)
                        scrollBRState.bringIntoView()
                    }
                }
                // Called on every focus event, for both gaining and losing focus, after any scroll
                // request has been launched.
                viewModel.onFocusChanged(it.isFocused)
            }

        // A null text is shown as an empty field. Done only clears focus, while Go, Search and
        // Send also call submit, and line mode and content alignment both follow isMultiline.
        BasicTextField(
            modifier = focusModifier,
            value = state.textState.value ?: "",
            enabled = enabled,
            readOnly = readOnly,
            textStyle = fontTextStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                },
                onGo = {
                    focusManager.clearFocus()
                    viewModel.submit()
                },
                onSearch = {
                    focusManager.clearFocus()
                    viewModel.submit()
                },
                onSend = {
                    focusManager.clearFocus()
                    viewModel.submit()
                }
            ),
            singleLine = ! viewModel.isMultiline(),
            onValueChange = { nextStr ->
                var formatted = nextStr
                if (formAttr.allowedChars.isNotBlank()) {
                    // Characters not in allowedChars are dropped before the length cap, so the cap
                    // counts only kept characters: with digits allowed and a max of 3, "1a2b3c4"
                    // becomes "1234" and then "123".
                    formatted = formatted.filter { formAttr.allowedChars.contains(it) }
                }
                formAttr.maxLength?.let { maxLen ->
                    if (formatted.length > maxLen) {
                        // The cap truncates rather than rejecting the edit, so pasting "12345"
                        // with a max of 4 keeps "1234", which is written to the state before
                        // onTextChanged is called.
                        formatted = formatted.substring(0, maxLen)
                    }
                }
                state.textState.value = formatted
                viewModel.onTextChanged(formatted)
            },
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(textActiveColor),
            decorationBox = {
            Box(
                modifier = Modifier
                    .padding(state.boxParams?.padding?.toPaddingValues() ?: PaddingValues(0.dp))
                    .fillMaxSize(),
                contentAlignment = if (viewModel.isMultiline()) Alignment.TopStart else Alignment.CenterStart
            ) {
                // The inner field is wrapped only in the invalid state, so valid fields use the
                // full width inside the layout padding.
                if (state.invalidState.value) {
                    // Leaves room for the error icon at the end
                    Box(modifier = Modifier.padding(end = 28.dp)) {
                        it()
                    }
                } else {
                    it()
                }
                // The placeholder is drawn after the field in the same box, so it overlays the
                // empty field at the same alignment. It uses the field's font but its own colour,
                // and it is skipped when no placeholder is set.
                if (state.textState.value.isNullOrEmpty()) {
                    val placeholder = state.placeholderState.value
                    if (placeholder != null) {
                        Text(
                            text = placeholder.text,
                            color = placeholder.color.toColorLong(),
                            style = fontTextStyle
                        )
                    }
                }

                // Pinned to the end of the decoration box and tinted with errorColor; it shows
                // whenever invalidState is true, independent of the text.
                if (state.invalidState.value) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_baseline_error_outline_24),
                        contentDescription = "error",
                        modifier = Modifier.align(Alignment.CenterEnd),
                        tint = errorColor
                    )
                }

            }
        })
    }
}

/** The field's layout; its padding insets the text inside the field. */
private val BaseComposeState<*>.boxParams: Layout? get() = accessibilityInfo.value
/**
 * Shorthand that lets the enter key mapping above read the hint like the other state values.
 */
private val EditTextComposeState.enterKeyHint get() = enterKeyHintState
