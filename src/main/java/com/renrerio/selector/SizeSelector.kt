/*
 * Picks one size from a camera size array, either the smallest that covers a target in both
 * dimensions or the one nearest a target area. Both methods first sort the caller's array in place
 * by area.
 */
package com.renrerio.selector

import com.renrerio.model.CameraSize

class SizeSelector(private val sizes: Array<CameraSize>) {

    /**
     * If no candidate covers the target, the smallest-area size (first after sorting) is returned;
     * an empty array makes first() throw.
     */
    fun findSmallestAtLeast(target: CameraSize): CameraSize {
        sizes.sort()
        var size = sizes.first()
        var minArea = Integer.MAX_VALUE
        sizes.forEach { candidate ->
            if (candidate.width >= target.width && candidate.height >= target.height) {
                if (candidate.area < minArea) {
                    minArea = candidate.area
                    size = candidate
                }
            }
        }
        return size
    }

    fun findClosestArea(area: Int): CameraSize {
        sizes.sort()
        var size = sizes.first()
        sizes.forEach { candidate ->
            if (Math.abs(area - candidate.area) < Math.abs(area - size.area)) {
                size = candidate
            }
        }
        return size
    }
}
