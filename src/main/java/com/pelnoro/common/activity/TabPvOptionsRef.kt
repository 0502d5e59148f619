package com.pelnoro.common.activity

import kotlin.reflect.KMutableProperty0

// Bound reference to the activity's tab picker property
internal val PartsEditActivity.TabPvOptionsRef: KMutableProperty0<*>
    /**
     * Bound reference, so reads and writes go to this activity's tab_pvOptions.
     */
    inline get() = this::tab_pvOptions
