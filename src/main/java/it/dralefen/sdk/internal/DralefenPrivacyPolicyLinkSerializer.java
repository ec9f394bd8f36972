package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicyLink;

import org.json.JSONException;
import org.json.JSONObject;

class DralefenPrivacyPolicyLinkSerializer extends BaseResponseSerializer<DralefenPrivacyPolicyLink> {

    /**
     * Returns null for a null link. A null getter value leaves that key out, since put removes a
     * key on null.
     */
    JSONObject toJson(DralefenPrivacyPolicyLink item) {
        JSONObject object = null;

        if (item != null) {
            object = new JSONObject();

            try {
                object.put("call_to_action", item.getCallToAction());
                object.put("url", item.getUrl());
            } catch (final JSONException e) {
                // no-op
            }
        }

        return object;
    }

}
