/*
 * Nests provinces, then their cities, then each city's area names; a city's area list may be null.
 */
package com.valtabex.android.common.entity

/**
 * 省市区
 */
data class ProvinceEntity(val name: String, val city: List<City>) {
    data class City(val name: String, val area: List<String>?)
}
