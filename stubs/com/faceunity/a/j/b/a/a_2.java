package com.faceunity.a.j.b.a;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

/**
 * Stand-in for the FaceUnity SDK's audio encoder (shrunk name com.faceunity.a.j.b.a.a): AAC from
 * the microphone, read by its own thread.
 */
public class a_2 extends c {
    private static final int SAMPLE_RATE = 44100;

    public a_2(d recorder, c.a_2 listener) {
        super(recorder, listener);
    }

    @Override
    protected void a() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        i = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        i.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    void c() {
        super.c();
        new Thread(this::record, "AudioRecord").start();
    }

    @Override
    protected void e() {
        f_3 = true;
    }

    @SuppressLint("MissingPermission")
    private void record() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
        try {
            audio.startRecording();
            byte[] buffer = new byte[2048];
            while (i != null) {
                boolean end = f_3;
                int index = i.dequeueInputBuffer(10000);
                if (index >= 0) {
                    // no more than the codec's input buffer holds
                    ByteBuffer input = i.getInputBuffer(index);
                    int read = end || input == null ? 0 : audio.read(buffer, 0, Math.min(buffer.length, input.remaining()));
                    if (read > 0)
                        input.put(buffer, 0, read);
                    i.queueInputBuffer(index, 0, Math.max(read, 0), f(),
                            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (end)
                        break;
                }
            }
        } catch (RuntimeException e) {
            com.faceunity.a.o.d.e("AudioEncoder", "record: " + e.getMessage());
        } finally {
            audio.release();
        }
    }
}
