/*
 * Adapts the original transfer functions of an Rgb color space into one (Any?) -> Any function,
 * choosing the curve by kind and bounding values with the range of component 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package colorspace

import androidx.compose.ui.graphics.colorspace.Rgb

class ColorMapper(@JvmField val owner: Rgb, @JvmField val kind: Int) : (Any?) -> Any {
    
    override fun invoke(data: Any?): Any {
        return when (kind) {
            // Kind 0 clamps the input before the transfer, otherwise the transfer result is clamped
            0 -> {
                // Any input that is not a Number, including null, throws ClassCastException; with
                // a range of 0..1, an input of 1.5 becomes 1.0 before eotfOrig runs.
                val value = (data as Number).toDouble()
                owner.eotfOrig.invoke(value.coerceIn(owner.getMinValue(0).toDouble(), owner.getMaxValue(0).toDouble()))
            }
            else -> {
                val value = (data as Number).toDouble()
                val transfer = owner.oetfOrig.invoke(value)
                transfer.coerceIn(owner.getMinValue(0).toDouble(), owner.getMaxValue(0).toDouble())
            }
        }
    }
}
