/*
 * Extension functions that turn a camera2 CameraCharacteristics into this app's CameraSize and
 * FlashMode values. Each falls back to an empty array or 0 when its key is absent.
 */
package com.renrerio.api.camera2.characteristics

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.view.SurfaceHolder
import com.renrerio.model.CameraSize
import com.renrerio.model.FlashMode

fun CameraCharacteristics.getFlashModes(): Array<FlashMode> {
    val flashSupported = get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
    // All four modes are reported together when the unit has a flash, and none otherwise; single
    // modes are not checked.
    return if (flashSupported) arrayOf(FlashMode.OFF, FlashMode.ON, FlashMode.AUTO, FlashMode.TORCH) else emptyArray()
}

/**
 * Lists JPEG capture sizes; getSurfaceSizes does the same for SurfaceHolder output.
 */
fun CameraCharacteristics.getJpegSizes() =
        get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.JPEG)?.map { CameraSize(it.width, it.height) }?.toTypedArray() ?: emptyArray()

fun CameraCharacteristics.getSurfaceSizes() =
        get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(SurfaceHolder::class.java)?.map { CameraSize(it.width, it.height) }?.toTypedArray() ?: emptyArray()

fun CameraCharacteristics.getSensorOrientation() =
        get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
