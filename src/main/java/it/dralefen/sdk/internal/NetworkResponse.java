/*
 * Holds a response body, status code and error text in final fields.
 */
package it.dralefen.sdk.internal;

public class NetworkResponse<T> {

	private final T response;
	private final int responseCode;
	private final String errorResponse;

	public NetworkResponse(T response, int responseCode, String errorResponse) {
		this.response = response;
		this.responseCode = responseCode;
		this.errorResponse = errorResponse;
	}

	public T getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getErrorResponse() {
		return errorResponse;
	}

	/**
	 * Integer division groups codes by hundreds: 204 / 100 is 2, which counts as success, while
	 * 302 gives 3 and 199 gives 1.
	 */
	public boolean isSuccess() {
		return (responseCode / 100) == 2;
	}

}
