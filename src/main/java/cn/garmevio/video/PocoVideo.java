package cn.garmevio.video;

import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.RgbToYuv420j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The video pages' H.264 encoder and mp4 muxer, done by jcodec: vwf encodes each frame the page
 * hands over (glReadPixels' RGBA bytes, bottom row first) into an H.264 stream at the page's
 * .h264 path, and muxermp4 writes that stream into the mp4, with the template's ADTS AAC music
 * as its audio track, cut at the video's length; music in any other form is left out. jcodec's
 * encoder sets its own rate, so the bit rate given is not used.
 */
public class PocoVideo
{
    private static FileOutputStream stream;
    private static H264Encoder encoder;
    private static int frameWidth;
    private static int frameHeight;
    private static int frameRate;

    /** Opens the stream: output path, bit rate, frames per second and frame size. */
    public static void videowriteinit(String h264Path, int bitRate, int fps, int width, int height)
    {
        try
        {
            stream = new FileOutputStream(h264Path);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            stream = null;
        }
        encoder = H264Encoder.createH264Encoder();
        frameWidth = width;
        frameHeight = height;
        frameRate = fps;
    }

    /** Encodes one frame of width x height pixels; isLast closes the stream. */
    public static void vwf(int[] pixels, boolean isLast)
    {
        if(stream == null || pixels == null || pixels.length < frameWidth * frameHeight)
        {
            return;
        }
        Picture rgb = Picture.create(frameWidth, frameHeight, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for(int y = 0, i = 0; y < frameHeight; y++)
        {
            for(int x = 0; x < frameWidth; x++)
            {
                int p = pixels[(frameHeight - 1 - y) * frameWidth + x];
                data[i++] = (byte) ((p & 0xff) - 128);
                data[i++] = (byte) (((p >> 8) & 0xff) - 128);
                data[i++] = (byte) (((p >> 16) & 0xff) - 128);
            }
        }
        Picture yuv = Picture.create(frameWidth, frameHeight, ColorSpace.YUV420J);
        new RgbToYuv420j().transform(rgb, yuv);
        try
        {
            ByteBuffer frame = encoder.encodeFrame(yuv, ByteBuffer.allocate(encoder.estimateBufferSize(yuv))).getData();
            stream.getChannel().write(frame);
            if(isLast)
            {
                stream.close();
                stream = null;
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            NIOUtils.closeQuietly(stream);
            stream = null;
        }
    }

    /** Joins the video stream and the audio track into mp4Path. */
    public static void muxermp4(String mp4Path, String h264Path, String audioPath)
    {
        FileChannelWrapper out = null;
        try
        {
            ByteBuffer es = NIOUtils.fetchFromFile(new File(h264Path));
            out = NIOUtils.writableChannel(new File(mp4Path));
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack video = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(frameWidth, frameHeight), ColorSpace.YUV420J));
            // A frame is the parameter sets before it and its one slice.
            List<ByteBuffer> nals = new ArrayList<ByteBuffer>();
            int frames = 0;
            for(ByteBuffer nal : H264Utils.splitFrame(es))
            {
                nals.add(nal);
                int type = nal.get(nal.position()) & 0x1f;
                if(type == 1 || type == 5)
                {
                    ByteBuffer frame = H264Utils.joinNALUnits(nals);
                    frame.flip();
                    video.addFrame(Packet.createPacket(frame, frames, frameRate, 1, frames,
                            type == 5 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                    nals.clear();
                    frames++;
                }
            }
            ByteBuffer aac = audioPath != null && new File(audioPath).isFile() ? NIOUtils.fetchFromFile(new File(audioPath)) : null;
            MuxerTrack audio = null;
            for(long samples = 0; aac != null && aac.remaining() > 7; )
            {
                ADTSParser.Header header = ADTSParser.read(aac.duplicate());
                if(header == null || header.getSize() > aac.remaining() || samples * frameRate >= (long) frames * header.getSampleRate())
                {
                    break;
                }
                if(audio == null)
                {
                    audio = muxer.addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(
                            new AudioFormat(header.getSampleRate(), 16, header.getChanConfig(), true, false)));
                }
                audio.addFrame(Packet.createPacket(NIOUtils.read(aac, header.getSize()), samples, header.getSampleRate(), 1024, samples / 1024,
                        Packet.FrameType.KEY, null));
                samples += 1024;
            }
            muxer.finish();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            NIOUtils.closeQuietly(out);
        }
    }
}
