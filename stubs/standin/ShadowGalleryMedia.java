// Stand-in for the device's gallery read behind MediaStore.Images.Media.getBitmap (Robolectric's own
// shadow hands back a blank bitmap and never reads the picture): a Robolectric shadow that decodes
// what the content resolver gives for the picture's uri. Registered in
// src/test/resources/robolectric.properties.
package standin;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class ShadowGalleryMedia
{
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
    {
        try (InputStream picture = resolver.openInputStream(uri))
        {
            return BitmapFactory.decodeStream(picture);
        }
    }
}
