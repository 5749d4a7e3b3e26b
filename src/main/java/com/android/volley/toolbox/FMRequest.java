package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A canned request for getting the response body as a {@link String} in a POST
 * or GET request.
 * 
 */
public class FMRequest extends StringRequest {
	/**
	 * Request body for the POST constructor; null for GET.
	 */
	private String mPara;

	/**
	 * Creates a new POST request.
	 * 
	 * @param url
	 *            URL to fetch the string at
	 * @param para
	 *            body of the POST request
	 * @param listener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public FMRequest(String url, String para, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		mPara = para;
	}

	/**
	 * Creates a GET request. mPara stays null, so getBody sends no body.
	 */
	public FMRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);

	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Encodes with the platform default charset. A null mPara means no body is sent.
		return mPara == null ? null : mPara.getBytes();
	}

	@Override
	public void deliverError(VolleyError error) {
		// The error listener runs first. Any body the server returned with the error is then
		// printed to standard output.
		super.deliverError(error);
		if (error.networkResponse != null && error.networkResponse.data != null) {
			System.out.println(new String(error.networkResponse.data));
		}
	}

}
