/*
 * Bridges a Flutter app to the BIMClient instant-messaging SDK over one method channel named
 * volc_im. Dart calls arrive in onMethodCall, which dispatches on the method name, reads the
 * arguments, calls the SDK singleton and answers from the SDK callback, mostly with a JSON string
 * holding a success flag. SDK events flow the other way. The shared connectListener and a message
 * listener push connection changes and incoming or updated messages to Dart through
 * channel.invokeMethod. initSDK registers the connection listener only when the SDK starts, the
 * first login adds the message listener, and loginOut removes the connection listener.
 */
package ai.doudou.volc_im

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bytedance.im.core.api.BIMClient
import com.bytedance.im.core.api.enums.BIMConnectStatus
import com.bytedance.im.core.api.enums.BIMErrorCode
import com.bytedance.im.core.api.interfaces.BIMConnectListener
import com.bytedance.im.core.api.interfaces.BIMMessageListener
import com.bytedance.im.core.api.interfaces.BIMResultCallback
import com.bytedance.im.core.api.interfaces.BIMSendCallback
import com.bytedance.im.core.api.interfaces.BIMSimpleCallback
import com.bytedance.im.core.api.model.BIMConversation
import com.bytedance.im.core.api.model.BIMConversationListResult
import com.bytedance.im.core.api.model.BIMGetMessageOption
import com.bytedance.im.core.api.model.BIMMessage
import com.bytedance.im.core.api.model.BIMMessageListResult
import com.bytedance.im.core.api.model.BIMMessageReadReceipt
import com.bytedance.im.core.api.model.BIMReadReceipt
import com.bytedance.im.core.api.model.BIMSDKConfig
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

/**
 * One instance per engine attachment. The fields below are shared by every branch of onMethodCall
 * and by the SDK listeners, which keep running after the call that registered them has been
 * answered.
 */
