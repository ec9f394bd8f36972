package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.GpEmptyCallback;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.utility.JsonTool;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/**
 * Risk-based pricing disclosure. Fetches an HTML template named by the bureau code and fills its
 * placeholders from the response JSON.
 */
public class RiskBasedPricingDocument {

    private String html;
    private String bureauCode;
    private String ficoScore;
    private String minScore;
    private String maxScore;
    private String rbpDescriptions;

    /**
     * Exceptions while reading are printed and swallowed, leaving html null. The stream is closed
     * in every case.
     */
    private final GpEmptyCallback responseCallback = new GpEmptyCallback() {
        @Override
        public Object processAndSerializeResponse(GpNetworkResponse networkResponse) {
            InputStream responseStream = null;
            try {
                responseStream = networkResponse.getInputStream();
                fillTemplate(responseStream);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    };

    /**
     * Returns null for null JSON, for a missing or empty bureau_code, and for a template that came
     * back empty or failed.
     */
    public static RiskBasedPricingDocument fromJson(JsonObject json) {
        if (json == null || !json.has("bureau_code")) {
            return null;
        }
        if (TextUtils.isEmpty(JsonTool.getStringOrNull(json, "bureau_code"))) {
            return null;
        }

        RiskBasedPricingDocument rbp = new RiskBasedPricingDocument(json);
        // The request blocks, so fromJson waits on the network on the calling thread.
        rbp.fetchHtml();
        if (TextUtils.isEmpty(rbp.html)) {
            return null;
        }
        return rbp;
    }

    public String getHtml() {
        synchronized (this) {
            return html;
        }
    }

    public RiskBasedPricingDocument(JsonObject json) {
        bureauCode = JsonTool.getStringOrEmpty(json, "bureau_code");
        // Locale.US keeps the lowercased key independent of the device locale.
        bureauCode = bureauCode.toLowerCase(Locale.US);
        ficoScore = JsonTool.getStringOrEmpty(json, "fico_score");
        minScore = JsonTool.getStringOrEmpty(json, "min_score");
        maxScore = JsonTool.getStringOrEmpty(json, "max_score");
        JsonArray array = JsonTool.getJsonArray(json, "rbp_descriptions");
        if (array != null)  {
            // Each description is followed by a break, e.g. ["A","B"] becomes "A<br>B<br>".
            StringBuilder html = new StringBuilder();
            for (JsonElement element : array) {
                html.append(element.getAsString());
                html.append("<br>");
            }
            rbpDescriptions = html.toString();
        }
    }

    private void fetchHtml() {
        try {
            GpRequest request = new GpRequest<>(
                    ScriptManager.getInstance().getSdk(),
                    responseCallback
            );
            request.setMethodType(GpRequest.MethodType.GET);
            // html and bureauCode are accessed under the instance lock.
            synchronized (this) {
                request.setUrl(ScriptManager.getInstance().getAssetUrl(bureauCode));
            }
            request.blockAndParseObject();
        } catch (SdkNetworkException exc) {
            exc.printStackTrace();
        }
    }

    public void fillTemplate(InputStream response) {
        String template;
        // The \A delimiter makes the whole stream one token. An empty stream gives an empty
        // template.
        Scanner s = new Scanner(response, "UTF-8").useDelimiter("\\A");
        template = s.hasNext() ? s.next() : "";

        // Uses the default locale: abbreviated month, unpadded day, four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
        String date = df.format(new Date());
        synchronized (this) {
            // Placeholders are HTML comments such as <!--{fico_score}-->. The braces are escaped
            // because replaceAll takes a regex.
            html = template
                    .replaceAll("<!--\\{fico_score\\}-->", ficoScore)
                    .replaceAll("<!--\\{date\\}-->", date)
                    .replaceAll("<!--\\{min_score\\}-->", minScore)
                    .replaceAll("<!--\\{max_score\\}-->", maxScore)
                    .replaceAll("<!--\\{rbp_descriptions\\}-->", rbpDescriptions);
        }

    }

}
