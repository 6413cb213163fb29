/*
 * Provides a PlatformRandom whose Random is fetched from localRandom on every read of impl.
 */
package random

import java.util.Random

internal class ThreadLocalPlatformRandom : PlatformRandom() {

    private val localRandom = TelneDor()

    override val impl: Random
        get() = localRandom.get()
}
