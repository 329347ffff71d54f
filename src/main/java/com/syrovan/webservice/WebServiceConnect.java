/*
 * Sends a booking request to a SOAP web service and turns the reply into a BuyResult. SendBookInfo
 * formats its two timestamps, collects the fields in insertion order and hands them to
 * connect2WebService. That method builds a SOAP 1.2 envelope and posts it to a URL built from the
 * login server address in the HMEngine data. A failed call is logged and yields null, which
 * SendBookInfo passes on as a null result.
 */
package com.syrovan.webservice;

import android.annotation.SuppressLint;
import android.util.Log;

import com.syrovan.engine.HMEngine;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceConnect {
	private static final String TAG = "WebServiceConnector";
	private static String NAMESPACE="http://webservice.example/service";
	private static String ENNPOINT="/Service/Client.asmx";
	
	@SuppressLint("SimpleDateFormat")
	public static String convertTime2Date(long longtime) {
		// Formats in the device's default time zone with no offset suffix; in UTC, 0 becomes
		// 1970-01-01T00:00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return sdf.format(longtime);
	}
	
	private static SoapObject connect2WebService(String operation, LinkedHashMap<String, Object> map) {
		SoapObject rpc = new SoapObject(NAMESPACE, operation);
		if (map != null && map.size() > 0) {
			// A LinkedHashMap keeps the parameters in insertion order, which is the order they are
			// added to the request.
			Iterator<String> iterator = map.keySet().iterator();
			while ( iterator.hasNext() ) {
				String key = iterator.next();
				Log.d(TAG, "param " + key);
				rpc.addProperty(key, map.get(key));
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE httpTransportSE = new HttpTransportSE("http://" + HMEngine.getEngine().getData().mLoginServerInfo.ip + 
				":" + (int) HMEngine.getEngine().getData().mLoginServerInfo.port + ENNPOINT);
		Log.d(TAG, "http://" + HMEngine.getEngine().getData().mLoginServerInfo.ip + 
				":" + (int) HMEngine.getEngine().getData().mLoginServerInfo.port + ENNPOINT);
		SoapObject so = null;
		try {
			// The SOAP action is the namespace, a slash and the operation name.
			httpTransportSE.call(NAMESPACE+ "/" +operation, envelope);
			so = (SoapObject) envelope.getResponse();

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}
		return so;
	}
	
	public static BuyResult SendBookInfo(long st, long et, String school, String grade, String sName, String pName, String tel) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, Object> map = params;
		map.put("startTime", convertTime2Date(st));
		map.put("endTime", convertTime2Date(et));
		map.put("school", school);
		map.put("grade", grade);
		map.put("sName", sName);
		map.put("pName", pName);
		map.put("telPhone", tel);
		SoapObject soapObj = connect2WebService("SendBookInfo", params);
		params.clear();
		BuyResult result = null;
		// Code is parsed as an integer and Description is read as text from the response object.
		if (soapObj != null) {
			result = new BuyResult();
			result.setResult(Integer.valueOf(soapObj.getProperty("Code").toString()));
			result.setDesp(soapObj.getProperty("Description").toString());
		}
		return result;
	}
}
