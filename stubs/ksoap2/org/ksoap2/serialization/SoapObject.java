/*
 * ksoap2-android 的小型替代（没有仓库提供它）：一个按顺序保存属性的 SOAP 元素。
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	/**
	 * These are public fields here, whereas ksoap2 exposes them through getName() and
	 * getNamespace().
	 */
	public final String namespace, name;
	public final List<String> names = new ArrayList<String>();
	public final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}
}
