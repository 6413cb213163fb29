/*
 * Holds a replaceable process-wide IBridge; until injectBridge runs, bridge() returns a lazily
 * built default with plain last-plus-one behavior.
 */
package com.bytedance.im.imcloud.internal

public object Internal {

    private var bridge: IBridge? = null
    private val defaultBridge by lazy {
        object : IBridge {}
    }

    @JvmStatic
    public fun injectBridge(bridge: IBridge) {
        this.bridge = bridge
    }

    @JvmStatic
    public fun bridge(): IBridge = bridge ?: defaultBridge
}
