/*
 * Provides a PlatformRandom backed by the calling thread's ThreadLocalRandom, looked up afresh on
 * each read of impl.
 */
package telnedor

import random.PlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalCurrentRandom : PlatformRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
