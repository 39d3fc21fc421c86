/*
 * ksoap2-android 的小型替代（没有仓库提供它）：把 bodyOut 写成 SOAP 1.1 信封 POST 出去，
 * 把应答里的 方法Response 元素读成 bodyIn（属性 0 是结果文本）；HTTP 错误或 Fault 抛出异常。
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SOAPENV).append("\"><soap:Body><").append(out.name).append(" xmlns=\"")
				.append(escape(out.namespace)).append("\">");
		for (int i = 0; i < out.names.size(); i++) {
			String n = out.names.get(i);
			xml.append('<').append(n).append('>').append(escape(String.valueOf(out.values.get(i)))).append("</").append(n).append('>');
		}
		xml.append("</").append(out.name).append("></soap:Body></soap:Envelope>");
		byte[] data = xml.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.close();
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		byte[] reply = in == null ? new byte[0] : readAll(in);
		conn.disconnect();
		if (code != 200) {
			throw new IOException("HTTP " + code + ": " + new String(reply, "UTF-8"));
		}

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(reply))
				.getElementsByTagNameNS(SOAPENV, "Body").item(0);
		Element response = firstElement(body);
		if (response == null || "Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP Fault: " + (response == null ? "" : response.getTextContent()));
		}
		SoapObject in2 = new SoapObject(response.getNamespaceURI(), response.getLocalName());
		for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// Each child is stored as its text content, with nested elements flattened to
				// text; ksoap2 gives SoapPrimitive values and nested SoapObjects instead.
				in2.addProperty(n.getLocalName(), n.getTextContent());
			}
		}
		envelope.bodyIn = in2;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) bo.write(b, 0, n);
		in.close();
		return bo.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
