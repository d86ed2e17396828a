package com.ixdavel.mobile.ui.new_order

import androidx.appcompat.app.AppCompatActivity

class NewOrder : AppCompatActivity() {

    /**
     * Nothing return type lets callers treat this call as ending control flow.
     */
    private fun Throwable.rethrow(): Nothing {
        throw this
    }
}
