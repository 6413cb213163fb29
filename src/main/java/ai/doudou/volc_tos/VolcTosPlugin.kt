/*
 * Bridges a Flutter method channel named "volc_tos" to a Volcengine TOS V2 client. initSdk builds
 * the shared client, and the upload and download calls check for it before doing any work.
 * putObject and getObject each run one request on an IO coroutine and reply with a JSON string
 * holding success, etag, request-id and either data or error-msg. Streamed uploads need three
 * calls in order: startPutObjectAsync launches an upload whose body is a ConcurrentStream,
 * pubObjectByPieceAsync writes bytes to that stream, and completePutObject calls completeWrite and
 * replies with the upload's JSON once it finishes. streamMap carries each pending stream and task
 * from one call to the next.
 */
package ai.doudou.volc_tos

import android.os.Build
import android.util.Log
import com.volcengine.tos.TOSClientConfiguration
import com.volcengine.tos.TOSV2
import com.volcengine.tos.TOSV2ClientBuilder
import com.volcengine.tos.TosException
import com.volcengine.tos.auth.StaticCredentials
import com.volcengine.tos.model.`object`.GetObjectV2Input
import com.volcengine.tos.model.`object`.PutObjectBasicInput
import com.volcengine.tos.model.`object`.PutObjectInput
import com.volcengine.tos.model.`object`.PutObjectOutput
import com.volcengine.tos.transport.TransportConfig
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** VolcTosPlugin */
class VolcTosPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Set in onAttachedToEngine; being lateinit, reading it before attachment throws.
   */
  private lateinit var channel : MethodChannel
  /**
   * Null until initSdk succeeds; each later successful initSdk replaces it, while a failed one
   * leaves the previous client in place.
   */
  var tos : TOSV2? = null
  val TAG = "volc_tos"
  // key: bucketName + objectKey; value: the upload stream and the task that uploads it
  private val streamMap: HashMap<String, Pair<ConcurrentStream, Deferred<String>>> = HashMap()
  /**
   * The Dart side must use the same channel name for its calls to reach onMethodCall.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "volc_tos")
    channel.setMethodCallHandler(this)
  }

  /**
   * Dispatches on the method name; each branch either answers at once (argument errors, missing
   * client) or launches a coroutine that answers later on the Main dispatcher, and unknown names
   * get notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "initSdk") {
      // A call without an argument map is treated as empty, so the first required key then fails
      // with MISSING_ARG.
      val arguments: Map<*, *> = call.arguments<Map<*, *>>() ?: mapOf<String, Any>()
      // result.error returns Unit, so this return leaves onMethodCall; a value that is present but
      // not a String counts as missing too.
      val region = arguments["region"] as? String ?: return result.error("MISSING_ARG", "The argument 'region' is missing.", null)
      val endpoint = arguments["endpoint"] as? String ?: return result.error("MISSING_ARG", "The argument 'endpoint' is missing.", null)
      val accessKey = arguments["accessKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'accessKey' is missing.", null)
      val secretKey = arguments["secretKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'secretKey' is missing.", null)
      val securityToken = arguments["securityToken"] as? String ?: return result.error("MISSING_ARG", "The argument 'securityToken' is missing.", null)
      // The client is built off the platform thread, and each reply switches back to Main because
      // the Flutter Result is answered there.
      CoroutineScope(Dispatchers.IO).launch {
        try {
          // Read and write timeouts are 30000 ms (30 s), connect is 10000 ms (10 s), and DNS
          // results are cached for 10 minutes.
          val config: TransportConfig = TransportConfig.builder()
            .readTimeoutMills(30000)
            .writeTimeoutMills(30000)
            .connectTimeoutMills(10000)
            .dnsCacheTimeMinutes(10)
            .build()
          val clientConfiguration = TOSClientConfiguration.builder()
            .transportConfig(config)
            .region(region)
            .endpoint(endpoint)
            .credentials(StaticCredentials(accessKey, secretKey).withSecurityToken(securityToken))
            .build()
          // Assigned before replying, so any call that arrives after the reply sees the new
          // client.
          tos = TOSV2ClientBuilder().build(clientConfiguration)
          withContext(Dispatchers.Main) {
            result.success(tos != null)
          }
        } catch (e: Exception) {
          // Any exception is logged and reported as false rather than as a channel error, so Dart
          // always receives a boolean here.
          Log.e(TAG, "init tos sdk failure : $e")
          withContext(Dispatchers.Main) {
            result.success(false)
          }
        }

      }
    }  else if (call.method == "putObject") {
      // Converted to a JSON string for every reply, so success and failure both arrive as
      // result.success.
      val putResMap: HashMap<String, Any?> = HashMap()
      // Checked before the arguments are parsed, so an uninitialised client yields failure JSON
      // even if arguments are missing.
      if (tos == null) {
        putResMap["success"] = false
        putResMap["error-msg"] = "tos client is not inited"
        return result.success(JSONObject(putResMap).toString())
      }
      val arguments: Map<*, *> = call.arguments<Map<*, *>>() ?: mapOf<String, Any>()
      val bucketName = arguments["bucketName"] as? String ?: return result.error("MISSING_ARG", "The argument 'bucketName' is missing.", null)
      val objectKey = arguments["objectKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'objectKey' is missing.", null)
      // The bytes come from the "bytes" key; the standard codec delivers a Dart Uint8List as a
      // Kotlin ByteArray.
      val body = arguments["bytes"] as? ByteArray ?: return result.error("MISSING_ARG", "The argument 'body' is missing.", null)
      CoroutineScope(Dispatchers.IO).launch {
        // The client is read again inside the coroutine, not captured from the check above.
        tos?.let { client ->
          var requestId = ""
          try {
            // The whole body is already in memory and is wrapped as the request content stream.
            val inputStream = ByteArrayInputStream(body)
            val basicInput =
              PutObjectBasicInput().setBucket(bucketName).setKey(objectKey)
            val input =
              PutObjectInput().setPutObjectBasicInput(basicInput).setContent(inputStream)
            val output: PutObjectOutput = client.putObject(input)
            requestId = output.requestInfo.requestId

            withContext(Dispatchers.Main) {
              putResMap["success"] = true
              putResMap["etag"] = output.etag
              putResMap["request-id"] = requestId
              result.success(JSONObject(putResMap).toString())
            }

          } catch (e: TosException) {
            withContext(Dispatchers.Main) {
              putResMap["success"] = false
              putResMap["error-msg"] = e.message
              putResMap["request-id"] = requestId
              result.success(JSONObject(putResMap).toString())
            }
          }
        }
      }

    } else if (call.method == "getObject") {
      val getResMap: HashMap<String, Any?> = HashMap()
      if (tos == null) {
        getResMap["success"] = false
        getResMap["error-msg"] = "tos client is not inited"
        return result.success(JSONObject(getResMap).toString())
      }
      val arguments: Map<*, *> = call.arguments<Map<*, *>>() ?: mapOf<String, Any>()
      val bucketName = arguments["bucketName"] as? String ?: return result.error("MISSING_ARG", "The argument 'bucketName' is missing.", null)
      val objectKey = arguments["objectKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'objectKey' is missing.", null)
      // Optional: null or empty means the object's bytes are returned in the reply, otherwise they
      // are written to this path.
      val filePath = arguments["filePath"] as? String
      CoroutineScope(Dispatchers.IO).launch {
        val input = GetObjectV2Input().setBucket(bucketName).setKey(objectKey)
        var requestId = ""
        try {
          // use closes the object output after either branch, including when reading throws.
          tos?.let { client ->
            client.getObject(input).use { output ->
              requestId = output.requestInfo.requestId
              if (filePath == null || filePath.length <= 0) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // Copies in 1024-byte chunks until read returns -1; e.g. a 2500-byte object is
                // read as 1024, 1024 and 452 bytes.
                val buffer = ByteArray(1024)
                var len = 0
                while (output.content.read(buffer).also { len = it } != -1) {
                  byteArrayOutputStream.write(buffer, 0, len)
                }
                val byteArray = byteArrayOutputStream.toByteArray()
                withContext(Dispatchers.Main) {
                  getResMap["success"] = true
                  getResMap["etag"] = output.etag
                  getResMap["data"] = byteArray
                  getResMap["request-id"] = requestId
                  result.success(JSONObject(getResMap).toString())
                }
              } else {
                val file = File(filePath)
                // parentFile is null for a bare file name, in which case no directories are
                // created; otherwise mkdirs creates any missing parents.
                val parent: File? = file.parentFile
                if (parent != null) {
                  parent.mkdirs()
                }
                // FileOutputStream without append replaces any existing file at this path.
                FileOutputStream(file).use { fos ->
                  val buffer = ByteArray(1024)
                  var len = 0
                  while (output.content.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                  }
                }
                withContext(Dispatchers.Main) {
                  getResMap["success"] = true
                  getResMap["etag"] = output.etag
                  // In this branch data is the file path rather than the object's bytes.
                  getResMap["data"] = filePath
                  getResMap["request-id"] = requestId
                  result.success(JSONObject(getResMap).toString())
                }
              }
            }
          }
        } catch (e: IOException) {
          withContext(Dispatchers.Main) {
            getResMap["success"] = false
            getResMap["error-msg"] = e.message
            getResMap["request-id"] = requestId
            result.success(JSONObject(getResMap).toString())
          }
        } catch (e: TosException) {
          var errMsg = e.message
          // A missing object is reported with error-msg set to exactly "404", so callers can test
          // for it without parsing the message.
          if (e.statusCode == 404) {
            errMsg = "404"
          }
          withContext(Dispatchers.Main) {
            getResMap["success"] = false
            getResMap["error-msg"] = errMsg
            getResMap["request-id"] = requestId
            result.success(JSONObject(getResMap).toString())
          }
        }
      }

    } else if (call.method == "startPutObjectAsync") {
      // Filled by the upload task and serialised as that task's result, which completePutObject
      // later sends.
      val putResMap: HashMap<String, Any?> = HashMap()
      if (tos == null) {
        // Unlike putObject, a missing client is reported here as a channel error, not as failure
        // JSON.
        return result.error("TOS_NOT_INITIALIZED", "The tos client is null.", null)
      }
      val arguments: Map<*, *> = call.arguments<Map<*, *>>() ?: mapOf<String, Any>()
      val bucketName = arguments["bucketName"] as? String ?: return result.error("MISSING_ARG", "The argument 'bucketName' is missing.", null)
      val objectKey = arguments["objectKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'objectKey' is missing.", null)
      // Passed as the request content, so the upload reads what later pubObjectByPieceAsync calls
      // write into it.
      val stream: ConcurrentStream = ConcurrentStream()
      // The task starts immediately; its JSON string is only consumed by completePutObject.
      val deferred = CoroutineScope(Dispatchers.IO).async {
        // If the client is gone, the result is the JSON of the still-empty map, "{}".
        val client = tos ?: return@async JSONObject(putResMap).toString()
        var requestId = ""
        try {
          val basicInput =
            PutObjectBasicInput().setBucket(bucketName).setKey(objectKey)
          val input =
            PutObjectInput().setPutObjectBasicInput(basicInput).setContent(stream)
          val output: PutObjectOutput = client.putObject(input)
          requestId = output.requestInfo.requestId

          // The map is filled on Main and then serialised after withContext returns.
          withContext(Dispatchers.Main) {
            putResMap["success"] = true
            putResMap["etag"] = output.etag
            putResMap["request-id"] = requestId
          }
        } catch (e: TosException) {
          withContext(Dispatchers.Main) {
            putResMap["success"] = false
            putResMap["error-msg"] = e.message
            putResMap["request-id"] = requestId
          }
        }
        JSONObject(putResMap).toString()
      }
      // Keyed by bucketName followed by objectKey; a second start with the same pair replaces the
      // earlier entry.
      streamMap.put(bucketName+objectKey, Pair(stream, deferred))
      // Replies at once, before any data has been written or uploaded.
      result.success(true)

    } else if (call.method == "pubObjectByPieceAsync") {
      if (tos == null) {
        return result.error("TOS_NOT_INITIALIZED", "The tos client is null.", null)
      }
      val arguments: Map<*, *> = call.arguments<Map<*, *>>() ?: mapOf<String, Any>()
      val bucketName = arguments["bucketName"] as? String ?: return result.error("MISSING_ARG", "The argument 'bucketName' is missing.", null)
      val objectKey = arguments["objectKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'objectKey' is missing.", null)
      val body = arguments["bytes"] as? ByteArray ?: return result.error("MISSING_ARG", "The argument 'body' is missing.", null)
      // Must match the key built in startPutObjectAsync.
      val streamId = bucketName + objectKey
      val item = streamMap.get(streamId)
      val stream = item?.first
      if (stream != null) {
        // Pieces go into the stream in the order the calls arrive.
        stream.write(body)
        result.success(true)
      } else {
        // With no entry for this key, whether never started or already completed, the call fails
        // with MISSING_ARG.
        return result.error("MISSING_ARG", "您尚未调用startPutObjectAsync来创建一个异步流，或者该流已经关闭.", null)
      }
    } else if (call.method == "completePutObject") {
      if (tos == null) {
        return result.error("TOS_NOT_INITIALIZED", "The tos client is null.", null)
      }
      val arguments: Map<*, *> = call.arguments<Map<*, *>>() ?: mapOf<String, Any>()
      val bucketName = arguments["bucketName"] as? String ?: return result.error("MISSING_ARG", "The argument 'bucketName' is missing.", null)
      val objectKey = arguments["objectKey"] as? String ?: return result.error("MISSING_ARG", "The argument 'objectKey' is missing.", null)
      val streamId = bucketName + objectKey
      val stream = streamMap.get(streamId)?.first
      val deferred = streamMap.get(streamId)?.second
      if (stream != null && deferred != null) {
        // completeWrite is called before the entry is removed, so later piece or completion calls
        // for this key get an error.
        stream.completeWrite()
        streamMap.remove(streamId)
        // Awaiting inside a Main coroutine suspends instead of blocking the platform thread; the
        // JSON reply is sent when the upload task finishes.
        CoroutineScope(Dispatchers.Main).launch {
          val res = deferred.await()
          result.success(res)
        }
      } else {
        return result.error("MISSING_ARG", "您尚未调用startPutObjectAsync来创建一个异步流，或者您已经调用过completePutObject，该流已经关闭.", null)
      }

    } else {
      // Any method name not handled above.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only unregisters the handler; the client and any pending streams stay in this instance.
    channel.setMethodCallHandler(null)
  }

}
