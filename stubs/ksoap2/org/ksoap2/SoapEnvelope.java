/*
 * ksoap2-android 的小型替代（没有仓库提供它）：只含 WebServiceUtil.soapToWS 调用的成员。
 * SOAP 版本常量。
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
