package com.valtabex.android.haotiku.api

// Advertisement lists, one per ad slot a0 to a8
data class AdEntity(
    val a0: List<AdvertiseEntity>,
    val a1: List<AdvertiseEntity>,
    val a2: List<AdvertiseEntity>,
    val a3: List<AdvertiseEntity>,
    val a4: List<AdvertiseEntity>,
    val a5: List<AdvertiseEntity>,
    val a6: List<AdvertiseEntity>,
    val a7: List<AdvertiseEntity>,
    val a8: List<AdvertiseEntity>
)
