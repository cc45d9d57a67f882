/*
 * Holds one mall order as an immutable data class, nesting a MallAddress and using Enum for
 * payment type and order status.
 */
package com.valtabex.android.haotiku.api

import com.valtabex.android.common.entity.Enum

/**
 * Equality, hashCode and copy are generated from all these properties; amounts are plain Doubles
 * and times stay unparsed strings.
 */
data class MallOrderList (
    val address:MallAddress,
    val  bookName:String,
    val  expressCompany:String,
    val  expressNo:String,
    val  count:Int,
    val  createTime:String,
    val  id:Int,
    val  isElec:Int,
    val  itemName:String,
    val  orderNo:String,
    val  payType:Enum,
    val  paymentTime:String,
    val  picUrl:String,
    val  price:Double,
    val  refundApplyTime:String,
    val  refundReason:String,
    val  refundRemark:String,
    val  refundReviewInfo:String,// 退款审核结果
    val  refundReviewTime:String,
    val  refundStatus:Int,// 退款状态
    val  remark:String,
    val  status:Enum,
    val  totalAmount:Double// 支付金额
)
