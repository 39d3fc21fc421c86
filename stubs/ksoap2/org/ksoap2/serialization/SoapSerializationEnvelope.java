/*
 * ksoap2-android 的小型替代（没有仓库提供它）：请求体 bodyOut 与应答体 bodyIn。
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
	public Object bodyOut, bodyIn;
	/**
	 * dotNet is never read here, whereas in ksoap2 it changes how the request is encoded.
	 */
	public boolean dotNet;
	final int version;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
