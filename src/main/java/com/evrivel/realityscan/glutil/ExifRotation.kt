package com.evrivel.realityscan.glutil

import androidx.exifinterface.media.ExifInterface
import java.io.File

/** The clockwise turn (0, 90, 180, 270) the EXIF orientation of the image in [file] asks for; 0 without one. */
fun readRotationDegrees(file: File): Int = ExifInterface(file).rotationDegrees
