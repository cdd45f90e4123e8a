package com.cyteno.senaaccessories;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.comm.WDSPacketReceiver;
import com.cyteno.senautilplus.data.SenaUtilAP;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilDocument;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity {
	boolean hideProgressIndicator;
	boolean readXMLFromWeb;
	boolean networkConnectedStatusOnPause;
	boolean paused;
	Handler handler;
	
	public void setWdsPacketRetriedCount() {
		setWdsPacketRetriedCount(0, WDS_PACKET_RETRIED_COUNT_LIMIT);
	}
	
	public void setWdsPacketRetriedCount(int initial) {
		setWdsPacketRetriedCount(initial, WDS_PACKET_RETRIED_COUNT_LIMIT);
	}
	
	public void setWdsPacketRetriedCount(int initial, int limit) {
		wdsPacketRetriedCount = initial;
		wdsPacketRetriedCountLimit = limit;
	}
	
	/**
	 * Waits one second, then resends the given request type with the default retry limit.
	 */
	public void redoPing(final int type) {
		data.wdsDoPing = true;
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setWdsPacketRetriedCount();
				AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
				intentAsyncTaskWDSRequest.setType(type);
				intentAsyncTaskWDSRequest.execute();
			}
		}, 1000);
	}
	
	/**
	 * count is a delay in seconds, for example 5 waits 5000 ms. Zero or less sends at once. The
	 * retry counter is reset when the request runs, not when it is scheduled.
	 */
	public void doPing(int count) {
		data.wdsDoPing = true;
		
		if(count<=0) {
			setWdsPacketRetriedCount();
			AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
			intentAsyncTaskWDSRequest.setType(115);
			intentAsyncTaskWDSRequest.execute();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setWdsPacketRetriedCount();
					AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
					intentAsyncTaskWDSRequest.setType(115);
					intentAsyncTaskWDSRequest.execute();
				}
			}, count*1000);
		}
	}
	
	public void doPing() {
		doPing(5);
	}
	
	public void initializeDownloadData() {
		downloadType = 0;
		downloadThenOpen = false;
		downloadPath = null;
	}
	
	public void initialize() {
		showNewAppVerAvailable = false;
		appVerLatest = null;
		showTermsAndConditionsOnStartUp = true;
		termsAndConditionsAccepted = false;
		termsAndConditionsNeedCallingOnStartUp = true;
		showProfilePage = false;
		networkWarningDisplayed = false;
		newQSGWarningDisplayed = false;
		newWDSQSGWarningDisplayed = false;
		newManualWarningDisplayed = false;
		connectivityActionReceived = false;
		initializeDownloadData();
		hideProgressIndicator = false;
		readXMLFromWeb = false;
		// Snapshot of connectivity taken at initialisation, kept for comparison later.
		networkConnectedStatusOnPause = networkConnected();
		paused = false;
	}
	
	/**
	 * Mode 10 counts only when a Wi-Fi mode index inside the list is selected. Modes 11 to 13
	 * always count.
	 */
	public boolean isModeWDSWifiMode() {
		if(modeWDS==10) {
			return (-1<data.wdsWifiModeSelectedIndex) && (data.wdsWifiModeSelectedIndex<data.wdsWifiModes.size());
		} else {
			return (modeWDS==11) || (modeWDS==12) || (modeWDS==13);
		}
	}
	
	/**
	 * Returns the previous mode. Setting the same mode again leaves the previous mode untouched,
	 * so a repeated call does not lose the history.
	 */
	public int setModeWDS(int modeWDS) {
		if(this.modeWDS!=modeWDS) {
			modeWDSPrevious = this.modeWDS;
			this.modeWDS = modeWDS;
			return modeWDSPrevious;
		} else {
			return modeWDSPrevious;
		}
	}
	
	/**
	 * Same rule as setModeWDS: a repeated value keeps modePrevious.
	 */
	public int setMode(int mode) {
		if(this.mode!=mode) {
			modePrevious = this.mode;
			this.mode = mode;
			return modePrevious;
		} else {
			return modePrevious;
		}
	}
	
	public static String getLanguageString(Context context) {
		Resources resources = context.getResources();
		Locale locale = resources.getConfiguration().locale;
		return locale.getLanguage();
	}
	
	/**
	 * Only Wi-Fi and mobile count as connected. Any exception counts as not connected.
	 */
	private boolean networkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if(ni == null) return false;
			
			if(ni.getType()==ConnectivityManager.TYPE_WIFI || ni.getType()==ConnectivityManager.TYPE_MOBILE){
				return true;
			}
		} catch (Exception e) {
			
		}

		return false;
	}
	
	private boolean wifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
			
		if(ni!=null && ni.getType()==ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only one packet thread exists. A call while one runs still clears the Wi-Fi mode data but
	 * starts no new thread. A retriedCountLimit of zero or less uses the thread's own default
	 * limit.
	 */
	public void startWDSPacket(int type, boolean freshNew, int retriedCountLimit, boolean wdsUpdating, boolean updateWdsUpdatingValueFirst) {
		if(updateWdsUpdatingValueFirst) {
			this.wdsUpdating = wdsUpdating;
		}
		
		if(freshNew) {
			setWdsPacketRetriedCount(0, retriedCountLimit);
		}
		showProgressBar(2, null);
		data.wdsWifiModes.clear();
		data.wdsWifiModeSelectedIndex = -1;
		data.wdsWifiModeDashboardFromWhere = -1;
		data.wdsUpdateStatusExpected = 2;
		
		if(threadWDSPacket==null) {
			if(retriedCountLimit>0) {
				threadWDSPacket = new ThreadWDSPacket(type, retriedCountLimit);
			} else {
				threadWDSPacket = new ThreadWDSPacket(type);
			}
			threadWDSPacket.start();
		}
		
		if(wdsPacketReceiver==null && threadWDSPacket==null) {
			hideProgressBar();
		}
	}
	
	/**
	 * Passing wdsUpdating false with updateWdsUpdatingValueFirst true means this overload always
	 * clears wdsUpdating.
	 */
	public void startWDSPacket(int type, boolean freshNew, int retriedCountLimit) {
		startWDSPacket(type, freshNew, retriedCountLimit, false, true);
	}
	
	public void startWDSPacket(int type, boolean freshNew) {
		startWDSPacket(type, freshNew, 0);
	}
	
	/**
	 * Pending messages of the same type are dropped first, so only the latest one is delivered.
	 */
	public void triggerHandler(int messageType, String string) {
		if(handler.hasMessages(messageType)) {
			handler.removeMessages(messageType);
		}

		Message msg = handler.obtainMessage();
		msg.what = messageType;
		if(string!=null) {
			msg.obj = string;
		}
		handler.sendMessage(msg);
	}
	
	boolean showNewAppVerAvailable;
	boolean showTermsAndConditionsOnStartUp;
	boolean termsAndConditionsNeedCallingOnStartUp;
	boolean termsAndConditionsAccepted;
	boolean showProfilePage;

	boolean networkWarningDisplayed;
	boolean newQSGWarningDisplayed;
	boolean newWDSQSGWarningDisplayed;
	boolean newManualWarningDisplayed;
	
	String appVerLatest;

	public int mode;
	public int modePrevious;
	public int modeWDS;
	public int modeWDSPrevious;
	int downloadType;
	boolean downloadThenOpen;
	String downloadPath;

	public SenaUtilData data;
	
	static int WDS_PACKET_RETRIED_COUNT_LIMIT = 5;
	int wdsPacketRetriedCount;
	int wdsPacketRetriedCountLimit;
	boolean wdsUpdating;
	public ThreadWDSPacket threadWDSPacket;
	public WDSPacketReceiver wdsPacketReceiver;

	boolean connectivityActionReceived;
	
	/**
	 * These are static, so touch state is shared by every instance of this activity.
	 */
	private static boolean scrollingY;
	private static boolean downChecked;
	private static boolean scrolling;
	private static boolean scrollingChecked;
	private static boolean scrollingYEnabled;
	
	private static void resetTouchListenerVariables() {
		downChecked = false;
		scrolling = false;
		scrollingY = false;
		scrollingChecked = false;
		scrollingYEnabled = false;
	}
	
	/**
	 * location 1 means internal files and any other value means the external files dir. The same
	 * rule applies to delete and rename.
	 */
	private boolean existFileWithName(String fileNameOrURISegment, int location) {
		boolean exist = false;
		
		if(fileNameOrURISegment==null || fileNameOrURISegment.length()<1) return exist;
		
		File file = null;
		if(location==1) {
			file = getFileStreamPath(fileNameOrURISegment);
		} else {
			file = new File(getExternalFilesDir(null), fileNameOrURISegment);
		}
		if(file!=null && file.exists()) {
			exist = true;
		}
		
		return exist;
	}
	
	private void deleteFileWithName(String fileNameOrURISegment, int location) {
		if(fileNameOrURISegment==null || fileNameOrURISegment.length()<=0) return;

		File fileToDelete = null;
		if(location==1) {
			fileToDelete = getFileStreamPath(fileNameOrURISegment);
		} else {
			fileToDelete = new File(getExternalFilesDir(null), fileNameOrURISegment);
		}

		if(fileToDelete.isFile() && fileToDelete.exists()){
			fileToDelete.delete();
		}
	}

	public void renameFile(String fileNameOrURISegment, String fileNameOrURISegment_desired, int location) {
		if (fileNameOrURISegment == null || fileNameOrURISegment.length() <= 0)
			return;
		if (fileNameOrURISegment_desired == null || fileNameOrURISegment_desired.length() <= 0)
			return;

		File fileToRename = null;
		File fileRenamed = null;
		if (location == 1) {
			fileToRename = getFileStreamPath(fileNameOrURISegment);
			fileRenamed = getFileStreamPath(fileNameOrURISegment_desired);
		} else {
			fileToRename = new File(getExternalFilesDir(null), fileNameOrURISegment);
			fileRenamed = new File(getExternalFilesDir(null), fileNameOrURISegment_desired);
		}

		// Nothing happens unless the source is an existing regular file.
		if (fileToRename.isFile() && fileToRename.exists()) {
			fileToRename.renameTo(fileRenamed);
		}
	}

	
	/**
	 * readFrom 1 copies from assets and 2 downloads from the URL. objectType 1 writes to internal
	 * files, anything else to the external files dir. Returns true at once if the target already
	 * exists, without reading anything.
	 */
	private boolean createFileFrom(int readFrom, String filename, int objectType) {
		boolean result = false;
		
		if(readFrom!=1&&readFrom!=2) return false;
		if(filename==null || filename.length()<1) return result;
		
		// Since a bare name without a slash yields null, even asset names need a path prefix here.
		// Only the last segment is used as the asset name.
		String fileNameOrURISegment = MainActivity.getFileNameFromURL(filename);
		if(fileNameOrURISegment==null || fileNameOrURISegment.length()<1) return result;
		
		File file = null;
		if(objectType==1) {
			file = getFileStreamPath(fileNameOrURISegment);
		} else {
			file = new File(getExternalFilesDir(null), fileNameOrURISegment);
		}
		if(file!=null && !file.exists()) {
			BufferedInputStream bufferedin = null;
			BufferedOutputStream outputstream = null;
			try {
				if(readFrom==1) {
					AssetManager am = getResources().getAssets();
					bufferedin = new BufferedInputStream(am.open(fileNameOrURISegment));
			   	} else {
			   		if(!networkConnected()) return result;
					URL openURL = new URL(filename);
					bufferedin = new BufferedInputStream(openURL.openStream());
			   	}
				outputstream = null;
				file.createNewFile();
				
				outputstream = new BufferedOutputStream(new FileOutputStream((objectType==1?getFilesDir():getExternalFilesDir(null))+"/"+fileNameOrURISegment));
				byte dataBuffer[] = new byte[1024];
				int bytesNum = 0;
				while((bytesNum = bufferedin.read(dataBuffer, 0, 1024))!=-1) {
					outputstream.write(dataBuffer, 0, bytesNum);
				}
				result = true;
			} catch (Exception e) {
				
			}
			try {
				if(outputstream!=null) {
					outputstream.close();
					outputstream = null;
				}
				if(bufferedin!=null) {
					bufferedin.close();
					bufferedin = null;
				}
			} catch(Exception e) {

			}
			
			return result;
		}
		
		// the file is already there
		return true;
	}
	
	/**
	 * Returns true once the request is handed over, even if another download is running and this
	 * one is ignored.
	 */
	private boolean createBigFileFrom(String filename, String fileNameExpected, int fileNumberExpected, boolean fileMoved_useWebLocationIfRequestFailed) {
		if(filename==null || filename.length()<1) return false;
		if(fileNameExpected==null || fileNameExpected.length()<1) return false;
		
		startThreadDownload(filename, fileNameExpected, fileNumberExpected, fileMoved_useWebLocationIfRequestFailed);
		return true;
	}
	
	ThreadDownload threadDownload;
	
	/**
	 * Only one download runs at a time. stopThreadDownload() must clear the field before another
	 * can start.
	 */
	public void startThreadDownload(String downloadURLString, String fileNameOrURISegment, int downloadType, boolean downloadThenOpen) {
		if(threadDownload==null) {
			threadDownload = new ThreadDownload();
			threadDownload.setDownloadData(downloadURLString, fileNameOrURISegment, downloadType, downloadThenOpen);
			threadDownload.start();
		}
	}
	
	public void stopThreadDownload() {
		if(threadDownload!=null) {
			threadDownload.cancel();
			threadDownload = null;
		}
	}

	/**
	 * The assets are read first and the web second, so the web can only override a newer asset
	 * date. Returns 0 when neither beats arrN[0].
	 */
	public int readXMLs(int[] arrN) {
		int result = 0;

		result = readXML(1,arrN,result);
		result = readXML(2,arrN,result);
		
		return result;
	}

	/**
	 * arrN must hold at least three entries: arrN[0] is the baseline to beat, and arrN[1] and
	 * arrN[2] receive the date read from assets and web. The result is the source whose date won,
	 * or resultBefore if this source did not win.
	 */
	public int readXML(int readFrom,int[] arrN,int resultBefore) {

		int result = resultBefore;
		// The comparison is against the winner so far, so the web copy replaces the asset data
		// only when its date is strictly greater.
		int comparedN = arrN[result];

		String xmlFileName = getResources().getString(R.string.xml_file_name);

		InputStream xmlInputStream = null;
		try {
			if(readFrom==1) {
				AssetManager am = getResources().getAssets();
				xmlInputStream = am.open(xmlFileName);
			} else if(readFrom==2) {
				if(readXMLFromWeb) return result;
				if(!networkConnected()) return result;

				String xmlDownloadLink = getResources().getString(R.string.xml_file_uri)+xmlFileName;

				URL xmlDownloadURL = new URL(xmlDownloadLink);
				URLConnection connection = xmlDownloadURL.openConnection();
				// Each timeout is 2000 ms, which limits how long a slow server can stall this
				// call.
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(2000);
				xmlInputStream = connection.getInputStream();
			} else {
				return result;
			}

			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(xmlInputStream, null);

            int eventType = xmlPullParser.getEventType();
            SenaUtilDocument senaUtilDocument = null;
            // Documents go to the list of the most recent wds, wc or wa tag. Documents before any
            // of these go to WDS.
            int xmlTagTypeIndex = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                if(eventType == XmlPullParser.START_DOCUMENT) {
                	// Once the web document starts parsing, later web reads return at once until
                	// initialize() clears the flag.
                	if(readFrom==2) readXMLFromWeb = true;
                } else if(eventType == XmlPullParser.START_TAG) {
                	name = xmlPullParser.getName();
                	for(int i=0; i<xmlPullParser.getAttributeCount(); i++) {
                	}
                	
                	if(name.equals(getResources().getString(R.string.xml_tag_swa))) {
                		String appVersion = null;
                		
                		for(int i=0; i<xmlPullParser.getAttributeCount(); i++) {
                    		if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_swa_date))) {
                    			// A non-numeric date throws into the outer catch, which ends this
                    			// source with the result reached so far.
                    			arrN[readFrom] = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                        	} else if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_swa_app_version))) {
                        		appVersion = xmlPullParser.getAttributeValue(i);
                        	}
					    }

                		// stop when this source is not newer than the one already read
                		if(comparedN>=arrN[readFrom]) break;
                		
                		// This is called only once this source has won, before any of its document
                		// entries are added.
                		data.initializeQuickStartGuideAndManualURLs();
                		
                		comparedN = arrN[readFrom];
                		appVerLatest = appVersion;
                		result = readFrom;
                	} else {
                		if(name.equals(getResources().getString(R.string.xml_tag_wds))) {
                			xmlTagTypeIndex = 0;
                		} else if(name.equals(getResources().getString(R.string.xml_tag_wc))) {
                			xmlTagTypeIndex = 1;
                		} else if(name.equals(getResources().getString(R.string.xml_tag_wa))) {
                			xmlTagTypeIndex = 2;
                		} else if(name.equals(getResources().getString(R.string.xml_tag_document))) {
                			senaUtilDocument = new SenaUtilDocument();
                			
            				for(int i=0; i<xmlPullParser.getAttributeCount(); i++) {
                        		if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_document_language))) {
                        			senaUtilDocument.language = xmlPullParser.getAttributeValue(i);
                            	} else if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_document_url))) {
                            		senaUtilDocument.url = xmlPullParser.getAttributeValue(i);
                            	} else if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_document_size))) {
                            		senaUtilDocument.size = xmlPullParser.getAttributeValue(i);
                            	}
                            }
                		}
                	}
                } else if(eventType == XmlPullParser.END_TAG) {
                	name = xmlPullParser.getName();
                	if(name.equals(getResources().getString(R.string.xml_tag_document)) && senaUtilDocument!=null) {
                		switch (xmlTagTypeIndex) {
							case 0:
								data.quickStartGuideURLsWDS.add(senaUtilDocument);
								break;
							case 1:
								data.quickStartGuideURLsWC.add(senaUtilDocument);
								break;
							default:
								data.quickStartGuideURLsWA.add(senaUtilDocument);
								break;
						}
                		senaUtilDocument = null;
                	}
                }
                
                eventType = xmlPullParser.next();
            }
            
            if(xmlInputStream!=null) {
            	xmlInputStream.close();
			}
			
		} catch (Exception e) {
			
		}
		
		return result;
	}

	/**
	 * Preferences are saved only if either flag changed. A checked box means the terms are not
	 * shown on start-up. If the box is missing, the stored setting is kept.
	 */
	public boolean checkTermsAndConditions(boolean termsAndConditionsAccepted) {
		boolean save = false;

		if(termsAndConditionsAccepted!=this.termsAndConditionsAccepted) {
			this.termsAndConditionsAccepted = termsAndConditionsAccepted;
			save = true;
		}
		
		boolean showTermsAndConditionsOnStartUp = this.showTermsAndConditionsOnStartUp;
		
		try {
			showTermsAndConditionsOnStartUp = !cbTermsAndConditions.isChecked();
		} catch(Exception e) {
			
		}
		
		if(showTermsAndConditionsOnStartUp!=this.showTermsAndConditionsOnStartUp) {
			this.showTermsAndConditionsOnStartUp = showTermsAndConditionsOnStartUp;
			save = true;
		}
		
		if(save) {
			savePreferences();
		}
		
		// This is cleared on every call, whatever the user chose.
		termsAndConditionsNeedCallingOnStartUp = false;
		
		return this.termsAndConditionsAccepted;
	}
	
	CheckBox cbTermsAndConditions;
	
	static String getAssetsPathFromURL(String URLString,int calledFrom) {
		String assetsPathFromURL = null;

		if(URLString==null||URLString.length()<1) return assetsPathFromURL;

		int useIndex = URLString.length()-1;
		int index = 0;
		for(int i=0; i<calledFrom; i++) {
			index = URLString.lastIndexOf('/', useIndex);
			useIndex = index - 1;

			if(index == -1) {
				return assetsPathFromURL;
			} else if(i<calledFrom-1&&index==0) {
				return assetsPathFromURL;
			}
		}
		assetsPathFromURL = URLString.substring(index+1);

		return assetsPathFromURL;
	}
	
	static String getFileNameFromURL(String URLString) {
		String fileNameFromURL = null;

		if(URLString==null||URLString.length()<1) return fileNameFromURL;

		int index = URLString.lastIndexOf('/');
		if(index == -1) {
			return fileNameFromURL;
		}
		if(index == URLString.length()-1) {
			return fileNameFromURL;
		}

		fileNameFromURL = URLString.substring(index+1);

		return fileNameFromURL;
	}

	public void connectAP() {
		// Does nothing unless an access point inside the scanned list is selected.
		if(0<=data.apIndexSelected&&data.apIndexSelected<data.scannedAPs.size()) {
			SenaUtilAP scannedAP = data.scannedAPs.get(data.apIndexSelected);
			showProgressBar(2, null);
			
			AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
			intentAsyncTaskWDSRequest.setType(103);
			intentAsyncTaskWDSRequest.strArg1 = scannedAP.ssid;
			// A password is sent only for encrypted access points.
			if(scannedAP.encryption) {
				intentAsyncTaskWDSRequest.strArg2 = data.apPassword;
			} else {
				intentAsyncTaskWDSRequest.strArg2 = null;
			}
			intentAsyncTaskWDSRequest.execute();
		}
	}
	
	public void scanAP() {
		// The selection and password are cleared before redrawing, so the list shows no stale
		// choice while the scan runs.
		data.scannedAPs.clear();
		data.apIndexSelected = -1;
		data.apPassword = null;
		
		redrawWDSAPModeSelectAP();
		
		showProgressBar(2, null);
		
		AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
		intentAsyncTaskWDSRequest.setType(101);
		intentAsyncTaskWDSRequest.execute();
	}
}
