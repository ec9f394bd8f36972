// Stand-in for the image matcher's native library, libdralefen_core (not in the tree), that image
// search's DralefenMatcher loads and calls: a Robolectric shadow of DralefenMatcher's native methods
// (its System.loadLibrary is one that Robolectric skips). The catalogs merged into it are the files that
// the SDK downloaded from the catalogs of its config (ImageSearchApi serves them): each entry an image's
// average colour and the metadata that a match reports. A frame matches the entries whose colour lies
// within the catalog's colour_distance of the frame's average colour, the nearest first, scored from 1
// (the same colour) down to 0 (that distance), with the whole frame as the matched image's corners.
// Registered in src/test/resources/robolectric.properties.
package standin;

import android.graphics.PointF;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.dralefen.sdk.internal.DralefenMatcher;
import it.dralefen.sdk.internal.ImageMatch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DralefenMatcher.class)
public class ShadowDralefenMatcher
{
    /** The catalogs merged in, by the name they were merged under (their file's path). */
    private final Map<String, JsonObject> catalogs = new LinkedHashMap<>();

    @Implementation
    protected void create()
    {
    }

    @Implementation
    protected void initialize()
    {
    }

    @Implementation
    protected void merge_features(String catalog)
    {
        try
        {
            catalogs.put(catalog, JsonParser.parseString(new String(Files.readAllBytes(Paths.get(catalog)), StandardCharsets.UTF_8)).getAsJsonObject());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected void remove_group(String catalog)
    {
        catalogs.remove(catalog);
    }

    @Implementation
    protected void reset()
    {
        catalogs.clear();
    }

    @Implementation
    protected void destroy()
    {
        catalogs.clear();
    }

    /** The catalog entries that an NV21 frame of this size matches, best first. */
    @Implementation
    protected ImageMatch[] match(int width, int height, byte[] data)
    {
        int[] colour = averageColour(width, height, data);
        List<ImageMatch> matches = new ArrayList<>();
        for (JsonObject catalog : catalogs.values())
        {
            double reach = catalog.get("colour_distance").getAsDouble();
            for (JsonElement entry : catalog.getAsJsonArray("entries"))
            {
                double distance = ImageSearchApi.distance(colour, entry.getAsJsonObject());
                if (distance <= reach)
                {
                    ImageMatch match = new ImageMatch();
                    match.match_score = (float) (1 - distance / reach);
                    match.meta_data = entry.getAsJsonObject().get("meta_data").toString();
                    match.corners = new PointF[] {new PointF(0, 0), new PointF(width, 0), new PointF(width, height), new PointF(0, height)};
                    matches.add(match);
                }
            }
        }
        matches.sort((a, b) -> Float.compare(b.match_score, a.match_score));
        return matches.toArray(new ImageMatch[0]);
    }

    /** The average red, green and blue of an NV21 frame: its average luma and chroma, in RGB. */
    private static int[] averageColour(int width, int height, byte[] frame)
    {
        int pixels = width * height;
        int pairs = width / 2 * (height / 2);
        long luma = 0;
        long u = 0;
        long v = 0;
        for (int i = 0; i < pixels; i++)
        {
            luma += frame[i] & 0xff;
        }
        for (int i = pixels; i < pixels + 2 * pairs; i += 2)
        {
            v += frame[i] & 0xff;
            u += frame[i + 1] & 0xff;
        }
        int rgb = ShadowYuvImage.rgb((int) (luma / pixels), (int) (u / pairs), (int) (v / pairs));
        return new int[] {rgb >> 16, rgb >> 8 & 0xff, rgb & 0xff};
    }
}
