// Stand-in of the MobileSasa SMS gateway (send, bulk send, delivery reports, balance), served by
// Phone's local server: it records each accepted message, charges one unit a recipient and reports
// every recorded message as delivered.
package com.example.virgin.start

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object SmsGatewayStandIn {
    private class Sent(val id: String, val phone: String, val text: String, val time: String)

    private val messages = mutableListOf<Sent>()
    private var balance = 100.0

    @Synchronized
    fun handle(ex: HttpExchange, reply: (HttpExchange, Int, String) -> Unit, log: MutableList<Pair<String, String>>) {
        // Only the Bearer prefix is checked, so any token is accepted, unlike the real gateway,
        // which refuses a token it did not issue.
        if (ex.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return reply(ex, 401, """{"status":false,"responseCode":"0401","message":"Unauthorized"}""")
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).takeIf { it.isNotBlank() }?.let { JSONObject(it) }
        val out = when (ex.requestURI.path) {
            "/v1/send/message" -> send(listOf(body!!.getString("phone") to body.getString("message")), log)
            "/v1/send/bulk" -> send(body!!.getString("phones").split(",").map { it.trim() to body.getString("message") }, log)
            "/v1/send/bulk-personalized" -> body!!.getJSONArray("messageBody").let { a ->
                send((0 until a.length()).map { a.getJSONObject(it).let { m -> m.getString("phone") to m.getString("message") } }, log)
            }
            "/v1/get-balance" -> ok().put("balance", balance).put("currency", "KES")
            "/v1/dlr" -> {
                val id = body!!.getString("messageId")
                ok().put("messages", JSONArray(messages.filter { it.id == id }.map {
                    JSONObject().put("messageId", it.id).put("phone", it.phone).put("deliveryStatus", "Delivered")
                        .put("deliveryTime", it.time).put("sentTime", it.time).put("cost", "1.00")
                }))
            }
            else -> return reply(ex, 404, """{"status":false,"responseCode":"0404","message":"Not found"}""")
        }
        reply(ex, 200, out.toString())
    }

    private fun ok() = JSONObject().put("status", true).put("responseCode", "0200")

    private fun send(to: List<Pair<String, String>>, log: MutableList<Pair<String, String>>): JSONObject {
        if (to.any { !it.first.matches(Regex("254\\d{9}")) }) {
            return JSONObject().put("status", false).put("responseCode", "0422").put("message", "Invalid phone number")
        }
        if (balance < to.size) return JSONObject().put("status", false).put("responseCode", "0402").put("message", "Insufficient balance")
        val id = UUID.randomUUID().toString()
        val time = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        for ((phone, text) in to) {
            messages += Sent(id, phone, text, time)
            log += phone to text
            println("SMS gateway: to $phone: $text")
        }
        balance -= to.size
        return ok().put("message", "Accepted").put("messageId", id)
    }
}
