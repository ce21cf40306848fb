/*
 * Shared Compose form widgets: a pill button, labelled field rows with a bottom divider, a
 * length-capped single-line input, and phone, password, SMS-code and captcha fields that each
 * place an Input inside a FieldRow with a trailing action. The text fields keep no text of their
 * own. They show the value they are given and pass filtered edits back through onValueChange, so
 * the caller owns the text. PasswordField keeps a visibility flag and SmsField keeps countdown and
 * sending flags in remembered state. ToastHost, Alert and AgreeRow cover timed messages, modal
 * choices and a consent checkbox.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Style picks the text colour, and for Primary also the border colour. Text style draws no border
 * or fill and gets only 4dp padding. While loading, a spinner and a fixed label replace the text
 * and clicks are blocked, but alpha stays at 1. Only enabled = false fades the button to 0.45.
 * Heights under 34dp switch to compact sizing: height 30.dp gives 10dp padding and 13sp text,
 * while the default 42.dp gives 16dp and 15sp.
 */
@Composable
fun Btn(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Primary,
    height: Dp = 42.dp,
    loading: Boolean = false,
    enabled: Boolean = true
) {
    val textColor = when (style) {
        ButtonStyle.Primary -> AppColors.primary()
        ButtonStyle.Secondary -> AppColors.text()
        ButtonStyle.Text -> AppColors.muted()
    }
    val shape = RoundedCornerShape(50)
    val borderColor = if (style == ButtonStyle.Primary) AppColors.primary() else AppColors.border()
    // A fill is drawn only while a Primary button is loading; every other case keeps a transparent
    // background inside the border.
    val backgroundColor = if (loading && style == ButtonStyle.Primary) AppColors.highlightBackground() else Color.Transparent
    // The clip comes before the border, background and clickable, so the fill and the click ripple
    // stay inside the pill shape. The alpha covers the whole row, content included.
    Row(
        modifier = modifier
            .height(height)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(shape)
            .then(if (style == ButtonStyle.Text) Modifier else Modifier.border(1.dp, borderColor, shape).background(backgroundColor))
            .clickable(enabled = enabled && !loading, onClick = onClick)
            .padding(horizontal = if (style == ButtonStyle.Text) 4.dp else if (height < 34.dp) 10.dp else 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = textColor)
            Spacer(modifier = Modifier.width(6.dp))
            // The loading label stays at 15sp whatever the height, unlike the normal text, which
            // shrinks below 34dp.
            Text(text = "处理中", color = textColor, fontSize = 15.sp)
        } else {
            Text(
                text = text,
                color = textColor,
                fontSize = if (height < 34.dp) 13.sp else 15.sp,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

/**
 * Shows the session's code in an Input, with a tappable image box at the end that reloads the
 * captcha. The same onResult is passed to every load.
 */
@Composable
fun CaptchaField(session: CaptchaSession, onResult: (String) -> Unit) {
    val scope = rememberCoroutineScope()

    // Load a captcha once if none is shown yet
    LaunchedEffect(Unit) {
        if (session.image() == null) session.load(onResult)
    }

    // Despite its name, this only reloads the image. The scope is tied to this composable, so a
    // pending load is cancelled when the field leaves composition.
    fun submit() {
        scope.launch {
            session.load(onResult)
        }
    }

    FieldRow(
        trailing = {
            val image = session.image()
            Box(
                modifier = Modifier
                    .size(112.dp, 40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(AppColors.surface())
                    .clickable { submit() },
                contentAlignment = Alignment.Center
            ) {
                // Until session.image() returns something, the box shows only its surface colour
                // and still reacts to taps.
                image?.let {
                    Image(
                        bitmap = it.bitmap.asImageBitmap(),
                        contentDescription = "图形验证码",
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    ) {
        // Input truncates to 6 characters first, then the filter drops anything that is not a
        // letter or digit. So "a-b" reaches updateCode as "ab".
        Input(
            value = session.code(),
            onValueChange = { session.updateCode(it.filter { char -> char.isLetterOrDigit() }) },
            label = "图形验证码",
            keyboardType = KeyboardType.Number,
            maxLength = 6
        )
    }
}

/**
 * Lays out a 52dp row: an optional label followed by a 1dp by 18dp separator bar, then the
 * content, then an optional trailing slot. A 0.5dp divider runs underneath the row.
 */
@Composable
fun FieldRow(
    label: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        Row(
            modifier = Modifier.fillMaxWidth().height(52.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (label != null) {
                Text(text = label, color = AppColors.text(), fontSize = 16.sp)
                Box(modifier = Modifier.padding(horizontal = 12.dp).width(1.dp).height(18.dp).background(AppColors.border()))
            }
            // weight(1f) gives the content all the width left over after the label and trailing,
            // which keeps the trailing slot pinned to the end.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                content()
            }
            if (trailing != null) {
                trailing()
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = AppColors.divider())
    }
}

/**
 * Every edit is cut to maxLength before the caller sees it; pasting 70 characters with the default
 * 64 passes on only the first 64. The field shows only the value passed in, so if the caller does
 * not store the edit, the text does not change.
 */
@Composable
fun Input(
    value: String, 
    onValueChange: (String) -> Unit, 
    label: String, 
    keyboardType: KeyboardType = KeyboardType.Text, 
    isPassword: Boolean = false, 
    maxLength: Int = 64
) {
    BasicTextField(
        value = value,
        onValueChange = { 
            onValueChange(it.take(maxLength)) 
        },
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = AppColors.text(), fontSize = 17.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.TopStart) {
                // This checks the caller's value, not the raw edit, so the placeholder goes away
                // once the caller stores new text. It is drawn in the same Box, underneath the
                // inner field.
                if (value.isEmpty()) {
                    Text(text = label, color = AppColors.placeholder(), fontSize = 16.sp)
                }
                innerTextField()
            }
        }
    )
}

@Composable
fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String = "输入密码") {
    // Remembered so the show/hide choice survives recomposition. It starts hidden, which means
    // masked.
    var visible by remember { mutableStateOf(false) }
    FieldRow(
        trailing = { 
            Text(
                text = if (visible) "隐藏" else "显示", 
                color = AppColors.muted(), 
                fontSize = 13.sp,
                modifier = Modifier.clickable { visible = !visible }.padding(8.dp)
            )
        }
    ) {
        // Masking is the inverse of visible, and passwords are capped at 20 characters by Input.
        Input(value = value, onValueChange = onValueChange, label = label, keyboardType = KeyboardType.Password, isPassword = !visible, maxLength = 20)
    }
}

/**
 * The trailing × appears only while the value is non-empty, and tapping it sends an empty string
 * to the caller.
 */
@Composable
fun PhoneField(value: String, onValueChange: (String) -> Unit) {
    FieldRow(
        label = "+86",
        trailing = {
            if (value.isNotEmpty()) {
                Text(
                    text = "×",
                    color = AppColors.placeholder(),
                    fontSize = 18.sp,
                    modifier = Modifier.clickable { onValueChange("") }.padding(8.dp)
                )
            }
        }
    ) {
        // Input's own cap is switched off with Int.MAX_VALUE so that filtering runs before the
        // limit. "138 0013 8000" becomes "13800138000". Capping first would count the spaces and
        // cut off digits.
        Input(value = value, onValueChange = { onValueChange(it.filter { char -> char.isDigit() }.take(11)) }, label = "手机号", keyboardType = KeyboardType.Phone, maxLength = Int.MAX_VALUE)
    }
}

/**
 * A countdown of 0 means idle. A tap sets sending, awaits onSend, and then sets countdown to 60.
 * Each countdown change relaunches the keyed effect, which waits one second and decrements, so it
 * reaches 0 after about 60 seconds. The send link is clickable only while idle and not sending,
 * which blocks a second send during the call or the countdown.
 */
@Composable
fun SmsField(
    value: String, 
    onValueChange: (String) -> Unit, 
    onCountdownEnd: suspend () -> Unit = {},
    onSend: suspend () -> Unit
) {
    val scope = rememberCoroutineScope()
    var countdown by remember { mutableIntStateOf(0) }
    var sending by remember { mutableStateOf(false) }

    // Tick the resend countdown once per second
    LaunchedEffect(countdown) {
        // At zero or below the chain stops, so the initial value 0 starts no timer.
        if (countdown <= 0) return@LaunchedEffect
        delay(1000)
        countdown -= 1
        // onCountdownEnd runs once per countdown, only when a tick reaches exactly zero. It runs in
        // the field's scope, since this effect restarts (cancelling its work) as countdown changes.
        if (countdown == 0) {
            scope.launch { onCountdownEnd() }
        }
    }

    FieldRow(
        trailing = {
            Text(
                text = if (sending) "发送中" else if (countdown > 0) "$countdown 秒后重发" else "获取验证码",
                color = if (countdown > 0 || sending) AppColors.muted() else AppColors.primary(),
                fontSize = 13.sp,
                modifier = Modifier
                    .clickable(enabled = countdown == 0 && !sending) {
                        scope.launch {
                            sending = true
                            onSend()
                            // The countdown starts only after onSend returns. Until then the label
                            // shows the sending text and the link stays disabled.
                            countdown = 60
                            sending = false
                        }
                    }
                    .padding(8.dp)
            )
        }
    ) {
        // Input caps at 6 characters first, then non-digits are dropped before the caller sees the
        // value.
        Input(value = value, onValueChange = { onValueChange(it.filter { char -> char.isDigit() }) }, label = "输入验证码", keyboardType = KeyboardType.Number, maxLength = 6)
    }
}

@Composable
fun AgreeRow(checked: Boolean, onClick: () -> Unit) {
    // Stateless: the whole row is the tap target, and the caller must flip checked in onClick.
    Row(modifier = Modifier.clickable(onClick = onClick), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(16.dp)
                .clip(CircleShape)
                .background(if (checked) AppColors.primary() else Color.Transparent)
                .border(1.dp, if (checked) AppColors.primary() else Color(0xFFB9BBC0), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The check glyph shows only when checked; unchecked shows a grey circle outline on a
            // transparent fill.
            if (checked) Text("✓", color = Color.White, fontSize = 10.sp)
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text("已阅读并同意《用户协议》和《隐私政策》", color = AppColors.muted(), fontSize = 12.sp)
    }
}

/**
 * Keyed on message, so a different message restarts the two-second timer. Setting an equal string
 * again does not, because the key is unchanged. A null message starts no timer.
 */
@Composable
fun ToastHost(message: String?, onDismiss: () -> Unit) {
    // Hide the toast after two seconds
    LaunchedEffect(message) {
        if (message != null) {
            delay(2000)
            onDismiss()
        }
    }
    Box(modifier = Modifier.fillMaxSize().padding(bottom = 96.dp), contentAlignment = Alignment.BottomCenter) {
        // orEmpty lets the text render while message is null, which happens during the fade-out
        // after dismissal.
        AnimatedVisibility(visible = message != null, enter = fadeIn(), exit = fadeOut()) {
            Text(
                text = message.orEmpty(),
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color(0xE0161616))
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = Color.White,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Shows a 270dp modal with a centred title, an optional message, and one row of equal-width
 * buttons. Tapping outside or pressing back calls onDismiss. Item clicks run only item.onClick and
 * do not close the dialog themselves. An empty list leaves a blank 44dp row.
 */
@Composable
fun Alert(title: String, items: List<DialogOption>, onDismiss: () -> Unit, message: String? = null) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(270.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFFFAFAFC)),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 19.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = title, color = AppColors.text(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                if (message != null) {
                    Text(text = message, modifier = Modifier.padding(top = 4.dp), color = AppColors.text(), fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp)
                }
            }
            HorizontalDivider(color = AppColors.separator())
            Row(modifier = Modifier.height(44.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                items.forEachIndexed { index, item ->
                    if (index > 0) {
                        // A 1dp separator goes before every item except the first. fillMaxSize
                        // stretches it to the row's 44dp height.
                        Box(modifier = Modifier.width(1.dp).fillMaxSize().background(AppColors.separator()))
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize()
                            .clickable(onClick = item.onClick),
                        contentAlignment = Alignment.Center
                    ) {
                        // Primary items are drawn in the primary colour and semibold; the rest are
                        // drawn in dark grey at normal weight.
                        Text(
                            text = item.text,
                            color = if (item.isPrimary) AppColors.primary() else Color(0xFF3A3A3C),
                            fontSize = 15.sp,
                            fontWeight = if (item.isPrimary) FontWeight.SemiBold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}
