/*
 * Holds the process-wide device type and derives two values from it: an authority string and a
 * fixed position string. Both live in static state, so setMyDeviceType has to be called at startup
 * before either getter is read.
 */
package com.calvafen.launcher.common;

/*
 * 表示应用所在的设备的工具类　
 * 
 * */
public class DeviceType
{

	/**
	 * 所有
	 */
	public final static int DEVICE_ALL = 0;
	/**
	 * PAD版
	 */
	public final static int DEVICE_PAD = 1;
	/**
	 * 手机版
	 */
	public final static int DEVICE_PHONE = 2;
	/**
	 * 电视版
	 */
	public final static int DEVICE_TV = 3;
	/**
	 * pad win8
	 */
	public final static int DEVICE_PAD_WIN8 = 5;
	/**
	 * phone win8
	 */
	public final static int DEVICE_PHONE_WIN8 = 4;
	/**
	 * tv win8
	 */
	public final static int DEVICE_TV_WIN8 = 6;

	private static final String AUTHORITY_PAD = "com.dorletec.mid.launcher.settings";
	private static final String AUTHORITY_PHONE = "com.dorletec.phone.launcher.settings";
	private static final String AUTHORITY_TV = "com.dorletec.tv.launcher.settings";
	private static final String AUTHORITY_PAD_WIN8 = "com.dorletec.mid.launcher8.settings";
	private static final String AUTHORITY_PHONE_WIN8 = "com.dorletec.phone.launcher8.settings";
	private static final String AUTHORITY_TV_WIN8 = "com.dorletec.tv.launcher8.settings";

	/**
	 * 我的设备类型
	 */
	static int myDeviceType = DEVICE_PHONE;

	/**
	 * 设置我的设备类型
	 * 
	 * @param deviceType
	 */
	public static void setMyDeviceType(int deviceType)
	{
		// The type is stored first because initAuthority reads it.
		myDeviceType = deviceType;
		initAuthority();
	}

	/**
	 * 我的设备类型
	 * 
	 * @return
	 */
	public static int getMyDeviceType()
	{
		return myDeviceType;
	}
	private static String authority = AUTHORITY_PAD;

	private static void initAuthority()
	{
		switch (myDeviceType)
		{
		case DEVICE_PAD:
			authority = AUTHORITY_PAD;
			break;
		case DEVICE_PHONE:
			authority = AUTHORITY_PHONE;
			break;
		case DEVICE_TV:
			authority = AUTHORITY_TV;
			break;
		case DEVICE_PAD_WIN8:
			authority = AUTHORITY_PAD_WIN8;
			break;
		case DEVICE_PHONE_WIN8:
			authority = AUTHORITY_PHONE_WIN8;
			break;
		case DEVICE_TV_WIN8:
			authority = AUTHORITY_TV_WIN8;
			break;

		// DEVICE_ALL and any unlisted value fall back to the pad authority.
		default:
			authority = AUTHORITY_PAD;
			break;
		}
	}

	public static String getAuthority()
	{
		return authority;
	}

	public static String getRecPosition()
	{
		// Each Win8 type returns the same string as its non-Win8 counterpart. DEVICE_ALL and
		// unknown values get the phone string.
		switch (getMyDeviceType())
		{
		case DeviceType.DEVICE_PAD:
			return "2";
		case DeviceType.DEVICE_PHONE:
			return "7";
		case DeviceType.DEVICE_TV:
			return "8";
		case DEVICE_PAD_WIN8:
			return "2";
		case DEVICE_PHONE_WIN8:
			return "7";
		case DEVICE_TV_WIN8:
			return "8";
		default:
			return "7";

		}

	}

}
