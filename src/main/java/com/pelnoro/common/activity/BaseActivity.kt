package com.pelnoro.common.activity

import android.support.v7.app.AppCompatActivity

/**
 * Base of the app's screens. MainApp counts the live and started activities through its
 * lifecycle callbacks, so nothing else is needed here.
 */
open class BaseActivity : AppCompatActivity()
