/*
 * One eagerly built instance shares the current UserInfoModel, which is null until set, and
 * returns WEBVIEW_LOAD_SRC, read anew on each call, as the web server URL.
 */
package com.syrorex.webapp.system.resource;

import com.syrorex.webapp.model.UserInfoModel;

public class SwingSingleton {

	private static final SwingSingleton instance = new SwingSingleton();

	private UserInfoModel userInfoModel;

	public static SwingSingleton getInstance() {
		return instance;
	}

	public String getWebServerUrl() {
		return SwingVariable.WEBVIEW_LOAD_SRC;
	}

	public UserInfoModel getUserInfoModel() {
		return userInfoModel;
	}

	public void setUserInfoModel(UserInfoModel userInfoModel) {
		this.userInfoModel = userInfoModel;
	}
}
