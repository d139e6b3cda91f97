/*
 * Decodes the first video track of a file onto the input surface of an H.264 encoder with the same
 * width and height. It writes the encoded frames, plus the first audio track copied without
 * re-encoding, into a temporary MP4. getCompressedVideo looks up tracks and codecs, wires the
 * codecs together and releases every resource in its finally block. transcode runs the pump loop
 * and then the audio copy, and any exception ends in the catch block, which deletes the partial
 * file.
 */
package com.ixlelio.gntutils.compressor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.ixlelio.gntutils.GntLog;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Re-encodes a video as H.264 at a lower bit rate, keeping its size, rotation and audio. The
 * decoder draws straight into the encoder's input surface.
 */
public class VideoCompressor {
    private static final String TAG = VideoCompressor.class.getSimpleName();

    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * 2,000,000 bits per second, that is 2 Mbit/s for the video track.
     */
    private static final int BIT_RATE = 2000000;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;

    /**
     * Returns the path of the compressed file in the cache directory, or "" when the video could
     * not be compressed, for example on a device without a decoder or an H.264 encoder. With "",
     * WsApi.uploadVideo sends the original video.
     */
    public static String getCompressedVideo(Context context, String videoPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface surface = null;
        File output = null;
        try {
            extractor.setDataSource(videoPath);
            int videoTrack = -1;
            int audioTrack = -1;
            // Only the first video track and the first audio track are used; any others are left
            // out of the output.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && videoTrack == -1) {
                    videoTrack = i;
                } else if (mime != null && mime.startsWith("audio/") && audioTrack == -1) {
                    audioTrack = i;
                }
            }
            if (videoTrack == -1) {
                GntLog.warning(TAG, "No video track in " + videoPath);
                return "";
            }
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            String decoderName = codecList.findDecoderForFormat(inputFormat);
            String encoderName = codecList.findEncoderForFormat(outputFormat);
            if (decoderName == null || encoderName == null) {
                GntLog.warning(TAG, "No codec on this device for " + inputFormat.getString(MediaFormat.KEY_MIME)
                        + " to " + OUTPUT_MIME + "; the video stays uncompressed");
                return "";
            }

            // The file is created only after both codecs are found, so the early returns leave no
            // file behind; on success the caller owns it.
            output = File.createTempFile("compressed_", ".mp4", context.getCacheDir());
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(inputFormat.getInteger(MediaFormat.KEY_ROTATION));
            }

            encoder = MediaCodec.createByCodecName(encoderName);
            // The encoder must be configured and its input surface created before it starts, and
            // before the decoder is configured, because the decoder needs that surface.
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = encoder.createInputSurface();
            encoder.start();
            decoder = MediaCodec.createByCodecName(decoderName);
            // Rotation 0 keeps the decoder from turning frames on the surface, so the source
            // rotation is applied only once, through the muxer's orientation hint set above.
            inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
            decoder.configure(inputFormat, surface, null, 0);
            decoder.start();

            // Only the video track is selected, so this extractor yields video samples alone;
            // audio is read by a second extractor in transcode.
            extractor.selectTrack(videoTrack);
            transcode(extractor, decoder, encoder, muxer, videoPath, audioTrack);

            // If the encoder never reported its output format, the muxer was never started, so
            // stop throws and the catch block deletes the file.
            muxer.stop();
            return output.getAbsolutePath();
        } catch (Exception e) {
            GntLog.error(TAG, "Video compression failed; the video stays uncompressed", e);
            if (output != null) {
                output.delete();
            }
            return "";
        } finally {
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (surface != null) {
                surface.release();
            }
            if (muxer != null) {
                // The exception is caught here so that one thrown by release cannot replace the
                // value already returned.
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Feeds the video track through decoder and encoder into the muxer. The muxer starts once the
     * encoder knows its output format; the audio samples are then copied over as they are.
     */
    private static void transcode(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder,
                                  MediaMuxer muxer, String videoPath, int audioTrack) throws Exception {
        MediaFormat audioFormat = audioTrack != -1 ? extractor.getTrackFormat(audioTrack) : null;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decoderDone = false;
        int muxerVideoTrack = -1;
        int muxerAudioTrack = -1;

        // Each round feeds at most one sample to the decoder, passes at most one decoded frame to
        // the encoder's surface and drains at most one encoded buffer. The loop ends only when the
        // encoder emits its end-of-stream buffer.
        while (true) {
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                    // A negative size means the track has no more samples, so an empty buffer
                    // flagged as end of stream is queued instead.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            if (!decoderDone) {
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Rendering the buffer to the surface is what hands the frame to the encoder;
                    // an empty buffer is released without rendering.
                    decoder.releaseOutputBuffer(outIndex, info.size > 0);
                    if (end) {
                        // A surface-input encoder gets its end of stream from this call rather
                        // than from a flagged buffer.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }

            int encIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (encIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    // All tracks must be added before the muxer starts, so the audio track is
                    // added here even though its samples are written after the video.
                    muxerAudioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
            } else if (encIndex >= 0) {
                ByteBuffer encoded = encoder.getOutputBuffer(encIndex);
                // Codec config data is skipped because the muxer already has it from the output
                // format passed to addTrack.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(muxerVideoTrack, encoded, info);
                }
                encoder.releaseOutputBuffer(encIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }

        if (muxerAudioTrack != -1) {
            // A second extractor reads the audio, because the first one has only the video track
            // selected and has run to its end.
            MediaExtractor audioExtractor = new MediaExtractor();
            try {
                audioExtractor.setDataSource(videoPath);
                audioExtractor.selectTrack(audioTrack);
                // The buffer holds the largest sample the format declares, or 256 * 1024 = 262,144
                // bytes when it declares none.
                int maxSize = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
                ByteBuffer buffer = ByteBuffer.allocate(maxSize);
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                // readSampleData puts the sample size into audioInfo.size and returns -1 after the
                // last sample, which ends the loop.
                while ((audioInfo.size = audioExtractor.readSampleData(buffer, 0)) >= 0) {
                    audioInfo.offset = 0;
                    audioInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    // The extractor's sync flag becomes the muxer's key-frame flag; all other
                    // sample flags are dropped.
                    audioInfo.flags = (audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerAudioTrack, buffer, audioInfo);
                    audioExtractor.advance();
                }
            } finally {
                audioExtractor.release();
            }
        }
    }
}
