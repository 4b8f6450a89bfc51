package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;
import android.media.AudioFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.solrovia.playfi.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All sample math assumes 16-bit PCM at 48000 Hz: 12000 samples is 250 ms and 96000 samples is 2
 * s.
 */
public class AudioUtil {

    /**
     * Reads PCM data from a wave input stream and converts the audio data to 16-bit L-R interleaved shorts.  The input
     * sample byte precision must be 16-bit PCM in order for this method to succeed.
     *
     * @param inputStream The wave input stream to be parsed
     * @return The PCM data contained in the wave stream, or null if reading from input fails
     */
    static short[] readPcm(InputStream inputStream) {
        short[] audio = null;
        try {
            // The buffer is sized from available(), so the whole stream is expected to arrive in
            // one read. If available() is 0, the loop never runs and null is returned.
            int numBytes = inputStream.available();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[numBytes];
            short[] adjusted = new short[buffer.length / 2];
            int bytesRead = 0;

            // Ignore the 44-byte wave header
            int ignoreByteCount = 44;

            // Separate out wave header part from rest of audio assuming that the input buffer is big enough to
            // get all audio data in one read
            boolean headerFinished = false;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                Logger.debug("AudioUtil", "Read [" + bytesRead + "] bytes");
                baos.write(buffer, 0, bytesRead);

                byte[] chunk = Arrays.copyOf(buffer, bytesRead);
                short[] chunkSamples = new short[bytesRead / 2];
                if (!headerFinished) {
                    // The first read covers more than the remaining header, so the header bytes
                    // are dropped. For example, a 1044-byte stream read at once leaves 1000 bytes,
                    // which is 500 samples.
                    if (bytesRead > ignoreByteCount) {
                        byte[] justData = new byte[bytesRead - ignoreByteCount];
                        chunkSamples = new short[justData.length / 2];
                        System.arraycopy(buffer, ignoreByteCount, justData, 0, justData.length);
                        chunk = justData;
                        headerFinished = true;
                    } else {
                        // Ignore complete or partial header and continue to next read.
                        if (bytesRead == ignoreByteCount) {
                            headerFinished = true;
                            ignoreByteCount = 0;
                            Logger.debug("AudioUtil", "Ignore header and continue data read");
                        } else {
                            // The header was split across reads, so only the bytes still missing
                            // are skipped next time.
                            ignoreByteCount -= bytesRead;
                            Logger.debug("AudioUtil", "Ignore partial header and continue header and data read, remaining header bytes [" + ignoreByteCount + "]");
                        }
                        continue;
                    }
                }

                // This reads two bytes at a time into a short (little-endian)
                ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(chunkSamples);

                // Append adjusted chunk to audio array
                short[] oldAudio = audio;
                // On the first chunk, audio and oldAudio are the same array, so no concatenation
                // happens. Later chunks are appended after the samples already collected.
                if (oldAudio == null) {
                    audio = new short[chunkSamples.length];
                    oldAudio = audio;
                } else {
                    audio = new short[chunkSamples.length];
                }

                // Copy adjusted read into audio array
                System.arraycopy(chunkSamples, 0, audio, 0, chunkSamples.length);

                // Accumulate with previous, if mixing
                if (oldAudio != audio) {
                    Logger.debug("AudioUtil", "Append new adjusted data to previous adjusted data");

                    short[] newAudio = new short[oldAudio.length + audio.length];
                    System.arraycopy(oldAudio, 0, newAudio, 0, oldAudio.length);
                    System.arraycopy(audio, 0, newAudio, oldAudio.length, audio.length);

                    audio = newAudio;
                }
            }
        } catch (IOException e) {
            // If we catch the exception, just go ahead and return what we have so far.
        }
        return audio;
    }

    /**
     * Takes a 16-bit PCM sample and a sample chunk window and performs a peak extraction on the sample by locating
     * local maxima and minima within each window of data.
     *
     * @param sample    The sample data to be processed as a 16-bit PCM
     * @param chunkSize The sample chunk window to be searched for local maxima and minima
     * @return The just the peak maxima and minima data
     */
    private static short[] extractPeaks(short[] sample, int chunkSize) {
        // Ceiling division, so a partial last window still counts. For example, 10 samples with
        // chunkSize 4 gives 3 windows. chunkSize must be greater than 0.
        int numChunks = sample.length / chunkSize + (sample.length % chunkSize == 0 ? 0 : 1);
        // We need atomic integers because we cannot pass in mutable primitives as parameters in Java
        AtomicInteger maximum = new AtomicInteger();
        AtomicInteger minimum = new AtomicInteger();
        List<Short> peakData = new ArrayList<>();

        for (int chunkIndex = 0; chunkIndex < numChunks; chunkIndex++) {
            findExtremes(sample, chunkIndex * chunkSize, chunkSize, maximum, minimum);

            // Only include maximum and minimum values if they are real peaks and not just a flat horizon.
            if (maximum.get() >= 0) {
                peakData.add((short) maximum.get());
            }

            if (minimum.get() < 0) {
                peakData.add((short) minimum.get());
            }
        }
        return toShortArray(peakData);
    }

    /**
     * Takes a short array (both template and the recorded) and a start delay (12000 samples) and starts calculating
     * and returns the outcome.
     */
    private static long[] computeSadCurve(Context context, short[] templateChunk,
                                          short[] recordedAudio, RenderScript renderScript) {
        BufferedWriter windowWriter = null;
        FileUtil.getCacheFile(context, "window.csv");

        // 12000 samples is 0.25 s. It is also the template length compared at each candidate
        // offset.
        int start = 12000; // start after 0.25 sec

        // make sure we always have a full calibration tone
        long delays[] = new long[recordedAudio.length - start];

        if (renderScript != null) {
            CalibrationScript calibrationScript = new CalibrationScript(renderScript);
            Allocation tc = Allocation.createSized(renderScript, Element.I16(renderScript), templateChunk.length);
            Allocation ra = Allocation.createSized(
                    renderScript, Element.I16(renderScript), recordedAudio.length);
            Allocation da = Allocation.createSized(renderScript, Element.U64(renderScript), delays.length);

            tc.copyFrom(templateChunk);
            ra.copyFrom(recordedAudio);

            // All three kernel variables must be set before processAllocation launches the kernel.
            calibrationScript.setSampleAllocation(tc);
            calibrationScript.setReferenceAllocation(ra);
            calibrationScript.setOffset(start);

            calibrationScript.processAllocation(da);

            da.copyTo(delays);
            calibrationScript.destroy();
        } else {
            // Without RenderScript, delays[i] is the sum of the absolute differences between the
            // template and the recording starting at sample i.
            for (int i = 0; i < delays.length; i++) {
                delays[i] = sumAbsDiff(templateChunk, recordedAudio, i, start);
            }
        }

        FileUtil.closeQuietly(windowWriter);
        return delays;
    }

    /**
     * Generate a sine wave with given frequency in mono.
     * @param frequency The frequency in Hertz
     * @return a 12000 length array (250 ms at 48 kHz)
     */
    static short[] createSineWave(int frequency) {
        return createSineWave(frequency, 1);
    }

    /**
     * Generate a sine wave with given frequency.
     * @param frequency The frequency in Hertz
     * @param channels The number of channels to generate (e.g 2 for stereo)
     * @return an array of 12000 frames (250 ms at 48 kHz) with the given number of channels
     */
    static short[] createSineWave(int frequency, int channels) {
        // The tone layout at 48 kHz is: tone 0-2399 (50 ms), silence to 4319 (40 ms), tone to 6239
        // (40 ms), silence to 9119 (60 ms), then tone to 11999 (60 ms).
        short[] sine = new short[12000 * channels];
        int period = 0;

        int adjustedFrequency = frequency;
        for (int i = 0; i < 12000; i++) {
            if (i == 2400) {
                // Alternate silent and tone segments after the first tone
                period = 0;
                adjustedFrequency = 0;
            } else if (i == 4320) {
                period = 0;
                adjustedFrequency = frequency;
            } else if (i == 6240) {
                period = 0;
                adjustedFrequency = 0;
            } else if (i == 9120) {
                period = 0;
                adjustedFrequency = frequency;
            }
            // Phase in degrees. At 1000 Hz each sample advances 1000 * 360 / 48000 = 7.5 degrees.
            double angle = (double) adjustedFrequency * period * 360.0 / 48000.0;
            period++;

            double sine_angle = Math.toRadians(angle);
            // Values within 0.001 of the crest are pinned to full scale, since scaling alone would
            // stop short of it.
            if (Math.sin(sine_angle) > 0.999) {
                for (int channel = 0; channel < channels; channel++) {
                    // Frames are interleaved, so every channel of frame i gets the same value at
                    // index i * channels + channel.
                    sine[i * channels + channel] = Short.MAX_VALUE;
                }
            } else if (Math.sin(sine_angle) < -0.999) {
                for (int channel = 0; channel < channels; channel++) {
                    sine[i * channels + channel] = Short.MIN_VALUE;
                }
            } else {
                for (int channel = 0; channel < channels; channel++) {
                    sine[i * channels + channel] = (short) (Math.sin(sine_angle) * Short.MAX_VALUE);
                }
            }

        }
        return sine;
    }

    /**
     * Finds local maxima and minima within a 16-bit PCM sample and chunk window
     *
     * @param sample  The 16-bit PCM sample data to be scanned for local maxima and minima
     * @param start   The start index of the scanning window in the sample buffer
     * @param chunk   The length of the scanning window
     * @param maxHigh An atomic integer within which the local maxima shall be stored as a result of the scan
     * @param maxLow  An atomic integer within which the local minima shall be stored as a result of the scan
     */
    private static void findExtremes(short[] sample, int start, int chunk, AtomicInteger maxHigh, AtomicInteger maxLow) {
        short maximum = Short.MIN_VALUE;
        short minimum = Short.MAX_VALUE;
        // previous starts at 0 for each window, and the sample after the window end counts as 0.
        // Window edges are therefore judged against zero.
        short previous = 0;
        short temp0 = 0;
        short temp1;
        int length = start + chunk;
        // Clamps the last window to the end of the sample.
        if (length >= sample.length) {
            length = sample.length;
        }

        for (int i = start; i < length; ++i) {
            // Find max and min within block
            temp1 = sample[i];
            temp0 = (i + 1) < length ? sample[i + 1] : 0;
            // Equal neighbours are skipped without updating previous, so a plateau is judged
            // against the sample before it. In 1, 5, 5, 2 the second 5 becomes the maximum.
            if (temp1 == temp0) {
                continue;
            }

            // Determine if we have a valid local maxima/minima.
            if (temp1 > maximum && temp1 > previous && temp1 > temp0) {
                maximum = temp1;
            } else if (temp1 < minimum && temp1 < previous && temp1 < temp0) {
                minimum = temp1;
            }
            previous = temp1;
        }
        maxHigh.set((int) maximum);
        maxLow.set((int) minimum);
    }

    /**
     * Collects the local maxima and minima peaks within a PCM sample data set
     *
     * @param sample The sample to be scanned for local maxima and minima
     * @param peaks  The maxima peaks found within the sample
     * @param troughs The minima peaks found with in the sample
     */
    private static void collectPeaks(short[] sample, List<Short> peaks, List<Short> troughs) {
        short previous = 0;
        short temp0 = 0;
        short temp1;

        // Same neighbour rule as findExtremes, over the whole sample. Every local extreme is kept
        // in order, duplicates included.
        for (int i = 0; i < sample.length; ++i) {
            // Compare each sample with its neighbours
            temp1 = sample[i];
            temp0 = (i + 1) < sample.length ? sample[i + 1] : 0;
            if (temp1 == temp0) {
                continue;
            }

            // Determine if we have a valid local maxima/minima.
            if (temp1 > previous && temp1 > temp0) {
                peaks.add(temp1);
            } else if (temp1 < previous && temp1 < temp0) {
                troughs.add(temp1);
            }
            previous = temp1;
        }
    }

    /**
     * Takes a 16-bit PCM sample and determines its peak maxim and minim values.  In order to prepare the sample
     * for peak scoring, we perform an initial peak collection to elicit the local maxima and minima in the
     * supplied sample.  We then perform a peak sifting operation in which peaks deemed false positives
     * (hilltops/chop) are eliminated from the peak set.
     *
     * @param sample      The sample to be evaluated
     * @param maximumPeak An atomic integer within which the maximum peak shall be stored as a result of the scan
     * @param minPeak     An atomic integer within which the minimum peak shall be stored as a result os the scan
     */
    private static void computePeakAverages(short[] sample, AtomicInteger maximumPeak, AtomicInteger minPeak) {
        List<Short> peaks = new ArrayList<>();
        List<Short> troughs = new ArrayList<>();

        // Collect all of the maxima and minima peaks from the sample
        collectPeaks(sample, peaks, troughs);

        // Both stay 0 when no peaks or troughs were found.
        short max = 0;
        short min = 0;

        // Sift peak maxima
        if (!peaks.isEmpty()) {
            // Compute the cut-off value for the maxima peaks
            short lowPeak = (short) com.google.common.math.Stats.meanOf(peaks);

            // Delete all maxima peaks lower than the cut-off.  This eliminates false maxima peaks.
            Iterator<Short> it = peaks.iterator();
            while (it.hasNext()) {
                if (it.next() < lowPeak) {
                    it.remove();
                }
            }

            // Sort the peaks in reverse so we can easily grab the top X peaks
            Collections.sort(peaks, Collections.<Short>reverseOrder());

            int sum = 0;
            // Sum the top 10 percent of the local peaks as a measure of the maxima fitness
            for (int i = 0; i < Math.max(1, peaks.size() / 10); ++i) {
                sum += peaks.get(i);
            }
            // With fewer than 10 peaks left after sifting, only the top peak is used.
            max = (short) (sum / Math.max(1, peaks.size() / 10));
        }

        // Sift peak minima
        if (!troughs.isEmpty()) {
            // Compute the cut-off value for the minima peaks
            short highTrough = (short) com.google.common.math.Stats.meanOf(troughs);

            // Delete all minima peaks higher than the cut-off.  This eliminates false minima peaks.
            Iterator<Short> it = troughs.iterator();
            while (it.hasNext()) {
                if (it.next() > highTrough) {
                    it.remove();
                }
            }

            // Sort the troughs
            Collections.sort(troughs);

            int sum = 0;
            // Sum the bottom 10 percent of the local troughs as a measure of the minima fitness
            for (int i = 0; i < Math.max(1, troughs.size() / 10); ++i) {
                sum += troughs.get(i);
            }
            // With fewer than 10 troughs left after sifting, only the bottom trough is used.
            min = (short) (sum / Math.max(1, troughs.size() / 10));
        }

        // Save the peak values.
        maximumPeak.set(max);
        minPeak.set(min);
    }

    /**
     * Takes a 16-bit PCM sample and determines its peak score.  A sample's peak score is determined by sifting
     * the sample to determine its peak maxima and minima.  During this operation, invalid peak maxima and minima
     * (flat peaks, etc.) are culled as false positives.  Once the true peaks are known, the sum of the peak maxima
     * and minima are used to determine the fitness of the sample.
     *
     * @param sample The sample to be evaluated
     * @return The peak fitness score of the sample
     */
    private static int peakMagnitudeSum(short[] sample) {
        // Get peak maxima and minima
        AtomicInteger maximumPeak = new AtomicInteger();
        AtomicInteger minimumPeak = new AtomicInteger();
        computePeakAverages(sample, maximumPeak, minimumPeak);

        // Return the sum of the peak maxima and minima as the fitness score of the sample
        return Math.abs(maximumPeak.get()) + Math.abs(minimumPeak.get());
    }

    /**
     * A helper function used to extract the peaks from a sample and return its peak score.  See comment
     * for peakMagnitudeSum for more information.
     *
     * @param sample    The sample to be evaluated
     * @param chunkSize The size of the scanning window the should be used when scanning the sample
     * @return The peak fitness score of the sample
     */
    static int peakScore(short[] sample, int chunkSize) {
        return peakMagnitudeSum(extractPeaks(sample, chunkSize));
    }

    /**
     * Scales the sample in place on both paths.
     */
    static void applyGain(short[] sample, float gain, RenderScript renderScript) {
        if (renderScript != null) {
            Allocation samples = Allocation.createSized(renderScript, Element.I16(renderScript), sample.length);
            GainScript script = new GainScript(renderScript);

            samples.copyFrom(sample);
            script.setGain(gain);
            script.processAllocation(samples, samples);
            samples.copyTo(sample);

            script.destroy();
        } else {
            for (int i = 0; i < sample.length; ++i) {
                // Rounds, then clamps to the 16-bit range. For example, 20000 * 2.0 = 40000 is
                // stored as 32767.
                int data = Math.round(sample[i] * gain);

                if (data > 32767) {
                    data = 32767;
                } else if (data < -32768) {
                    data = -32768;
                }
                sample[i] = (short)data;
            }
        }
    }

    /**
     * Sums |template[i] - recorded[index + i]| for i < length. The template needs length samples
     * and the recording needs index + length.
     */
    private static long sumAbsDiff(short[] templateChunk, short[] recorderAudio, int index, int length) {
        long sum = 0;
        for (int i = 0; i < length; i++) {
            // Computed as int, because 16-bit differences reach ±65535.
            int diff = templateChunk[i] - recorderAudio[index];
            if (diff < 0) {
                diff = -diff;
            }
            sum += diff;
            index++;
        }
        return sum;
    }

    /**
     * @param templateChunk
     *            full set of our own generated data 48k/16bit/mono
     * @param recordedAudio
     *            full set of recorded data 48k/16bit/mono
     * @return time in seconds
     */
    static double findDelaySeconds(Context context, short[] templateChunk, short[] recordedAudio, RenderScript renderScript) {
        BufferedWriter writer = null;

        // Each input must hold at least one full 12000-sample tone.
        if ((recordedAudio.length < 12000) || (templateChunk.length < 12000)) {
            throw new IllegalArgumentException("Invalid sine wave");
        }

        // The first 2 s of the recording are dropped before matching. For example, 150000 samples
        // leaves 54000.
        final int initialDelay = 96000; // 2 seconds X 48000 samples/sec.

        if (recordedAudio.length < initialDelay + 12000) {
            throw new IllegalArgumentException("Invalid sine wave");
        } else {
            // leave the 2s of beginning of the recording.
            short[] croppedData = new short[recordedAudio.length - initialDelay];
            for (int i = 0; i < croppedData.length; i++) {
                croppedData[i] = recordedAudio[i + initialDelay];
            }
            recordedAudio = croppedData;
        }

        try {

            long[] delays = computeSadCurve(context, templateChunk, recordedAudio, renderScript);
            // -1000 is returned when no match is found.
            double delay = -1000;
            if (delays != null && delays.length > 0) {
                delay = findMinimumDelay(writer, null, delays);
            }
            return delay;
        } finally {
            FileUtil.closeQuietly(writer);
        }
    }

    private static double findMinimumDelay(BufferedWriter writer, BufferedWriter output_csv, long[] delays) {
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;

        int minIndex = 0;
        for (int i = 0; i < delays.length; i++) {
            if (writer != null) {
                try {
                    output_csv.append(String.valueOf(delays[i])).append("\r\n");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            // Strict less-than keeps the first index among equal minima.
            if (delays[i] < min) {
                minIndex = i;
                min = delays[minIndex];
            }

            if (delays[i] > max) {
                max = delays[i];
            }
        }
        double delay;
        long avg = (long) com.google.common.math.Stats.meanOf(delays);
        Logger.debug("AudioUtil", "min = " + min + ", avg = " + avg + ", max = " + max);

        // we found a pattern.
        if (min < 0.7f * avg) {
            int initialDelaySamples = 96000; // 2 seconds X 48000 samples/sec.

            // Adds back the 96000 cropped samples. For example, minIndex 24000 gives 120000
            // samples, which is 2.5 s.
            int speaker_sample = initialDelaySamples + minIndex;
            double speakerTimeSec = speaker_sample / 48000.0;

            // Subtracting this negative start adds 2 ms. For example, 2.5 s becomes 2.502 s.
            double mobileRecordingStartSec = -0.002;

            delay = speakerTimeSec - mobileRecordingStartSec;
        } else {
            delay = -1000;
        }
        if (writer != null) {
            try {
                writer.append(String.valueOf("Found Sample [" + (minIndex + 96000) + "] Seconds [" + delay + "]")).append("\r\n");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return delay;
    }

    /**
     * Writes a 44-byte header with both size fields at zero. fixWavHeader patches them afterwards.
     * readPcm skips exactly these 44 bytes.
     */
    static void writeWavHeader(BufferedOutputStream out, short channels, int sampleRate, short bitDepth) throws IOException {
        // For mono 16-bit, blockAlign is 2 and byteRate is 48000 * 1 * 2 = 96000.
        short blockAlign = (short) (channels * (bitDepth / 8));
        int byteRate = sampleRate * channels * (bitDepth / 8);

        // 14 bytes covers channels (2), sample rate (4), byte rate (4), block align (2) and bit
        // depth (2), in header order.
        ByteBuffer buffer = ByteBuffer.allocate(14);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(channels).putInt(sampleRate).putInt(byteRate).putShort(blockAlign).putShort(bitDepth);
        byte[] data = buffer.array();

        byte[] wavHeader =
            {
                0x52, 0x49, 0x46, 0x46,             // "RIFF"
                0x00, 0x00, 0x00, 0x00,             // chunk size
                0x57, 0x41, 0x56, 0x45,             // "WAVE"
                0x66, 0x6d, 0x74, 0x20,             // "fmt "
                0x10, 0x00, 0x00, 0x00,             // fmt subchunk size = 16
                0x01, 0x00,                         // audio format
                data[0], data[1],                   // channels
                data[2], data[3], data[4], data[5], // sample rate
                data[6], data[7], data[8], data[9], // byte rate
                data[10], data[11],                 // block align
                data[12], data[13],                 // bit depth
                0x64, 0x61, 0x74, 0x61,             // "data"
                0x00, 0x00, 0x00, 0x00              // data subchunk size
            };

        out.write(wavHeader);
    }

    /**
     * Must run after the file is complete, because the sizes come from its length on disk.
     */
    static void fixWavHeader(File data) throws IOException {
        ByteBuffer chunkSize = ByteBuffer.allocate(8);
        chunkSize.order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is length - 8 and data size is length - 44. For example, a 1044-byte file
        // gives 1036 and 1000. The int cast limits this to files under 2 GiB.
        chunkSize.putInt((int) (data.length() - 8)).putInt((int) (data.length() - 44));
        byte[] dataSizes = chunkSize.array();

        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(data, "rw");
            // Offsets 4 and 40 are the two size fields left at zero by writeWavHeader.
            writer.seek(4);
            writer.write(dataSizes, 0, 4);
            writer.seek(40);
            writer.write(dataSizes, 4, 4);
        } catch (IOException e) {
            throw e;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static void writeWavFile(Context context, String filename, short[] data) throws IOException {
        File f = FileUtil.getCacheFile(context, filename);
        // FileOutputStream truncates an existing file, so any earlier contents are replaced.
        f.createNewFile();

        BufferedOutputStream wavOut = new BufferedOutputStream(new FileOutputStream(f.getAbsolutePath()));
        AudioUtil.writeWavHeader(wavOut, AutoDelayDeviceFilter.channelConfigFor(AudioFormat.CHANNEL_IN_MONO),
                48000, AutoDelayDeviceFilter.bitsPerSampleForEncoding(AudioFormat.ENCODING_PCM_16BIT));
        // Two little-endian bytes per sample, so 1000 samples become 2000 bytes.
        byte[] shortBytes = new byte[2 * data.length];
        ByteBuffer.wrap(shortBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data);
        wavOut.write(shortBytes, 0, shortBytes.length);
        // Closing first flushes the buffer, so fixWavHeader sees the full file length.
        wavOut.close();
        AudioUtil.fixWavHeader(f);
    }

    /*
     * Converts List<Short> to short[]
     */
    private static short[] toShortArray(List<Short> list) {
        int size = list.size();
        short[] result = new short[size];

        for (int i = 0; i < size; i++) {
            // Each element is unboxed, so the list must not contain nulls.
            result[i] = list.get(i);
        }
        return result;
    }
}