class VolcImPlugin: FlutterPlugin, MethodCallHandler {
  private val TAG: String = "volc_im"
  /**
   * Assigned in onAttachedToEngine. Both connectListener and the message listener send through it,
   * so they depend on attachment having run first.
   */
  private lateinit var channel : MethodChannel
  /**
   * Null when the binding's context is not an Application, because of the safe cast. initSDK
   * passes it on as it is.
   */
  private var applicationContext: Application? = null;
  /**
   * Guards the message listener registration in login. Nothing resets it, so a later logout and
   * login keep the first listener.
   */
  private var messageListenerAdded = false

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "volc_im")
    applicationContext = flutterPluginBinding.applicationContext as? Application
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {

    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")

    } else if (call.method == "initSDK") {
      // A Dart int that fits in 32 bits arrives as Int, so a value such as 123456 passes. One
      // above 2147483647 arrives as a Long, fails the as? Int cast and is reported as missing. A
      // missing argument map also yields null through orEmpty().
      var env =  call.arguments<Map<String, Any>?>().orEmpty()["envInt"] as? Int
      if(env == null){
        result.error("MISSING_ARG", "The argument 'envInt' is missing.", null)
        return;
      }

      var appId =  call.arguments<Map<String, Any?>?>().orEmpty()["appId"]  as? Int
      if (appId == null){
        result.error("MISSING_ARG", "The argument 'appId' is missing.", null)
        return;
      }
      // SDK init and listener registration run on the main thread. The result is answered inside
      // the posted block, so the outer branch returns without replying.
      Handler(Looper.getMainLooper()).post {
        var config = BIMSDKConfig();
        config.isEnableAppLog = true
        config.isEnableAPM = false
        var success = false

        // Any exception from initSDK is answered as false instead of reaching the channel as an
        // error.
        try {
          success = BIMClient.getInstance().initSDK(applicationContext, appId, config, env)
          if (success){
            // connectListener is registered only when init reports success.
            BIMClient.getInstance().addConnectListener(connectListener);
          }

          Log.e(TAG,"Android  init volc im sdk " + success);
          result.success(success);
        } catch (e: Exception) {

          Log.e(TAG,"Android  init volc im sdk false");
          result.success(false);
        }
        return@post;

      }
      return;

    }else if(call.method == "login"){

    var uid =  call.arguments<Map<String, Any>?>().orEmpty()["uid"] as? String
    if(uid == null){
    result.error("MISSING_ARG", "The argument 'uid' is missing.", null)
    return;
    }
    var token =  call.arguments<Map<String, Any>?>().orEmpty()["token"] as? String
    if(token == null){
    result.error("MISSING_ARG", "The argument 'token' is missing.", null)
    return;
    }


    // uid must be a decimal string: "10086" becomes 10086L, while a non-numeric string makes
    // toLong throw before the SDK is called. Both callbacks answer with a JSON string carrying
    // success and, on failure, errorCode and errorMessage.
    BIMClient.getInstance().login(uid.toLong(), token,object : BIMSimpleCallback() {
      override fun onFailed(p0: BIMErrorCode) {
        var result_data = HashMap<String, Any?>()
        // BIM_PARAMETER_ERROR is answered as {"success":true} with no error fields; every other
        // code reports failure.
        if (p0 == BIMErrorCode.BIM_PARAMETER_ERROR) {
          result_data["success"] = true
          result.success(JSONObject(result_data).toString())
          return ;
        }
        result_data["success"] = false
        result_data["errorCode"] = p0.value
        result_data["errorMessage"] = p0.desc
        result.success(JSONObject(result_data).toString())

      }

      override fun onSuccess() {
        var result_data = HashMap<String, Any?>()
        result_data["success"] = true
        // Adds the connection listener after a successful login; loginOut removes it.
        BIMClient.getInstance().addConnectListener(connectListener);
        result.success(JSONObject(result_data).toString())
      }

    });


    // This is added once, at the first login started, whatever the login outcome turns out to be.
    if (messageListenerAdded) return
    messageListenerAdded = true
    // Only receive and update are forwarded. The other callbacks are empty, so deletions, recalls,
    // clears, read receipts and send notices never reach Dart.
    BIMClient.getInstance().addMessageListener(object : BIMMessageListener{
      override fun onConversationClearMessage(p0: List<String?>?) {

      }

      override fun onDeleteMessage(p0: BIMMessage) {

      }

      override fun onRecallMessage(p0: BIMMessage) {

      }

      // Builds the message JSON field by field from the SDK model. For example, msgId is filled
      // from serverMsgId and index from indexInConversation, so Dart keys do not match the SDK
      // names one to one.
      override fun onReceiveMessage(p0: BIMMessage) {
        var eventData = HashMap<String, Any?>();


        var msg = JSONObject()
        msg.put("conversationId", p0.conversationID)
        msg.put("conversationShortId", p0.conversationShortID)
        msg.put("conversationType", p0.conversationType.value)
        msg.put("createdAt", p0.createdTime)
        // A message without ext sends an empty object.
        msg.put("ext", JSONObject(p0.extStr.orEmpty().ifEmpty { "{}" }))
        msg.put("index", p0.indexInConversation)
        msg.put("indexInConversationV2", p0.indexV2InConversation)
        msg.put("msgId", p0.serverMsgId)
        msg.put("msgStatus", p0.msgStatus.value)
        msg.put("msgType", p0.msgType.value)
        msg.put("orderIndex", p0.orderIndex)
        msg.put("readStatus", p0.message.readStatus)
        msg.put("rowid", p0.message.rowId)
        msg.put("sender", p0.senderUID)
        msg.put("uuid", p0.uuid)
        msg.put("svrStatus", p0.message.svrStatus)
        msg.put("tableFlag", p0.message.tableFlag)
        msg.put("version", p0.message.version)


        eventData["message"] = msg;

        // contentData must be a JSON object string. JSONObject throws on anything else, and the
        // event is then not sent.
        eventData["content_data"] = JSONObject(p0.contentData)
        // Dart tells the two kinds of onReceiveMessage event apart by msg_action, which is
        // "recive" here and "update" in onUpdateMessage.
        eventData["msg_action"] = "recive"
        channel.invokeMethod("onReceiveMessage", JSONObject(eventData).toString())
      }

      override fun onReceiveMessagesReadReceipt(p0: List<BIMMessageReadReceipt?>?) {

      }

      override fun onReceiveReadReceipt(p0: List<BIMReadReceipt?>?) {

      }

      override fun onSendMessage(p0: BIMMessage) {

      }

      // Unlike onReceiveMessage, the message object comes from parsing the inner message's
      // toString(). Its keys therefore follow that string rather than the hand-built set above,
      // and a non-JSON string makes JSONObject throw.
      override fun onUpdateMessage(p0: BIMMessage) {
        var eventData = HashMap<String, Any?>();

        eventData["message"] = JSONObject(p0.message.toString());
        eventData["content_data"] = JSONObject(p0.contentData)
        eventData["msg_action"] = "update"
        channel.invokeMethod("onReceiveMessage", JSONObject(eventData).toString())
      }


    });
    return;

    }else if(call.method == "sendMessageAsync"){

    // Sends content as a custom message and answers the call once, from onError or onSuccess, with
    // a JSON string whose msg_id is the message's uuid. Saved and progress stages are not
    // reported.
    var content = call.argument<String>("content")
    var conversationId = call.argument<String>("conversation_id");
    var ext = call.argument<MutableMap<String, Any>>("ext");
    var message =  BIMClient.getInstance().createCustomMessage(content);
    message.extra = ext
    BIMClient.getInstance().sendMessage(message,conversationId, object :BIMSendCallback(){
      override fun onError(p0: BIMMessage, p1: BIMErrorCode) {
        var result_data = HashMap<String, Any?>()
        result_data["success"] = false
        result_data["error_code"] = p1.value
        result_data["error_code_desc"] = p1.desc
        result_data["msg_id"] = p0.getMessage().getUuid()
        result.success(JSONObject(result_data).toString())
      }

      override fun onProgress(p0: BIMMessage, p1: Int) {

      }

      override fun onSaved(p0: BIMMessage) {

      }

      override fun onSuccess(p0: BIMMessage) {
        var result_data = HashMap<String, Any?>()
        result_data["success"] = true
        result_data["msg_id"] = p0.getMessage().getUuid()
        result.success(JSONObject(result_data).toString())
      }

    })

    }else if(call.method == "sendTextMessage"){
      // Creates a text message. Each send stage is pushed as a channel event carrying the message
      // JSON and its content_data, with errorCode given as the enum's toString().
      var content = call.argument<String>("content")
      var conversationId = call.argument<String>("conversation_id");
      var ext = call.argument<MutableMap<String, Any>>("ext");
      var message =  BIMClient.getInstance().createTextMessage(content);
      message.extra = ext;

      BIMClient.getInstance().sendMessage(message,conversationId, object : BIMSendCallback(){
        override fun onError(p0: BIMMessage, p1: BIMErrorCode) {
          var eventData = HashMap<String, Any?>();
          eventData["message"] = JSONObject(p0.message.toString())
          eventData["content_data"] = JSONObject(p0.contentData)
          eventData["errorCode"] = p1.toString()
          channel.invokeMethod("onMessageSentError", JSONObject(eventData).toString())
        }

        override fun onProgress(p0: BIMMessage, p1: Int) {

        }

        override fun onSaved(p0: BIMMessage) {

          var eventData = HashMap<String, Any?>();
          eventData["message"] = JSONObject(p0.message.toString())
          eventData["content_data"] = JSONObject(p0.contentData)
          channel.invokeMethod("onMessageSaved", JSONObject(eventData).toString())
        }

        override fun onSuccess(p0: BIMMessage) {

          var eventData = HashMap<String, Any?>();
          eventData["message"] = JSONObject(p0.message.toString())
          eventData["content_data"] = JSONObject(p0.contentData)
          channel.invokeMethod("onMessageSentSuccess", JSONObject(eventData).toString())
        }
      });

    }else if(call.method == "sendMessage"){
      // Builds the same custom message as sendMessageAsync, but reports stages only as events.
      // Error and progress send a map keyed by messageId, while saved and success send the bare
      // msgId.
      var content = call.argument<String>("content")
      var conversationId = call.argument<String>("conversation_id");
      var ext = call.argument<MutableMap<String, Any>>("ext");
      var message =  BIMClient.getInstance().createCustomMessage(content);
      message.extra = ext
      message.getUUId()
      BIMClient.getInstance().sendMessage(message, conversationId, object : BIMSendCallback() {

        override fun onError(p0: BIMMessage, p1: BIMErrorCode) {
          var eventData =   mapOf("messageId" to p0.message.msgId, "errorCode" to  p1.toString())
          channel.invokeMethod("onMessageSentError", eventData)
        }

        override fun onProgress(p0: BIMMessage, p1: Int) {
          var eventData =   mapOf("messageId" to p0.message.msgId, "progress" to  p1)
          channel.invokeMethod("onMessageProgress", eventData)
        }

        override fun onSaved(p0: BIMMessage) {

          channel.invokeMethod("onMessageSaved", p0.message.msgId)
        }

        override fun onSuccess(p0: BIMMessage) {

          channel.invokeMethod("onMessageSentSuccess", p0.message.msgId)
        }
      })
    }else if (call.method == "loginOut"){
      // Logs out and detaches the connection listener, leaving the message listener and
      // messageListenerAdded as they are. The call is answered true straight away, since logout
      // takes no callback here.
      BIMClient.getInstance().logout();
      BIMClient.getInstance().removeConnectListener(connectListener);
      result.success(true)
    }else if(call.method == "createSingleConversation"){

      // The peer uid must be a decimal string, converted with toLong as in login.
      var uid_str = call.arguments<Map<String, Any>?>().orEmpty()["uid"] as? String
      if (uid_str == null){
        result.error("MISSING_ARG", "The argument 'uid' is missing.", null)
        return;
      }
      BIMClient.getInstance().createSingleConversation(uid_str.toLong(),object : BIMResultCallback<BIMConversation>(){
        override fun onFailed(p0: BIMErrorCode) {
          var result_data = HashMap<String, Any?>()
          result_data["success"] = false
          result_data["error_code"] = p0.value
          result_data["error_msg"] = p0.desc
          Log.e(TAG,"Android  createSingleConversation  failure " + p0.desc);
          result.success(JSONObject(result_data).toString())
        }

        override fun onSuccess(p0: BIMConversation?) {
          var result_data = HashMap<String, Any?>()
          result_data["success"] = true

          // Every field is read through safe calls, so a null conversation yields null values.
          // aiMemberIds holds only the first member id.
          result_data["conversation_id"] = p0?.getConversation()?.getConversationId()
          result_data["unreadCount"] = p0?.getConversation()?.getUnreadCount()
          result_data["conversationShortId"] = p0?.getConversation()?.getConversationShortId()
          result_data["aiMemberIds"] = p0?.getConversation()?.getMemberIds()?.get(0)
          Log.e(TAG,"Android  createSingleConversation success");
          result.success(JSONObject(result_data).toString())
        }

      });

    }else if(call.method == "getConversationList"){
      // Takes no arguments from Dart; the SDK call always uses the fixed values 0 and 100. A
      // successful reply has no success key, and a null result gives an empty list.
      BIMClient.getInstance().getConversationList(0,100,object :BIMResultCallback<BIMConversationListResult>(){
        override fun onFailed(p0: BIMErrorCode) {
          var result_data = HashMap<String, Any?>()
          result_data["success"] = false
          result_data["error_code"] = p0.value
          result.success(JSONObject(result_data).toString())
        }

        override fun onSuccess(p0: BIMConversationListResult?) {
          var result_data = HashMap<String, Any?>()
          // Each list entry is itself a JSON string nested in the outer JSON, so Dart has to
          // decode twice.
          result_data["conversationList"] = p0?.conversationList?.map {

            var resultMap = HashMap<String, Any?>()
            resultMap["conversationId"] = it.conversation.conversationId
            resultMap["conversationShortId"] = it.conversation.conversationShortId
            resultMap["unreadCount"] = it.conversation.unreadCount
            resultMap["hasMore"] = it.conversation.hasMore()
            // aiMemberIds is the first entry of memberIds.
            resultMap["aiMemberIds"] = it.conversation.memberIds[0]
           return@map JSONObject(resultMap).toString()
          }.orEmpty()
          result.success(JSONObject(result_data).toString())
        }

      })

    }else if (call.method == "markConversationRead"){

      // Unlike most branches, both outcomes are answered as a plain boolean rather than a JSON
      // string.
      var conversation_id =  call.arguments<Map<String, Any?>?>().orEmpty()["conversation_id"] as? String
      if(conversation_id == null){
        result.error("MISSING_ARG", "The argument 'conversationId' is missing.", null);
        return
      }

      BIMClient.getInstance().markConversationRead(conversation_id, object : BIMSimpleCallback(){
        override fun onFailed(p0: BIMErrorCode?) {
          result.success(false)
        }

        override fun onSuccess() {
          result.success(true)
        }

      });
    }else if (call.method == "getHistoryMessageList"){
      var conversation_id = call.argument<String>("conversation_id");

      // limit(20) caps the reply at 20 messages. No anchor or cursor comes from Dart, so every
      // call builds the same option.
      var option = BIMGetMessageOption.Builder().isNeedServer(true).limit(20).build();
      BIMClient.getInstance().getHistoryMessageList(conversation_id, option, object: BIMResultCallback<BIMMessageListResult>(){
        override fun onFailed(p0: BIMErrorCode) {
          var result_data = HashMap<String, Any?>()
          result_data["success"] = false
          result_data["error_code"] = p0.value
          result.success(JSONObject(result_data).toString())
        }

        override fun onSuccess(p0: BIMMessageListResult?) {
          var result_data = HashMap<String, Any?>()
          result_data["success"] = true
          result_data["olderHasMore"] = p0?.isHasMore

          var messageModel = HashMap<String,Any?>()
          // earliestMessage comes from anchorMessage; when there is none, both of its entries are
          // null.
          messageModel["message"] = p0?.anchorMessage?.let { JSONObject(it.getMessage().toString()) }
          messageModel["content_data"] = p0?.anchorMessage?.let { JSONObject(it.contentData) }
          result_data["earliestMessage"] = messageModel.orEmpty();
          // As in getConversationList, each entry is a JSON string holding message and
          // content_data, nested in the outer JSON.
          result_data["messageList"] = p0?.messageList?.map {

            var resultMap = HashMap<String, Any?>()
            resultMap["message"] = JSONObject(it?.getMessage().toString())
            resultMap["content_data"] = JSONObject(it.contentData)
            return@map JSONObject(resultMap).toString()
          }.orEmpty()

          result.success(JSONObject(result_data).toString())
        }

      });

    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the channel handler is cleared; SDK listeners registered earlier are not removed here.
    channel.setMethodCallHandler(null)
  }
  /**
   * A single shared instance, so addConnectListener in initSDK and login and removeConnectListener
   * in loginOut all refer to the same object. Both events send the enum's toString() as their
   * argument.
   */
  val connectListener :BIMConnectListener =  object : BIMConnectListener{
    override fun onConnectStatusChanged(p0: BIMConnectStatus) {
      channel.invokeMethod("onConnectStatusChanged", p0.toString());
      Log.e(TAG, "onConnectStatusChanged : " + p0);
    }

    override fun onTokenInvalid(p0: BIMErrorCode) {
      channel.invokeMethod("onTokenInvalid", p0.toString());
      Log.e(TAG, "onTokenInvalid : " + p0);
    }

  }
}
