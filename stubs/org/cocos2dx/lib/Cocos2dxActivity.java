/*
 * 替身：cocos2d-x 引擎 Java 部分的 Cocos2dxActivity（引擎本身不在本项目中）。
 * 只有本项目调用的成员；这里没有 GL 线程，runOnGLThread 在 UI 线程上执行。
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the context; the engine's onCreate also builds its GL view.
        sContext = this;
    }

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
