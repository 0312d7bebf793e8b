/*
 * Static helpers for the POS screens: number parsing and rounding, MD5 hex, bill number
 * generation, device id hashing, dialog sizing, a birth-date picker, logging and grant checks.
 * Several of them read or write system parameters through PosDatabase: the change-rounding mode,
 * the bill date, the bill counter and the last bill number. The birth-date picker shares the
 * static selectedDate with two listeners. DateSetListener fills it, and DateConfirmClickListener
 * copies it into the target TextView.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.posmain.PosRight;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.posmain.GrantListener;
import com.taltetro.cloud.rpos.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtils {
	// 四舍五入
	public static double roundDecimal(double f, int n) {
		// BigDecimal.valueOf(double) uses the double's shortest decimal string, so 2.675 rounds
		// to 2.68 at n = 2.
		final BigDecimal b = BigDecimal.valueOf(f);
		// HALF_UP rounds ties away from zero, so -2.5 at n = 0 gives -3.0. A negative n rounds to
		// tens, hundreds and so on.
		return b.setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// 实收的小数点舍入
	public static double roundSmallChange(final SaleWay way, double f) {
		// Gift sales skip the setting and come back unrounded. Every other sale way is adjusted by
		// the SmallChangeRound parameter and then rounded to two places.
		if (way.getCode() != SaleWay.GIFT.getCode()) {
			final String SmallChangeRound = PosDatabase.getSysParm(
					"SmallChangeRound", "0");
			// Traced for 23.76: mode 1 truncates to about 23.7 and mode 2 to 23. Mode 3 rounds to
			// 24 and mode 4 to 23.8. Mode 5 drops to the multiple of 5 at or below the integer
			// part (20), and mode 6 to the multiple of 10 (20). Any other value leaves 23.76.
			if (SmallChangeRound.equalsIgnoreCase("1"))
				f = ((int) (f * 10)) * 0.1f;
			else if (SmallChangeRound.equalsIgnoreCase("2"))
				f = (int) f;
			else if (SmallChangeRound.equalsIgnoreCase("3"))
				f = roundDecimal(f, 0);
			else if (SmallChangeRound.equalsIgnoreCase("4"))
				f = roundDecimal(f, 1);
			else if (SmallChangeRound.equalsIgnoreCase("5"))
				f = (int) f - (int) f % 5;
			else if (SmallChangeRound.equalsIgnoreCase("6"))
				f = (int) f - (int) f % 10;
			// Trims the float digits that mode 1 leaves, e.g. 23.700000762939453 becomes 23.7.
			f = roundDecimal(f, 2);
		}
		return f;
	}

	public static int toInt(double d) {
		// DecimalFormat "0" rounds half-even, so 2.5 gives 2 and 3.5 gives 4. Values outside the
		// int range make parseInt throw NumberFormatException.
		final DecimalFormat df = new DecimalFormat("0");
		final String str = df.format(d);
		return Integer.parseInt(str);
	}

	// 字符转换成成数字（异常时返回 0）
	public static int parseIntSafe(final String n) {
		// Spaces are not trimmed, so " 12" returns 0, as do null, empty text and numbers outside
		// the int range.
		int i = 0;
		if (n == null || n.equalsIgnoreCase(""))
			return i;

		try {
			i = Integer.parseInt(n);
		} catch (final Exception e) {
		}
		return i;
	}

	public static long parseLongSafe(final String n) {
		// Same contract as parseIntSafe but for long: 0 for null, empty or unparseable text, with
		// nothing printed.
		long i = 0;
		if (n == null || n.equalsIgnoreCase(""))
			return i;

		try {
			i = Long.parseLong(n);
		} catch (final Exception e) {
		}
		return i;
	}

	// 字符转换成成数字（异常时返回 0）
	/** 显示的金额（可能带千位分隔，如 1,020.5），规则同 parseDoubleSafe */
	public static double parseAmount(final String s) {
		return parseDoubleSafe(s == null ? null : s.replace(",", ""));
	}

	public static double parseDoubleSafe(final String s) {
		// Whitespace-only text returns 0, and Double.valueOf accepts surrounding spaces, so " 4.5
		// " gives 4.5. Unparseable text prints a stack trace and returns 0.
		double d = 0;
		try {
			if (s == null)
				return d;
			if (s.trim().equals(""))
				return d;
			d = Double.valueOf(s).doubleValue();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	public static boolean isNumeric(final String number) {
		// Accepts anything Double.parseDouble does, including "1e3", "NaN" and padded numbers.
		// Only NumberFormatException is caught, so null throws NullPointerException.
		boolean result = false;
		try {
			Double.parseDouble(number);
			result = true;
		} catch (final NumberFormatException e) {
		}

		return result;
	}

	public static String md5(final String input) {
		String res = "";
		try {
			final MessageDigest algorithm = MessageDigest.getInstance("MD5");
			final byte[] md5 = algorithm.digest(input.getBytes("UTF-8"));
			final StringBuilder sb = new StringBuilder(md5.length * 2);
			for (final byte b : md5) {
				// toHexString drops leading zeros, so byte 0x0a alone would give "a". The padding
				// keeps each byte at two digits and the result at 32 lowercase hex characters.
				if ((b & 0xFF) < 0x10)
					sb.append("0");
				sb.append(Integer.toHexString(b & 0xFF));
			}
			res = sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		return res;
	}

	public static boolean isDigits(final String str) {
		// Matches only whole strings of one or more ASCII digits, so "" and "-5" give false. A
		// null argument throws from matcher.
		final Pattern p = Pattern.compile("[0-9]{1,}");
		final Matcher m = p.matcher(str);
		return m.matches();
	}

	private static String formatDateCode(String d) {
		// Turns a yyyy-MM-dd date into yyMMdd, then lets NotNetDao.appendLastBillNo fill the
		// buffer for that code. If nothing is appended or the call throws, the result is empty.
		final StringBuffer str = new StringBuffer();
		d = d.replace("-", "");
		d = d.substring(2);
		try {
			NotNetDao.appendLastBillNo(d, str);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return str.toString();
	}

	/**
	 * 生成单号：分店代码+客户代码+时间+4位顺序号(从0001到9999)
	 */

	public static String generateBillNo() {
		String BillDate, OldBillDate, BillNo1, RoundNo;
		int idx;

		// The result is BranchCode + ClientCode + a yyMMddHHmmss timestamp + a four-digit
		// sequence. The sequence continues from the stored counter BillMaxNo.
		final String BranchCode = PosDatabase.getSysParm("BranchCode", "");
		final String ClientCode = PosDatabase.getSysParm("ClientCode", "");
		BillDate = PosDatabase.getSysParm("BillDate",
				DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd")));
		RoundNo = PosDatabase.getSysParm("BillMaxNo", "");

		final String today = DateUtil.formatNow(new SimpleDateFormat(
				"yyyy-MM-dd"));
		BillNo1 = DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"));
		OldBillDate = BillDate;
		// Computed from the stored date before it is replaced by today, so the last-bill lookup
		// uses the previous bill date.
		final String sCurDateNo = formatDateCode(OldBillDate);
		BillDate = today;
		// yyyy-MM-dd strings compare in date order. On a new day, today's date is saved and the
		// counter restarts at 0; otherwise the stored counter continues, or 0 if it is blank or
		// invalid.
		if (BillDate.compareToIgnoreCase(OldBillDate) > 0) {
			try {
				PosDatabase.saveSysParm("BillDate", BillDate);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			BillNo1 = DateUtil
					.formatNow(new SimpleDateFormat("yyyyMMddHHmmss")).substring(
							2);
			idx = 0;
		} else {
			// Removing the dashes and the first two year digits gives the same yyMMddHHmmss form
			// as the new-day branch.
			BillNo1 = BillNo1.replace("-", "").substring(2);
			idx = parseIntSafe(RoundNo);
		}

		if (!TextUtils.isEmpty(sCurDateNo)) {
			// The last two characters of the looked-up number act as a floor for the counter. E.g.
			// stored counter 3 with a lookup ending in 17 gives idx 17, then 18.
			final String n1 = sCurDateNo.substring(sCurDateNo.length() - 2);
			final int n2 = parseIntSafe(n1);
			if (n2 > idx)
				idx = n2;
		}

		idx++;
		// The sequence wraps from 9999 back to 1, keeping four digits; a counter of 41 gives
		// suffix 0042.
		if (idx > 9999)
			idx = 1;
		BillNo1 = BranchCode + ClientCode + BillNo1 + String.format("%04d", idx);
		try {
			// Saving the counter and the full number lets the next call continue from here. A
			// failed save is only printed, and the number is still returned.
			PosDatabase.saveSysParm("BillMaxNo", String.valueOf(idx));

			PosDatabase.saveSysParm("LastBillNo", BillNo1);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return BillNo1;
	}

	public static String getDeviceId(final Activity activity) {
		final TelephonyManager tm = (TelephonyManager) activity
				.getBaseContext().getSystemService("phone");

		String tmDevice;
		try {
			// A null id becomes the text "null" through concatenation, while a lookup that throws
			// gives an empty string.
			tmDevice = "" + tm.getDeviceId();
		} catch (final Exception e) {
			e.printStackTrace();
			tmDevice = "";
		}

		String tmSerial;
		try {
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (final Exception e) {
			e.printStackTrace();
			tmSerial = "";
		}

		final String androidId = ""
				+ android.provider.Settings.Secure.getString(
						activity.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		final long id1 = androidId.hashCode();
		final long id2 = tmDevice.hashCode();
		final long id3 = tmSerial.hashCode();

		// The ANDROID_ID hash forms the high 64 bits, and the device-id hash shifted left 32 ORed
		// with the SIM-serial hash forms the low 64. Removing the dashes leaves 32 hex characters.
		final UUID deviceUuid = new UUID(id1, (id2 << 32) | id3);
		String deviceId = deviceUuid.toString();
		deviceId = deviceId.replace("-", "");
		return deviceId;
	}

	public static void showGrantMessage(final Context context,
			final int messageId, final PosRight parent,
			final GrantListener listener) {
		// Confirming the message opens, through ConfirmClickListener, a GrantDialog titled with
		// messageId that carries parent and listener.
		ToastUtil.showMessage(context,
				context.getString(R.string.grant_msg),
				2, new ConfirmClickListener(
						context, parent, messageId, listener));
	}

	public static void setDialogSize(Context context, ViewGroup.LayoutParams lp,
			float widthPercent, float heightPercent) {
		int x, y;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			x = (int) (widthPercent == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.x
					* widthPercent);
			y = (int) (heightPercent == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.y
					* heightPercent);
		} else {
			x = (int) (widthPercent == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : display
					.getWidth() * widthPercent);
			y = (int) (heightPercent == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : display
					.getHeight() * heightPercent);
		}

		lp.width = x;
		lp.height = y;
	}

	/**
	 * Written by DateSetListener and read by DateConfirmClickListener. It holds the last
	 * yyyy-MM-dd value written.
	 */
	static String selectedDate;

	public static void showBirthDatePicker(final View view) {

		// The view must be a TextView. A failed cast or dialog setup is caught and printed, and no
		// picker appears.
		final Context context = view.getContext();

		try {
			final TextView tView = (TextView) view;
			final Calendar d = DateUtil.now();
			final int year = d.get(Calendar.YEAR);
			final int month = d.get(Calendar.MONTH);
			final int day = d.get(Calendar.DATE);
			final DatePickerDialog dd = new DatePickerDialog(context,
					new DateSetListener(), year, month, day);
			dd.setTitle(R.string.MemberDialogMemberBirthDateTitle);

			// 按了OK按钮后，则调用DialogInterface 的onClick方法。
			// 实质就是DatePickerDialog extends AlertDialog implements
			// DialogInterface

			dd.setButton(DatePickerDialog.BUTTON_NEGATIVE,
					context.getString(R.string.OK),
					new DateConfirmClickListener(dd, tView));
			// OK sits on the negative button with DateConfirmClickListener, and Cancel on the
			// positive button with no listener. Only the OK-labelled button writes selectedDate
			// into the view.
			dd.setButton(DatePickerDialog.BUTTON_POSITIVE,
					context.getString(R.string.CANCEL),
					(DialogInterface.OnClickListener) null);

			dd.setIcon(android.R.drawable.ic_menu_preferences);
			dd.show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void logDebug(final String tag, final String template,
			final Object... args) {
		// String.format runs before Log.d whatever the log level, and it throws if the
		// placeholders don't fit args.
		Log.d(tag, String.format(template, args));
	}

	public static void logWarn(final String tag, final String template,
			final Object... args) {
		Log.w(tag, String.format(template, args));
	}

	public static boolean checkGrant(final int mask, final int accessRight) {
		// True when any bit of accessRight is set in mask, e.g. mask 6 gives true for right 2 and
		// false for right 1.
		final boolean flag = (mask & accessRight) != 0;
		Log.d("ExtFunc", "checkGrant result:" + String.valueOf(flag));
		return flag;
	}

	public static Display[] getDisplays(final Context context) {
		// Returns null below API 17 or when the display service is missing, so callers must check
		// for null.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
			final DisplayManager dm = (DisplayManager) context
					.getSystemService(Context.DISPLAY_SERVICE);
			if (dm != null)
				return dm.getDisplays();
			else
				return null;
		} else
			return null;
	}

	public static String[] splitString(final String srcStr,
			final String regexStr) {
		// Appending the separator and "End" keeps trailing empty pieces that split would drop.
		// "a,b," with "," becomes "a,b,,End", splits to a, b, "", End, and cutting the last piece
		// leaves a, b, "".
		final String[] tmpStr1 = (srcStr + regexStr + "End").split(regexStr);
		final String[] tmpStr2 = new String[tmpStr1.length - 1];
		System.arraycopy(tmpStr1, 0, tmpStr2, 0, tmpStr1.length - 1);
		return tmpStr2;
	}
}
