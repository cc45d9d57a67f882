/*
 * Copies the bucket name, endpoint and domain from an OSS config into the shared Constant fields.
 */
package com.valtabex.android.haotiku.ui.test

import com.valtabex.android.common.Constant
import com.valtabex.android.haotiku.api.OSSConfig

object SetOssConfig : (OSSConfig) -> Unit {
    override fun invoke(t: OSSConfig) {
        Constant.BUCKET_NAME = t.bucketName
        Constant.END_POINT = t.endPoint
        Constant.DOMAIN = t.domain
    }
}
