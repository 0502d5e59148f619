/*
 * Thin wrapper over one SharedPreferences file, opened in private mode, named either by fileName
 * or by the caller. Each put, remove or clean uses its own editor and apply(): later reads see the
 * value in memory at once, while the disk write may still be pending. Getters return 0, 0f, false
 * or "" for missing keys. The named helpers store flags, the pay type and a UserInfo snapshot
 * under fixed keys.
 */
package com.pelnoro.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelnoro.home.bean.UserInfo;

public class PreferencesUtil {
	// 文件的名称
	private final String fileName = "linlukx";
	// SharedPreferences对象
	private SharedPreferences preference;

	public PreferencesUtil(Context context) {
		preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public PreferencesUtil(Context context, String name) {
		preference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void put(String name, int value) {
		Editor editor = preference.edit();
		editor.putInt(name, value);
		editor.apply();
	}

	public void put(String name, float value) {
		Editor editor = preference.edit();
		editor.putFloat(name, value);
		editor.apply();
	}

	public void put(String name, long value) {
		Editor editor = preference.edit();
		editor.putLong(name, value);
		editor.apply();
	}

	public void put(String name, boolean value) {
		Editor editor = preference.edit();
		editor.putBoolean(name, value);
		editor.apply();
	}

	public void put(String name, String value) {
		Editor editor = preference.edit();
		editor.putString(name, value);
		editor.apply();
	}

	public int getInt(String key) {
		return preference.getInt(key, 0);
	}

	public float getFloat(String key) {
		return preference.getFloat(key, Float.valueOf(0));
	}

	public long getLong(String key) {
		return preference.getLong(key, 0);
	}

	public boolean getBoolean(String key) {
		return preference.getBoolean(key, false);
	}

	public String getString(String key) {
		return preference.getString(key, "");
	}

	public void remove(String name) {
		Editor editor = preference.edit();
		editor.remove(name);
		editor.apply();
	}

	public void clean() {
		Editor editor = preference.edit();
		editor.clear();
		editor.apply();
	}

	public void saveOpenType(){
		// isFirstOpen reads false until this has been called.
		put("isFirstOpen", Boolean.TRUE);
	}

	public void deleteOpenType(){
		put("isFirstOpen",Boolean.FALSE);
	}

	public boolean getOpenType(){
		return getBoolean("isFirstOpen");
	}

	public void saveLoginType(){
		put("login_type", Boolean.TRUE);
	}

	public boolean getLoginType(){
		return getBoolean("login_type");
	}

	/**
	 * 保存支付类型
	 * @param payType 支付类型
	 */
	public void savePayType(int payType){
		put("payType", payType);
	}

	public int getPayType(){
		return getInt("payType");
	}

	/**
	 * Works with any key.
	 */
	public boolean contains(String mobile) {
		return preference.contains(mobile);
	}

	/**
	 * 保存用户信息，有效期7天
	 */
	public void saveUser(UserInfo userinfo){
		put("user_id", userinfo.getUser_id());//用户的唯一ID
		put("area_id",userinfo.getArea_id());//用户所在行政区域Id
		put("user_type",userinfo.getUser_type());//用户类型
		put("true_name",userinfo.getTrue_name());//真实姓名
		put("query_radius",userinfo.getQuery_radius());//查询距离
		put("user_class",userinfo.getUser_class());//用户等级
		put("order_rate",userinfo.getOrder_rate());//承包比例
		put("cash_limit",userinfo.getCash_limit());//提现下限
		put("token",userinfo.getLogin_token());//登录获取的token
		put("is_supply_check",userinfo.getIs_supply_check());// 报单时是否需要审核提示语
		// Expiry is stored as Unix seconds seven days ahead: now + 604800 (60*60*24*7).
		put("expired",(int)(System.currentTimeMillis()/1000 + 60*60*24*7));
	}

	/**
	 * 获取用户信息
	 */
	public UserInfo getUser(){
		UserInfo userInfo = new UserInfo();
		userInfo.setUser_id(getInt("user_id"));
		userInfo.setArea_id(getInt("area_id"));
		userInfo.setUser_type(getInt("user_type"));
		userInfo.setTrue_name(getString("true_name"));
		userInfo.setQuery_radius(getInt("query_radius"));
		userInfo.setUser_class(getInt("user_class"));
		// order_rate is read as a float and true_name and token as strings; reading a key with a
		// different type from the one it was stored with throws ClassCastException.
		userInfo.setOrder_rate(getFloat("order_rate"));
		userInfo.setCash_limit(getInt("cash_limit"));
		// expired is copied as stored, and nothing here compares it with the clock. A user never
		// saved reads back as zeros and empty strings.
		userInfo.setExpired(getInt("expired"));
		userInfo.setLogin_token(getString("token"));
		userInfo.setIs_supply_check(getInt("is_supply_check"));
		return userInfo;
	}
}
