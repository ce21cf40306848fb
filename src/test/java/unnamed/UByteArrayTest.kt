package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UByteArrayTest {
    @Test
    fun readOnlyViewOverTheSharedBytes() {
        val bytes = byteArrayOf(1, -1)
        val array = UByteArray(bytes)
        assertEquals(listOf<Byte>(1, -1), array.map { (it as UByte).f() })
        assertTrue(array.contains(UByte.a(-1)) && array.containsAll(listOf(UByte.a(1))))
        assertFalse(array.contains(-1.toByte()) || array.containsAll(listOf(UByte.a(2))))
        UByteArray.o(bytes, 0, 2)
        assertTrue(array.contains(UByte.a(2)))
        assertThrows(UnsupportedOperationException::class.java) { array.add(UByte.a(3)) }
        val iterator = array.iterator()
        iterator.next(); iterator.next()
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
    }
}
