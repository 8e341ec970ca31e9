/*
 * Orders camera sizes by pixel area alone: 1920x1080 (2073600) sorts after 1280x720 (921600), and
 * two shapes with equal area compare as 0.
 */
package com.renrerio.model

/**
 * Camera size in pixels.
 */
data class CameraSize(val width: Int, val height: Int) : Comparable<CameraSize> {

    val area: Int
        get() = width * height

    override fun compareTo(other: CameraSize): Int {
        val delta = area - other.area
        return when {
            delta > 0 -> 1
            delta < 0 -> -1
            else -> 0
        }
    }
}
