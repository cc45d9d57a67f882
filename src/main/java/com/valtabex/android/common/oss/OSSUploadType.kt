/*
 * Sets the file-name prefix (its lowercase name) and picks the image/ or video/ media type that
 * Oss uses.
 */
package com.valtabex.android.common.oss

enum class OSSUploadType {
    IMAGE, VIDEO
}
