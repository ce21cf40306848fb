package xyz.calretra.common

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.calretra.common.v2.encrypt.IAESConfig
import xyz.calretra.common.v2.encrypt.ILinkedEncrypt.B64Model
import xyz.calretra.common.v2.encrypt.LinkedEncryptManager

@RunWith(RobolectricTestRunner::class)
class ChainEncryptTest {
    private val text = "{\"event\":\"show\",\"ecpm\":300}".repeat(5)

    @Test
    fun theDynamicChainIsRandomisedBase64ThatComesBack() {
        val chain = LinkedEncryptManager.getInstance().getGlobalInstance(RuntimeEnvironment.getApplication())
        val once = chain.encryptDynamic(text)
        val twice = chain.encryptDynamic(text)
        assertNotEquals(once, twice) // a fresh key and IV each time
        assertTrue(once.matches(Regex("[A-Za-z0-9+/=]+")))
        assertFalse(once.contains("event"))
        assertEquals(text, chain.decryptDynamic(once))
        assertEquals(text, chain.decryptDynamic(twice))
    }

    @Test
    fun namedStepsRunInOrderAndBackInReverse() {
        val chain = ChainEncrypt()
        chain.initAesConfig(object : IAESConfig {
            override fun getAesKey() = "0123456789abcdef"
            override fun getAesIv() = "fedcba9876543210"
        })
        val sealed = chain.encrypt(text.toByteArray(), "1001,101", B64Model.STEP_BY_STEP, false)
        assertArrayEquals(text.toByteArray(), chain.decrypt(sealed, "1001,101", B64Model.STEP_BY_STEP, false))
        assertEquals(null, chain.decrypt("not base64!".toByteArray(), "1001", B64Model.AS_LAST_OR_FIRST, false))
        assertEquals("kept", chain.decrypt("kept", "1001,101", B64Model.AS_LAST_OR_FIRST, true))
    }
}
