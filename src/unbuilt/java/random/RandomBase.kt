/*
 * Declares a source of random Ints; the companion Default forwards every nextBits call to one
 * platform random chosen when it is initialized.
 */
package random

import f9.RandomImplProvider
import java.io.Serializable

public abstract class RandomBase {
    
    public abstract fun nextBits(): Int

    
    public companion object Default : RandomBase(), Serializable {
        private val defaultRandom: RandomBase = RandomImplProvider.implementations.defaultPlatformRandom()

        override fun nextBits(): Int = defaultRandom.nextBits()
    }
}
