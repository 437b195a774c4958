/*
 * Builds a 44-byte RIFF header, then writes 8 frames per millisecond, each frame two 16-bit
 * samples. For example, 100 ms gives 800 frames and 3200 data bytes, 3244 bytes in all.
 */
package tv.telvador;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Writes stereo 16-bit 8 kHz WAV files with one value per channel. */
final class Wav {

    static File write(File dir, String name, int ms, int left, int right) throws IOException {
        int frames = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Byte rate 32000 is 8000 frames per second times 4 bytes per frame, and 4 is the block
        // align.
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            b.putShort((short) left).putShort((short) right);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), b.array());
        return file;
    }
}
