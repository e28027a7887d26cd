/*
 * Passes Handler messages to a subclass along with a weakly held object. Messages that arrive
 * after that object has been collected are dropped.
 */
package com.lorritia.guide.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

abstract class WeakHandler<T> : Handler {
    private val mRef: WeakReference<T>

    constructor(looper: Looper, ref: T) : super(looper) {
        mRef = WeakReference(ref)
    }

    @Deprecated("'constructor Handler()' is deprecated")
    constructor(ref: T) {
        mRef = WeakReference(ref)
    }

    override fun handleMessage(msg: Message) {
        // When the referent has been collected, the message is discarded, so the abstract overload
        // never sees null.
        val ref = this.mRef.get() ?: return
        handleMessage(msg, ref)
    }

    protected abstract fun handleMessage(msg: Message, referent: T)
}
