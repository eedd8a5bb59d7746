/*
 * Asks the server to send SMS verification codes and checks entered codes, using xUtils HTTP posts
 * whose replies are parsed with fastjson. Callers check input locally with isMobile or checkCode,
 * call codeRequest to get a code sent, then call validate to trade the phone and code for a token.
 * Results are toasted here as well as passed to the callback, and HTTP failures in both requests
 * go through toastRequestError.
 */
package com.valsato.help.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.help.R;
import com.valsato.help.bean.VerCode;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VerificationCodeRequest {

	/**
	 * Selects the endpoint in codeRequest; any value other than 1 or 2 is treated like 0.
	 */
	public static final int URL_TYPE_VER_CODE=0;
	public static final int URL_TYPE_LOGIN_CODE=1;
	public static final int URL_TYPE_THREE_PART_REGISTER_CODE=2;

	/**
	 * Rejects empty input, then anything not exactly 6 characters; the characters themselves are
	 * not checked, so "abc123" passes.
	 */
	public static boolean checkCode(String verCode){
		if (TextUtils.isEmpty(verCode)){
			ToastUtil.toast(x.app().getResources().getString(R.string.error_ver_code_empty));
			return false;
		}
		if (verCode.length() != 6) {
			ToastUtil.toast(x.app().getResources().getString(R.string.error_ver_code_length));
//			格式错误
			return false;
		}
		return true;
	}
	public static void codeRequest(String number,final RequestCallback callback){
		codeRequest(number, URL_TYPE_VER_CODE, callback);
	}

	/**
	 * matches needs the whole string to fit: 1, then one of 345789, then nine digits, 11
	 * characters in all; "13912345678" passes, "12912345678" fails.
	 */
	public static boolean isMobile(String phoneNo) {
		if (TextUtils.isEmpty(phoneNo)) {
			return false;
		} else {
			return phoneNo
					.matches("[1][345789]\\d{9}");
		}
	}

	/**
	 * Returns the first non-empty value of err, msg and message, in that order, or null for empty
	 * input or for any parse or lookup exception.
	 */
	private static String parseServerMessage(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject jsonResponse = JSON.parseObject(result);
			String[] keys = new String[]{"err", "msg", "message"};
			for (String key : keys) {
				String value = jsonResponse.getString(key);
				if (!TextUtils.isEmpty(value)) {
					return value;
				}
			}
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * Priority: a message from the error body, then 429 or 403 as too frequent, then any 5xx as
	 * server busy; non-HTTP errors and other codes, such as 404 without a body message, fall to
	 * ToastUtil.requestError.
	 */
	private static void toastRequestError(Throwable error) {
		if (error instanceof HttpException) {
			HttpException httpException = (HttpException) error;
			String detail = parseServerMessage(httpException.getResult());
			if (!TextUtils.isEmpty(detail)) {
				ToastUtil.toast(withRetryTomorrowHint(detail));
				return;
			}
			int code = httpException.getCode();
			if (code == 429 || code == 403) {
				ToastUtil.toast(x.app().getResources().getString(R.string.error_ver_code_too_often));
				return;
			}
			if (code >= 500) {
				ToastUtil.toast(x.app().getResources().getString(R.string.error_server_busy));
				return;
			}
		}
		ToastUtil.requestError(error);
	}

	/**
	 * An err key marks rejection even when its value is empty; otherwise the reply counts as
	 * success, and its token, null if absent, goes to the callback before the suc toast.
	 */
	public static void validate(String number, String verCode, final ValidateCallback callback){
		RequestParams params=HttpsUtil.requestParams("https://api.example/msg/verify");
		params.addParameter("phone",number);

		params.addParameter("code",verCode);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject rjsonObject=null;
				try{
					rjsonObject=JSON.parseObject(result);
				}catch (Exception e1){
				}
				// Unreadable replies reach the caller through error rather than as a wrong code.
				if(rjsonObject==null){
					ToastUtil.toast(x.app().getResources().getString(R.string.error_request));
					if(callback!=null){
						callback.error(new IllegalStateException("bad response"));
					}
				}
				else if(rjsonObject.containsKey("err")){
					ToastUtil.toast(rjsonObject.getString("err"));
					if(callback!=null){
						callback.validate(false,null);
					}
				}
				else {
					if(callback!=null){
						String token=rjsonObject.getString("token");
						callback.validate(true,token);
					}
					ToastUtil.toast(rjsonObject.getString("suc"));

				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				toastRequestError(ex);
				if(callback!=null){
					callback.error(ex);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	public static void codeRequest(String number, int urlType, final RequestCallback callback){
		RequestParams params=null;
		if(URL_TYPE_THREE_PART_REGISTER_CODE == urlType){
			params=HttpsUtil.requestParams("https://api.example/oauth/msg");
		} else if(URL_TYPE_LOGIN_CODE == urlType){
			params=HttpsUtil.requestParams("https://api.example/msg/sendMobileMsg");
		} else {
			params=HttpsUtil.requestParams("https://api.example/msg/login");
		}
		params.addParameter("phone",number);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				VerCode verCode = null;
				try {
					verCode = JSON.parseObject(result, VerCode.class);
				} catch (Exception e) {
					verCode = null;
				}
				// A non-empty err wins even if suc is also present; otherwise a failed parse or a
				// missing suc counts as a generic send failure.
				if (verCode != null && !TextUtils.isEmpty(verCode.getErr())) {
					String failReason = withRetryTomorrowHint(verCode.getErr());
					ToastUtil.toast(failReason);
					if(callback!=null){
						callback.failed(failReason);
					}
				}
				else if (verCode == null || verCode.getSuc() == null) {
//					请求失败
					String failReason=x.app().getResources().getString(R.string.error_ver_code_send_failed);
					ToastUtil.toast(failReason);
					if(callback!=null){
						callback.failed(failReason);
					}
				}
				else{
//					验证码已发送
					ToastUtil.toast(x.app().getResources().getString(R.string.ver_code_sended));
					if(callback!=null){
						callback.success(true);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				toastRequestError(ex);
//				请求失败
				if(callback!=null){
					callback.error(ex);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Leaves detail unchanged when it is null or already contains 明天; otherwise it appends a
	 * full-width comma and hint_try_tomorrow if the lowercased detail contains any keyword.
	 * Lowercasing matters only for the Latin keywords: "Too Many requests" matches "too many".
	 */
	private static String withRetryTomorrowHint(String detail) {
		if (detail == null || detail.contains("明天")) {
			return detail;
		}
		String[] keywords = new String[]{"次数", "上限", "限制", "频繁", "超过", "limit", "too many"};
		String lower = detail.toLowerCase();
		for (String keyword : keywords) {
			if (lower.contains(keyword)) {
				return detail + "，" + x.app().getResources().getString(R.string.hint_try_tomorrow);
			}
		}
		return detail;
	}
	
	public interface RequestCallback{
		void success(boolean success);
		void failed(String msg);//这里的msg是失败原因
		void error(Throwable ex);
	}
	/**
	 * validate receives (true, token) or (false, null); error receives the HTTP throwable or an
	 * IllegalStateException for an unreadable reply.
	 */
	public interface ValidateCallback{
		void validate(boolean validate,String token);
		void error(Throwable ex);
	}
}
