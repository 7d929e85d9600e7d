/*
 * Loads image resources whose bytes are kept in a scrambled order, puts the bytes back in order
 * and can rescale the pixels by nearest-neighbour sampling. setScreenSize must run first. It sets
 * the static scale factors, relative to a 176 by 220 layout, that scaleX, scaleY and
 * loadImageForScreen read. loadImageForScreen and loadImageResized both decode through
 * loadEncryptedImage. They then read the pixels with getRGB, pass them through resample and
 * rebuild an RGB image with alpha.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    /**
     * Ratios of the screen size to 176 by 220. Both stay 0 until setScreenSize runs.
     */
    private static float scaleFactorX;
    private static float scaleFactorY;
    private static int screenWidth;
    private static int screenHeight;

    public ImageLoader()
    {
    }

    public static void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        // Example: a 240 by 320 screen gives about 1.364 horizontally and 1.455 vertically.
        scaleFactorX = screenWidth / 176F;
        scaleFactorY = screenHeight / 220F;
    }

    public static int scaleX(int i)
    {
        // The cast truncates toward zero, so scaleX(10) on a 240-wide screen gives 13.
        return (int) (scaleFactorX * i);
    }

    public static int scaleY(int i)
    {
        return (int) (scaleFactorY * i);
    }

    public static Image loadImageForScreen(String path)
    {
        Image image = null;
        try
        {
            image = loadEncryptedImage(path);
            // At exactly 176 by 220 the decoded image is returned unscaled.
            if (screenWidth != 176 || screenHeight != 220)
            {
                int w = image.getWidth();
                int h = image.getHeight();
                float xScale = scaleFactorX;
                float yScale = scaleFactorY;
                // The smaller factor is used on both axes so the aspect ratio is kept. With the
                // 240 by 320 factors, a 100 by 50 image becomes 136 by 68.
                if (xScale < yScale)
                    yScale = xScale;
                else
                    xScale = yScale;
                int src[] = new int[w * h];
                // The array must be exactly the new width times the new height, because resample
                // derives the destination height from the array length.
                int dst[] = new int[(int) (w * xScale) * (int) (h * yScale)];
                image.getRGB(src, 0, w, 0, 0, w, h);
                src = resample(src, dst, w, (int) (w * xScale));
                image = Image.createRGBImage(src, (int) (w * xScale), (int) (h * yScale), true);
                // Only requests a collection, so the two pixel arrays can be reclaimed.
                System.gc();
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null result from loadEncryptedImage, returns whatever image
            // was last assigned: null or the unscaled image.
            e.printStackTrace();
        }
        return image;
    }

    public static Image loadImageResized(String path, int width, int height)
    {
        Image image = null;
        try
        {
            image = loadEncryptedImage(path);
            int w = image.getWidth();
            int h = image.getHeight();
            // Resampling is skipped when the image already has the requested size.
            if (w != width || h != height)
            {
                int src[] = new int[w * h];
                int dst[] = new int[width * height];
                image.getRGB(src, 0, w, 0, 0, w, h);
                src = resample(src, dst, w, width);
                image = Image.createRGBImage(src, width, height, true);
                System.gc();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Nearest-neighbour scaling by integer division. Destination column i reads source column
     * i*(srcWidth-1)/(destWidth-1), so first and last columns line up; 4 source columns to 7 gives
     * 0,0,1,1,2,2,3. Rows work the same way. A destination width or height of 1 makes a divisor
     * zero, and the caller's catch then returns the unresampled image.
     */
    private static int[] resample(int src[], int dest[], int srcWidth, int destWidth)
    {
        // Both heights come from array lengths, so src must hold whole rows and dest must be sized
        // destWidth times destHeight.
        int srcHeight = src.length / srcWidth;
        int destHeight = dest.length / destWidth;
        for (int i = 0; i < destWidth; i++)
        {
            for (int i1 = 0; i1 < destHeight; i1++)
                dest[i + i1 * destWidth] = src[(int) Math.floor((i * (srcWidth - 1)) / (destWidth - 1)) +
                        (int) Math.floor((i1 * (srcHeight - 1)) / (destHeight - 1)) *
                                srcWidth];

        }

        return dest;
    }

    /**
     * Reads the whole resource through a 1 KB buffer, puts the bytes back in order and decodes
     * them. Any exception, such as a missing resource, prints a message and yields null.
     */
    public static Image loadEncryptedImage(String path)
    {
        Image image = null;
        try
        {
            // The Class object used for resource lookup is created once and then reused.
            if (loaderClass == null)
                loaderClass = loadClass("java.lang.Class");
            InputStream is = loaderClass.getResourceAsStream(path);
            DataInputStream data = new DataInputStream(is);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte b[] = new byte[1024];
            int n;
            while ((n = data.read(b)) > 0)
                all.write(b, 0, n);
            b = all.toByteArray();
            int size = b.length;
            data.close();
            // the resource is stored with its leading bytes swapped with its trailing bytes
            int xorSize = 0;
            // The swap count depends on the size band. For example, 150 bytes gives 50 + 150 % 20
            // = 60 swaps, and 470 bytes gives 100 + 20 = 120.
            if (size < 100)
                xorSize += 10 + size % 10;
            else
            if (size < 200)
                xorSize += 50 + size % 20;
            else
            if (size < 300)
                xorSize += 80 + size % 20;
            else
                xorSize += 100 + size % 50;
            // Each pass swaps byte i with byte size-1-i, mirroring the first count bytes with the
            // last ones.
            for (int i = 0; i < xorSize; i++)
            {
                byte tmp = b[i];
                b[i] = b[size - i - 1];
                b[size - i - 1] = tmp;
            }

            image = Image.createImage(b, 0, size);
            System.gc();
        }
        catch (Exception ex)
        {
            System.out.println("Image " + path + " ist nicht verschl\u00fcsselt!");
        }
        return image;
    }

    /**
     * Returns the restored raw bytes instead of decoding them. Its size bands and swap loop must
     * stay identical to those in loadEncryptedImage so both readers handle the same stored format.
     */
    public static byte[] loadEncryptedBytes(String path)
    {
        byte b[] = null;
        try
        {
            if (loaderClass == null)
                loaderClass = loadClass("java.lang.Class");
            InputStream is = loaderClass.getResourceAsStream(path);
            DataInputStream data = new DataInputStream(is);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            b = new byte[1024];
            int n;
            while ((n = data.read(b)) > 0)
                all.write(b, 0, n);
            b = all.toByteArray();
            int size = b.length;
            data.close();
            // the resource is stored with its leading bytes swapped with its trailing bytes
            int xorSize = 0;
            if (size < 100)
                xorSize += 10 + size % 10;
            else
            if (size < 200)
                xorSize += 50 + size % 20;
            else
            if (size < 300)
                xorSize += 80 + size % 20;
            else
                xorSize += 100 + size % 50;
            for (int i = 0; i < xorSize; i++)
            {
                byte tmp = b[i];
                b[i] = b[size - i - 1];
                b[size - i - 1] = tmp;
            }
        }
        catch (Exception ex)
        {
            System.out.println("Image " + path + " ist nicht verschl\u00fcsselt!");
        }
        return b;
    }

    /**
     * Rethrows as NoClassDefFoundError. That is an Error, so the loaders' catch of Exception does
     * not intercept it.
     */
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Shared lookup class, set on the first load by either reader. Being public and static, it can
     * be replaced from anywhere.
     */
    public static Class loaderClass;
}
