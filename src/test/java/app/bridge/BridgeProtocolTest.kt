/*
 * Plain JUnit tests of BridgeProtocol's message format and of the origin policy from
 * PayTypeParser.parsePolicy. parseRequest must give Success for a well-formed version-1 request
 * and Failure with INVALID_PARAMS for malformed input. serializeResponse and serializeError build
 * reply strings that the tests parse back with kotlinx.serialization to check their fields.
 */
package app.bridge

import app.parser.PayTypeParser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BridgeProtocolTest {
    @Test
    fun pageRequestIsReadAndAnswered() {
        // Minimal valid request: numeric v of 1, an id and a method, with no params.
        val parsed = BridgeProtocol.parseRequest("""{"v":1,"id":"a1","method":"bridge.connect"}""") as Success
        assertEquals("bridge.connect", parsed.request.method)
        val reply = Json.parseToJsonElement(
            BridgeProtocol.serializeResponse("a1", BridgeProtocol.successResult(linkedSetOf("ui.toast", "app.getRequestContext"))),
        ).jsonObject
        assertEquals("true", reply["ok"]!!.jsonPrimitive.content)
        // The capabilities come out sorted: the set is given with ui.toast first, and
        // app.getRequestContext leads in the reply.
        assertEquals("""["app.getRequestContext","ui.toast"]""", reply["result"]!!.jsonObject["capabilities"].toString())
    }

    @Test
    fun malformedRequestsGetInvalidParams() {
        // Rejected in turn: a top-level array, v as a string, v of 2, an id of 65 characters,
        // explicit null params, and a message padded past 33,000 characters through an unknown
        // field.
        listOf(
            """[1]""",
            """{"v":"1","id":"a","method":"m"}""",
            """{"v":2,"id":"a","method":"m"}""",
            """{"v":1,"id":"${"x".repeat(65)}","method":"m"}""",
            """{"v":1,"id":"a","method":"m","params":null}""",
            "{\"v\":1,\"id\":\"a\",\"method\":\"m\",\"pad\":\"${"x".repeat(33_000)}\"}",
        ).forEach { raw ->
            val failure = BridgeProtocol.parseRequest(raw) as Failure
            assertEquals(BridgeErrorCode.INVALID_PARAMS, failure.error.code)
        }
        val error = Json.parseToJsonElement(
            BridgeProtocol.serializeError(null, WebBridgeError(BridgeErrorCode.ORIGIN_DENIED, "no")),
        ).jsonObject
        assertEquals("ORIGIN_DENIED", error["error"]!!.jsonObject["code"]!!.jsonPrimitive.content)
    }

    @Test
    fun onlyTrustedHttpsOriginsAreAllowed() {
        // A wildcard rule for example.com matches its subdomains but not the bare host. The exact
        // rule for h5.test matches only https on the default port, so plain http and port 8443 are
        // refused.
        val policy = PayTypeParser.parsePolicy(setOf(OriginRule("example.com", wildcard = true), OriginRule("h5.test", wildcard = false)))
        assertTrue(policy.isAllowed("https://a.example.com/page?x=1"))
        assertFalse(policy.isAllowed("https://example.com/"))
        assertTrue(policy.isAllowed("https://h5.test"))
        assertFalse(policy.isAllowed("http://h5.test"))
        assertFalse(policy.isAllowed("https://h5.test:8443/"))
        // toOrigin lowercases the host and drops the path, leaving scheme and host.
        assertEquals("https://h5.test", OriginPolicy.toOrigin("https://H5.test/a"))
    }
}
