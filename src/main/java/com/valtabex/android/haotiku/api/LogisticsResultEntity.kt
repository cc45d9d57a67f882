/*
 * Holds one shipment's tracking details as strings, with list giving its status history; no field
 * has a default, so all thirteen must be supplied.
 */
package com.valtabex.android.haotiku.api

data class LogisticsResultEntity(
    var courier: String,
    var courierPhone: String,
    var deliverystatus: String,
    var expName: String,
    var expPhone: String,
    var expSite: String,
    var issign: String,
    var list: List<LogisticsStatusEntity>,
    var logo: String,
    var number: String,
    var takeTime: String,
    var type: String,
    var updateTime: String
)
