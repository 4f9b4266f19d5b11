package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Stand-in for the Qt engine's Java activity. The engine itself (a native library) is not part of
 * this build: this plain Activity lets the app's activities run, and the engine's calls into them
 * are played by the tests and the start example.
 */
public class QtActivity extends Activity
{
}
