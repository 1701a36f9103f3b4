/*
 * prepare opens the microphone and empties the file, then writes a header with a zero data length.
 * start runs a reader thread that appends raw samples and counts their bytes in dataLength, while
 * the volatile recording flag, shared with the caller's thread, tells it when to quit. stop ends
 * and joins that thread, then rewrites the header with the final count.
 */
package com.talrato.moment.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16-bit PCM mono at 44.1 kHz): setOutputFile, prepare,
 * start, stop, release. getInstance(true) asks for a compressed recording, which this recorder
 * doesn't make, so both give PCM.
 */
public final class ExtAudioRecorder {
    private static final int SAMPLE_RATE = 44100;

    /**
     * A negative error result from getMinBufferSize also ends up as 4096 here.
     */
    private final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
    private AudioRecord audioRecord;
    private RandomAccessFile output;
    private String outputPath;
    private Thread reader;
    private volatile boolean recording;
    private int dataLength;

    private ExtAudioRecorder() {}

    public static ExtAudioRecorder getInstance(boolean compressed) {
        return new ExtAudioRecorder();
    }

    public void setOutputFile(String path) {
        outputPath = path;
    }

    public void prepare() {
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            output = new RandomAccessFile(outputPath, "rw");
            output.setLength(0);
            // The zero-length header puts the file pointer at byte 44, where the first samples go.
            writeHeader(0);
            dataLength = 0;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed preparing the recorder: " + outputPath, e);
        }
    }

    public void start() {
        // The flag is set before the thread starts so that its loop does not exit at once.
        recording = true;
        audioRecord.startRecording();
        reader = new Thread(this::readLoop, "ExtAudioRecorder");
        reader.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[bufferSize];
        while (recording) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read <= 0) continue;
            try {
                output.write(buffer, 0, read);
                dataLength += read;
            } catch (IOException e) {
                // A failed write ends the loop; stop still writes a header for the bytes written
                // so far.
                recording = false;
            }
        }
    }

    public void stop() {
        recording = false;
        if (reader != null) {
            try {
                // Joining first means dataLength is final and no write races the header rewrite.
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reader = null;
        }
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
        try {
            if (output != null) writeHeader(dataLength);
        } catch (IOException ignored) {
        }
    }

    public void release() {
        if (recording) stop();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        try {
            if (output != null) output.close();
        } catch (IOException ignored) {
        }
        output = null;
    }

    /**
     * RandomAccessFile writes big-endian, so reverseBytes gives WAV's little-endian fields. For
     * one second, length is 88200, the RIFF size is 88236, and the final seek to 44 + 88200 leaves
     * the pointer after the data.
     */
    private void writeHeader(int length) throws IOException {
        // 44100 samples per second times 2 bytes per 16-bit mono sample gives 88200.
        int byteRate = SAMPLE_RATE * 2;
        output.seek(0);
        output.writeBytes("RIFF");
        output.writeInt(Integer.reverseBytes(36 + length));
        output.writeBytes("WAVEfmt ");
        output.writeInt(Integer.reverseBytes(16));
        // Format 1 is PCM, followed by 1 channel.
        output.writeShort(Short.reverseBytes((short) 1));
        output.writeShort(Short.reverseBytes((short) 1));
        output.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        output.writeInt(Integer.reverseBytes(byteRate));
        output.writeShort(Short.reverseBytes((short) 2));
        output.writeShort(Short.reverseBytes((short) 16));
        output.writeBytes("data");
        output.writeInt(Integer.reverseBytes(length));
        output.seek(44 + length);
    }
}
