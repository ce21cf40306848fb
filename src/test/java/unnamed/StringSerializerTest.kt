package unnamed

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringSerializerTest {
    @Suppress("UNCHECKED_CAST")
    private val serializer = StringSerializer.a as kotlinx.serialization.KSerializer<String>

    @Test
    fun stringGoesThroughAFormatAndBack() {
        assertEquals("\"a\\\"b\"", Json.encodeToString(serializer, "a\"b"))
        assertEquals("a\"b", Json.decodeFromString(serializer, "\"a\\\"b\""))
        assertEquals("kotlin.String", serializer.descriptor.serialName)
    }
}
