/*
 * Builds the Compose sign-in screens: password or SMS login, entry of a six-digit login code,
 * registration, phone binding and password reset. Registration, binding and reset share CodeForm,
 * which collects phone, captcha, SMS code and an optional password, checks them locally, and
 * passes them to a suspend onSubmit callback launched in its own coroutine scope. Every
 * AuthRepository call goes through runCatchingApi, so an ApiException becomes a toast and a false
 * result while the screen stays where it is. On success the screens move on through the EventSink
 * by navigating, going back or toasting, and actions that need the user agreement ask for it
 * through events.requireAgreement first.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun RegisterScreen(events: EventSink) {
    val context = LocalContext.current
    // Collected as Compose state, so each new value from the store recomposes and restarts the
    // prefill effect below.
    val savedInvite by InviteCodeStore.inviteCode.collectAsState()
    var inviteCode by remember { mutableStateOf("") }
    // Remembers the last value written automatically, so inviteCode == prefilled means the user
    // has not edited it; both start empty and so count as equal. For example, after prefilling
    // "AB12", typing "AB123" makes them differ and later store values are ignored; clearing the
    // field to "" also differs, so it is not refilled.
    var prefilled by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    // Prefill the invite code once one is known and the user agreed, unless the user typed one.
    LaunchedEffect(savedInvite, agreed) {
        // This re-runs whenever the store emits a new invite code, which replaces the one it
        // prefilled. Text the user has typed is never overwritten.
        if (agreed && savedInvite.isNotEmpty() && inviteCode == prefilled) {
            inviteCode = savedInvite
            prefilled = savedInvite
        }
    }
    CodeForm(
        events = events,
        title = "注册",
        scene = SmsScene.Register,
        subtitle = "设置密码（8–20 位字母和数字）",
        button = "注册并登录",
        showAgree = true,
        extraFields = {
            FieldRow {
                // Keeps only letters and digits and upper-cases them, so typing "ab-1" yields
                // "AB1".
                Input(
                    inviteCode,
                    { inviteCode = it.filter { c -> c.isLetterOrDigit() }.uppercase() },
                    "邀请码（选填）",
                    maxLength = 8,
                )
            }
        },
        onAgreed = { agreed = true; InviteCodeStore.load(context) },
    ) { phone, code, password ->
        // Signing in leaves this form, which cancels its scope before register returns; the used
        // code is forgotten all the same.
        withContext(NonCancellable) {
            // inviteCode is read when the submit runs, so it sends whatever the field holds at
            // that moment, prefilled or typed.
            AuthRepository.register(phone, code, password, inviteCode)
            // Reached only when register returns without throwing; on an ApiException the code is
            // kept and CodeForm's runCatchingApi shows the message.
            InviteCodeStore.clear(context)
        }
    }
}

@Composable
fun LoginScreen(events: EventSink) {
    val scope = rememberCoroutineScope()
    // False shows the password form and true shows the SMS-code form; phone, password and captcha
    // state persist across toggles.
    var codeMode by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var agreement by remember { mutableStateOf(false) }
    // Shared by both primary buttons, since only one of them is visible at a time.
    var isSending by remember { mutableStateOf(false) }
    val captcha = remember { CaptchaSession() }
    // Runs the action right away when the agreement is accepted, otherwise after the user accepts it.
    val requireAgreement: (() -> Unit) -> Unit = { action ->
        if (agreement) {
            action()
        } else {
            events.requireAgreement {
                agreement = true
                action()
            }
        }
    }
    // Checks run in order, so an invalid phone is reported before an empty password and no request
    // is made for either.
    val login = {
        when {
            !PhoneUtils.isValid(phone) -> events.toast("请输入正确的手机号")
            password.isEmpty() -> events.toast("请输入密码")
            else -> scope.launch {
                isSending = true
                // runCatchingApi catches ApiException, so isSending is reset after a rejected
                // login as well as a successful one.
                runCatchingApi(events) { AuthRepository.login(phone, password) }
                isSending = false
            }
        }
    }
    val sendCode = {
        when {
            !PhoneUtils.isValid(phone) -> events.toast("请输入正确的手机号")
            captcha.text.isEmpty() -> events.toast("请输入图形验证码")
            else -> scope.launch {
                isSending = true
                runCatchingApi(events) {
                    // A true result means a code was sent and the code screen opens for this
                    // phone; false means the number has no account, so the register prompt is
                    // shown instead. An ApiException does neither and only toasts.
                    if (AuthRepository.sendLoginCode(phone, captcha.text)) {
                        events.navigate(Destination.PhoneCode(phone))
                    } else {
                        showNotRegisteredDialog(events)
                    }
                }
                isSending = false
            }
        }
    }
    Page(
        onBack = events::back,
        title = if (codeMode) "验证码登录" else "密码登录",
    ) {
        PhoneField(phone, { phone = it })

        if (codeMode) {
            CaptchaField(captcha, events::toast)
        } else {
            PasswordField(password, { password = it })
        }

        Spacer(Modifier.height(28.dp))
        if (codeMode) {
            Btn(
                "获取验证码",
                onClick = { requireAgreement { sendCode() } },
                modifier = Modifier.fillMaxWidth(),
                loading = isSending
            )
        } else {
            Btn(
                "登录",
                onClick = { requireAgreement { login() } },
                modifier = Modifier.fillMaxWidth(),
                loading = isSending
            )
        }
        Spacer(Modifier.height(12.dp))
        Btn(
            "注册新账号",
            onClick = {
                events.navigate(Destination.Register)
            },
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Secondary
        )
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Btn(
                if (codeMode) "密码登录" else "验证码登录",
                onClick = {
                    codeMode = !codeMode
                },
                style = ButtonStyle.Text,
                height = 32.dp
            )
            Btn(
                "忘记密码",
                onClick = {
                    events.navigate(Destination.Reset)
                },
                style = ButtonStyle.Text,
                height = 32.dp
            )
        }
        // The agreement row sits below the buttons, and unchecking it makes the next login or send
        // prompt again.
        Spacer(Modifier.height(12.dp))
        AgreeRow(agreement, { agreement = !agreement })
    }
}

@Composable
fun CodeScreen(events: EventSink, phone: String) {
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }
    // Starts at 60 because this screen is opened right after a login code was sent, so resending
    // is blocked for the first minute.
    var countdown by remember { mutableIntStateOf(60) }
    val captcha = remember { CaptchaSession() }
    val focusRequester = remember { FocusRequester() }
    // Unit key runs this once on entry, focusing the hidden field so digits can be typed at once.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Countdown timer; a fresh captcha is loaded when it runs out so the code can be resent.
    LaunchedEffect(countdown) {
        // Keyed on countdown, so each decrement restarts this effect and it ticks once per second,
        // 60 to 59 to 0, and stops at 0.
        if (countdown <= 0) return@LaunchedEffect
        delay(1000)
        countdown--
        if (countdown == 0 && captcha.image != null) {
            // Refreshes only when an image was already loaded, launched on the screen scope rather
            // than inside the effect body.
            scope.launch { captcha.refresh(events::toast) }
        }
    }

    // Submits as soon as all six digits are entered; clears the input if it is rejected.
    LaunchedEffect(code) {
        // Keyed on code, so editing the code while a request is in flight cancels it and the
        // finally block clears isSending; requests run only for exactly six digits.
        if (code.length != 6 || isSending) return@LaunchedEffect
        isSending = true
        try {
            val ok = runCatchingApi(events) { AuthRepository.loginWithCode(phone, code) }
            // Clearing a rejected code moves the highlighted box back to the first one, ready for
            // a fresh entry.
            if (!ok) code = ""
        } finally {
            isSending = false
        }
    }

    Page(onBack = events::back, title = "输入验证码") {
        Text(
            "已发送至 +86 $phone",
            Modifier.padding(bottom = 24.dp),
            color = AppColors.textSecondary,
            fontSize = 14.sp
        )
        BasicTextField(
            value = code,
            onValueChange = { code = it.filter { c -> c.isDigit() }.take(6) },
            modifier = Modifier.focusRequester(focusRequester),
            textStyle = TextStyle(color = Color.Transparent),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            // The field's own text stays hidden; the digits are drawn into six boxes instead.
            decorationBox = { _ ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    for (i in 0 until 6) {
                        Box(
                            Modifier
                                .weight(1f)
                                .height(52.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color(0xFFF7F7F9))
                                .border(
                                    width = 1.dp,
                                    color = if (i == code.length) AppColors.primary else AppColors.border,
                                    shape = RoundedCornerShape(12.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            val ch = code.getOrNull(i)
                            Text(
                                ch?.toString() ?: "",
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold,
                                color = AppColors.text
                            )
                        }
                    }
                }
            }
        )
        // The captcha is needed only for a resend, so it appears once the countdown has reached
        // zero.
        if (countdown == 0) {
            CaptchaField(captcha, events::toast)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.End
        ) {
            Btn(
                if (countdown > 0) "$countdown 秒后重发" else "重新发送",
                onClick = {
                    scope.launch {
                        // The resend uses the captcha text typed here; success sets countdown to
                        // 60, which restarts the timer and hides the captcha, while failure leaves
                        // it at zero so the user can retry.
                        if (runCatchingApi(events) { AuthRepository.sendLoginCode(phone, captcha.text) }) {
                            countdown = 60
                        }
                    }
                },
                style = ButtonStyle.Text,
                height = 32.dp,
                enabled = countdown == 0
            )
        }
    }
}

@Composable
fun BindPhoneScreen(events: EventSink) {
    // A null subtitle hides the password field, so the password argument is the empty string and
    // is ignored; false means no agreement row and agreement starts true.
    CodeForm(events, "绑定手机号", SmsScene.Bind, null, "绑定", false) { phone, code, _ ->
        AuthRepository.bindPhone(phone, code)
        // Back and the toast happen only if bindPhone returns without throwing; otherwise
        // runCatchingApi toasts the error and the form stays.
        events.back()
        events.toast("手机号已绑定")
    }
}

@Composable
fun ResetScreen(events: EventSink) {
    CodeForm(events, "重置密码", SmsScene.Reset, "新密码（8–20 位字母和数字）", "确认", false) { phone, code, password ->
        AuthRepository.resetPassword(phone, code, password)
        // Same as binding: leaving the screen and the toast follow only a reset that did not
        // throw.
        events.back()
        events.toast("密码已重置，请重新登录")
    }
}

@Composable
fun CodeForm(
    events: EventSink,
    title: String,
    scene: SmsScene,
    subtitle: String?,
    button: String,
    showAgree: Boolean,
    extraFields: @Composable () -> Unit = {},
    onAgreed: () -> Unit = {},
    onSubmit: suspend (phone: String, code: String, password: String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Screens without an agreement row start out as agreed.
    var agreement by remember { mutableStateOf(!showAgree) }
    var isSending by remember { mutableStateOf(false) }

    // Also runs on first composition; the showAgree check stops screens without an agreement row
    // from calling onAgreed. When shown, onAgreed runs each time agreement turns true, including
    // after the box is unchecked and checked again.
    LaunchedEffect(agreement) {
        if (agreement && showAgree) {
            onAgreed()
        }
    }
    val captcha = remember { CaptchaSession() }
    Page(onBack = events::back, title = title) {
        PhoneField(phone, { phone = it })

        CaptchaField(captcha, events::toast)

        // The third lambda reloads the captcha, and the fourth sends an SMS for this form's scene
        // with the current phone and captcha text, returning false on an ApiException.
        SmsField(
            code,
            { code = it },
            { captcha.refresh(events::toast) },
            { runCatchingApi(events) { AuthRepository.sendSmsCode(phone, scene, captcha.text) } }
        )

        if (subtitle != null) {
            PasswordField(password, { password = it }, subtitle)
        }

        extraFields()

        Spacer(Modifier.height(26.dp))

        Btn(
            button,
            onClick = {
                if (code.length != 6) {
                    events.toast("请输入验证码")
                } else if (subtitle != null && !isValidPassword(password)) {
                    events.toast("密码需 8–20 位，包含字母和数字")
                } else if (!agreement) {
                    // Accepting only sets agreement, so the user has to press the button again to
                    // submit.
                    events.requireAgreement { agreement = true }
                } else {
                    scope.launch {
                        isSending = true
                        // Any ApiException from onSubmit, such as one from register, bindPhone or
                        // resetPassword, is turned into a toast here.
                        runCatchingApi(events) { onSubmit(phone, code, password) }
                        isSending = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            loading = isSending
        )

        if (showAgree) {
            Spacer(Modifier.height(16.dp))
            AgreeRow(agreement, { agreement = !agreement })
        }
    }
}

// core page wrapper
@Composable
fun Page(onBack: (() -> Unit)?, title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .padding(horizontal = 28.dp)
    ) {
        // The fixed 48dp bar keeps titles at the same height whether or not a back arrow is drawn;
        // a null onBack hides the arrow.
        Box(Modifier.height(48.dp)) {
            if (onBack != null) Text(
                "‹",
                Modifier
                    .clickable(onClick = onBack)
                    .padding(end = 16.dp),
                color = AppColors.text,
                fontSize = 30.sp
            )
        }
        Text(title, color = AppColors.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        // Content goes into the same padded column, so every screen shares the 28dp side margins.
        content()
    }
}

private fun showNotRegisteredDialog(events: EventSink) {
    events.showDialog(
        "该手机号还没有注册",
        listOf(
            DialogAction("取消", onClick = { events.dismissDialog() }),
            DialogAction("去注册", true) {
                // Both actions dismiss the dialog first; the register action then opens the
                // registration screen.
                events.dismissDialog()
                events.navigate(Destination.Register)
            }
        )
    )
}

// Runs an API call; an ApiException is shown as a toast and reported as false.
private suspend fun runCatchingApi(events: EventSink, block: suspend () -> Unit): Boolean {
    // Only ApiException is caught, so any other exception, including coroutine cancellation,
    // propagates to the caller; a caller that must always reset state wraps this in try/finally,
    // as the code screen does.
    return try {
        block()
        true
    } catch (e: ApiException) {
        events.toast(e.message)
        false
    }
}

// 8–20 位，只含字母和数字，且两者都有
private fun isValidPassword(password: String): Boolean =
    password.length in 8..20 && password.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' } &&
        password.any { it.isLetter() } && password.any { it.isDigit() }
