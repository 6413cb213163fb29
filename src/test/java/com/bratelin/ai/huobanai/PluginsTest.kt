/*
 * Calls the app's TOS storage, IM and captcha plugin channels the way Dart would, and checks both
 * the replies and the messages sent back to Dart. Storage tests point the client at a local
 * backend and compare what it stored; IM tests log in, open a conversation with user 9 and follow
 * messages through the events delivered to Dart. The captcha test runs init, verify, cancel and
 * destroy, including the failure and cancel paths. Many replies come from IO threads, so await
 * idles the main looper until the answer is in. The backend is kept in a field so teardown can
 * stop it whatever the test did.
 */
package com.bratelin.ai.huobanai

import ai.doudou.volc_tos.ConcurrentStream
import backend.BackendServer
import com.alicom.gtcaptcha4.a_2
import com.bytedance.im.core.api.BIMClient
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.Reply
import java.io.File
import java.io.InterruptedIOException
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    /**
     * Null until a test starts the backend; tosArgs reads its URL and so needs it set first.
     */
    private var backend: BackendServer? = null

    /**
     * Stopping Koin frees the global context for the next test's launch.
     */
    @After fun tearDown() { backend?.stop(); stopKoin() }

    /** Idles the main looper until the reply is in (work on IO threads answers through it). */
    private fun Reply.await(): Reply {
        // Waits up to 20 seconds, checking every 5 ms.
        val end = System.currentTimeMillis() + 20_000
        while (!done && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
        // A reply that never arrives fails the test here instead of yielding an empty value.
        assertTrue("no reply", done)
        return this
    }

    /**
     * Replies that carry JSON come as strings; this waits for the reply and parses the text.
     */
    private fun Reply.json() = JSONObject(await().value as String)

    /**
     * Parses the string arguments of a message the app sent to Dart.
     */
    private fun json(call: BinaryMessenger.Call) = JSONObject(call.arguments as String)

    /**
     * Credentials for initSdk with an empty security token; dropping a key makes init fail, as the
     * missing-key test shows.
     */
    private fun tosArgs() = mapOf("region" to "cn-beijing", "endpoint" to backend!!.url(), "accessKey" to "ak",
        "secretKey" to "sk", "securityToken" to "")

    private fun startTos(dart: BinaryMessenger) {
        backend = startBackend()
        // initSdk answers asynchronously, so the reply is awaited before it is checked for true.
        assertEquals(true, dart.callFromDart("volc_tos", "initSdk", tosArgs()).await().value)
    }

    @Test fun tosPutGetObject() {
        val dart = launchApp().dart
        assertTrue((dart.callFromDart("volc_tos", "getPlatformVersion", null).value as String).startsWith("Android"))
        startTos(dart)
        val key = mapOf("bucketName" to "bkt", "objectKey" to "k")
        // Put replies are JSON holding a success flag and the etag.
        val put = dart.callFromDart("volc_tos", "putObject", key + ("bytes" to byteArrayOf(1, 2, -3))).json()
        assertEquals(true, put["success"])
        assertArrayEquals(byteArrayOf(1, 2, -3), backend!!.`object`("bkt", "k"))
        val got = dart.callFromDart("volc_tos", "getObject", key).json()
        // Without filePath, the object comes back in data as a JSON array of signed byte values.
        assertEquals("[1,2,-3]", got.getJSONArray("data").toString())
        // Both calls report the etag of the same stored object.
        assertEquals(put["etag"], got["etag"])
        assertTrue(got.getString("request-id").startsWith("req-"))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "tos/k.bin")
        // With filePath, the bytes are written to that file and data holds the path instead.
        val toFile = dart.callFromDart("volc_tos", "getObject", key + ("filePath" to file.path)).json()
        assertEquals(file.path, toFile["data"])
        assertArrayEquals(byteArrayOf(1, 2, -3), file.readBytes())
        val missing = dart.callFromDart("volc_tos", "getObject", mapOf("bucketName" to "bkt", "objectKey" to "none")).json()
        assertEquals(false, missing["success"])
        // A missing object answers success false, with the HTTP status as its error message.
        assertEquals("404", missing["error-msg"])
    }

    @Test fun tosBeforeInitAndMissingKey() {
        val dart = launchApp().dart
        val args = mapOf("bucketName" to "bkt", "objectKey" to "k", "bytes" to byteArrayOf(1))
        // Before initSdk, put and get still answer, with success false in their JSON.
        for (m in listOf("putObject", "getObject")) assertEquals(false, dart.callFromDart("volc_tos", m, args).json()["success"])
        for (m in listOf("startPutObjectAsync", "pubObjectByPieceAsync", "completePutObject"))
            // The streamed-put methods instead fail the call with TOS_NOT_INITIALIZED.
            assertEquals("TOS_NOT_INITIALIZED", dart.callFromDart("volc_tos", m, args).errorCode)
        backend = startBackend()
        // A missing secretKey fails initSdk with MISSING_ARG.
        assertEquals("MISSING_ARG", dart.callFromDart("volc_tos", "initSdk", tosArgs() - "secretKey").errorCode)
    }

    @Test fun tosStreamedPut() {
        val dart = launchApp().dart
        startTos(dart)
        val key = mapOf("bucketName" to "bkt", "objectKey" to "s")
        // Opens a streamed upload for the key; pieces feed it until completePutObject.
        assertEquals(true, dart.callFromDart("volc_tos", "startPutObjectAsync", key).value)
        val block = ByteArray(512 * 1024) { 'a'.code.toByte() } // the SDK reads the stream in 512 KiB blocks
        // A full block, an empty piece and a two-byte tail: the empty piece must add nothing and
        // must not end the stream.
        for (piece in listOf(block, ByteArray(0), "cd".toByteArray()))
            assertEquals(true, dart.callFromDart("volc_tos", "pubObjectByPieceAsync", key + ("bytes" to piece)).value)
        assertEquals(true, dart.callFromDart("volc_tos", "completePutObject", key).json()["success"])
        // The stored object is the pieces joined in order.
        assertArrayEquals(block + "cd".toByteArray(), backend!!.`object`("bkt", "s"))
        // A reader interrupted while it waits for a piece gets an error, not the end of the data.
        var failure: Throwable? = null
        // The thread is interrupted right after it starts, so its read on an empty stream is cut
        // off while waiting.
        thread { failure = runCatching { ConcurrentStream().read() }.exceptionOrNull() }.apply { interrupt(); join() }
        assertTrue(failure is InterruptedIOException)
        val again = dart.callFromDart("volc_tos", "pubObjectByPieceAsync", key + ("bytes" to byteArrayOf(1)))
        // Once completed, the key takes no more pieces: another one answers MISSING_ARG.
        assertEquals("MISSING_ARG", again.errorCode)
    }

    /**
     * The default token "t" is accepted; an empty token makes login fail.
     */
    private fun imLogin(dart: BinaryMessenger, token: String = "t") =
        dart.callFromDart("volc_im", "login", mapOf("uid" to "7", "token" to token)).json()

    private fun imStart(dart: BinaryMessenger): String {
        assertEquals(true, dart.callFromDart("volc_im", "initSDK", mapOf("envInt" to 0, "appId" to 1)).await().value)
        assertEquals(true, imLogin(dart)["success"])
        val conv = dart.callFromDart("volc_im", "createSingleConversation", mapOf("uid" to "9")).json()
        // The conversation's aiMemberIds holds the other party, user 9.
        assertEquals(9L, conv.getLong("aiMemberIds"))
        return conv.getString("conversation_id")
    }

    @Test fun imChat() {
        val dart = launchApp().dart
        val id = imStart(dart)
        // Logging in reports BIM_CONNECTED to Dart.
        assertEquals("BIM_CONNECTED", dart.sentToDart("onConnectStatusChanged").last().arguments)
        val msg = mapOf("content" to "{\"a\":1}", "conversation_id" to id, "ext" to mapOf("k" to "v"))
        // sendMessageAsync answers with the sent message's msg_id, which is matched against the
        // history later.
        val sent = dart.callFromDart("volc_im", "sendMessageAsync", msg).json()
        assertEquals(true, sent["success"])
        dart.callFromDart("volc_im", "sendTextMessage", msg + ("content" to "hi"))
        idle()
        // sendTextMessage reports through events: the saved message carries the text under
        // content_data.text, and the success event keeps the ext map.
        assertEquals("hi", json(dart.sentToDart("onMessageSaved").single()).getJSONObject("content_data")["text"])
        assertEquals("v", json(dart.sentToDart("onMessageSentSuccess").single()).getJSONObject("message").getJSONObject("ext")["k"])
        dart.callFromDart("volc_im", "sendMessage", msg)
        idle()
        // For sendMessage, the saved and sent-success events carry identical arguments.
        assertEquals(dart.sentToDart("onMessageSaved")[1].arguments, dart.sentToDart("onMessageSentSuccess")[1].arguments)
        // Simulates an incoming message from the other party in this conversation.
        BIMClient.receiveMessage(id, "{\"t\":\"yo\"}", null)
        idle()
        val got = json(dart.sentToDart("onReceiveMessage").single())
        // Incoming messages are tagged with msg_action "recive".
        assertEquals("recive", got["msg_action"])
        assertEquals("yo", got.getJSONObject("content_data")["t"])
        assertEquals(9L, got.getJSONObject("message").getLong("sender"))
        val list = dart.callFromDart("volc_im", "getConversationList", null).json().getJSONArray("conversationList")
        // The received message leaves one unread message in the conversation list.
        assertEquals(1, JSONObject(list.getString(0))["unreadCount"])
        assertEquals(true, dart.callFromDart("volc_im", "markConversationRead", mapOf("conversation_id" to id)).await().value)
        val history = dart.callFromDart("volc_im", "getHistoryMessageList", mapOf("conversation_id" to id)).json()
        // Three sent messages and one received make four.
        assertEquals(4, history.getJSONArray("messageList").length())
        // The earliest message in the history is the first one sent.
        assertEquals(sent["msg_id"], history.getJSONObject("earliestMessage").getJSONObject("message")["uuid"])
        assertEquals(true, dart.callFromDart("volc_im", "loginOut", null).value)
        idle()
        // Logging out reports BIM_DISCONNECTED.
        assertEquals("BIM_DISCONNECTED", dart.sentToDart("onConnectStatusChanged").last().arguments)
    }

    @Test fun imFailures() {
        val dart = launchApp().dart
        assertEquals("MISSING_ARG", dart.callFromDart("volc_im", "initSDK", mapOf("envInt" to 0)).errorCode)
        assertEquals(true, dart.callFromDart("volc_im", "initSDK", mapOf("envInt" to 0, "appId" to 1)).await().value)
        // Before login, listing conversations answers error_code 4 in its JSON.
        assertEquals(4, dart.callFromDart("volc_im", "getConversationList", null).json()["error_code"])
        val noConv = mapOf("conversation_id" to "x", "content" to "c")
        assertEquals(4, dart.callFromDart("volc_im", "getHistoryMessageList", noConv).json()["error_code"])
        val bad = imLogin(dart, token = "")
        // An empty token fails login with errorCode 3 and also sends onTokenInvalid to Dart.
        assertEquals(3, bad["errorCode"])
        assertEquals("token invalid", bad["errorMessage"])
        assertEquals("BIM_TOKEN_INVALID", dart.sentToDart("onTokenInvalid").single().arguments)
        assertEquals(true, imLogin(dart)["success"])
        // Sending to an unknown conversation answers error_code 5.
        assertEquals(5, dart.callFromDart("volc_im", "sendMessageAsync", noConv).json()["error_code"])
        assertEquals(false, dart.callFromDart("volc_im", "markConversationRead", noConv).await().value)
        dart.callFromDart("volc_im", "sendTextMessage", noConv)
        idle()
        // The text-send failure is reported through an event rather than the call's reply.
        assertEquals("BIM_CONVERSATION_NOT_EXIST", json(dart.sentToDart("onMessageSentError").single())["errorCode"])
    }

    @Test fun imEmptyHistoryAndRelogin() {
        val dart = launchApp().dart
        val id = imStart(dart)
        val history = dart.callFromDart("volc_im", "getHistoryMessageList", mapOf("conversation_id" to id)).json()
        // A new conversation starts with no history.
        assertEquals(0, history.getJSONArray("messageList").length())
        // Logging in a second time while already logged in also succeeds.
        assertEquals(true, imLogin(dart)["success"])
        BIMClient.receiveMessage(id, "{}", mapOf("k" to "v"))
        idle()
        // After the second login, one incoming message still produces exactly one event.
        assertEquals(1, dart.sentToDart("onReceiveMessage").size)
    }

    @Test fun captcha() {
        val app = launchApp()
        val dart = app.dart
        // verify before init fails with NOT_INITIALIZED.
        assertEquals("NOT_INITIALIZED", dart.callFromDart("aliyun_captcha_flutter", "verify", null).errorCode)
        // init without appKey fails with INVALID_ARGS.
        assertEquals("INVALID_ARGS", dart.callFromDart("aliyun_captcha_flutter", "init", mapOf("debug" to true)).errorCode)
        assertEquals(mapOf("success" to true), dart.callFromDart("aliyun_captcha_flutter", "init", mapOf("appKey" to "cid")).value)
        // verify answers asynchronously; on success it returns the captcha id, a lot number that
        // matches lot_number inside the JSON response, and a non-empty pass token.
        val ok = dart.callFromDart("aliyun_captcha_flutter", "verify", null).await().value as Map<*, *>
        assertEquals(true, ok["success"])
        assertEquals("cid", ok["captchaId"])
        assertEquals(ok["lotNumber"], JSONObject(ok["response"] as String)["lot_number"])
        assertTrue((ok["passToken"] as String).isNotEmpty())
        // The next verify is made to fail, and it answers with a failure map rather than an error
        // code.
        a_2.failNextVerify = true
        val bad = dart.callFromDart("aliyun_captcha_flutter", "verify", null).await().value as Map<*, *>
        assertEquals(mapOf("success" to false, "errorMessage" to "verification failed", "errorCode" to "verification_failed"), bad)
        val dropped = dart.callFromDart("aliyun_captcha_flutter", "verify", null)
        // cancel answers null at once; the verify still pending is answered once the looper runs,
        // with errorCode cancelled.
        assertNull(dart.callFromDart("aliyun_captcha_flutter", "cancel", null).value)
        idle()
        assertEquals(mapOf("success" to false, "errorMessage" to "验证已取消", "errorCode" to "cancelled"), dropped.value)
        val destroy = dart.callFromDart("aliyun_captcha_flutter", "destroy", null)
        // destroy answers null synchronously.
        assertTrue(destroy.done && destroy.value == null)
        app.get().flutterEngine!!.activityControlSurface.detachFromActivity()
        // Once detached from the activity, init fails even with a valid appKey.
        assertEquals("INVALID_ARGS", dart.callFromDart("aliyun_captcha_flutter", "init", mapOf("appKey" to "cid")).errorCode)
    }
}
