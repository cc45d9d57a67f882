/*
 * Every field starts at zero or an empty remark, so a caller sets only the fields it needs before
 * the object is used.
 */
package com.valtabex.android.haotiku.api

/**
 * JSON body of createMallOrder. payType is 0 for WeChat and 1 for Alipay; addressId 0 means no
 * address was chosen.
 */
class OrderCreateReqEntity {
    var addressId: Int = 0
    var booksItemsId: Int = 0
    var count: Int = 0
    var payType: Int = 0
    var remark: String = ""
}
