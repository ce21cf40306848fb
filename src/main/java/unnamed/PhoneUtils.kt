package unnamed

/** Mainland mobile numbers: "+86 138-0013-8000" and "13800138000" are the same number. */
object PhoneUtils {
    fun normalize(phone: String): String {
        val digits = phone.filter { it.isDigit() }
        return if (digits.length == 13 && digits.startsWith("86")) digits.substring(2) else digits
    }

    fun isValid(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(normalize(phone))
}
