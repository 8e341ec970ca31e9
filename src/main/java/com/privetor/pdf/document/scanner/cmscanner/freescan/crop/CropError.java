package com.privetor.pdf.document.scanner.cmscanner.freescan.crop;

/**
 * The single failure kind passed to onCropError when cropping or detection throws.
 */
public enum CropError {
    CROP_ERROR
}
