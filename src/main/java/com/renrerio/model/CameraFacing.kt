package com.renrerio.model

/**
 * Camera facing for this camera instance.
 */
enum class CameraFacing {
    /**
     * Only two values exist, so any other lens position has no mapping.
     */
    BACK, FRONT
}
