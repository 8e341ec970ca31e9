package com.renrerio.model

/**
 * The desired mode for the flash unit.
 */
enum class FlashMode {
    /**
     * getFlashModes returns these four values in this same order.
     */
    OFF, ON, AUTO, TORCH
}
