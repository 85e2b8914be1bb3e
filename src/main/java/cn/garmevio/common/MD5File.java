/*
 * Computes a file's MD5 digest as a lowercase hex string by feeding the file to MessageDigest in 1
 * KB chunks; the String overload wraps the path in a File and delegates. The result is null when
 * the path is not an existing regular file or reading throws.
 */
package cn.garmevio.common;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5File
{
	public static String computeMd5( File file )
	{
		String md5 = null;

		if( file.exists() && file.isFile() )
		{
			byte[] bytes = new byte[1024];
			MessageDigest md = null;
			try
			{
				md = MessageDigest.getInstance( "MD5" );

				int real_count;
				FileInputStream ins = new FileInputStream( file );
				while( ( real_count = ins.read( bytes, 0 , bytes.length ) ) != -1 )
				{
					md.update( bytes, 0, real_count );
				}

				ins.close();
			}
			catch( Exception e )
			{
				e.printStackTrace();
				return md5;
			}

			// Signum 1 makes the digest a non-negative number, so a first byte of 0x80 or more
			// gives no minus sign.
			BigInteger bigInteger = new BigInteger( 1, md.digest() );
			// Leading zero digits are kept, so the result is always 32 characters.
			md5 = String.format( "%032x", bigInteger );

		}

		return md5;
	}

	public static String computeMd5( String fullPath )
	{
		File file = new File( fullPath );
		return computeMd5( file );
	}
}
