package com.faceunity.a.j.b.a;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FaceUnity SDK's media recorder (shrunk name com.faceunity.a.j.b.a.d): a
 * MediaMuxer fed by its encoders; it starts once every encoder has added its track.
 */
public class d {
    private final MediaMuxer muxer;
    private final List<c> encoders = new ArrayList<>();
    private int tracks;
    private int stopped;
    private boolean started;

    public d(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void a(c encoder) {
        encoders.add(encoder);
    }

    /** Prepares every encoder. */
    public void a() throws Exception {
        for (c encoder : encoders)
            encoder.b();
    }

    /** Starts every encoder. */
    public void b() {
        for (c encoder : encoders)
            encoder.c();
    }

    /** Ends the input of every encoder; the muxer stops when they have drained. */
    public void c() {
        for (c encoder : encoders)
            encoder.d();
    }

    synchronized int a(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracks == encoders.size()) {
            muxer.start();
            started = true;
        }
        return track;
    }

    synchronized boolean d() {
        return started;
    }

    synchronized void a(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(track, data, info);
    }

    synchronized void b(c encoder) {
        if (++stopped < encoders.size())
            return;
        try {
            if (started)
                muxer.stop();
            muxer.release();
        } catch (RuntimeException e) {
            com.faceunity.a.o.d.e("MediaMuxer", "stop: " + e.getMessage());
        }
    }
}
