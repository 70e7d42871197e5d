package com.quariria.key.compat.stone.business.bean;

/**
 * 分享秥匙类型
 * @deprecated
 */
@Deprecated
public class QuaririaSharedSecureKeyType {
	/**
	 * 分享出去的秥匙
	 */
	public static final int SHARED = 0X01;

	/**
	 * 被分享给我的秥匙
	 */
	public static final int BE_SHARED = 0X02;
}
