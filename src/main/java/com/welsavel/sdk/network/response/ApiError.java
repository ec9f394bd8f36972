package com.welsavel.sdk.network.response;

/**
 * The "apiError" object of a response; its presence marks the response as an error.
 */
public class ApiError {
}
