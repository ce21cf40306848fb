package unnamed

import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpacingVisualTransformationTest {
    @Test
    fun showsThePhoneNumberInGroupsOfThreeFourFour() {
        assertEquals("138 0013 8000", SpacingVisualTransformation.INSTANCE.filter(AnnotatedString("13800138000")).text.text)
        assertEquals("138 0", SpacingVisualTransformation.INSTANCE.filter(AnnotatedString("1380")).text.text)
        assertEquals("138", SpacingVisualTransformation.INSTANCE.filter(AnnotatedString("138")).text.text)
    }

    @Test
    fun cursorSkipsTheSpacesBothWays() {
        val mapping = SpacingVisualTransformation.INSTANCE.filter(AnnotatedString("13800138000")).offsetMapping
        assertEquals(listOf(0, 3, 5, 7, 10, 13), listOf(0, 3, 4, 6, 8, 11).map { mapping.originalToTransformed(it) })
        assertEquals(listOf(0, 3, 4, 4, 7, 8, 11), listOf(0, 3, 4, 5, 8, 10, 13).map { mapping.transformedToOriginal(it) })
        // Past the text the cursor stays at its end.
        assertEquals(3, SpacingVisualTransformation.INSTANCE.filter(AnnotatedString("138")).offsetMapping.transformedToOriginal(5))
    }
}
