package com.faceunity.a.j.b.a;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Stand-in for the FaceUnity SDK's media encoder base (shrunk name com.faceunity.a.j.b.a.c): a
 * MediaCodec encoder whose output a drain thread writes into the muxer of its recorder.
 */
public abstract class c {
    /** Encoder state listener. */
    public interface a_2 {
        /** The encoder is prepared. */
        void a(c encoder);

        /** The encoder has stopped. */
        void b(c encoder);
    }

    protected final d g;
    protected final a_2 h;
    /** The codec. */
    protected MediaCodec i;
    /** End of input has been signalled. */
    protected volatile boolean f_3;
    private volatile boolean running;
    private int track = -1;
    private long startNanos;

    protected c(d recorder, a_2 listener) {
        this.g = recorder;
        this.h = listener;
        recorder.a(this);
    }

    /** Creates and configures the codec. */
    protected abstract void a() throws Exception;

    /** Signals the end of the input. */
    protected abstract void e();

    void b() throws Exception {
        a();
        h.a(this);
    }

    void c() {
        running = true;
        startNanos = System.nanoTime();
        i.start();
        Thread thread = new Thread(this::drain, getClass().getSimpleName());
        thread.start();
    }

    void d() {
        e();
    }

    protected long f() {
        return (System.nanoTime() - startNanos) / 1000L;
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // polls without output since the end of input; a codec that sends no end of stream is
        // given up after about a second
        int idle = 0;
        try {
            while (running) {
                int index = i.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = i.getOutputFormat();
                    track = g.a(format);
                } else if (index >= 0) {
                    ByteBuffer data = i.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                        info.size = 0;
                    if (info.size > 0 && data != null && track >= 0 && g.d())
                        g.a(track, data, info);
                    i.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        running = false;
                } else if (f_3 && index == MediaCodec.INFO_TRY_AGAIN_LATER && (track < 0 || ++idle > 100)) {
                    running = false;
                }
            }
        } catch (RuntimeException e) {
            com.faceunity.a.o.d.e("MediaEncoder", "drain: " + e.getMessage());
        }
        try {
            i.stop();
            i.release();
        } catch (RuntimeException ignored) {
        }
        i = null;
        g.b(this);
        h.b(this);
    }
}
