/*
 * Inclusive Int range with step 1, empty whenever first > last; all empty ranges compare equal and
 * hash to -1.
 */
package range

public class IntRangeValue(start: Int, endInclusive: Int) : IntProgressionBase(start, endInclusive, 1) {
    
    val start: Int get() = first

    
    val endInclusive: Int get() = last

    
    fun contains(value: Int): Boolean = first <= value && value <= last

    
    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is IntRangeValue && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * For a non-empty range, 2..5 hashes to 31*2+5 = 67.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String = "${first}..${last}"

    public companion object {
        
        /**
         * 1..0 is empty because 1 > 0.
         */
        public val EMPTY: IntRangeValue = IntRangeValue(1, 0)
    }
}
