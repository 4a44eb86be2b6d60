/*
 * Android activity that hosts the Flutter UI, relying entirely on FlutterActivity's inherited
 * default behavior.
 */
package com.galnofen.jakhartravels;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}
