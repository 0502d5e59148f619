package com.pelnoro.common.activity

import kotlin.reflect.KMutableProperty0

// Bound reference to the activity's picker property
internal val PartsEditActivity.PvOptionsRef: KMutableProperty0<*>
        /**
         * Bound reference, so reads and writes go to this activity's pvOptions.
         */
        inline get() = this::pvOptions
