/*
 * Sends the SDK's GET and POST calls. Each method first asks the given IRequestHandler for a base
 * okhttp Request, then passes it to AccessTokenBaseCall together with the params, the handler's
 * app secret and the URL. The sync variants return the body as parsed by an IRequestCallBack, or
 * null when no parser is given, and rethrow any failure. The async variants parse inside the HTTP
 * callback and send the success or error to the IDataCallBack through one shared ExecutorDelivery.
 * The instance fields only hold credentials set through the setters; the static methods never read
 * them.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.ExecutorDelivery;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.XimalayaResponse;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
	/**
	 * Static, so every request shares one Handler and one delivery. It is built from the main
	 * looper, so the class can load on any thread.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper());
	public static ExecutorDelivery delivery = new ExecutorDelivery(mHandler);
	String mAppkey = "";
	String mAppid = "";
	String mAppsecret;

	public void setAppkey(String appkey) {
		this.mAppkey = appkey;
	}

	public void setPackid(String appid) {
		this.mAppid = appid;
	}

	public String getAppsecret() {
		return mAppsecret;
	}

	public void setAppsecret(String appsecret) {
		this.mAppsecret = appsecret;

	}


	/**
	 * Runs on the calling thread. A XimalayaException from getRequest or doSync passes up
	 * unchanged, as does any exception thrown by back.success. With a null back it returns null
	 * even when the call succeeds.
	 */
	public static <T> T baseGetReqeustSync(String url, Map<String, String> params,  IRequestCallBack<T> back,IRequestHandler handler) throws Exception{
		Request request = null;
		try {
			request = handler.getRequest();
		} catch (XimalayaException e1) {
			throw e1;
	}
		try {
			String responseBodyToString = AccessTokenBaseCall.doSync(request,
					params, handler.getAppSercet(), url);



			if (back != null) {
				try {
					return back.success(
							responseBodyToString);
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (XimalayaException e) {
			throw e;
		}

		return null;
	}
	
	/*
	* get请求
	* 
	* 
	* */
	public static <T extends XimalayaResponse> void baseGetRequest(String url, Map<String, String> params,
                                                                         final IDataCallBack<T> callback, final IRequestCallBack<T> successCallBack,IRequestHandler handler) {
		Request request = null;
		try {
			request = handler.getRequest();
		} catch (XimalayaException e1) {
			// A failure to build the request is reported directly on the calling thread, not
			// through delivery, and no network call is made.
			callback.onError(e1.getErrorCode(), e1.getMessage());
			return;
		}

		AccessTokenBaseCall.doAsync(request, new IHttpCallBack(){

			@Override
			public void onResponse(Response response) {
				BaseResponse baseResponse = new BaseResponse(response);
				try {
					String responseBodyToString = baseResponse
							.getResponseBodyToString();


					if (successCallBack != null) {

						// The parser runs before posting, so a parse exception falls into the
						// catch below and is reported as error 1007 instead of as a success.
						delivery.postSuccess(callback, successCallBack
								.success(responseBodyToString));
					} else {
						// With no parser the callback still gets a success, with null data.
						delivery.postSuccess(callback, null);
					}

				} catch (Exception e) {
					// Use the exception's own message when it has one. A null or empty message
					// gets the generic parse text; both cases use code 1007.
					if (!TextUtils.isEmpty(e.getMessage())) {
						delivery.postError(
								1007,
								e.getMessage(), callback);
					} else {
						delivery.postError(
								1007,
								"parse response json data error", callback);
					}
				}

			}

			@Override
			public void onFailure(int errorCode, String errorMassage) {
				// Transport failures pass on the code and message from the HTTP layer unchanged.
				delivery.postError(errorCode, errorMassage, callback);
			}
		}, params, handler.getAppSercet(), url);
	}

	

	/**
	 * The body matches baseGetReqeustSync line for line, so whatever makes this a POST lies in the
	 * handler's Request or in AccessTokenBaseCall.
	 */
	public static <T> T basePostRequestSync(String url, Map<String, String> params,
												  IRequestCallBack<T> back,IRequestHandler handler) throws Exception{

		Request request = null;
		try {
			request = handler.getRequest();
		} catch (XimalayaException e1) {
			throw e1;
		}
		try {
			String responseBodyToString = AccessTokenBaseCall.doSync(request,
					params, handler.getAppSercet(), url);


			if (back != null) {
				try {
					return back.success(
							responseBodyToString);
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (XimalayaException e) {
			throw e;
		}

		return null;
	}
	/*
	 * post请求
	 * 
	 * 
	 * */
	public static <T> void basePostRequest(String url, Map<String, String> params,
			 final IDataCallBack<T> callback, final IRequestCallBack<T> successCallBack,IRequestHandler handler) {
		// Unlike baseGetRequest, T is not bound to XimalayaResponse. The error and delivery
		// handling is otherwise the same.
		Request request = null;
		try {
			request = handler.getRequest();
		} catch (XimalayaException e1) {
			callback.onError(e1.getErrorCode(), e1.getMessage());
			return;
		}
		AccessTokenBaseCall.doAsync(request, new IHttpCallBack() {

			@Override
			public void onResponse(Response response) {
				BaseResponse baseResponse = new BaseResponse(response);
				try {
					String responseBodyToString = baseResponse
							.getResponseBodyToString();

					if (successCallBack != null) {
						delivery.postSuccess(callback, successCallBack
								.success(responseBodyToString));

					} else {
						delivery.postSuccess(callback, null);
					}

				} catch (Exception e) {
					if (!TextUtils.isEmpty(e.getMessage())) {
						delivery.postError(
								1007,
								e.getMessage(), callback);
					} else {
						delivery.postError(
								1007,
								"parse response json data error", callback);
					}
				}

			}

			@Override
			public void onFailure(int errorCode, String errorMassage) {
				delivery.postError(errorCode, errorMassage, callback);
			}
		}, params, handler.getAppSercet(), url);
	}


	/**
	 * Turns the raw body string into T. Any exception it throws is rethrown by the sync methods
	 * and becomes error 1007 in the async ones.
	 */
	public static interface IRequestCallBack<T> {
		public T success(String responseBodyToString)
				throws Exception;
	}

}
