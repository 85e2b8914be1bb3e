/*
 * Loads app switches from the raw resource config, an INI-style text where "[tag]" lines set the
 * current section and "name=value" lines under section appconfig overwrite the matching static
 * field. Boolean fields become true only for the exact value "1", so "true" or " 1" give false.
 * Unknown names and other sections are ignored. Any exception is swallowed: fields set before it
 * keep their new values and the rest keep their defaults.
 */
package cn.garmevio.config;

import android.content.res.Resources;

import cn.pocoapp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ConfigIni
{
	public static String miniVer = "";
	public static boolean showMarket = true;
	public static boolean showOtherAppList = true;
	public static boolean showWelcome = false;
	public static boolean autoCheckUpdate = true;
	public static boolean manualUpdate = true;
	public static boolean aboutAppClickable = true;
	public static boolean shareToForeign = true;
	public static boolean hideBusiness = false;
	public static boolean showAdvBar = false;
	public static String buildEnv = "prod";

	public static void loadConfig( Resources res )
	{
		try
		{
			InputStream ins = res.openRawResource( R.raw.config );
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[10240];
			int count = 0, length = 0;
			while( ( length = ins.read( bytes, 0, bytes.length ) ) != -1 )
			{
				outputStream.write( bytes, 0, length );
				count += length;
			}
			byte[] data = outputStream.toByteArray();
			ins.close();

			// Decoded with the platform default charset.
			String str = new String( data );
			String[] lines = str.split( "\n" );
			int len = 0;
			String tag = "";
			String name = "";
			String value = "";

			if( lines != null )
			{
				len = lines.length;
				for( int i = 0; i < len; i++ )
				{
					// Removing "\r" lets files with CRLF endings match names and values exactly,
					// e.g. "show_market=1\r" still gives value "1".
					str = lines[i].replace( "\r", "" );
					str = str.replace( "\n", "" );
					// Any line holding '[' counts as a section header; if it has no ']' the
					// previous tag stays in force.
					if( str.indexOf( '[' ) != -1 )
					{
						int l = str.indexOf( '[' );
						int r = str.indexOf( ']' );
						if( l != -1 && r != -1 )
						{
							tag = str.substring( l + 1, r );
						}
					}
					else
					{
						// A line without '=' keeps name and value from the previous pair, so a
						// blank line inside appconfig re-applies that pair with the same value.
						int sign = str.indexOf( '=' );
						if( sign != -1 )
						{
							name = str.substring( 0, sign );
							value = str.substring( sign + 1 );
						}
						if( tag.equals( "appconfig" ) )
						{
							if( name.equals( "miniver" ) )
							{
								miniVer = value;
							}
							else if( name.equals( "show_market" ) )
							{
								showMarket = value.equals( "1" );
							}
							else if( name.equals( "show_otherapplist" ) )
							{
								showOtherAppList = value.equals( "1" );
							}
							else if( name.equals( "show_welcome" ) )
							{
								showWelcome = value.equals( "1" );
							}
							else if( name.equals( "auto_check_update" ) )
							{
								autoCheckUpdate = value.equals( "1" );
							}
							else if( name.equals( "manual_update" ) )
							{
								ConfigIni.manualUpdate = value.equals( "1" );
							}
							else if( name.equals( "about_app_clickable" ) )
							{
								ConfigIni.aboutAppClickable = value.equals( "1" );
							}
							else if( name.equals( "share_to_foreign" ) )
							{
								ConfigIni.shareToForeign = value.equals( "1" );
							}
							else if( name.equals( "hide_business" ) )
							{
								ConfigIni.hideBusiness = value.equals( "1" );
							}
							else if( name.equals( "show_advbar" ) )
							{
								ConfigIni.showAdvBar = value.equals( "1" );
							}
						}
					}
				}
			}
		}
		catch( Exception e )
		{

		}
	}
}
