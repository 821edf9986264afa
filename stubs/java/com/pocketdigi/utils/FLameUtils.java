// Stand-in for com.pocketdigi.utils.FLameUtils (a JNI wrapper of the LAME MP3 encoder), not the
// real library: the encoding is handed on to the pure-Java LAME port de.sciss:jump3r.
package com.pocketdigi.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class FLameUtils {
    private final int numChannels;
    private final int sampleRate;
    private final int bitRate;

    // bitRate in kbit/s
    public FLameUtils(int numChannels, int sampleRate, int bitRate) {
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    /**
     * Encodes a raw file of 16-bit big-endian PCM (numChannels interleaved, at sampleRate) to an
     * MP3 file. Returns false when a file cannot be read or written.
     */
    public boolean raw2mp3(String rawFile, String mp3File) {
        AudioFormat format = new AudioFormat(sampleRate, 16, numChannels, true, true);
        LameEncoder encoder = new LameEncoder(format, bitRate,
                numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        try {
            InputStream in = new FileInputStream(rawFile);
            OutputStream out = new FileOutputStream(mp3File);
            try {
                byte[] pcm = new byte[encoder.getPCMBufferSize()];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                int len;
                while ((len = in.read(pcm)) > 0) {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            encoder.close();
        }
    }
}
