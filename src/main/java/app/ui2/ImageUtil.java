package app.ui2;

import android.util.Log;

import data.CachedImage;
import app.resource.ResourceCache;

import de.enough.polish.android.c.f_2;
import de.enough.polish.android.c.g_2;

import app.resource.ResourceLoader;

import java.io.ByteArrayInputStream;

public final class ImageUtil
{
    /**
     * Returns null when either size is not positive or when building the pixel array or image
     * throws. For example, 4 by 3 fills 12 ints with color.
     */
    public static g_2 createFilled(int width, int height, int color)
    {
        g_2 img = null;
        if(width > 0 && height > 0)
        {
        	try
        	{
        		int[] tmpImages = new int[width * height]; 
	            for(int i = 0; i < tmpImages.length; i++)
	            {
	                tmpImages[i] = color;
	            }
	            img = g_2.a(tmpImages, width, height);
        	}catch(Exception err){}
        }
        return img;
    }
    
    /**
     * Images loaded this way are not put into the cache, but a cached entry is still returned.
     */
    public static g_2 loadImage(String imgFileName)
    {
        return loadImage(imgFileName, false);
    }
    
    public static g_2 loadImage(String imgFileName, boolean useCache)
    {
        g_2 img = null;
        if(imgFileName == null) return null;
        if("".equals(imgFileName)) return null;
        CachedImage cimg = loadFromResource(imgFileName, useCache);
        if(cimg != null) 
        	img = cimg.getImage();
        return img;
    }
    
    /**
     * Draws cell (cellX, cellY) of an image split into numX by numY cells,
     * clipped to the current clip area, which is restored afterwards.
     */
    public static void drawClipped(f_2 g, g_2 img, int x, int y, int numX, int numY, 
            int cellX, int cellY)
    {
        // The four values from g are captured first so that the same values can be passed back at
        // the end.
        int cx = g.d();
        int cy = g.e();
        int cw = g.f();
        int ch = g.g();
        if(img != null)
        {
            // One cell is the img size divided by numX and numY. For example, 96 / 3 gives 32, and
            // cellX 2 shifts the draw by -64 so the third cell lands at x. A numX or numY of zero
            // throws.
            int width = img.b() / numX;
            int height = img.c() / numY;
            int clipX = (x < cx) ? cx : x;
            int clipY = (y < cy) ? cy : y;
            int clipX2 = (x + width) <= (cx + cw) ? (x + width) : (cx + cw);
            int clipY2 = (y + height) <= (cy + ch) ? (y + height) : (cy + ch);
            // Nothing is drawn when the cell lies wholly outside the captured area.
            if((clipX2 - clipX) > 0 && (clipY2 - clipY) > 0)
            {
                g.b(clipX, clipY, clipX2 - clipX, clipY2 - clipY);
                g.a(img, x - cellX * width, y - cellY * height);
            }
            g.b(cx, cy, cw, ch);
        }
    }
    
    public static g_2 loadStoredImage(String imgFileName)
    {
        g_2 img = null;
        if(imgFileName == null) return null;
        if("".equals(imgFileName)) return null;
        CachedImage cimg = loadFromStore(imgFileName);
        if(cimg != null) 
            img = cimg.getImage();
        return img;
    }
    
    private static CachedImage loadFromResource(String name, boolean useCache)
    {
        CachedImage img = null;
        // The cache is read even when useCache is false. Resource and stored images share one key
        // space, so a name loaded either way is found by both.
        if(name != null && !name.equals(""))
        {
            img = (CachedImage) (ResourceCache.getInstance().get(name));
            if(img == null)
            {
            	try
            	{
					// The name is resolved as "/" + name + ".png". Any failure returns null and
					// leaves the cache unchanged.
					g_2 rawImg = g_2.a("/" + name + ".png");
					Log.v(name + "w=", ""+rawImg.b());
					img = new CachedImage();
					img.setImage(rawImg);
					if(useCache) ResourceCache.getInstance().put(name, img);
					
            	}catch(Exception err){return null;}
            }
        }
        return img;
    }
    
    
    /**
     * Unlike resource images, images decoded from stored bytes are always cached. Decode failure
     * returns null without caching.
     */
    private static CachedImage loadFromStore(String name)
    {
        CachedImage img = null;
        g_2 rawImg;
        byte[] data;

        if(name == null || name.equals("")) return null;
        img = (CachedImage) (ResourceCache.getInstance().get(name));
        if(img == null)
        {
            data = ResourceLoader.getInstance().loadBytes(name);
            if(data == null) return null;
            
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            
            try
            {
                rawImg = g_2.a(bais);
                img = new CachedImage();
                img.setImage(rawImg);
                ResourceCache.getInstance().put(name, img);
            }
            catch(Exception _ex)
            {
                img = null;
            }
        }
        return img;
    }
    
    
}
