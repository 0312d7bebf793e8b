package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Header values and protocol encoding of the cloud API.
 *
 * Every request carries AppName, PKV, TenantCode and SessionKey. The state behind them is static,
 * so every instance, with or without a Context, sees the same shakehands and login.
 *
 * Encoding: Encrypt is AES-128/CBC/PKCS5 of the UTF-8 text with the protocol key of this PKV,
 * written as URL-safe Base64 without padding or line breaks. UsrEncrypt is the same with the
 * user key that the login hands out. Both keys and IVs are the two halves of a SHA-256 digest,
 * so equal text gives equal output. The cloud stand-in (stubs/cloud) decodes the same way.
 *
 * Shakehands data, LoginCode and TenantKey arrive encoded with the protocol key:
 * Shakehands is "tenant code \t shakehands token", LoginCode is the session key, and TenantKey
 * holds "name=value" lines of user data (TenantCode, UserKey, RFRWPASS...).
 */
public final class CloudUtil
{
	private static final String APP_NAME = "cloud.pos.cy.Android";
	private static final String PKV = "1";
	private static final String PROTOCOL_SECRET = "cloud.pos.cy.Android/PKV1";

	private static String tenantCode = "";
	private static String shakehands = "";
	private static String sessionKey = "";
	private static String userKey = "";
	private static final Map<String, String> userData = new HashMap<String, String>();

	public CloudUtil()
	{
	}

	public CloudUtil(Context context)
	{
	}

	public String AppName()
	{
		return APP_NAME;
	}

	public String PKV()
	{
		return PKV;
	}

	/** The encoded tenant code, or "" before a shakehands. */
	public String RequestTenantCode()
	{
		synchronized (CloudUtil.class)
		{
			return TextUtils.isEmpty(tenantCode) ? "" : Encrypt(tenantCode);
		}
	}

	/** The encoded session key of the login, or "" before one. */
	public String RequestSessionKey()
	{
		synchronized (CloudUtil.class)
		{
			return TextUtils.isEmpty(sessionKey) ? "" : Encrypt(sessionKey);
		}
	}

	/** The shakehands token, encoded, that the login request sends as its SessionKey. */
	public String RequestShakehands()
	{
		synchronized (CloudUtil.class)
		{
			return TextUtils.isEmpty(shakehands) ? "" : Encrypt(shakehands);
		}
	}

	/**
	 * Takes the Shakehands reply. A new shakehands ends the earlier login. False when the data
	 * does not decode to "tenant code \t token".
	 */
	public boolean SetShakehands(String data)
	{
		String plain = decode(protocolKey(), data);
		if (plain == null)
			return false;
		int tab = plain.indexOf('\t');
		if (tab <= 0 || tab == plain.length() - 1)
			return false;
		synchronized (CloudUtil.class)
		{
			tenantCode = plain.substring(0, tab);
			shakehands = plain.substring(tab + 1);
			sessionKey = "";
			userKey = "";
			userData.clear();
			return true;
		}
	}

	/** Takes the login's TenantKey: the user data and the user key. False when it does not decode. */
	public boolean SetUserKey(String data)
	{
		String plain = decode(protocolKey(), data);
		if (plain == null)
			return false;
		Map<String, String> values = new HashMap<String, String>();
		for (String line : plain.split("\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				values.put(line.substring(0, eq), line.substring(eq + 1));
		}
		if (TextUtils.isEmpty(values.get("UserKey")))
			return false;
		synchronized (CloudUtil.class)
		{
			userData.putAll(values);
			userKey = values.get("UserKey");
			if (!TextUtils.isEmpty(values.get("TenantCode")))
				tenantCode = values.get("TenantCode");
			return true;
		}
	}

	/** Takes the login's LoginCode, which carries the session key. False when it does not decode. */
	public boolean SetCheckCode(String data)
	{
		String plain = decode(protocolKey(), data);
		if (TextUtils.isEmpty(plain))
			return false;
		synchronized (CloudUtil.class)
		{
			sessionKey = plain;
			return true;
		}
	}

	public void SetOperatorCode(String code)
	{
		synchronized (CloudUtil.class)
		{
			userData.put("OperatorCode", code == null ? "" : code);
		}
	}

	public void SetBranchCode(String code)
	{
		synchronized (CloudUtil.class)
		{
			userData.put("BranchCode", code == null ? "" : code);
		}
	}

	/** A value of the login's user data, e.g. "RFRWPASS" (the member card key); "" when absent. */
	public String GetUserData(String name)
	{
		synchronized (CloudUtil.class)
		{
			String value = userData.get(name);
			return value == null ? "" : value;
		}
	}

	/** Encodes with the protocol key: passwords, codes and amounts. */
	public String Encrypt(String text)
	{
		return encode(protocolKey(), text);
	}

	/** Encodes with the user key of the login (the protocol key before one). */
	public String UsrEncrypt(String text)
	{
		String key;
		synchronized (CloudUtil.class)
		{
			key = userKey;
		}
		return encode(TextUtils.isEmpty(key) ? protocolKey() : digest(key), text);
	}

	private static byte[] protocolKey()
	{
		return digest(PROTOCOL_SECRET);
	}

	private static byte[] digest(String secret)
	{
		try
		{
			return MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, byte[] keyDigest) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(keyDigest, 0, key, 0, 16);
		System.arraycopy(keyDigest, 16, iv, 0, 16);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String encode(byte[] keyDigest, String text)
	{
		if (text == null)
			return "";
		try
		{
			byte[] data = cipher(Cipher.ENCRYPT_MODE, keyDigest).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String decode(byte[] keyDigest, String text)
	{
		if (TextUtils.isEmpty(text))
			return null;
		try
		{
			byte[] data = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			return new String(cipher(Cipher.DECRYPT_MODE, keyDigest).doFinal(data), "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
