package com.cyteno.senautilplus.comm;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.cyteno.senaaccessories.MainActivity;
import com.cyteno.senautilplus.data.SenaUtilData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to a WDS unit: HTTP GET http://<unit>:2050/<command>. The reply body, or null when
 * the request fails, goes to MainActivity.triggerHandler(type, body).
 */
public class AsyncTaskWDSRequest extends AsyncTask<URL, Void, String> {

	public static final int PORT = 2050;
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 5000;

	private static MainActivity mainActivity;

	private int type;
	public String strArg1;
	public String strArg2;

	// Worked out on the calling (main) thread in onPreExecute.
	private String url;

	public static void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The phone's Wi-Fi broadcast address, (ip & netmask) | ~netmask from the DHCP info. Throws
	 * when there is no Wi-Fi DHCP info.
	 */
	public static InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo dhcpInfo = getDhcpInfo();
		if (dhcpInfo == null) {
			throw new IOException("no Wi-Fi DHCP info");
		}

		return toInetAddress((dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask);
	}

	private static DhcpInfo getDhcpInfo() {
		if (mainActivity == null) {
			return null;
		}

		WifiManager wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}

		return wifiManager.getDhcpInfo();
	}

	/**
	 * DHCP info ints hold the address bytes little-endian: the lowest byte is the first one.
	 */
	private static InetAddress toInetAddress(int address) throws IOException {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (address >> (i * 8));
		}

		return InetAddress.getByAddress(bytes);
	}

	/**
	 * The selected unit when wdsWifiModeSelectedIndex points into wdsWifiModes, otherwise the
	 * gateway of the phone's Wi-Fi (the unit whose own access point the phone is on).
	 */
	private static String getUnitAddress() throws IOException {
		SenaUtilData data = mainActivity.data;
		if (data != null && data.wdsWifiModes != null
				&& data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
			String ipAddress = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ipAddress;
			if (ipAddress != null && ipAddress.length() > 0) {
				return ipAddress;
			}
		}

		DhcpInfo dhcpInfo = getDhcpInfo();
		if (dhcpInfo == null) {
			return null;
		}

		return toInetAddress(dhcpInfo.gateway).getHostAddress();
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private String getCommand() throws UnsupportedEncodingException {
		switch (type) {
		case 101:
			return "scan";
		case 103:
			return "connect?ssid=" + encode(strArg1) + (strArg2 == null ? "" : "&password=" + encode(strArg2));
		case 106:
		case 116:
			return "wds_version";
		case 107:
		case 117:
			return "hs_version";
		case 108:
		case 118:
			return "autoupdate";
		case 109:
		case 119:
			return "language";
		case 110:
			return "set_autoupdate?value=" + encode(strArg1);
		case 111:
			return "set_language?value=" + encode(strArg1);
		case 112:
			return "update_bt";
		case 113:
			return "update_cradle";
		case 114:
			return "status";
		case 115:
		case 120:
		case 121:
		case 122:
		case 123:
			return "ping";
		case 124:
		case 126:
			return "ssid";
		case 125:
			return "set_ssid?value=" + encode(strArg1);
		default:
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		url = null;
		try {
			String command = getCommand();
			String address = getUnitAddress();
			if (command != null && address != null) {
				url = "http://" + address + ":" + PORT + "/" + command;
			}
		} catch (Exception e) {
			url = null;
		}
	}

	@Override
	protected String doInBackground(URL... params) {
		if (url == null) {
			return null;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int size;
			while ((size = inputStream.read(buffer)) != -1) {
				body.write(buffer, 0, size);
			}
			inputStream.close();

			// A trailing line end is not part of the reply: "SUCCESS|1\n" reads as "SUCCESS|1".
			String reply = body.toString("UTF-8");
			int end = reply.length();
			while (end > 0 && (reply.charAt(end - 1) == '\n' || reply.charAt(end - 1) == '\r')) {
				end--;
			}
			return reply.substring(0, end);
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mainActivity != null) {
			mainActivity.triggerHandler(type, result);
		}
	}

}
