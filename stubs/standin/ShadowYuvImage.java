// Stand-in for the platform's native JPEG encoder behind YuvImage.compressToJpeg (Robolectric, the
// Android host here, has none: its compressToJpeg writes nothing): a Robolectric shadow that turns the
// rectangle of an NV21 image into RGB and writes it as a JPEG of the quality asked for, with the JDK's
// encoder. Registered in src/test/resources/robolectric.properties.
package standin;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage
{
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream)
    {
        byte[] yuv = image.getYuvData();
        int[] strides = image.getStrides();
        int chroma = strides[0] * image.getHeight();
        BufferedImage rgb = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++)
        {
            for (int x = rectangle.left; x < rectangle.right; x++)
            {
                int vu = chroma + y / 2 * strides[1] + (x & ~1);
                rgb.setRGB(x - rectangle.left, y - rectangle.top, rgb(yuv[y * strides[0] + x] & 0xff, yuv[vu + 1] & 0xff, yuv[vu] & 0xff));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam parameters = writer.getDefaultWriteParam();
        parameters.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        parameters.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream))
        {
            writer.setOutput(out);
            writer.write(null, new IIOImage(rgb, null, null), parameters);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            writer.dispose();
        }
    }

    /** The RGB colour of a luma and its two chroma values (full range, as a camera's NV21 has them). */
    static int rgb(int luma, int u, int v)
    {
        return clamp(luma + 1.402 * (v - 128)) << 16 | clamp(luma - 0.344 * (u - 128) - 0.714 * (v - 128)) << 8
            | clamp(luma + 1.772 * (u - 128));
    }

    private static int clamp(double value)
    {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
