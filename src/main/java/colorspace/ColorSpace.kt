/*
 * Base type for a named color space with a color model and a small integer id, checked at
 * construction. Subclasses supply luminance, packing into a color Long, per-component ranges and
 * conversion, while equality and hashing rest on name, model and id together.
 */
package colorspace

import androidx.compose.ui.graphics.colorspace.ColorModel

abstract class ColorSpace(@JvmField val name: String, val model: ColorModel, @JvmField val id: Int) {
    
    init {
        require(name.isNotEmpty()) { "The name of a color space cannot be null and must contain at least 1 character" }
        // Any id outside -1..63, such as 64, makes construction fail with
        // IllegalArgumentException.
        require(id in -1..63) { "The id must be between -1 and 63" }
    }
    
    abstract fun getLuminance(r: Float, g: Float, b: Float): Float
    
    abstract fun toColorLong(r: Float, g: Float, b: Float): Long
    
    abstract fun getMinValue(component: Int): Float
    
    abstract fun getMaxValue(component: Int): Float
    
    open fun isRgb(): Boolean = false
    
    abstract fun convert(r: Float, g: Float, b: Float, a: Float, colorSpace: ColorSpace): Long
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime classes must match exactly, so two different subclasses with the same name,
        // model and id are still unequal.
        if (other == null || javaClass != other.javaClass) return false
        val colorSpace = other as ColorSpace
        return id == colorSpace.id && name == colorSpace.name && model == colorSpace.model
    }
    
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + model.hashCode()
        return 31 * result + id
    }
    
    final override fun toString(): String {
        return "$name (id=$id, model=$model)"
    }
}
