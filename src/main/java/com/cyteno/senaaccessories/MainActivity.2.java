package com.cyteno.senaaccessories;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilAP;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.ui.CloseAnimation;
import com.cyteno.senautilplus.ui.OpenAnimation;
import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Thresholds in pixels, compared against the offset from the down point.
	 */
	public static float scrollLimitX = 8f;
	public static float scrollLimitY = 40f;
	
	public SenaUtilData data;

	/**
	 * Slide position of a fully open menu. Positions are clamped to 0..this value, and half of it
	 * is the snap point.
	 */
	static float SUP_SLIDE_MENU_RATIO = 1f;
	/**
	 * Close duration at full open; it scales with the position, so 0.5 gives 125.
	 */
	static float SUP_SLIDE_MENU_DURATION = 250;
	
	private int mainWidth;
	private float currentSlidePosition;
	private float slidePosition; //0~1.0
	private int slideMenuWidth;
	public boolean isSlideMenuExpanded;
	private LinearLayout llMain;
	/**
	 * Static, so both touch listeners share these gesture flags.
	 */
	private static boolean scrolling;
	private static boolean scrollingChecked;
	private static boolean scrollingY;
	private static boolean scrollingYEnabled;
	private static boolean downChecked;
	public boolean btWDSClicked;

	public int mode; // 1: wds mode, 6: profile mode
	
	public int modeWDS;
	
	// Main Handler Message
	private final int HANDLER_REFRESH_PROFILE_PAGE = 7;
	private final int HANDLER_PROFILE_REGISTRATION_DIALOG = 8;
	private final int HANDLER_WDS_UPDATE_PROGRESS = 10;
	private final int HANDLER_DOWNLOAD_SUCCEEDED = 11;
	private final int HANDLER_DOWNLOAD_FAILED = 12;
	private final int HANDLER_DOWNLOAD_CANCELLED = 13;
	
	int wdsPacketRetriedCountLimit;
	int wdsPacketRetriedCount;
	boolean wdsUpdating;
	
	public ThreadWDSPacket threadWDSPacket;
	
	int downloadType; // 0:wds, 1:wc, 2:wa
	boolean downloadThenOpen;
	
	BroadcastReceiver broadcastReceiver = null;

	ArrayList<String> webViewURLs = null;

	boolean hideProgressIndicator = false;

	boolean readXMLFromWeb = false;
	
	boolean networkConnectedStatusOnPause = false;	
	boolean paused = false;
	
    /**
     * Receives the result of each AsyncTaskWDSRequest, keyed by its type in msg.what. Setup runs
     * 10001 → 106 → 107 → 108 → 124 → 109 → 114. The ping chain runs 116 → 117 → 118 → 126 → 119.
     * On failure a step resends its own type while wdsPacketRetriedCount <
     * wdsPacketRetriedCountLimit. Once the retries are used up it still moves on to the next type,
     * so a failing step never stops the chain.
     */
    Handler handler = new Handler() {

		public void handleMessage(Message msg) {
	        switch (msg.what) {
        		
	        case HANDLER_REFRESH_PROFILE_PAGE:
	        	showProgressBar(2, null);
	        	redrawProfilePage();
	        	savePreferences();
	        	hideProgressBar();
	        	break;

	        case HANDLER_PROFILE_REGISTRATION_DIALOG:
	        	openProfileRegistrationDialog();
	        	break;

	        case HANDLER_WDS_UPDATE_PROGRESS:
	        	// msg.obj must carry a non-null Integer; this case has no try block.
	        	int battery = (Integer)msg.obj;
	        	redrawWDSWifiModeUpdating(battery);
	        	break;

	       	case HANDLER_DOWNLOAD_SUCCEEDED:
	       	{
	        	String filename = null;
	        	if (downloadType == 0) { // wds
	        		filename = getResources().getString(R.string.qsg_wds_backup_file_name);
	        		data.quickStartGuideURLWDS = data.getQuickStartGuideURLWDS();
	        	} else if (downloadType == 1) { // wc
	        		filename = getResources().getString(R.string.qsg_wc_backup_file_name);
	        		data.quickStartGuideURLWC = data.getQuickStartGuideURLWC();
	        	} else { // wa
	        		filename = getResources().getString(R.string.qsg_wa_backup_file_name);
	        		data.quickStartGuideURLWA = data.getQuickStartGuideURLWA();
	        	}
	        	deleteFileWithName(filename,2);
        		savePreferences();

        		// Copied before initializeDownloadData so showPDFFileExisting gets the type and
        		// flag this download started with.
        		int dType = downloadType;
        		boolean dDown = downloadThenOpen;
        		
        		initializeDownloadData();
        		
        		hideProgressBar();
        		
        		if (dDown)
        			showPDFFileExisting(dType);
	       	}
	        	break;

	        case HANDLER_DOWNLOAD_FAILED:
	        case HANDLER_DOWNLOAD_CANCELLED:
	        {
        		int dType = downloadType;
        		boolean dDown = downloadThenOpen;
        		
        		initializeDownloadData();
        		
        		hideProgressBar();
        		if (msg.what == HANDLER_DOWNLOAD_FAILED) {
            		openMessageDialog(getResources().getString(R.string.dialog_message_download_failed));
        		}
        		
        		if (dDown)
        			showPDFFileExisting(dType);
	        }
	        	break;
	        	
	        case 101: // Read scanned access points
		        // Any exception ends the case silently, and the steps after the throw point
		        // (redraw, hideProgressBar) do not run. The same holds for every case below that
		        // has a try block.
		        try {
		        	String jsonString = (String)msg.obj;
		        	if (jsonString != null) {
		        		// Each record starts with a "-" line and is followed by "KEY|value" lines.
		        		// Each substring offset equals its prefix length, e.g. "ADDRESS|" is 8
		        		// characters. A record is added to scannedAPs only when its QUALITY line
		        		// arrives, so QUALITY must be the last field of every record.
		        		String[] lines = jsonString.split("\n");
		        		SenaUtilAP newAP = null;
		        		for (int i = 0; i < lines.length; i++) {
		        			if (lines[i].equals("-")) {
		        				newAP = new SenaUtilAP();
		        			} else if (lines[i].startsWith("ADDRESS|")) {
		        				newAP.bdAddress = lines[i].substring(8);
		        			} else if (lines[i].startsWith("ESSID|")) {
		        				newAP.ssid = lines[i].substring(6);
		        			} else if (lines[i].startsWith("PROTOCOL|")) {
		        				newAP.protocol = lines[i].substring(9);
		        			} else if (lines[i].startsWith("FREQUENCY|")) {
		        				newAP.frequency = lines[i].substring(10);
		        			} else if (lines[i].startsWith("ENCRYPTION|")) {
		        				String encStr = lines[i].substring(11);
		        				// Only "on", in any case, counts as encrypted; every other value
		        				// is false.
		        				if (encStr.equalsIgnoreCase("on"))
		        					newAP.encryption = true;
		        				else
		        					newAP.encryption = false;
		        			} else if (lines[i].startsWith("BITRATES|")) {
		        				newAP.frequency = lines[i].substring(9);
		        			} else if (lines[i].startsWith("QUALITY|")) {
		        				newAP.frequency = lines[i].substring(8);
		        				data.scannedAPs.add(newAP);
		        			}
		        		}
		        	}
		        	redrawWDSAPModeSelectAP();
		            hideProgressBar();
		        } catch (Exception e) {}
		        break;

	        case 103: // connect to access point
	        	try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String ssid = response.substring(preset.length());
	        	        	success = true;
	        	        }
	        		} else {
	        			// A null response counts as success, so the packet listener is still
	        			// started.
	        			success = true;
	        		}
	        		hideProgressBar();
	        		if (success) {
	        			startWDSPacket(6000, true, 10);
	        		}
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 106: // get wds wifi mode settings
	        case 116: // do ping
		        try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
	        	        	String[] lines = value.split("\\|");
	        	        	// At least two fields are needed: the current and the latest BT WDS
	        	        	// version, then an optional mode. "N/A" is stored as null. Success
	        	        	// needs both versions present.
	        	        	if (lines.length < 2)
	        	        		success = false;
	        	        	else {

	        	        		// init SenaWDSWifiMode variables
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 0;
	    	        			
	        	        		for (int i = 0; i < lines.length; i++) {
	        	        			if (i == 0) { // BT WDS
	        	        				if (lines[i] == null || lines[i].equals("N/A")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent = null;
	        	        				} else {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent = lines[i]; 
	        	        				}
	        	        			} else if (i == 1) { // BT WDS Latest
	        	        				if (lines[i] == null || lines[i].equals("N/A")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest = null; 
	        	        				} else {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest = lines[i];
	        	        				}
	        	        			} else if (i == 2) { // Mode
	        	        				if (lines[i] != null && lines[i].equals("1")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 1;
	        	        				} else if (lines[i] != null && lines[i].equals("0")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 0;
	        	        				} else if (lines[i] != null && lines[i].equals("2")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 2;
	        	        				} else if (lines[i] != null && lines[i].equals("3")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 3;
	        	        				} else if (lines[i] != null && lines[i].equals("4")) {
	        	        					data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 4;
	        	        				}
	        	        			}
	        	        		}
	        	        		if (lines[0] != null && !lines[0].equals("N/A") &&
	        	        			lines[1] != null && !lines[1].equals("N/A")) {
	        	        			success = true;
	        	        		}
	        	        	}
	        	        } else {
	                		// An ERROR reply clears both versions but counts as success, so the
	                		// setup chain goes on to 107.
	                		String preset2 = "ERROR|";
	                		if(response.startsWith(preset2, 0)) {
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent = null; 
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest = null;
	    	        			success = true;
	                		}
	        	        }
	        		}

	        		// 106 belongs to the setup chain; 116 is the same reply inside the ping chain,
	        		// which only redraws and continues.
	        		if (msg.what == 106) {
		        		if (success) {
		        			// get hs version		        			
		    				setWdsPacketRetriedCount();
		    				showProgressBar(2,null);
		    				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		    				request.setType(107);
		    				request.execute();
		        		} else {
		        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
		        				wdsPacketRetriedCount++;
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						showProgressBar(2,null);
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(106);
		        						request.execute();
		        					}
		        				}, 1000);
		        			} else {
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						setWdsPacketRetriedCount();
		        						showProgressBar(2,null);
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(107);
		        						request.execute();
		        					}
		        				}, 1000);
		        			}
		        		}
	        		} else {
	        			
	                	redrawWDSPageJust();
	        			                	
	    				if (data.wdsDoPing) {
	    	    				handler.postDelayed(new Runnable() {
	    	    					public void run() {
	    	    						setWdsPacketRetriedCount();
	    	    						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
	    	    						request.setType(117);
	    	    						request.execute();
	    	    					}
	    	    	    		}, 1000);				
	    				}	        			
	        		}
	        	} catch (Exception e) {}
	        	break;

	        case 107: // get hs version
	        case 117: // do ping
		        try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
		        	        String[] lines = value.split("\\|");
		        	        // Two to four fields: current and latest headset version, an optional
		        	        // product ID, and an optional language code at index 3.
		        	        if (lines.length != 2 && lines.length != 3 && lines.length != 4) {
		        	        	success = false;
		        	        } else {
		        	            	// init
		        	            	data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsLanguage = 0;
				        	    	for (int i = 0; i < lines.length; i++) {
				        	    		if (i == 0) { // HS Version
				        	    			if (lines[i] == null || lines[i].equals("N/A")) {
				        	    				data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent = null;
				        	    			} else {
				        	    				data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent = lines[i];
				        	    			}
				        	    		} else if (i == 1) { // HS Version Latest
				        	    			if (lines[i] == null || lines[i].equals("N/A")) {
				        	    				data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest = null;
				        	    			} else {
				        	    				data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest = lines[i];
				        	    			}
				        	    		} else if (i == 2) { // HS Product ID
				        	    			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsProductID = lines[i];
				        	    		} else {
				        	    			data.getHSLanguageFromCode(lines[i],data.wdsWifiModeSelectedIndex);
				        	    		}
				        	        }
		        	        	
		        	        	if (lines[0] == null || lines[0].equals("N/A") ||
		        	        		lines[1] == null || lines[1].equals("N/A")) {
		        	        		
		        	        	} else {
		        	        		success = true;
		        	        	}		        	        	
		        	        }
	                	} else {
	                		String preset2 = "ERROR|";
	                		// As with 106, an ERROR reply clears the versions and still counts as
	                		// success.
	                		if(response.startsWith(preset2, 0)) {
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent = null;
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest = null;
	    	        			success = true;
	                		}
	                    }
	        		}
	        		
	        		if (msg.what == 107) {
		        		if (success) {
		        			// get blutooth setting from current access point
		        			setWdsPacketRetriedCount(4);
		        			showProgressBar(2,null);
		        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        			request.setType(108);
		        			request.execute();
		        		} else {
		        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
		        				wdsPacketRetriedCount++;
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						showProgressBar(2,null);
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(107);
		        						request.execute();
		        					}
		        				}, 1000);
		        			} else {
		        				setWdsPacketRetriedCount(4);
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						showProgressBar(2,null);
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(108);
		        						request.execute();
		        					}
		        				}, 1000);
		        			}		        			
		        		}
	        		} else {
	        			
	                	redrawWDSPageJust();
	        			
	        			if (data.wdsDoPing) {
		        			handler.postDelayed(new Runnable() {
		        				public void run() {
		        					setWdsPacketRetriedCount();
		        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        					request.setType(118);
		        					request.execute();
		        					
		        				}		
		        			}, 1000);
		        		}		        			
	        		}
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 108: // get blutooth setting from current access point
	        case 118: // do ping
		        try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
	        	        	// Only an exact "0" or "1" succeeds; a null response leaves success
	        	        	// false.
	        	        	if (value.equals("0")) {
	        	        		data.wdsAutoUpdate = false;
	        	        		success = true;
	        	        	} else if (value.equals("1")) {
	        	        		data.wdsAutoUpdate = true;
	        	        		success = true;
	        	        	} else {
	        	        		success = false;
	        	        	}
	        	        } else {
	        	        	success = false;
	        	        }
	        		}
		        		
	        		if (msg.what == 108) {
		        		if (success) {
		        			setWdsPacketRetriedCount();
		        			// get device ssid
		        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        			request.setType(124);
		        			request.execute();
		        		} else {
		        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
		        				wdsPacketRetriedCount++;
			        			handler.postDelayed(new Runnable() {
			        				public void run() {
			        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
			        					request.setType(108);
			        					request.execute();
			        				}
			        			}, 1000);
		        			} else {
		        				setWdsPacketRetriedCount(4);
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(124);
		        						request.execute();
		        					}
		        				}, 1000);
		        				
		        			}
		        		}
	        		} else {
	        			
	                	redrawWDSPageJust();
	        			
	        			if (data.wdsDoPing) {
	        				// In the ping chain, success continues to 126 after 1000 ms. Failure
	        				// requests status 114 at once and calls doPing.
	        				if (success) {
			        			handler.postDelayed(new Runnable() {
			        				public void run() {
			        					setWdsPacketRetriedCount();
			        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
			        					request.setType(126);
			        					request.execute();
			        				}
			        			}, 1000);
	        				} else {
	        					setWdsPacketRetriedCount();
	        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
	        					request.setType(114); // update device status
	        					request.execute();
	        					
			        			doPing();
	        				}
	        			}			        			
	        		}	        		
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 109: // get language: Move to WDS Mode Dashboard Page
	        case 119: // do ping
	        	try {
	        		boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
	        	        	
	        	        	int languageInt = data.getWDSLanguageFromCode(value);
	        	        	// -1 from getWDSLanguageFromCode means the code was not recognised,
	        	        	// and that counts as failure.
	        	        	if (languageInt != -1) {
	        	        		success = true;
	        	        	} else {
		        	        	success = false;
	        	        	}	        	        	
	        	        } else {
	        	        	success = false;
	        	        }
	        		}
	        		
	        		if (msg.what == 109) {
		        		if (success) {
		        			
		        			hideProgressBar();
		        			
		        			if (modeWDS == 4) { // Discover All APs
		        				moveToNextWDS();
		        			} else if (modeWDS == 0 || modeWDS == 1) {		        				
		                		moveToWDSWifiModeDashboard();

		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						setWdsPacketRetriedCount();
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(114);
	            						request.execute();
		        					}
		        				}, 1000);
		        				
		        			} else if (modeWDS == 8) { // Discover Specific AP
		        				moveToNextWDS();
		        			} else if (modeWDS == 10) { // WDS Mode Dashboard Page
		        				// A dashboard reached from source 2 is only redrawn; any other
		        				// source moves on to the settings page.
		        				if (!(data.wdsWifiModeDashboardFromWhere == 2)) {
			        				moveToWDSWifiModeSettings();

			        				handler.postDelayed(new Runnable() {
			        					public void run() {
				        					setWdsPacketRetriedCount();
				        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
				        	        		request.setType(114);
			        	        			request.execute();				        					
			        					}
			        				}, 1000);
		        				} else {
		        					redrawWDSWifiModeDashboard();

		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        							AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        	        		        request.setType(114);
		        	        				request.execute();
		        						}
		        					}, 1000);		        					
		        				}
		        			} else if (modeWDS == 13) {
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						setWdsPacketRetriedCount();
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(114);
		        						request.execute();
		        					}
		        				}, 1000);
		        			} else if (modeWDS == 12) {
		        				moveToPreviousWDS();
		        			} else {
		        				moveToWDSWifiModeSettings();
		        				
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						setWdsPacketRetriedCount();
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(114);
		        						request.execute();
		        					}		        					
		        				}, 1000);
		        			}
		        		} else {
		        			// Unlike the other steps, 109 is resent immediately with no 1000 ms
		        			// delay.
		        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
		        				wdsPacketRetriedCount++;
			        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(109);
		                		request.execute();
		        			} else {		        				
		        				hideProgressBar();
		        				
		        				// On page 4, running out of retries only hides the progress bar,
		        				// whereas success moves to the next page.
		        				if (modeWDS == 4) { // Discover All APs
		        				} else if (modeWDS == 0 || modeWDS == 1) {
		        					moveToWDSWifiModeDashboard();

		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        							AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        	        		        request.setType(114);
		        	        				request.execute();
		        						}
		        					}, 1000);
		        					
		        				} else if (modeWDS == 8) { // Discover Specific AP
		        					moveToNextWDS();
		        				} else if (modeWDS == 12) { // Update
		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        							AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        							request.setType(114);
		        							request.execute();
		        						}
		        					}, 1000); // call wds status
		        				} else if (modeWDS == 13) {
		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        							AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        							request.setType(114);
		        							request.execute();
		        						}
		        					}, 1000); // call wds status
		        				} else {
		        					moveToWDSWifiModeSettings();

		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        			        		AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        			        		request.setType(114);
		        			        		request.execute();
		        						}
		        					}, 1000);
		        				}
		        			}
		        		}
	        		} else {
	                	redrawWDSPageJust();

	        			// don't move to next wds for doping
	        			if (success) {
	        				if (data.wdsDoPing) {
		        				setWdsPacketRetriedCount();
		        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(114);
		        				request.execute();
		        				
		        				doPing();
	        				}
	        			} else {
	        				if (data.wdsDoPing) {
		        				setWdsPacketRetriedCount();
		        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(114);
		        				request.execute();
		        				
		        				doPing();
	        				}
	        			}
	        		}
	        	} catch (Exception e) {}	        	
	        	break;
	        	
	        case 110: // set AutoUpdate
	        	try {
	        		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			// The reply must echo the key "autoupdate" and end in "0" or "1"; anything
	        			// else shows the failure toast.
	        			String preset = "SUCCESS|autoupdate|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
	        	        	if (value.equals("0")) {
	        	        		data.wdsAutoUpdate = false;
	        	        		success = true;
	        	        	} else if (value.equals("1")) {
	        	        		data.wdsAutoUpdate = true;
	        	        		success = true;
	        	        	}	        	        	
	        	        }
	        		}
	        		
	        		if (!success) {
	        			Toast.makeText(MainActivity.this, getResources().getString(R.string.apply_device_setting_failed), Toast.LENGTH_LONG).show();
	        		}
	        		
	        		if (mode == 1) {
	        			if (modeWDS == 6) { // WDS AP Mode Settings Page
	        				redrawWDSAPModeSettings();
	        			} else if (modeWDS == 11) { // WDS WiFi Mode Settings Page
	        				redrawWDSWifiModeSettings();
	        			}
	        		}
	        		
	        		hideProgressBar();
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 111: // set Language
	        	try {
	        		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|language|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
	        	        	int lang = data.getWDSLanguageFromCode(value);
	        	        	if (lang != -1) {
	        	        		success = true;
	        	        	}
	        	        }
	        		}
	        		
	        		if (!success) {
	        			Toast.makeText(MainActivity.this, getResources().getString(R.string.apply_device_setting_failed), Toast.LENGTH_LONG).show();
	        		}
	        		
	        		if (mode == 1) {
	        			if (modeWDS == 6) { // WDS AP Mode Settings Page
	        				redrawWDSAPModeSettings();
	        			} else if (modeWDS == 11) { // WDS WiFi Mode Settings Page
	        				
	        				// Units that support a unit language are redrawn after 5000 ms. The
	        				// break skips the hideProgressBar below, so the bar stays up until the
	        				// delayed runnable hides it.
	        				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).supportUnitLanguage()) {
	        					handler.postDelayed(new Runnable() {
	        						public void run() {
	        							redrawWDSWifiModeSettings();
	        							hideProgressBar();
	        						}
	        					}, 5000);
	        					break;
	        				} else {
	        					redrawWDSWifiModeSettings();
	        				}
	        			}
	        		}
	        		
	        		hideProgressBar();
	        		
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 112: // add device	        	
	        	try {
	        		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		String errorMessage = null;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
        	        	if (response.startsWith(preset, 0)) {
        	        		success = true;
        	        	} else {
        	        		String preset2 = "ERROR|";
        	                if(response.startsWith(preset2, 0)) {
        	    	        	String value = response.substring(preset2.length());
        	    	        	errorMessage = value;
        	                }
        	        	}
	        		} else {
	        			// A null response counts as success, as in 103.
	        			success = true;
	        		}

	        		if (success) {
		        		try { 
		        			// If the selected index is out of range, get throws before wdsDoPing
		        			// is cleared. The target then becomes null and pinging keeps its
		        			// previous state.
		        			data.wdsWifiModeTarget = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid;
		        			data.wdsDoPing = false;
		        		} catch (Exception e) { 
		        			data.wdsWifiModeTarget = null;
		        		} 
			        		
		        		// On update page 12 the view stays put; other pages move on.
		        		if (modeWDS != 12) {
		        			moveToNextWDS();
		        		}
			        		
		        		hideProgressBar();
			        		
		        		handler.postDelayed(new Runnable() {
		        			public void run() {
		        				setWdsPacketRetriedCount();
		        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(114);
		        				request.execute();
		        			}
		        		}, 2000);
	        		} else {
	        				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        				
	                   		hideProgressBar();
	        						
	        				if (errorMessage != null && errorMessage.length() > 0) {
	        					openMessageDialog(errorMessage);
	        				}
	        						
	        				if (modeWDS == 12) { // WDS Mode Dashboard Page
	        					// The target is saved before moveToWDSPage and written back after
	        					// it, so leaving the page leaves wdsWifiModeTarget as it was.
	        					String targetTemp = data.wdsWifiModeTarget;
	        					moveToWDSPage(true);
	        					data.wdsWifiModeTarget = targetTemp;
	        				}
	        			}

	        	} catch (Exception e) {}
	        	break;

	        case 113: // Add Device with Bluetooth Address
	        	try {
		    		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		String errorMessage = null;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	success = true;
	        	        } else {
	        	        	String preset2 = "ERROR|";
	        	                if(response.startsWith(preset2, 0)) {
	        	    	        	String value = response.substring(preset2.length());
	        	    	        	errorMessage = value;
	        	                }
	        	        }
	        		} else {
	        			success = true;
	        		}
			
			        if (success) {
				        	try { 
		        				data.wdsWifiModeTarget = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid;
				        	data.wdsDoPing = false;
				        	} catch (Exception e) { 
				        		data.wdsWifiModeTarget = null;
				        	} 
				        	
				        	moveToNextWDS();
				        	
				        	hideProgressBar();
				        	
				        	handler.postDelayed(new Runnable() {
				        		public void run() {
				        			setWdsPacketRetriedCount();
				        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
				        			request.setType(114);
				        			request.execute();
				        		}
				        	}, 2000);
			        } else {
		    					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    					
		    					hideProgressBar();
		    					
		    					if (errorMessage != null && errorMessage.length() > 0) {
		    						openMessageDialog(errorMessage);
		    					}
			        }
	        	} catch (Exception e) {}
	    		
	        	break;
	        	
	        case 114: // get wds status
	        	try {
	        		boolean doNext = false;
	        		String response = (String)msg.obj;
	        		int updateStatus = -1;
	        		int progress = -1;
	        		int stepsCount = -1;
	        		int stepCurrent = -1;
	        		if (response != null) {
	        			// Checked before preset2 because "SUCCESS|IDLE" is a prefix of this
	        			// string; testing preset2 first would read a BT firmware error as plain
	        			// idle. updateStatus codes: 0 idle, 1 app, 2 BT firmware, 3 cradle
	        			// firmware, and 4 (BT error) only while on update page 12.
	        			String preset = "SUCCESS|IDLE|UPDATE_BT_FW_ERROR";
	        			String preset2 = "SUCCESS|IDLE";
	        			String preset3 = "SUCCESS|UPDATE_APP";
	        			String preset4 = "SUCCESS|UPDATE_BT_FW|";
	        			String preset5 = "SUCCESS|UPDATE_CRADLE_FW|";
	        	        if(response.startsWith(preset, 0)) { //error
	        	        	if (modeWDS == 12) {
	        	        		updateStatus = 4;
	        	        	} else {
	        	        		updateStatus = 0;
	        	        	}
	        	        } else if(response.startsWith(preset2, 0)) { //idle
        	        		updateStatus = 0;
	        	        } else if(response.startsWith(preset3, 0)) { //app
	        	        	updateStatus = 1;
             	        } else if(response.startsWith(preset4, 0)) { //bt
	        	        	String sub = response.substring(preset4.length());
	        	        	String[] lines = sub.split("\\|");
	        	        	// Exactly five fields are needed. Index 1 is progress, 3 is the
	        	        	// current step and 4 is the step count; 0 and 2 are ignored. For
	        	        	// "SUCCESS|UPDATE_BT_FW|x|40|x|1|3" that gives progress 40, step 1 of
	        	        	// 3. A non-numeric field throws, and the catch drops the whole case
	        	        	// without storing any status.
	        	        	if (lines.length == 5) {
	        	        		data.wdsDoPing = false;
	        	        		progress = Integer.parseInt(lines[1]);
	        	        		stepCurrent = Integer.parseInt(lines[3]);
	        	        		stepsCount = Integer.parseInt(lines[4]);
	        	        		doNext = true;
	        	        	}
	        	        	// A fresh BT update report re-arms the BT error dialog, so it can open
	        	        	// again on a later error.
	        	        	data.wdsUpdateBtErrorDialogOpened = false;
	        	        	updateStatus = 2;
	        	        } else if(response.startsWith(preset5, 0)) { //cradle
	        	        	String sub = response.substring(preset5.length());
	        	        	String[] lines = sub.split("\\|");
	        	        	if (lines.length == 5) {
	        	        		data.wdsDoPing = false;
	        	        		progress = Integer.parseInt(lines[1]);
	        	        		stepCurrent = Integer.parseInt(lines[3]);
	        	        		// The reported count is raised by one, so a reported 2 is stored
	        	        		// as 3.
	        	        		stepsCount = Integer.parseInt(lines[4]) + 1;
	        	        		
	        	        		// An all-zero report keeps the previous poll's values instead of
	        	        		// resetting the progress display.
	        	        		if (progress == 0 && stepCurrent == 0 && stepsCount == 0) {
	        	        			progress = data.wdsUpdateStepProgress;
	        	        			stepsCount = data.wdsUpdateStepsCount;
	        	        			stepCurrent = data.wdsUpdateStepCurrent;
	        	        		}
	        	        		// Completion test: a cradle update was already running, the step
	        	        		// is the last one (stepCurrent == stepsCount - 1), and both the
	        	        		// step and a progress of 100 are unchanged since the previous
	        	        		// poll. For example, stepsCount 3, stepCurrent 2 and progress 100
	        	        		// on two polls in a row. The break leaves the switch, so the
	        	        		// status fields below keep their previous values and polling
	        	        		// stops.
	        	        		if ((3 == data.wdsUpdateStatus) && (stepCurrent == (stepsCount - 1)) && (stepCurrent == data.wdsUpdateStepCurrent) && (progress == 100) && (progress == data.wdsUpdateStepProgress)) {
	        	        			startWDSPacket(30000, true, 10, true, true);
		        	        		hideProgressBar();
		        	        		break;
	        	        		}
	        	        	}
	        	        	updateStatus = 3;
	        	        	doNext = true;
	        	        }
	        		} else {
	        			// A null response during a cradle update is retried at once with no delay.
	        			// Once the retries run out, the packet listener is restarted and this case
	        			// ends without storing a status.
	        			if (data.wdsUpdateStatus == 3) {
	        				if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
	        					wdsPacketRetriedCount++;
	        					
	        					// call wds status
	        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
	        					request.setType(114);
	        					request.execute();
	        					
	        					break;
	            			} else {
	            				startWDSPacket(30000, true, 10, true, true);
	            				
	            				hideProgressBar();
	            				
	            				break;
	            			}
	        			}
	        		}
	        		
	        		// Stored even when the response was null or matched no preset. In that case
	        		// updateStatus is -1, which sends page 11 and page 13 back to the previous
	        		// page and makes page 12 retry.
	        		data.wdsUpdateStatus = updateStatus;
	        		// The expected status is kept equal to the last stored status.
	        		data.wdsUpdateStatusExpected = updateStatus;
	        		data.wdsUpdateStepProgress = progress;
	        		data.wdsUpdateStepsCount = stepsCount;
	        		data.wdsUpdateStepCurrent = stepCurrent;
	        		
	        		if (mode == 1) {
		        		if (modeWDS == 0 || modeWDS == 1) {
		        			
		        		} else if (modeWDS == 7) { // connected access point
		        			moveToWDSAPModeConnectedAP();
		        		} else if (modeWDS == 10) { // wds wifi mode dashboard
	    					if (data.wdsUpdateStatus == 0) { // none
	    						hideProgressBar();
	    						
	    						// The index is checked first because 10001 can set it to -1.
	    						if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
		    						if (data.wdsWifiModeDashboardFromWhere == 1) { // from 'Next'
		    							moveToWDSWifiModeSettings();
		    						}
	    						}
	    					} else if (data.wdsUpdateStatus == 2 || data.wdsUpdateStatus == 3) { // bt updating or cradle updating
	    						moveToNextWDS();
	    						// get wds status
			        			handler.postDelayed(new Runnable() {
			        				public void run() {
			        					setWdsPacketRetriedCount();
			        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
			        	        		request.setType(114);
			        	        		request.execute();
			        				}
			        			}, 1000);
	    					}
		        		} else if (modeWDS == 11) {
		        			if (data.wdsUpdateStatus == 0) {
		        				redrawWDSWifiModeSettings();
		        			} else {
		        				moveToPreviousWDS();
		        			}
		        		} else if (modeWDS == 13) {
		        			// hs reconnect
		        			if (data.wdsUpdateStatus == 2 || data.wdsUpdateStatus == 3) {
		        				moveToNextWDS();
			        			// get wds status
			        			handler.postDelayed(new Runnable() {
			        				public void run() {
			        					hideProgressBar();
			        					setWdsPacketRetriedCount();
			        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
			        	        		request.setType(114);
			        	        		request.execute();
			        				}
			        			}, 1000);
		        			} else if (data.wdsUpdateStatus == 0) {
		        				if (btWDSClicked) {
		        					moveToPreviousWDS();	    						        					
		        					doPing(0);			        					
		        				}
		        			} else {
		        				moveToPreviousWDS();	    						        					
			        			doPing(0);
		        	        }
		        		} else if (modeWDS == 12) {
			        		// doNext is set for BT only when the five-field report parsed, and for
			        		// cradle on every report.
			        		if (doNext) {
			        			redrawWDSWifiModeUpdating(); // get wds status
				        		handler.postDelayed(new Runnable() {
				        			public void run() {
				        				hideProgressBar();
				        				setWdsPacketRetriedCount();
				        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
				        	        	request.setType(114);
				        	        	request.execute();
				        			}
				        		}, 1000);					        			
			        		} else {
			        			hideProgressBar();
			        			
			        			if (data.wdsUpdateStatus == 4) {
			        				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    					// The flag keeps repeated error polls from opening the dialog
			    					// again.
			    					if (!data.wdsUpdateBtErrorDialogOpened) {
			    						openWDSUpdateBtErrorDialog();
			    					}
			        			} else if (data.wdsUpdateStatus == 0) {
				        			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					        		moveToNextWDS();	    						
			        			} else {
	        	        			// Statuses other than 0 and 4 are retried at once. Once the
	        	        			// retries run out, the update page is left.
	        	        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
	        	        				wdsPacketRetriedCount++;				        	        				
		        						// call wds status
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(114);
		        						request.execute();
	        	        			} else {
	        	        				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        	        				moveToWDSPage(true);
	        	        			}
			        			}
			        		}
		        		}
	        		}
	        		
	        	} catch (Exception e) {}
	        	break;
	        	
	        // 115 is the first ping. Each failure resends as the next type, 120 to 123, so there
	        // are at most five attempts before the WDS page is left. Failures act only while
	        // wdsDoPing is set.
	        case 115: // send ping (wifi connected)
	        case 120:			        
	        case 121:
	        case 122:
	        case 123:
	        	try {
	        		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "PONG";
	        	        if(response.startsWith(preset, 0)) {
	        	        	success = true;
	        	        }
	        		}
	        		
					// A PONG restarts the ping chain at 116 after 1000 ms.
					if (success) {
						if (data.wdsDoPing) {
							handler.postDelayed(new Runnable() {
								public void run() {
								setWdsPacketRetriedCount();
								AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
								request.setType(116);
								request.execute();				
								}
							}, 1000);
						}
	        		} else {
	        			if (data.wdsDoPing) {
	        				if (msg.what == 115) {
	        					redoPing(120);
	        				} else if (msg.what == 120) {
	        					redoPing(121);
	        				} else if (msg.what == 121) {
	        					redoPing(122);
	        				} else if (msg.what == 122) {
	        					redoPing(123);
	        				} else {
	        					moveToWDSPage(true);
	        				}					        				
	        			}
	        		}
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 124: // get device ssid
	        case 126: // do ping
		        try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String ssid = response.substring(preset.length());
	        	        	data.wdsSSID = ssid;
	        	        	if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
	        	        		data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid = ssid;
	        	        	// The target is replaced only when one is already set; an empty target
	        	        	// stays empty.
	        	        	if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0)
	        	        		data.wdsWifiModeTarget = data.wdsSSID;
	        	        	success = true;
	        	        }
	        		}
	        		
	        		if (msg.what == 124) {
		        		if (success) {
		        			setWdsPacketRetriedCount();
		        			// get language
		        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        			request.setType(109);
		        			request.execute();
		        		} else {
		        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
		        				wdsPacketRetriedCount++;
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(124);
		        						request.execute();
		        					}
		        				}, 1000);
		        			} else {
		        				setWdsPacketRetriedCount(4);
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(109);
		        						request.execute();
		        					}
		        				}, 1000);
		        			}
		        		}
	        		} else {
	        			
	                	redrawWDSPageJust();
	        			
	        			if (data.wdsDoPing) {
	        				
	        				if (success) {
			        			handler.postDelayed(new Runnable() {
			        				public void run() {
			        					setWdsPacketRetriedCount();
			        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
			        					request.setType(119);
			        					request.execute();
			        				}
			        			}, 1000);
	        				} else {		        					
	        					setWdsPacketRetriedCount();
	        					AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(114); // update device status
		        				request.execute();
		        				
			        			doPing();
		        			}
	        			}			        			
	        		}	        		
	        	} catch (Exception e) {}
	        	break;
	        	
	        case 125: // set device name
	        	try {
	        		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String ssid = response.substring(preset.length());	        	        	
	        	        	data.wdsSSID = ssid;
	        	        	if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
	        	        		data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid = ssid;
	        	        	if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0)
	        	        		data.wdsWifiModeTarget = data.wdsSSID;
	        	        	success = true;
	        	        }
	        		}
	        		
	        		if (!success) {
	        			Toast.makeText(MainActivity.this, getResources().getString(R.string.apply_device_setting_failed), Toast.LENGTH_LONG).show();
	        		}
	        		
	        		if (mode == 1) {
	        			if (modeWDS == 6) { // WDS AP Mode Settings Page
	        				redrawWDSAPModeSettings();
	        			} else if (modeWDS == 11) { // WDS WiFi Mode Settings Page
	        				redrawWDSWifiModeSettings();
	        			}
	        		}
	        		
	        		hideProgressBar();
	        	} catch (Exception e) {}
	        	break;

	        // While retries remain, the packet listener is restarted. After that, pages 7 and 8
	        // show a dialog and every other WDS page is left.
	        case 1003: // wds packet not received: retry or leave the page
	        	try {
	        		hideProgressBar();
	        		if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
	        			wdsPacketRetriedCount++;
	        			// The updating page is redrawn only while an update is running.
	        			if (mode == 1 && modeWDS == 12 && wdsUpdating) {
	        				redrawWDSWifiModeUpdating();
	        			}
	        			startWDSPacket(1000, false, 0, false, false);
	        		} else if (mode == 1) {
	        			if (modeWDS != 8 && modeWDS != 7) {
	        				moveToWDSPage(false);
	        			} else {
	        				openMessageDialog(getResources().getString(R.string.dialog_message_wds_apmode_connect_ap_failed));
	        			}
	        		}
	        	} catch (Exception e) {}
	        	break;

	        // A set target or a device without multi-support selects entry 0, and multi-support
	        // selects -1. -1 or an empty list fails the range check and opens the dashboard
	        // instead of starting at 106.
	        case 10001: // stop wds packet thread and read the device settings
	        	try {
	        		if (threadWDSPacket != null) {
	        			threadWDSPacket.cancel();
	        			threadWDSPacket = null;
	        		}
	        		// When the listener stops during an update on page 12, the update is over, so
	        		// the next page is shown instead of reading settings.
	        		if (mode == 1 && modeWDS == 12 && wdsUpdating) {
	        			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        			hideProgressBar();
	        			moveToNextWDS();
	        		} else {
	        			if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0) {
	        				data.wdsWifiModeSelectedIndex = 0;
	        			} else if (data.wdsMultiSupport) {
	        				data.wdsWifiModeSelectedIndex = -1;
	        			} else {
	        				data.wdsWifiModeSelectedIndex = 0;
	        			}
	        			if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
	        				setWdsPacketRetriedCount();
	        				showProgressBar(2,null);
	        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
	        				request.setType(106);
	        				request.execute();
	        				// A ping cycle is started alongside the 106 request.
	        				doPing(15);
	        			} else {
	        				moveToWDSWifiModeDashboard();
	        				hideProgressBar();
	        			}
	        		}
	        	} catch (Exception e) {}
	        	break;

	        case 10002: // wds update stopped
	        	try {
	        		wdsUpdating = false;
	        		hideProgressBar();
	        	} catch (Exception e) {}
	        	break;
	        }
		}
	};
	
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		
		public boolean onLongClick(View v) {
			
			// Every path returns true, so a long press is consumed even when it is ignored.
			if (!actionEnabled())
				return true;			
			
			if (isSlideMenuExpanded)
				return true;
			
			applyLongClick(v);
			
			return true;
		}
	};

	public View.OnClickListener dummyClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * A tap opens the description dialog, and a horizontal move past scrollLimitX switches the
	 * description. Only the horizontal offset counts here.
	 */
	public View.OnTouchListener settingDescriptionTouchListener = new View.OnTouchListener() {
		
	    float currentX, currentY;
	    float downX, downY;
	    float devX, devY;
	    
		public boolean onTouch(final View view, MotionEvent event) {
			
			if (!actionEnabled())
				return false;
			
			int action = event.getAction();
	        switch (action) {

	        case MotionEvent.ACTION_DOWN:
           	    resetTouchListenerVariables();
	            currentX = event.getX();
           	    currentY = event.getY();
	            downX = currentX;
	            downY = currentY;
           	    downChecked = true;
	            break;
	        case MotionEvent.ACTION_MOVE:
           	    // A MOVE with no DOWN seen is taken as the start of the gesture, so the offsets
           	    // are measured from it.
           	    if (!downChecked) {
               	    currentX = event.getX();
               	    currentY = event.getY();
               	    downX = currentX;
               	    downY = currentY;
               	    downChecked = true;
               	    scrolling = false;
               	    scrollingY = false;
               	    scrollingChecked = false;
               	    break;
           	    }
           	    
                currentX = event.getX();
                currentY = event.getY();
                devX = currentX - downX;
                devY = currentY - downY;
                
                if ((devX < scrollLimitX && devX > -scrollLimitX)) {
                	break;
                }
                scrolling = true;

                break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	    		applySwipe(view);
                	
	    		// CANCEL is handled like UP, so it also switches the description or opens the
	    		// dialog.
	    		if (scrolling) {
	    			switchSettingDescription();
	    		} else {
	    			openSettingDescriptionDialog();
	    		}
           	    resetTouchListenerVariables();
           	    
                return true;
	        	
	        default:
	            break;
	        }
	        
	        return false;
		}
		
	};
	
	/**
	 * Drives the slide menu by dragging llMain. The position runs from 0 (closed) to
	 * SUP_SLIDE_MENU_RATIO (open).
	 */
	public View.OnTouchListener slideMenuTouchListener = new View.OnTouchListener() {
		
		long downTime = 0;
		long upTime = 0;
		
	    float currentX, currentY;
	    float downX, downY;
	    float devX, devY;
	    
		public boolean onTouch(View view, MotionEvent event) {
			
			if (!actionEnabled())
				return false;
			
			// In WDS mode the menu responds only on pages 0, 1 and 10.
			if (mode == 1 && !(modeWDS == 0 || modeWDS == 1 || modeWDS == 10)) { 
				return false;
			}
			
			int action = event.getAction();
	        switch (action) {
	        
	        case MotionEvent.ACTION_DOWN:
           	    resetTouchListenerVariables();
	            currentX = event.getX();
           	    currentY = event.getY();
	            downX = currentX;
	            downY = currentY;
           	    downChecked = true;
	            break;
	        case MotionEvent.ACTION_MOVE:
           	    if (!downChecked) {
               	    currentX = event.getX();
               	    currentY = event.getY();
               	    downX = currentX;
               	    downY = currentY;
               	    downChecked = true;
               	    scrolling = false;
               	    scrollingY = false;
               	    scrollingChecked = false;
               	    break;
           	    }
           	    
                currentX = event.getX();
                currentY = event.getY();
                devX = currentX - downX;
                devY = currentY - downY;
                                
                // Dead zone before a move counts: 40 px on both axes when vertical swipes are
                // enabled, otherwise 8 px horizontally.
                if (scrollingYEnabled) {
                	if ((devX < scrollLimitY && devX > -scrollLimitY) && 
            			(devY < scrollLimitY && devY > -scrollLimitY)) {
                		break;
                	}
                } else {
                	if ((devX < scrollLimitX && devX > -scrollLimitX)) {
                		break;
                	}
                }
                        
            	if (scrolling) {
            		if (scrollingYEnabled && devY < -scrollLimitY)
            			scrollingY = true;
            		break;
            	}                    	
            	// The axis is decided once, at the first move past the dead zone. If the move is
            	// mostly vertical, the menu closes and scrolling is set, so later moves skip the
            	// horizontal path. An upward move past 40 px marks a vertical swipe.
            	if (!scrollingChecked) {
            		scrollingChecked = true;
            		
                	devY = currentY - downY;
                	if ((devY > 0 ? devY : -devY) > (devX > 0 ? devX : -devX)) {
                    	// vertical scroll: close the slide menu
                   	 	new CloseAnimation(llMain, 
                        		slideMenuWidth,
                        		(int)(SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO),	                    
                        		Animation.RELATIVE_TO_SELF, 
                        		slidePosition,	                    
                        		Animation.RELATIVE_TO_SELF,                     
                        		0F, 
                        		Animation.ABSOLUTE, 
                        		0.0F,                     
                        		Animation.ABSOLUTE, 
                        		0.0F);

                   	 	scrolling = true;

                    	if (scrollingYEnabled && devY < -scrollLimitY)
                    		scrollingY = true;                    	
                    	break;
                	}
            	}
                	
            	// horizontal scroll
            	float delta = (devX / slideMenuWidth);
            	
            	currentSlidePosition += delta; //0~1.0
            	
            	if (currentSlidePosition < 0F)
            		currentSlidePosition = 0F;
            	else if (currentSlidePosition > SUP_SLIDE_MENU_RATIO)
            		currentSlidePosition = SUP_SLIDE_MENU_RATIO;
            	
            	// The duration grows with the width and the position: width 400 at position 0.5
            	// gives 200.
            	int SLIDE_MENU_DURATION = (int)((float)slideMenuWidth * currentSlidePosition / SUP_SLIDE_MENU_RATIO);
            	
            	OpenAnimation slideAnimation = new OpenAnimation(llMain, 
            			SLIDE_MENU_DURATION,
            			0,                   
            			mainWidth,
            			Animation.RELATIVE_TO_SELF, 
            			slidePosition,
            			Animation.RELATIVE_TO_SELF, 
            			currentSlidePosition,
            			Animation.ABSOLUTE, 
            			0.0F, 
            			Animation.ABSOLUTE, 
            			0.0F);					
            	
            	slidePosition = currentSlidePosition;

				break;
	        	
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	        	
	            currentX = event.getX();
	            currentY = event.getY();
        	    devX = currentX - downX;
                devY = currentY - downY;

                //// vertical scroll
                if (scrollingYEnabled && scrollingY) {
		    		applySwipe(view);       				    		
            	    resetTouchListenerVariables();
            	    
                    return true;
                }

    			// On release without a vertical scroll, the menu snaps open at half or more of
    			// SUP_SLIDE_MENU_RATIO (0.5), otherwise it closes.
    			if (!scrolling) {
                	delta = (float)(devX / slideMenuWidth);
                	
                	currentSlidePosition += delta; //0~1.0                		
                	if (currentSlidePosition < 0F)
                		currentSlidePosition = 0F;
                	else if (currentSlidePosition > SUP_SLIDE_MENU_RATIO)
                		currentSlidePosition = SUP_SLIDE_MENU_RATIO;
                	
                    if (currentSlidePosition >= (SUP_SLIDE_MENU_RATIO * 0.5f)) {
                    	// open
            			if (mode == 6) {
            				// The profile page's keyboard is hidden before the menu covers it.
            				hideProfileSoftInput();
            			}
                    	
                    	SLIDE_MENU_DURATION = slideMenuWidth;
                    	slideAnimation = new OpenAnimation(llMain, 
                			SLIDE_MENU_DURATION,
                			0,                   
                			mainWidth,
                			Animation.RELATIVE_TO_SELF, 
                			slidePosition,
                			Animation.RELATIVE_TO_SELF, 
                			SUP_SLIDE_MENU_RATIO,
                			Animation.ABSOLUTE, 
                			0.0F, 
                			Animation.ABSOLUTE, 
                			0.0F);
                    	
                    	currentSlidePosition = SUP_SLIDE_MENU_RATIO;
                    	slidePosition = SUP_SLIDE_MENU_RATIO;
                    	
                    	setSlideMenuExpanded(true);
                    } else {
                    	// close
            			SLIDE_MENU_DURATION = (int)(SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO);
                        
                   	 	new CloseAnimation(llMain, 
                        		slideMenuWidth,
                                SLIDE_MENU_DURATION,	                    
                                Animation.RELATIVE_TO_SELF, 
                                slidePosition,	                    
                                Animation.RELATIVE_TO_SELF,                     
                                0F, 
                                Animation.ABSOLUTE, 
                                0.0F,                     
                                Animation.ABSOLUTE, 
                                0.0F);
                   	 	
                    	currentSlidePosition = 0F;
                    	slidePosition = 0F;
                    	
                    	setSlideMenuExpanded(false);
                    }
    			}
        	    resetTouchListenerVariables();
	            break;
	        default:
	            break;
	        }

            // Once the axis has been checked, the event is consumed unless it was a vertical swipe
            // (or, with vertical swipes off, unless it was a scroll).
            if (scrollingYEnabled) {
            	if (scrollingChecked && !(scrolling && scrollingY)) {
    	    		applySwipe(view);

            		return true;
            	}
            } else {
            	if (scrollingChecked && !scrolling) {
            		applySwipe(view);

            		return true;
            	}
            }
            return false;		
        }
	};
	
	
}
