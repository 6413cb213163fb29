// Stand-in for the simple_pip_mode Flutter plug-in's activity (cl.puntito.simple_pip_mode), which no
// registry serves: a FlutterActivity that only its picture-in-picture callbacks would extend.
package cl.puntito.simple_pip_mode;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The body is empty, so picture-in-picture changes are never forwarded to Dart code, unlike the
 * plug-in's class, which passes them on.
 */
public class PipCallbackHelperActivityWrapper extends FlutterActivity {
}
