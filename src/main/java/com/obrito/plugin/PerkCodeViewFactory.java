/*
 * Shows the code screen for one selected offer. The first time, it fetches the offer's perk code
 * from the server in the background, then binds the code on the UI thread to whichever view is
 * current.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Offer;

import java.lang.ref.WeakReference;

public class PerkCodeViewFactory implements ScreenFactory<View> {

	private WeakReference<OfferCodeView> perkView = new WeakReference<>(null);
	/**
	 * Empty means no code yet; once a code is stored, later views reuse it without a request.
	 */
	private String perkCode = "";
	private final ScriptManager app;
	private final Offer offer;

	public PerkCodeViewFactory(ScriptManager app, Offer selected) {
		this.app = app;
		offer = selected;
	}

	@Override
	public View createView(Context c) {
		OfferCodeView out = new OfferCodeView(c);
		perkView = new WeakReference<>(out);
		out.applyTheme(app);
		out.bindOffer(offer);
		if (TextUtils.isEmpty(perkCode)) {
			WelsavelSdk.execute(new Runnable() {
				@Override
				public void run() {
					fetchPerkCode();
				}
			});
		}
		return out;
	}

	private void fetchPerkCode() {
		final String API_FETCH_PERK_CODE = "fetch_perk_code";
		SypiRequest request = new SypiRequest(API_FETCH_PERK_CODE);
		request.addElement("grpid", offer.getId());
		request.addElement("piid", offer.getPiid());
		app.getView().beginProgress();
		JsonObject response = null;
		try {
			response = request.fetchResponse();
			Logger2.logDebug(API_FETCH_PERK_CODE, response.toString());
		} catch (Throwable t) {
			Logger2.logException(t);
		}
		// After an exception the response stays null and is read as is; a null or empty result
		// makes the next createView fetch again.
		perkCode = JsonTool.getStringOrEmpty(response, "code");
		UiThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				// The view may have been replaced or collected in the meantime; progress ends
				// either way.
				OfferCodeView out = perkView.get();
				if (null != out) {
					out.bindCode(offer, perkCode);
				}
				app.getView().endProgress();
			}
		});
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}
}
