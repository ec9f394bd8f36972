/*
 * Extends Account with the transaction history from a snapshot response: the header text and one
 * TransactionSummary for each object element of "transaction_hist.transactions". When the section
 * or the array is missing or empty, transactions2 stays null rather than empty, and entries that
 * are not objects are skipped.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.model.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountSnapshot extends Account {

	private String header;
	private List<TransactionSummary> transactions2;

	public AccountSnapshot(JsonObject response) {
		super(response);

		// Retrieve the transaction history if we have it
		JsonObject transHistory = JsonTool.getJsonObject(response, "transaction_hist");
		if (transHistory != null) {

			// Get the header
			header = JsonTool.getStringOrEmpty(transHistory, "header");

			// Retrieve the list of transactions
			JsonArray transactions = JsonTool.getJsonArray(transHistory, "transactions");
			if (transactions != null && transactions.size() > 0) {
				this.transactions2 = new ArrayList<>();
				for (JsonElement elem : transactions) {
					if (elem.isJsonObject()) {
						transactions2.add(new TransactionSummary((JsonObject) elem));
					}
				}
			}
		}
	}
}
