/*
 * Creates and loads lcdui images and draws single cells of a sprite sheet. Both loaders go through
 * a private helper that first looks the name up in the shared ResourceCache and decodes only on a
 * miss. loadImage reads a PNG packaged with the app and caches it only on request, while
 * loadStoredImage decodes bytes from ResourceLoader and always caches them. Null or empty names
 * give null.
 */
package app.ui2;

import android.util.Log;

import data.CachedImage;
import app.resource.ResourceCache;

import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

import app.resource.ResourceLoader;

import java.io.ByteArrayInputStream;

public final class ImageUtil
{
    /**
     * Returns null when either side is not positive or image creation throws; otherwise every
     * pixel of the width by height array holds the given color, so 4 by 2 fills 8 entries.
     */
    public static Image createFilled(int width, int height, int color)
    {
        Image img = null;
        if(width > 0 && height > 0)
        {
        	try
        	{
        		int[] pixels = new int[width * height]; 
	            for(int i = 0; i < pixels.length; i++)
	            {
	                pixels[i] = color;
	            }
	            img = Image.createRGBImage(pixels, width, height);
        	}catch(Exception err){}
        }
        return img;
    }
    
    /**
     * Stores nothing in the cache, though a name already cached is still returned from it.
     */
    public static Image loadImage(String imgFileName)
    {
        return loadImage(imgFileName, false);
    }
    
    public static Image loadImage(String imgFileName, boolean useCache)
    {
        Image img = null;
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
    public static void drawClipped(Graphics g, Image img, int x, int y, int numX, int numY, 
            int cellX, int cellY)
    {
        // The clip is saved first so it can be put back, and the cell is drawn within the
        // intersection of its own rectangle and this clip.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        if(img != null)
        {
            // Cell size comes from integer division, so a 64 by 32 image with numX 4 and numY 2
            // gives 16 by 16 cells.
            int width = img.getWidth() / numX;
            int height = img.getHeight() / numY;
            int clipX = (x < cx) ? cx : x;
            int clipY = (y < cy) ? cy : y;
            int clipX2 = (x + width) <= (cx + cw) ? (x + width) : (cx + cw);
            int clipY2 = (y + height) <= (cy + ch) ? (y + height) : (cy + ch);
            // Nothing is drawn when the cell lies wholly outside the current clip.
            if((clipX2 - clipX) > 0 && (clipY2 - clipY) > 0)
            {
                g.setClip(clipX, clipY, clipX2 - clipX, clipY2 - clipY);
                // Shifting the whole image left and up by the cell offset puts the chosen cell at
                // (x, y); in the example above, cellX 2 and cellY 1 draw the image at (x - 32, y -
                // 16).
                g.drawImage(img, x - cellX * width, y - cellY * height);
            }
            // Restored whether or not anything was drawn, so later drawing is not confined to the
            // cell.
            g.setClip(cx, cy, cw, ch);
        }
    }
    
    public static Image loadStoredImage(String imgFileName)
    {
        Image img = null;
        if(imgFileName == null) return null;
        if("".equals(imgFileName)) return null;
        CachedImage cimg = loadFromStore(imgFileName);
        if(cimg != null) 
            img = cimg.getImage();
        return img;
    }
    
    /**
     * The name is a path without leading slash or extension, so "ui/btn" is read as "/ui/btn.png";
     * any exception while loading gives null and caches nothing.
     */
    private static CachedImage loadFromResource(String name, boolean useCache)
    {
        CachedImage img = null;
        if(name != null && !name.equals(""))
        {
            img = (CachedImage) (ResourceCache.getInstance().get(name));
            if(img == null)
            {
            	try
            	{
					Image rawImg = Image.createImage("/" + name + ".png");
					Log.v(name + "w=", ""+rawImg.getWidth());
					img = new CachedImage();
					img.setImage(rawImg);
					if(useCache) ResourceCache.getInstance().put(name, img);
					
            	}catch(Exception err){return null;}
            }
        }
        return img;
    }
    
    
    /**
     * A decoded image is always cached; missing bytes or a decode failure gives null and leaves
     * the cache unchanged.
     */
    private static CachedImage loadFromStore(String name)
    {
        CachedImage img = null;
        Image rawImg;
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
                rawImg = Image.createImage(bais);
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
