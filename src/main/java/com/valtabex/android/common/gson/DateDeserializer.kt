/*
 * Turns a JSON date field into a Date: a value made only of digits is read as epoch milliseconds,
 * and anything else is parsed with the server's text format.
 */
package com.valtabex.android.common.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valtabex.android.common.utils.DayUtils
import java.lang.reflect.Type
import java.text.ParseException
import java.util.Date

/**
 * 日期解析：毫秒数或 yyyy-MM-dd HH:mm:ss
 */
class DateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Date {
        val text = json.asString
        // Example: "1500" gives Date(1500); text that does not parse as a Long falls through to
        // the formatter.
        text.toLongOrNull()?.let { return Date(it) }
        try {
            return DayUtils.getDateFormat().parse(text)!!
        } catch (e: ParseException) {
            // The ParseException is wrapped so that Gson reports it as a JSON error that carries
            // the text it could not read.
            throw JsonParseException(text, e)
        }
    }
}
