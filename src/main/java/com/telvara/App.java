/*
 * Sets up app-wide state when the process starts. Tools gets the application context first,
 * because later helpers read it. Fresco is then started with a Java-only image pipeline, and a
 * receiver is registered for the once-a-minute time tick.
 */
package com.telvara;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.quavilio.util.Tools;
import com.telvara.receiver.TimeListenerReceiver;

/**
 * 应用入口
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Tools.init(this);
        // Keeps Fresco off native code: buffer memory chunks and the Java transcoder replace the
        // native ones, and native code is disabled.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
        // ACTION_TIME_TICK reaches only receivers registered at run time
        registerReceiver(new TimeListenerReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }
}
