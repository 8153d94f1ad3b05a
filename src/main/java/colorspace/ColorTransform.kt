/*
 * Converts packed colors from one Rgb space to another through a single 3x3 matrix that is built
 * once at construction. The init block chains source-to-XYZ with XYZ-to-destination. When the
 * white points differ, it first Bradford-adapts each side that is not at D50, so both meet at a
 * common white. transform then decodes each channel with the source EOTF, applies the matrix,
 * re-encodes with the destination OETF and packs the result, keeping the original alpha, in the
 * destination space.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package colorspace

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.Adaptation
import androidx.compose.ui.graphics.colorspace.Illuminant
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.graphics.colorspace.chromaticAdaptation
import androidx.compose.ui.graphics.colorspace.compare
import androidx.compose.ui.graphics.colorspace.inverse3x3
import androidx.compose.ui.graphics.colorspace.mul3x3

class ColorTransform(@JvmField val source: Rgb, @JvmField val destination: Rgb) {
    
    /**
     * Stored column-major: indices 0 to 2 form the first column, as the arithmetic in transform
     * reads them.
     */
    @JvmField
    val matrix: FloatArray
    
    init {
        val transformMatrix: FloatArray
        val sourceWhitePoint = source.whitePoint
        var sourceToXyz = source.transform
        val destWhitePoint = destination.whitePoint
        var xyzToDest = destination.inverseTransform
        
        // When the white points match, no adaptation is needed and the two matrices are multiplied
        // directly.
        if (compare(sourceWhitePoint, destWhitePoint)) {
            transformMatrix = mul3x3(xyzToDest, sourceToXyz)
        } else {
            // White points differ: adapt each side that is not already at the reference white point
            val sourceXyz = sourceWhitePoint.toXyz()
            val destXyz = destWhitePoint.toXyz()
            val reference = Illuminant.D50
            val referenceXyz = Illuminant.D50Xyz
            
            if (!compare(sourceWhitePoint, reference)) {
                val bradford = Adaptation.Bradford.transform
                // copyOf hands the adaptation call its own array instead of the shared D50
                // reference array.
                val referenceWhite = referenceXyz.copyOf(3)
                val adaptationMatrix = chromaticAdaptation(bradford, sourceXyz, referenceWhite)
                sourceToXyz = mul3x3(adaptationMatrix, sourceToXyz)
            }
            
            if (!compare(destWhitePoint, reference)) {
                val bradford = Adaptation.Bradford.transform
                val referenceWhite = referenceXyz.copyOf(3)
                val adaptationMatrix = chromaticAdaptation(bradford, destXyz, referenceWhite)
                // The destination's forward matrix is adapted and then inverted, because
                // adaptation is built on the to-XYZ side; a destination already at D50 keeps its
                // inverseTransform unchanged.
                xyzToDest = inverse3x3(mul3x3(adaptationMatrix, destination.transform))
            }
            
            transformMatrix = mul3x3(xyzToDest, sourceToXyz)
        }
        
        matrix = transformMatrix
    }
    
    fun transform(color: Long): Long {
        val r = Color(color.toULong()).red
        val g = Color(color.toULong()).green
        val b = Color(color.toULong()).blue
        val a = Color(color.toULong()).alpha
        
        val eotf = source.eotf
        val rl = eotf(r.toDouble()).toFloat()
        val gl = eotf(g.toDouble()).toFloat()
        val bl = eotf(b.toDouble()).toFloat()
        
        // Each output channel sums one matrix row across the three columns; with an identity
        // matrix, rl, gl and bl pass through unchanged.
        val x = matrix[0] * rl + matrix[3] * gl + matrix[6] * bl
        val y = matrix[1] * rl + matrix[4] * gl + matrix[7] * bl
        val z = matrix[2] * rl + matrix[5] * gl + matrix[8] * bl
        
        val oetf = destination.oetf
        val vr = oetf(x.toDouble()).toFloat()
        val vg = oetf(y.toDouble()).toFloat()
        val vb = oetf(z.toDouble()).toFloat()
        
        // Alpha bypasses the transfer curves and the matrix and is carried over exactly as read.
        return Color(vr, vg, vb, a, destination).value.toLong()
    }
}
