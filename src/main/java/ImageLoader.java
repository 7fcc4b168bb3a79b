/*
 * Loads MIDP images by resource path and keeps each one in a Hashtable keyed by that path, either
 * a table the caller passes in or one shared static table that clearImageCache empties.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    private static Hashtable imageCache = new Hashtable(3);

    // 从 path 读取图片资源，只加载一次并存入给定的缓存；资源不存在时返回 null
    public static Image loadCachedImage(Hashtable cache, String path)
    {
        Image image = (Image) cache.get(path);
        // A failed load is not cached, so every later call for the same path tries createImage
        // again.
        if (image == null)
        {
            try
            {
                image = Image.createImage(path);
                cache.put(path, image);
            }
            catch (IOException e)
            {
                Logger.logError("ImageLoader.loadCachedImage():图片加载失败 " + path, e);
            }
        }
        return image;
    }

    public static Image loadImage(String path)
    {
        return loadCachedImage(imageCache, path);
    }

    public static void clearImageCache()
    {
        imageCache.clear();
    }
}
