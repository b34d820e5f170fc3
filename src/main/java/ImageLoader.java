/*
 * Decodes a palette-indexed image resource into one or more RGB Images, stored in the caller's
 * array starting at offset. Each frame is a width byte, a height byte and one palette-index byte
 * per pixel, so a frame is at most 255 by 255.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader
{
	public void load( String filename, Image[] targetArray, int offset)
	{
		InputStream is;
		int width, height, frameCount;
		int[] pixels;
		
		try
		{
			is = getClass().getResourceAsStream( filename);
			
			// Load palette
			int paletteSize = is.read() & 255;
			// A stored size of 0 stands for a full 256-colour palette.
			if( paletteSize == 0) paletteSize = 256;
			
			int transparent = is.read() & 255;
			int[] palette = new int[paletteSize];

			for( int i=0; i<paletteSize; ++i)
			{
				// Starting at 255 and shifting in three bytes gives an opaque 0xFFRRGGBB value.
				int c = 255;
				for( int j=0; j<3; ++j)
					c = (c << 8) | (is.read() & 255);

				if( i == transparent) c = 0xffffff;	// zero alpha: fully transparent pixel
				palette[i] = c;
			}
			
			// Load frames
			frameCount = is.read() & 255;
			for( int frame=0; frame<frameCount; ++frame)
			{
				width = is.read() & 255;
				height = is.read() & 255;

				int size = width * height;
				pixels = new int[ size];
				for( int i=0; i<size; ++i)
				{
					pixels[i] = palette[ is.read() & 255];
				}
				targetArray[ offset + frame] = Image.createRGBImage(pixels, width, height, true);
			}

			is.close();
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}
}
