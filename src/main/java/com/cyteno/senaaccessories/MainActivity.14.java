package com.cyteno.senaaccessories;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.comm.WDSPacketReceiver;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilWDSWifiMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MainActivity extends Activity {
	boolean connectivityActionReceived;
	BroadcastReceiver broadcastReceiver;
	public boolean isSlideMenuExpanded;
	boolean networkConnectedStatusOnPause;
	boolean paused;//This is true when the app is not on the foreground
	Handler handler;
	public SenaUtilData data;
	public int mode;
	String downloadPath;
	int downloadType = 0;
	boolean downloadThenOpen;
	ThreadDownload threadDownload;
	ThreadRegisterProfile threadRegisterProfile;
	public ThreadWDSPacket threadWDSPacket;
	public WDSPacketReceiver wdsPacketReceiver;
	boolean wdsUpdating;
	
	/*
	 * Function "onPause"
	 *     Overrides "Activity"
	 *     
	 *     / Called when activity will be paused
	 */
	@Override
	protected void onPause() {
		if (isSlideMenuExpanded) {
			menuLeftSlideAnimationToggle();
		}
		
		if (broadcastReceiver != null) {
			// One unregister removes both filters registered in onResume; nulling the field keeps
			// it from being unregistered twice.
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
				
		savePreferences();
		
		// The receiver compares the current network state against this value after resume.
		networkConnectedStatusOnPause = networkConnected();
		
		paused = true;
		
		super.onPause();
	}
	
	/*
	 * Function "onResume"
	 *     Overrides "Activity"
	 *     
	 *     / Called when activity will be resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
					//Nothing to do on locale changes
				}
				else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (!connectivityActionReceived) {
						//When this action is received first time after connectivity changes, it always represents the CURRENT status.
						//So ignore it.
						connectivityActionReceived = true;
						return;
					}
					
					if (networkConnected()) {
						if (!networkConnectedStatusOnPause) {
							//Connected!
						}
					}
				}
			}
		};
		
		// The same receiver is registered for two filters; onPause removes both with one call.
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		paused = false;
		
		if (mode == 4) {
			redrawQuickGuideListPage();
		}
	}
	
	/*
	 * Function "onDestroy"
	 *     Overrides "Activity"
	 *     
	 *     / Called when activity will be destroyed
	 */
	@Override
	protected void onDestroy() {
		// clear FLAG_KEEP_SCREEN_ON
		Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (threadRegisterProfile != null) {
        	threadRegisterProfile.cancel();
        	threadRegisterProfile = null;
        }
        
        if (threadWDSPacket != null) {
        	threadWDSPacket.cancel();
        	threadWDSPacket = null;
        }
        
        if (wdsPacketReceiver != null) {
			try {
				// Errors from cancel are swallowed so the rest of shutdown still runs.
				wdsPacketReceiver.cancel();
			} catch (Throwable e) {
			}
			wdsPacketReceiver = null;
		}
        
        if (threadDownload != null) {
        	stopThreadDownload();
        }
        
        super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x03ea/*CODE_WIFI_SETTINGS*/) {
			//Wi-Fi setting page has returned
			
			if (wifiConnected()) {
				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				this.data.wdsWifiModeTarget = wifiInfo.getSSID();
				// The target SSID makes the WDS scan stop at the first device whose SSID it
				// contains.
				setWdsPacketRetriedCount(4);
				showProgressBar(2, null);
				AsyncTaskWDSRequest asyncTaskWDSRequest = new AsyncTaskWDSRequest();
				asyncTaskWDSRequest.setType(108);
				asyncTaskWDSRequest.execute(new URL[0]);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,v,menuInfo);
	}
	
	public void composeSlideMenuPage(){};
	public void openProfileRegistrationDialog(){};
	public void redrawPDFViewPage(){};
	
	private class ThreadDownload extends Thread {
		private HttpURLConnection m_httpUrlConnection = null;
		private InputStream m_inputStream = null;
		private FileOutputStream m_fileOutputStream = null;
		BufferedInputStream m_bufferedInputStream = null;
		BufferedOutputStream m_bufferedOutputStream = null;
		boolean cancelled = false;
		boolean failed = false;
		String downloadFile;
		
		public ThreadDownload() {
		}
		
		public void setDownloadData(String path, String file, int type, boolean thenOpen) {
			// Path, type and thenOpen go into fields of the activity, not the thread, so a later
			// call overwrites them for every download.
			downloadPath = path;
			downloadFile = file;
			downloadType = type;
			downloadThenOpen = thenOpen;
		}
		
		@Override
		public void run() {
			byte buffer[] = new byte[1024];
			int size = 0;
			File outputFile = null;
			
			try {
				URL url = new URL(downloadPath);
				m_httpUrlConnection = (HttpURLConnection)url.openConnection();
				m_httpUrlConnection.setRequestMethod("GET");
				m_httpUrlConnection.setConnectTimeout(5000);
				m_httpUrlConnection.setReadTimeout(5000);
				m_httpUrlConnection.setUseCaches(false);
				m_httpUrlConnection.setDoInput(true);
				m_httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				// This requests an uncompressed body, so the bytes written are the file itself.
				m_httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");
				m_httpUrlConnection.connect();
				m_inputStream = m_httpUrlConnection.getInputStream();
				m_bufferedInputStream = new BufferedInputStream(m_inputStream);
				
				outputFile = new File(getExternalFilesDir(null), downloadFile);
				outputFile.createNewFile();
				m_fileOutputStream = new FileOutputStream(outputFile);
				m_bufferedOutputStream = new BufferedOutputStream(m_fileOutputStream);
				
				while (!cancelled) {
					size = m_bufferedInputStream.read(buffer, 0, buffer.length);
					if (size == -1) {
						break;
					}
					
					m_bufferedOutputStream.write(buffer, 0, size);
					
					sleep(1);
				}
			}
			catch (Exception e) {
				failed = true;
			}
			
			// Closing flushes the buffered output, so the file is complete before 11 is sent, and
			// closed before any delete.
			closeConnection();
			
			// Cancelled is checked before failed because cancel closes the streams and interrupts
			// sleep, which makes the loop throw and set failed as well; a cancelled download must
			// still report 13.
			if (cancelled) {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
				
				triggerHandler(13, null);
			}
			else if (failed) {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
				
				triggerHandler(12, null);
			}
			else {
				triggerHandler(11, null);
			}
			
			// The shared reference is cleared only if no newer download has replaced this thread.
			if (this.equals(threadDownload)) {
				threadDownload = null;
			}
		}
		
		public void closeConnection() {
			try {
				if (m_bufferedInputStream != null) {
					m_bufferedInputStream.close();
					m_bufferedInputStream = null;
					m_inputStream = null;
				}
				
				if (m_bufferedOutputStream != null) {
					m_bufferedOutputStream.close();
					m_bufferedOutputStream = null;
					m_fileOutputStream = null;
				}
			}
			catch (Exception e) {
			}
			
			try {
				if (m_httpUrlConnection != null) {
					m_httpUrlConnection.disconnect();
					m_httpUrlConnection = null;
				}
			}
			catch (Exception e) {
			}
		}
		
		public void cancel() {
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}
	
	private class ThreadRegisterProfile extends Thread {
		private URL m_url = null;
		private HttpURLConnection m_httpUrlConnection = null;
		private InputStream m_inputStream = null;
		private OutputStream m_outputStream = null;
		
		private int returnRegister = -1;
		
		private boolean cancelled = false;
		
		public ThreadRegisterProfile() {
		}
		
		@Override
		public void run() {
			if (data.profile.emailIndex > -1) {
				String email = null;
				// Index -1 stands for the email entry itself; 0 to size-1 are its devices.
				int deviceIndex = -1;
				while (deviceIndex < data.profile.emails.get(data.profile.emailIndex).devices.size()) {
					boolean sendRequest = false;
					
					try {
						if (deviceIndex == -1) {
							if (!data.profile.emails.get(data.profile.emailIndex).caseSent) {
								email = URLEncoder.encode(data.profile.emails.get(data.profile.emailIndex).email, "UTF-8");
								sendRequest = true;
							}
						}
						else {
							// Device entries are only marked as sent; a request is made only for
							// the email entry.
							if (!data.profile.emails.get(data.profile.emailIndex).devices.get(deviceIndex).caseSent) {
								data.profile.emails.get(data.profile.emailIndex).devices.get(deviceIndex).caseSent = true;
							}
						}
						
						if (sendRequest) {
							String urlForSending = String.format(getResources().getString(R.string.url_profile_register), email);
							m_url = new URL(urlForSending);
							m_httpUrlConnection = (HttpURLConnection)m_url.openConnection();
							m_httpUrlConnection.setConnectTimeout(5000);
							m_httpUrlConnection.setReadTimeout(5000);
							m_httpUrlConnection.setRequestMethod("GET");
							
							int responseCode = m_httpUrlConnection.getResponseCode();
							
							if (responseCode == HttpURLConnection.HTTP_OK) { // Connect SUCCESS
								m_inputStream = m_httpUrlConnection.getInputStream();
								int size = 0;
								StringBuffer stringBuffer = new StringBuffer();
								byte[] byteBuffer = new byte[2048];
								while (true) {
									size = m_inputStream.read(byteBuffer);
									if (size == -1) {
										break;
									}
									
									stringBuffer.append(new String(byteBuffer, 0, size));
								}
								
								if (stringBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm))) { //Mail has been sent!
									// Any pending message 8 is removed first, so at most one stays
									// queued.
									if (handler.hasMessages(8)) {
										handler.removeMessages(8);
									}
									
									Message message = handler.obtainMessage();
									message.what = 8;
									handler.sendMessage(message);
									
									returnRegister = 0;
								}
								else if (stringBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm_subscribed))) { //Already subscribed!
									returnRegister = 0;
								}
								else {
									returnRegister = 1;
								}
							}
							else { //Connect FAILED				
								returnRegister = -1;
							}

							// Only 0 (confirmation or already subscribed) marks the entry as sent;
							// 1 for an unexpected body or -1 for an HTTP failure leaves it unsent.
							if (returnRegister == 0) {
								if (deviceIndex == -1) {
									data.profile.emails.get(data.profile.emailIndex).caseSent = true;
								}
								else {
									data.profile.emails.get(data.profile.emailIndex).devices.get(deviceIndex).caseSent = true;
								}
							}

							closeConnection();

							sleep(100);

							if (cancelled) {
								break;
							}
						}
					}
					catch (Exception exception) {
						exception.printStackTrace();
						break;
					}
					
					deviceIndex++;
				}
				
				closeConnection();
			}
			
			// The shared reference is cleared only if it still points to this thread.
			if (this.equals(threadRegisterProfile)) {
				threadRegisterProfile = null;
			}
		}
		
		public void closeConnection() {
			try {
				if (m_inputStream != null) {
					m_inputStream.close();
					m_inputStream = null;
				}
				
				if (m_outputStream != null) {
					m_outputStream.close();
					m_outputStream = null;
				}
			}
			catch (Exception exception) {
			}
			
			if (m_httpUrlConnection != null) {
				m_httpUrlConnection.disconnect();
				m_httpUrlConnection = null;
			}
			
			// closeConnection runs after each request, at the end of run and from cancel, so
			// message 7 can be posted several times; removing the pending one keeps a single
			// message queued.
			if (mode == 6) {
				if (handler.hasMessages(7)) {
					handler.removeMessages(7);
				}
				
				Message message = handler.obtainMessage();
				message.what = 7;
				handler.sendMessage(message);
			}
		}
		
		public void cancel() {
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}
	
	private class ThreadWDSPacket extends Thread {
		private int timeout;
		private boolean cancelled;
		private final int repetition_interval = 5000;
		private int repetition;
		private int repetition_limit = 1;
		
		public ThreadWDSPacket(int timeout) {
			this(timeout, 1);
		}
		
		public ThreadWDSPacket() {
			this(0);
		}
		
		public ThreadWDSPacket(int timeout, int repetition_limit) {
			this.timeout = timeout;
			this.cancelled = false;
			this.repetition = 0; //The first time
			this.repetition_limit = repetition_limit;
		}
		
		@Override
		public void run() {
			cancelled = false;
			repetition = 0; //The first time
			
			byte[] bytes = new byte[64];
			String requestMessage = "IP DISCOVERY REQUEST";
			byte[] requestMessageBytes = requestMessage.getBytes();
			DatagramSocket datagramSocket = null;
			
			try {
				if (timeout > 0) {
					//While updating, wait out the timeout second by second and report the passed seconds;
					//otherwise wait the whole timeout at once.
					if (wdsUpdating) {
						int passedSeconds = 0;
						while (true) {
							sleep(1000);
						
							passedSeconds++;
							
							// With a timeout of 5000, messages 10 are sent for seconds 1 to 4; the
							// loop breaks at second 5 without a message.
							if (passedSeconds * 1000 >= timeout) {
								break;
							}
							
							Message message = handler.obtainMessage();
							message.what = 10;
							message.obj = new Integer(passedSeconds);
							handler.sendMessage(message);
						}
					}
					else {
						sleep(timeout);
					}
				}
				
				//WDS packet
				datagramSocket = new DatagramSocket();
				
				datagramSocket.setBroadcast(true);
				DatagramPacket datagramPacket = new DatagramPacket(requestMessageBytes, requestMessageBytes.length, AsyncTaskWDSRequest.getBroadcastAddress(), 2050);
				datagramSocket.send(datagramPacket);
				
				long startTime = System.currentTimeMillis();
				
				long passedTime = 0;
				// The receive window starts at the full 5000 ms.
				long passedTimeNext = repetition_interval - passedTime;
			
				// The usual way out of this loop is the SocketTimeoutException from receive, which
				// lands in the catch block and reports 10001 or 1003 depending on whether anything
				// was collected.
				while (!cancelled && (passedTimeNext > 0)) {
					datagramPacket = new DatagramPacket(bytes, bytes.length);
					datagramSocket.setSoTimeout((int)passedTimeNext);
					datagramSocket.receive(datagramPacket);
					
					// With a target set, every received packet restarts a full 5000 ms wait;
					// without one, the wait shrinks to whatever is left of the first 5000 ms since
					// sending.
					if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0) {
						//Use full packet timeout when updating address of the pointed WDS Wi-Fi Mode.
						passedTimeNext = repetition_interval;
					}
					else {
						passedTime = System.currentTimeMillis() - startTime;
						passedTimeNext = repetition_interval - passedTime;
					}
					
					String responseMessage = WDSPacketReceiver.stringFromPacket(datagramPacket);
					
					if (responseMessage.startsWith("IP DISCOVERY RESPONSE:")) {
						responseMessage = responseMessage.substring("IP DISCOVERY RESPONSE:".length()).trim();
						
						String ssid = null;
						int securityLevel = 0;
						// A response body of "Home:2" gives ssid Home and securityLevel 2; a body
						// without a colon, or with a non-numeric level, leaves securityLevel at 0.
						String[] strings = responseMessage.split(":");
						if (strings.length == 1) {
							ssid = strings[0];
						}
						else {
							ssid = strings[0];
							
							try {
								securityLevel = Integer.parseInt(strings[1]);
							}
							catch (Exception exception) {
							}
						}
						
						SenaUtilWDSWifiMode senaUtilWDSWifiMode = new SenaUtilWDSWifiMode();
						senaUtilWDSWifiMode.ipAddress = datagramPacket.getAddress().getHostAddress();
						senaUtilWDSWifiMode.ssid = ssid;
						senaUtilWDSWifiMode.securityLevel = securityLevel;
						
						if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0) {
							// The target is compared with contains rather than equals because it
							// comes from WifiInfo.getSSID, which can wrap the SSID in double
							// quotes; an SSID of Home still matches a target of "Home".
							if (data.wdsWifiModeTarget.contains(senaUtilWDSWifiMode.ssid)) {
								data.wdsWifiModes.add(senaUtilWDSWifiMode);
								break;
							}
						}
						else {
							if (senaUtilWDSWifiMode.ipAddress.equals("10.42.0.1")) { //Ignore master self
								continue;
							}
							
							data.wdsWifiModes.add(senaUtilWDSWifiMode);
							
							// Without multi support, the first device found ends the scan.
							if (!data.wdsMultiSupport) {
								break;
							}
						}
					}
					else {
						// Once the socket is closed, the next receive throws, so the scan ends
						// through the exception path.
						datagramSocket.close();
						datagramSocket = null;
					}
				}
				
				if (wdsPacketReceiver != null) {
					try {
						wdsPacketReceiver.cancel();
					} catch (Throwable e) {
					}
					wdsPacketReceiver = null;
				}
				
				if (data.wdsWifiModes.size() > 0) {
					triggerHandler(10001, null);
				}
				else {
					triggerHandler(10002, null);
				}
			}
			catch (Exception exception) {
				// The reference is cleared here as well, since the exception path skips the checks
				// in the try block.
				if (this.equals(threadWDSPacket)) {
					threadWDSPacket = null;
				}
				
				if (data.wdsWifiModes.size() > 0) {
					triggerHandler(10001, null);
				}
				else {
					triggerHandler(1003, null);
				}
			}
			finally {
				if (datagramSocket != null) {
					datagramSocket.close();
				}
			}
			
			if (this.equals(threadWDSPacket)) {
				threadWDSPacket = null;
			}
		}
		
		public void cancel() {
			cancelled = true;
			interrupt();
		}
	}
}
