package colorspace

/**
 * Any kind other than 0 takes the second branch.
 */
class ColorMapper(@JvmField val owner: RgbColorSpace, @JvmField val kind: Int) : (Any?) -> Any {
    
    override fun invoke(data: Any?): Any {
        return when (kind) {
            // Kind 0 clamps the input before the transfer, otherwise the transfer result is clamped
            0 -> {
                // Input must be a Number; null or any other type throws.
                val value = (data as Number).toDouble()
                owner.inverseEotf.transfer(com.bumptech.glide.d_2.k(value, owner.minValue, owner.maxValue))
            }
            else -> {
                val value = (data as Number).toDouble()
                val transfer = owner.inverseOetf.transfer(value)
                com.bumptech.glide.d_2.k(transfer, owner.minValue, owner.maxValue)
            }
        }
    }
}
