package unnamed

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AesCipherTest {
    private val key = "0123456789abcdef"
    private val iv = "fedcba9876543210"

    private fun decrypt(bytes: ByteArray): String {
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return String(cipher.doFinal(bytes))
    }

    @Test
    fun encryptsSpacePaddedBlocksThatDecryptBack() {
        val short = AesCipher().encrypt("13800138000", key, iv)
        assertEquals(16, short.size)
        assertEquals("13800138000     ", decrypt(short))
        // A text that fills whole blocks still gets one more block of spaces.
        val full = AesCipher().encrypt("sixteen bytes!!!", key, iv)
        assertEquals(32, full.size)
        assertEquals("sixteen bytes!!!" + " ".repeat(16), decrypt(full))
    }

    @Test
    fun emptyTextGivesNull() {
        assertNull(AesCipher().encrypt("", key, iv))
    }
}
