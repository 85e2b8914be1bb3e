/*
 * Holds a color as a hex string of the form 0xAARRGGBB, plus a separate alpha value.
 */
package cn.garmevio.business.video;

public class SDLColorChangeData
{

    public String colorValue = "0xff123456";
		public float alpha = 1;
		
		/**
		 * Parses the alpha, red, green and blue byte pairs from characters 2 to 9 and divides each
		 * by 255, returning them in r, g, b, a order; a pair "80" gives 128/255, about 0.502.
		 */
		public float[] getColorFloats ()
		{
        float[] cf = new float[]{0,0,0,0};
				
				String aString = colorValue.substring(2, 4);
				String rString = colorValue.substring(4, 6);
				String gString = colorValue.substring(6, 8);
				String bString = colorValue.substring(8, 10);

				int r = Integer.parseInt(rString, 16);
				int g = Integer.parseInt(gString, 16);
				int b = Integer.parseInt(bString, 16);
				int a = Integer.parseInt(aString, 16);
				
				cf[0] = (float)r/255;
				cf[1] = (float)g/255;
				cf[2] = (float)b/255;
				cf[3] = (float)a/255;
				
				return cf;
		}
		
}
