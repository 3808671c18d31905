/*
 * Supplies a fresh, empty DisplayMetrics each time it is invoked.
 */
package com.alnevex.edgetouch

import android.util.DisplayMetrics

object MetricsFactory : () -> DisplayMetrics {
    override fun invoke(): DisplayMetrics {
        return DisplayMetrics()
    }
}
