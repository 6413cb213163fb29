/*
 * Inclusive Long range with step 1; two ranges are equal when both are empty or both ends match.
 */
package range

public class LongRangeValue(start: Long, endInclusive: Long) : LongProgressionBase(start, endInclusive, 1) {
    
    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is LongRangeValue && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Each end is folded to 32 bits by xor with its upper half, so 1..3 hashes to 31*1+3 = 34.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    override fun toString(): String = "${first}..${last}"

    public companion object {
        
        public val EMPTY: LongRangeValue = LongRangeValue(1, 0)
    }
}
