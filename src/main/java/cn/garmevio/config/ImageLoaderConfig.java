/*
 * Builds and caches Universal Image Loader settings: one shared ImageLoaderConfiguration with an
 * unlimited disk cache in the SD-card imageLoader directory, and one DisplayImageOptions rebuilt
 * when a different Bitmap.Config is asked for. Disk cache names and cachePathFor both use the
 * fileNameGenerator field and cacheDir, which ends in "/". So cachePathFor(url) gives the path
 * where the disk cache stores that URL. A custom downloader turns bare paths into file or assets
 * URIs.
 */
package cn.garmevio.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoaderConfig
{
    private static final String logTag = ImageLoaderConfig.class.getName();
    private static final String cacheDir = Utils.getSdcardPath() + "/PocoJane/appdata/appcache/imageLoader/";

    public static FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private static ImageLoaderConfiguration loaderConfig;
    private static DisplayImageOptions displayOptions;

    /**
     * Records the config the current displayOptions was built with, so getDisplayOptions can tell
     * when to rebuild.
     */
    private static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public static String generateFileName( String url )
    {
        return fileNameGenerator.generate( url );
    }

    public static String cachePathFor( String url )
    {
        String fileName = generateFileName( url );
        return cacheDir + fileName;
    }

    public static DisplayImageOptions getDisplayOptions( Bitmap.Config config )
    {
        // Example: after a call with ARGB_8888, a call with RGB_565 builds new options and
        // replaces the shared instance. Callers that alternate configs therefore rebuild each time
        // and receive the latest instance.
        if( displayOptions == null || bitmapConfig != config )
        {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

            // The same half-transparent white is shown while loading and when loading fails.
            builder.showImageOnFail( new ColorDrawable( Color.argb( 128, 255, 255, 255 ) ) );
            builder.showImageOnLoading( new ColorDrawable( Color.argb( 128, 255, 255, 255 ) ) );
            // Decodes with a power-of-two sample size, e.g. at 1/2 or 1/4 of the original
            // dimensions.
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            builder.cacheInMemory( true );
            builder.cacheOnDisk( true );
            builder.bitmapConfig( config );
            displayOptions = builder.build();
            bitmapConfig = config;
        }
        return displayOptions;
    }

    public static ImageLoaderConfiguration getLoaderConfig( Context context )
    {
        if( loaderConfig == null )
        {
            ImageLoaderConfiguration.Builder builder = createLoaderConfigBuilder( context );
            // Uses the fileNameGenerator field, not the Md5FileNameGenerator set in
            // createLoaderConfigBuilder, so reassigning that field before the first call changes
            // the cache file names.
            UnlimitedDiskCache diskCache = new UnlimitedDiskCache( new File( cacheDir ), null, fileNameGenerator );
            // With an explicit disk cache, UIL uses it in place of one built from the size,
            // file-count and name-generator settings in the builder.
            builder.diskCache( diskCache );
            loaderConfig = builder.build();
        }

        return loaderConfig;
    }

    private static ImageLoaderConfiguration.Builder createLoaderConfigBuilder( Context context )
    {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder( context );

        builder.threadPoolSize( 4 );
        builder.threadPriority( Thread.NORM_PRIORITY - 2 );
        // One tenth of the maximum heap, e.g. a 268435456-byte heap gives a 26843545-byte memory
        // cache.
        builder.memoryCacheSize( (int)Runtime.getRuntime().maxMemory() / 10 );
        // LIFO loads the most recently requested images first, such as those just scrolled into
        // view.
        builder.tasksProcessingOrder( QueueProcessingType.LIFO );
        builder.diskCacheFileCount( 700 );
        builder.diskCacheSize( 50 * 1024 * 1024 );
        builder.diskCacheFileNameGenerator( new Md5FileNameGenerator() );
        // Timeouts are in milliseconds: 10 s to connect, 30 s to read.
        builder.imageDownloader( new MyImageDownloader( context, 10000, 30000 ) );
        builder.writeDebugLogs();

        return builder;
    }

    /**
     * 按图片URI生成缓存文件名
     */
    static class MyFileNameGenerator implements FileNameGenerator
    {
        @Override
        public String generate( String imageUri )
        {
            String name = null;
            if( imageUri != null )
            {
                int lastSlashIndex = imageUri.lastIndexOf( "/" );
                int lastDotIndex = imageUri.lastIndexOf( "." );

                if( lastSlashIndex > 0 && lastDotIndex > 0 && lastSlashIndex < lastDotIndex )
                {
                    String ex = ".img";
                    if( imageUri.endsWith( "ing" ) )
                    {
                        ex = ".ing";
                    }
                    name = imageUri.substring( lastSlashIndex + 1, lastDotIndex ) + ex;
                }
                else
                {
                    byte[] md5 = md5Bytes( imageUri.getBytes() );
                    // The digest is read as a signed number, made positive and written in base 36,
                    // so the length varies and leading zeros are dropped.
                    String md5string = new BigInteger( md5 ).abs().toString( 36 );

                    name = md5string;
                }
            }
            return name;
        }

        private byte[] md5Bytes( byte[] bytes )
        {
            byte[] hash = null;
            try
            {
                MessageDigest digest = MessageDigest.getInstance( "MD5" );
                digest.update( bytes );
                hash = digest.digest();
            }
            catch( NoSuchAlgorithmException e )
            {
                L.e( e );
            }

            return hash;
        }
    }

    /**
     * 支持本地路径和assets路径的图片下载器
     */
    static class MyImageDownloader extends BaseImageDownloader
    {
        public MyImageDownloader( Context context, int connectTimeout, int readTimeout )
        {
            super( context, connectTimeout, readTimeout );
        }

        @Override
        protected InputStream getStreamFromOtherSource( String path, Object extra ) throws IOException
        {
            Object inputStream = null;
            String scheme = path.startsWith( "/" ) ? "file://" : "assets://";
            path = scheme + path;
            inputStream = getStream( path, extra );
            return (InputStream)inputStream;
        }
    }
}
