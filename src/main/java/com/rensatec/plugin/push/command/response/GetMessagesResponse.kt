/*
 * Extension functions turn push library models into web responses, nesting the conversions: a bulk
 * maps each of its messages, and each message converts its push.
 */
package com.rensatec.plugin.push.command.response

import com.rensatec.plugin.push.converter.MapConverter
import com.rensatec.push.Message
import com.rensatec.push.MessageBulk
import com.rensatec.push.Push

fun MessageBulk.toWebMessagesResponse(): WebMessagesResponse =
    WebMessagesResponse(messages = messages.map { it.toWebMessageResponse() })

fun Message.toWebMessageResponse(): WebMessageResponse =
    WebMessageResponse(
        id = id,
        read = this.read,
        favorite = this.favorite,
        push = push.toWebPushResponse()
    )

/**
 * Push data goes through MapConverter.convert to fill the response's Map<String, Any> field.
 */
fun Push.toWebPushResponse(): WebPushResponse =
    WebPushResponse(
        origin = origin,
        notification = this.notification,
        data = MapConverter.convert(data)
    )
