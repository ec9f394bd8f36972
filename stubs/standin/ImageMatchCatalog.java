// Stand-in for the image-search API's catalog files, which the SDK downloads for its on-device image
// matcher (the native matcher that ShadowDralefenMatcher stands in for): made from the product catalog
// of data/imagesearch_catalog.json, each entry's average colour and the metadata that a match of it
// reports, which the SDK sends as the image-match search's workflow options ("2D": the entry's image URLs).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

final class ImageMatchCatalog
{
    private ImageMatchCatalog()
    {
    }

    static MockResponse file(JsonObject catalog)
    {
        JsonArray entries = new JsonArray();
        for (JsonElement item : catalog.getAsJsonArray("entries"))
        {
            JsonObject metaData = new JsonObject();
            metaData.add("2D", item.getAsJsonObject().get("image_urls"));
            JsonObject entry = new JsonObject();
            entry.add("colour", item.getAsJsonObject().get("colour"));
            entry.add("meta_data", metaData);
            entries.add(entry);
        }
        JsonObject file = new JsonObject();
        file.add("colour_distance", catalog.get("colour_distance"));
        file.add("entries", entries);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(file.toString());
    }
}
