package colorspace

import graphics.ColorFactory
import graphics.PackedColor

class ColorTransform(@JvmField val source: RgbColorSpace, @JvmField val destination: RgbColorSpace) : ColorConnector(destination, source, destination, null) {
    
    @JvmField
    val matrix: FloatArray
    
    init {
        val transformMatrix: FloatArray
        val sourceWhitePoint = source.whitePoint
        var sourceToXyz = source.toXyzMatrix
        val destWhitePoint = destination.whitePoint
        var xyzToDest = destination.fromXyzMatrix
        
        // Same white point: no adaptation, just the destination's XYZ-to-RGB times the source's
        // RGB-to-XYZ.
        if (ChromaticAdaptation.isSame(sourceWhitePoint, destWhitePoint)) {
            transformMatrix = ChromaticAdaptation.multiply(xyzToDest, sourceToXyz)
        } else {
            // White points differ: adapt each side that is not already at the reference white point
            val sourceXyz = sourceWhitePoint.toXyz()
            val destXyz = destWhitePoint.toXyz()
            val reference = ChromaticAdaptation.getReference()
            val bradford = ChromaticAdaptation.getBradford()
            
            // Source side is moved to the reference white before being combined.
            if (!ChromaticAdaptation.isSame(sourceWhitePoint, reference)) {
                val adapted = Adaptation.DEFAULT.matrix
                val xyzSource = bradford.copyOf(3)
                val adaptationMatrix = ChromaticAdaptation.adaptationMatrix(adapted, sourceXyz, xyzSource)
                sourceToXyz = ChromaticAdaptation.multiply(adaptationMatrix, sourceToXyz)
            }
            
            if (!ChromaticAdaptation.isSame(destWhitePoint, reference)) {
                val adapted = Adaptation.DEFAULT.matrix
                val xyzSource = bradford.copyOf(3)
                val adaptationMatrix = ChromaticAdaptation.adaptationMatrix(adapted, destXyz, xyzSource)
                // The destination's to-XYZ matrix is adapted first and then inverted, replacing
                // its stored from-XYZ matrix.
                xyzToDest = ChromaticAdaptation.invert(ChromaticAdaptation.multiply(adaptationMatrix, destination.toXyzMatrix))
            }
            
            transformMatrix = ChromaticAdaptation.multiply(xyzToDest, sourceToXyz)
        }
        
        matrix = transformMatrix
    }
    
    override fun transform(l: Long): Long {
        val r = PackedColor.red(l)
        val g = PackedColor.green(l)
        val b = PackedColor.blue(l)
        val a = PackedColor.alpha(l)
        
        val eotf = source.eotf
        // The matrix works on linear values, so components are decoded here and re-encoded with
        // the destination's oetf afterwards.
        val rl = eotf.transfer(r.toDouble()).toFloat()
        val gl = eotf.transfer(g.toDouble()).toFloat()
        val bl = eotf.transfer(b.toDouble()).toFloat()
        
        // Column-major layout: entries 0-2 are red's column. With the identity matrix, the output
        // equals the linear input.
        val x = matrix[0] * rl + matrix[3] * gl + matrix[6] * bl
        val y = matrix[1] * rl + matrix[4] * gl + matrix[7] * bl
        val z = matrix[2] * rl + matrix[5] * gl + matrix[8] * bl
        
        val oetf = destination.oetf
        val vr = oetf.transfer(x.toDouble()).toFloat()
        val vg = oetf.transfer(y.toDouble()).toFloat()
        val vb = oetf.transfer(z.toDouble()).toFloat()
        
        // Alpha is passed through unchanged.
        return ColorFactory.create(vr, vg, vb, a, destination)
    }
}
