/*
 * Runs the whole app as one activity that finds network peers by UDP broadcast, walks the user
 * through a multi-step setup flow for them, reads and changes their settings and firmware-update
 * state, and shows quick-start PDFs, legal pages and a profile page. Every request result arrives
 * as a Message on one Handler, keyed by a numeric type. Its branches update the shared data
 * object, chain the next request with retry counters, and move between pages. Pages are built by
 * compose methods, released by destroy methods, and selected through mode and modeWDS. Three
 * worker threads do blocking network work and report back only by posting to that Handler, and
 * SharedPreferences hold the state between runs.
 */
package com.cyteno.senaaccessories;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.github.barteksc.pdfviewer.PDFView;
import com.cyteno.senautilplus.comm.WDSPacketReceiver;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.util.ArrayList;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Toast;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilAP;
import com.cyteno.senautilplus.ui.CloseAnimation;
import com.cyteno.senautilplus.ui.OpenAnimation;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.content.SharedPreferences;
import com.cyteno.senautilplus.data.SenaUtilProfileDevice;
import com.cyteno.senautilplus.data.SenaUtilProfileEmail;
import com.cyteno.senautilplus.data.SenaUtilSenaDeviceVersion;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import android.widget.AdapterView;
import com.cyteno.senautilplus.adapter.SenaUtilArrayAdapterWDSScannedAPs;
import com.cyteno.senautilplus.adapter.SenaUtilArrayAdapterWDSWifiModes;
import com.cyteno.senautilplus.data.SenaUtilWDSWifiMode;
import android.view.inputmethod.InputMethodManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ContextMenu;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Hosts every screen of the app in one activity and switches between them by the numeric mode and
 * modeWDS values. Back handling and dialogs all branch on those values.
 * <p>
 * Modes: 0 intro, 1 WDS, 2 terms and conditions, 3 privacy policy, 4 quick guide list, 5 PDF view,
 * 6 profile. modeWDS tracks the step inside the WDS page.
 * <p>
 * In the WDS flow, each redraw method sets the header icons, title, bottom button
 * and description arrows for one step of the flow.
 * WDS setup pages are built by compose methods that inflate a layout into flWDS, and the matching
 * destroy methods release the references.
 */
public class MainActivity extends Activity {
    /**
     * Type codes shared by downloadType, showPDFFile, showPDFFileExisting and the guide file-name
     * lookups. Those lookups test for 0 and 1 and send every other value to the third guide, so
     * any value other than 0 or 1 behaves like 2.
     */
    public static final int DOWNLOAD_TYPE_QUICK_START_GUIDE_WDS = 0;
    public static final int DOWNLOAD_TYPE_QUICK_START_GUIDE_WC = 1;
    public static final int DOWNLOAD_TYPE_QUICK_START_GUIDE_WA = 2;
    /**
     * Value of modeWDS at the start of the flow. It equals SUP_MODE_INTRO numerically but lives in
     * the separate modeWDS space, and the WDS switches handle it together with
     * SUP_MODE_WDS_APMODE_FIRST.
     */
    public static final int SUP_MODE_WDS_START = 0;
    boolean hideProgressIndicator = false;
    Button btProgressBarCancelDownloading;
    /**
     * Set from the display metrics in initSlideMenu. animateWDSPage uses it to park pages four
     * screen widths off to one side before they slide in.
     */
    public static int screenWidth;
    /**
     * Set in initSlideMenu. It sizes the list fading edges (9.4 percent of the height) and the
     * off-screen parking spot used by showPageVertically.
     */
    static public int screenHeight = 0;
    private DisplayMetrics metrics;
    /**
     * Width of the slide menu in pixels, screen width times SUP_SLIDE_MENU_RATIO. Finger movement
     * is divided by it to get a slide fraction: on a 1080-pixel screen, a 270-pixel drag is 0.25.
     */
    private int slideMenuWidth;
    private int mainWidth;
    /**
     * Upper bound for slidePosition and currentSlidePosition, and the menu width as a share of the
     * screen. At 1.0 the fully open menu pushes the main content across the whole screen width.
     */
    static float SUP_SLIDE_MENU_RATIO = 1.00f;
    private static final int LONG_CLICK_DURATION = 800;
    /**
     * Duration in milliseconds of a full close, scaled by how far the menu is open. A close from
     * position 0.5 lasts 250 * 0.5 / 1.0 = 125 ms.
     */
    static float SUP_SLIDE_MENU_DURATION = 250;
    /**
     * Current top-level page, one of the SUP_MODE_ values. Change it through setMode so that
     * modePrevious keeps the page that switchMode must hide.
     */
    public int mode;
    public int modePrevious;
    /**
     * Current step inside the WDS page. Forward moves change it through setModeWDS only after
     * their 100 ms delay, so handler branches that run in that window still see the old step.
     */
    public int modeWDS;
    public int modeWDSPrevious;
    /**
     * Touch-gesture flags are static and shared by slideMenuTouchListener,
     * settingDescriptionTouchListener and the llMain listener, so a gesture on one view can change
     * what another sees. resetTouchListenerVariables clears them at each ACTION_DOWN.
     */
    private static boolean downChecked = false;
    private static boolean scrollingChecked = false;
    private static boolean scrolling = false;
    private static boolean scrollingY = false;

    /**
     * When true, a move must leave a square of scrollLimitY pixels on both axes before it counts;
     * otherwise only the horizontal scrollLimitX dead zone applies. resetTouchListenerVariables
     * sets it false.
     */
    private static boolean scrollingYEnabled;
    /**
     * Horizontal dead zone in pixels: a finger moving less than 8 pixels from its down point is
     * still treated as a tap, not a drag.
     */
    public static float scrollLimitX = 8.0f;
    /**
     * Dead zone used on both axes when scrollingYEnabled is set. An upward move of more than 40
     * pixels also marks the gesture as a vertical swipe.
     */
    public static float scrollLimitY = 40.0f;
    private static boolean longClick = false;
    public static float scrollLimitJogDial = 16.0f;
    public static float scrollLimitVolumeButton = 80.0f;
    boolean newWDSQSGWarningDisplayed;
    boolean newQSGWarningDisplayed;
    boolean newManualWarningDisplayed;
    /**
     * Newest app version named by the winning guide XML, or the saved value from preferences.
     * readData compares it with the version embedded in the intro text to decide whether to offer
     * an update.
     */
    String appVerLatest;

    /**
     * Shared state for every page, request and worker thread: the discovered modes, the selected
     * index, scan results, update status, guide URLs and profile. readData creates it, so nothing
     * may touch it before readData runs in onCreate.
     */
    public SenaUtilData data;

    //============ Slide Menu ================//
    public static final boolean support_profile = true;
    ImageView ivPDFViewSlideMenu;
    ImageView ivQuickGuideListSlideMenu;
    /**
     * Most click handlers return early while this is true, and redrawSlideMenuPage shows the
     * non-blocking overlay while it is set. setSlideMenuExpanded is the only place that assigns it
     * after initSlideMenu.
     */
    public boolean isSlideMenuExpanded = false;
    /**
     * Slide fraction, from 0 to SUP_SLIDE_MENU_RATIO, that the last animation ended at. Every new
     * Open or Close animation starts from it, so it must be updated after each animation is
     * started.
     */
    private float slidePosition;

    /**
     * Running target of an ongoing drag. It is clamped to the range 0 to SUP_SLIDE_MENU_RATIO and
     * snaps to one end when the finger lifts.
     */
    private float currentSlidePosition;

    private android.widget.FrameLayout.LayoutParams slideMenuLayoutPrams;
    private FrameLayout flMain;
    private LinearLayout llMain, llSlideMenu;

    int menuIndexToMoveTo;

    private TextView tvSlideMenuSSID;
    private TextView tvSlideMenuName;
    public TextView tvSlideMenuQuickGuideWDSDivider, tvSlideMenuQuickGuideWCDivider, tvSlideMenuQuickGuideWADivider;
    public TextView tvSlideMenuQuickGuideWDSWCMargin;
    private ImageView ivSlideMenuClose;
    public ImageView ivSlideMenuQuickGuideWDSNew, ivSlideMenuQuickGuideWCNew, ivSlideMenuQuickGuideWANew;
    public ImageView ivSlideMenuQuickGuideNew;
    public ImageView ivSlideMenuProfile;
    public LinearLayout llSlideMenuHome;
    public LinearLayout llSlideMenuProfile;
    public ImageView ivSlideMenuQuickGuide;
    public TextView tvSlideMenuQuickGuide;
    public LinearLayout llSlideMenuQuickGuide;
    public LinearLayout llSlideMenuQuickGuideWDS, llSlideMenuQuickGuideWC, llSlideMenuQuickGuideWA;
    public ImageView ivSlideMenuPrivacyPolicy;
    public LinearLayout llSlideMenuPrivacyPolicy;
    public ImageView ivSlideMenuTermsAndConditions;
    public LinearLayout llSlideMenuTermsAndConditions;
    /**
     * Drags the slide menu from inside page content. A horizontal drag moves the main layout with
     * the finger and snaps open or closed on release. A drag that turns out mostly vertical closes
     * the menu and is left to the page. It is attached to the WDS, quick guide list and PDF pages
     * and to the header icons of the WDS page.
     */
    public View.OnTouchListener slideMenuTouchListener = new View.OnTouchListener() {
		
		long downTime = 0;
		long upTime = 0;
		
	    float currentX, currentY;
	    float downX, downY;
	    float devX, devY;
	    
		public boolean onTouch(View view, MotionEvent event) {
			
			// While a blocking overlay (progress status 2) is shown, returning false passes the
			// event on untouched, so no drag starts during a request.
			if (!actionEnabled())
				return false;
			
			// On the WDS page the menu may only be dragged on the start, first and dashboard
			// steps. The other steps are mid-flow screens whose own back button is shown instead.
			if (mode == SUP_MODE_CRADLE_SETTING && !(modeWDS == SUP_MODE_WDS_START || modeWDS == SUP_MODE_WDS_APMODE_FIRST || modeWDS == SUP_MODE_WDS_WIFIMODE_DASHBOARD)) { 
				return false;
			}
			
			int action = event.getAction();
	        switch (action) {
	        
	        case MotionEvent.ACTION_DOWN:
           	    // A new gesture starts from clean shared flags. Without this, a scroll decision
           	    // left over from an earlier gesture would carry into this one.
           	    resetTouchListenerVariables();
	            currentX = event.getX();
           	    currentY = event.getY();
	            downX = currentX;
	            downY = currentY;
           	    downChecked = true;
	            break;
	        case MotionEvent.ACTION_MOVE:
           	    // A MOVE can arrive without a DOWN this listener saw, for example when a child
           	    // view took the DOWN. The gesture is then anchored at this point instead of being
           	    // measured from a stale origin.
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
           	    
                // Displacements are measured from the down point, not from the previous move
                // event.
                currentX = event.getX();
                currentY = event.getY();
                devX = currentX - downX;
                devY = currentY - downY;
                                
                // Inside the dead zone the move is ignored entirely, so small finger jitter during
                // a tap neither drags the menu nor cancels the press.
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
                        
            	// Once the gesture has been classed as vertical, later moves only update
            	// scrollingY. The menu stays closed for the rest of the gesture.
            	if (scrolling) {
            		if (scrollingYEnabled && devY < -scrollLimitY)
            			scrollingY = true;
            		break;
            	}                    	
            	// The axis is decided once per gesture, on the first move that leaves the dead
            	// zone, by comparing the absolute displacements on the two axes.
            	if (!scrollingChecked) {
            		scrollingChecked = true;
            		
                	devY = currentY - downY;
                	// If the vertical displacement wins (for example dx 20, dy 60), the menu
                	// closes and the gesture is marked as scrolling, so horizontal dragging stays
                	// off until the next DOWN.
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

                   	 	// Marks the gesture as a scroll so later moves take the early exit above
                   	 	// and the release does not settle the menu.
                   	 	scrolling = true;

                    	if (scrollingYEnabled && devY < -scrollLimitY)
                    		scrollingY = true;                    	
                    	break;
                	}
            	}
                	
            	// horizontal scroll
            	float delta = (devX / slideMenuWidth);
            	
            	// Adds the displacement since the down point, as a fraction of the menu width, to
            	// the running position. On a 1080-pixel menu a devX of 108 adds 0.1 on this move.
            	// Because the total displacement is added again on each move, the position grows
            	// faster than the finger.
            	currentSlidePosition += delta; //0~1.0
            	
            	if (currentSlidePosition < 0F)
            		currentSlidePosition = 0F;
            	else if (currentSlidePosition > SUP_SLIDE_MENU_RATIO)
            		currentSlidePosition = SUP_SLIDE_MENU_RATIO;
            	
            	// The animation duration in milliseconds equals the menu width in pixels times the
            	// target fraction. A 1080-pixel menu at position 0.5 animates for 540 ms.
            	int SLIDE_MENU_DURATION = (int)(slideMenuWidth * currentSlidePosition / SUP_SLIDE_MENU_RATIO);
            	
            	// Animates the main layout from the last drawn position to the new target, so the
            	// content follows the finger.
            	new OpenAnimation(llMain, 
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
            	
            	// Remember where this animation ends so the next one starts from here instead of
            	// jumping.
            	slidePosition = currentSlidePosition;

				break;
	        	
	        // Release, cancel and outside events all settle the menu the same way, so an
	        // interrupted drag never leaves it half open.
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	        	
	            // The final displacement is taken from the release point. A vertical swipe, when
	            // that mode is enabled, only clears the pressed state and consumes the release.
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

    			// Only a horizontal gesture settles the menu here. A vertical one already started
    			// a close when it was classified.
    			if (!scrolling) {
                	// Adds the final displacement once more before the snap decision, so a quick
                	// flick with few move events still counts toward opening.
                	delta = devX / slideMenuWidth;
                	
                	currentSlidePosition += delta; //0~1.0                		
                	if (currentSlidePosition < 0F)
                		currentSlidePosition = 0F;
                	else if (currentSlidePosition > SUP_SLIDE_MENU_RATIO)
                		currentSlidePosition = SUP_SLIDE_MENU_RATIO;
                	
                    // Halfway rule: at or beyond half of SUP_SLIDE_MENU_RATIO the menu snaps fully
                    // open, otherwise it closes. A release at 0.45 closes, one at 0.5 opens.
                    if (currentSlidePosition >= (SUP_SLIDE_MENU_RATIO * 0.5f)) {
                    	// open
            			if (mode == SUP_MODE_PROFILE) {
            				// On the profile page the soft keyboard would otherwise stay over the
            				// opening menu.
            				hideProfileSoftInput();
            			}
                    	
                    	// An opening snap always takes slideMenuWidth milliseconds, however far
                    	// the menu already was, and it ends at the full ratio.
                    	SLIDE_MENU_DURATION = slideMenuWidth;
                    	new OpenAnimation(llMain, 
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
                    	
                    	// Both positions are pinned to the end value so the next drag or toggle
                    	// starts from the fully open state.
                    	currentSlidePosition = SUP_SLIDE_MENU_RATIO;
                    	slidePosition = SUP_SLIDE_MENU_RATIO;
                    	
                    	// Records the new state and redraws the menu, which also shows the
                    	// non-blocking overlay behind it.
                    	setSlideMenuExpanded(true);
                    } else {
                    	// close
            			SLIDE_MENU_DURATION = (int)(SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO);
                        
                   	 	// A closing snap uses the remaining open fraction: from position 0.3 it
                   	 	// lasts 250 * 0.3 = 75 ms.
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
        	    // Clears the shared flags after the release, so the consume check below sees no
        	    // active gesture and lets a tap go on as a click.
        	    resetTouchListenerVariables();
	            break;
	        default:
	            break;
	        }

            // During a horizontal drag the event is consumed and the pressed state cleared, so the
            // view under the finger does not fire a click when the finger lifts.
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
            // Events that did not drag the menu are passed on, so taps and list scrolls reach
            // their own handlers.
            return false;		
        }
	};

    //========= Intro Page ===========//
    ImageView ivIntro;
    RelativeLayout rlIntroPage;

    //============= Quick Guide List Page ===============//
    static final String KEY_APP_VER_SAVED = "KeyAppVerSaved";
    static final String KEY_APP_VER_LATEST = "KeyAppVerLatest";
    static final String KEY_MODE_ON_PAUSE = "KeyModeOnPause";
    static final String KEY_MODE_WDS_ON_PAUSE = "KeyModeWDSOnPause";

    LinearLayout llQuickGuideListPage;
    TextView tvQuickGuideListTitle;
    LinearLayout llQuickGuideListWDS, llQuickGuideListWC, llQuickGuideListWA;
    ImageView ivQuickGuideListWDSNew, ivQuickGuideListWCNew, ivQuickGuideListWANew;

    //============= PDFView Page ===============//
    static String fileNamePDFView;
    LinearLayout llPDFViewPage;
    TextView tvPDFViewTitle;
    PDFView pvPDFView;

    //============= WDS Page ===================//
    LinearLayout llWDSPage;
    TextView tvWDSTitle;
    ImageView ivWDSSlideMenu, ivWDSRight, ivWDSBack;
    FrameLayout flWDS, flWDSButton, flWDSWifiModeDashboard;

    //=========== WDS AP Mode Pages ============//
    LinearLayout llWDSAPModeFirst, llWDSAPModeBeginWDS, llWDSAPModeChangeConnectedAP;
    LinearLayout llWDSAPModeConnectWDS, llWDSAPModeSelectAP, llWDSAPModeEnterPassword;
    LinearLayout llWDSAPModeWifiModeProgress, llWDSAPModeWifiModeSuccess;
    TextView tvWDSAPModeFirstHelpfulTips, tvWDSAPModeBeginWDSCancelSetup;
    TextView tvWDSAPModeChangeConnectedAPCancelSetup,tvWDSAPModeConnectWDSCancelSetup, tvWDSAPModeSelectAPCancelSetup,tvWDSAPModeEnterPasswordChooseAnother;
    TextView tvWDSAPModeWifiModeProgressBarRate, tvWDSAPModeWifiModeSuccessHeader;
    ImageView ivWDSAPModeChangeConnectedAP, ivWDSAPModeBeginWDS, ivWDSAPModeWifiModeProgress;
    Button btWDSAPModeFirstRescan;
    ProgressBar pbWDSAPModeWifiModeProgressBar;
    public boolean btWDSClicked;
    EditText etWDSAPModeEnterPasswordPassword;
    TextView tvWDSAPModeEnterPasswordContent;

    LinearLayout llWDSAPModeWifiModeSettings,llWDSAPModeWifiModeSettingsVoicePromptLanguage,llWDSAPModeWifiModeSettingsWifiSettings;
    TextView tvWDSAPModeWifiModeSettingsVoicePromptLanguage,tvWDSAPModeWifiModeSettingsWifiSettings;
    boolean wdsUpdating;
    TextView tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle,tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle;
    ImageView ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate,ivWDSAPModeWifiModeSettingsWDSMultiSupport;

    boolean readXMLFromWeb = false;

    LinearLayout llWDSWifiModeDashboard;
    Button btWDS;
    TextView tvWDSWifiModeDashboardWifiModesNew;

    public WDSPacketReceiver wdsPacketReceiver;

    //Retry
    int wdsPacketRetriedCount = 0;
    int wdsPacketRetriedCountLimit;
    static int WDS_PACKET_RETRIED_COUNT_LIMIT = 5;
    static int START_WDS_PACKET_RETRIED_COUNT_LIMIT = 1;


    //For WDS setting description
    ImageView ivWDSSettingDescriptionLeft,ivWDSSettingDescriptionRight;
    ImageView ivWDSAPModeWifiModeSettingDescriptionLeft,ivWDSAPModeWifiModeSettingDescriptionRight;
    boolean wdsSettingDescriptionLeft = true;
    /**
     * Handles the two setting-description arrows. A horizontal drag beyond scrollLimitX flips
     * which arrow is shown, and a tap opens the description dialog. Consuming the release means
     * the views' own click listeners do not run for these gestures, so the dialog opens from here
     * instead.
     */
    public View.OnTouchListener settingDescriptionTouchListener = new View.OnTouchListener() {
		
	    float currentX, currentY;
	    float downX, downY;
	    float devX, devY;
	    
		// The view is final because the handling only clears its pressed state. No state of the
		// view itself is kept between events.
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
                
                // Only horizontal movement counts here. Vertical motion, however large, leaves the
                // gesture a tap.
                if ((devX < scrollLimitX && devX > -scrollLimitX)) {
                	break;
                }
                // Once past the dead zone the gesture stays a swipe until release, even if the
                // finger comes back.
                scrolling = true;

                break;
	        // Release or cancel ends the gesture. A swipe flips the description side, anything
	        // else opens the dialog.
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	    		// Clears the pressed highlight before acting, since the click path that would
	    		// normally clear it is bypassed.
	    		applySwipe(view);
                	
	    		if (scrolling) {
	    			switchSettingDescription();
	    		} else {
	    			openSettingDescriptionDialog();
	    		}
           	    resetTouchListenerVariables();
           	    
                // Returning true on release keeps the framework from also firing the click
                // listener, so the dialog does not open twice.
                return true;
	        	
	        default:
	            break;
	        }
	        
	        return false;
		}
		
	};
    /**
     * Message codes for the activity's own events, kept apart from the request-type codes the
     * handler also receives. HANDLER_WDS_UPDATE_PROGRESS carries an Integer count of seconds in
     * msg.obj.
     */
    private final int HANDLER_REFRESH_PROFILE_PAGE = 7;
    private final int HANDLER_PROFILE_REGISTRATION_DIALOG = 8;
    private final int HANDLER_WDS_UPDATE_PROGRESS = 10;
    private final int HANDLER_DOWNLOAD_SUCCEEDED = 11;
    private final int HANDLER_DOWNLOAD_FAILED = 12;
    private final int HANDLER_DOWNLOAD_CANCELLED = 13;
    //============ Profile Page ================//
    LinearLayout llProfilePage;
    TextView tvProfileTitle;
    ImageView ivProfileClose;
    EditText etProfileEmail;
    Button btProfileSubmit;
    static final int INIT_MENU_POSITION_SIZE = 3;
    /**
     * When true the llMain drag handler ignores drags while still consuming them. readData loads
     * it from preferences with a default of true.
     */
    boolean showProfilePage;
    //============ Terms and Conditions Page =======================================================================//
    static final String KEY_SHOW_TERMS_AND_CONDITIONS_ON_START_UP = "KeyShowTermsAndConditionsOnStartUp";
    static final String KEY_TERMS_AND_CONDITIONS_ACCEPTED = "KeyTermsAndConditionsAccepted";
    static final String KEY_TERMS_AND_CONDITIONS_NEED_CALLING_ON_START_UP = "KeyTermsAndConditionsNeedCallingOnStartUp";
    static final String CHARSET_ENCODING_NAME = "UTF-8";
    /**
     * termsAndConditionsNeedCallingOnStartUp decides whether onCreate opens the terms page first.
     * termsAndConditionsCalledFromStartUp tells switchMode whether the WDS page behind the terms
     * page was ever built.
     */
    boolean showTermsAndConditionsOnStartUp, termsAndConditionsAccepted, termsAndConditionsNeedCallingOnStartUp, termsAndConditionsCalledFromStartUp, clearWebViewHistory;
    LinearLayout llTermsAndConditionsPage, llPrivacyPolicyPage;
    ImageView ivTermsAndConditionsClose, ivPrivacyPolicyClose;
    WebView wvTermsAndConditions, wvPrivacyPolicy;
    CheckBox cbTermsAndConditions;
    Button btTermsAndConditionsAccept, btTermsAndConditionsDecline;
    /**
     * Where back or accept on the terms page leads. SUP_MODE_INTRO means the page was reached at
     * startup, so accepting starts the WDS flow fresh instead of returning to an earlier page.
     */
    int modeAfterTermsAndConditions;
    ArrayList<String> webViewURLs = null;

    public static final int SUP_MODE_INTRO = 0;
    public static final int SUP_MODE_CRADLE_SETTING = 1;
    public static final int SUP_MODE_TERMS_AND_CONDITIONS = 2;
    public static final int SUP_MODE_PRIVACY_POLICY = 3;
    public static final int SUP_MODE_QUICK_GUIDE_LIST = 4;
    public static final int SUP_MODE_QUICK_GUIDE = 5;
    public static final int SUP_MODE_PROFILE = 6;
    /**
     * Step numbers for modeWDS run from 1 to 13, independent of the mode values. The compose,
     * destroy and redraw switches use the raw numbers, so a new step must be added to every one of
     * those switches.
     */
    public static final int SUP_MODE_WDS_APMODE_FIRST = 1;
    public static final int SUP_MODE_WDS_APMODE_BEGIN_WDS = 2;
    public static final int SUP_MODE_WDS_APMODE_CHANGE_CONNECTED_AP = 3;
    public static final int SUP_MODE_WDS_APMODE_CONNECT_WDS = 4;
    public static final int SUP_MODE_WDS_APMODE_CONNECTED_WDS = 5;
    public static final int SUP_MODE_WDS_APMODE_SETTINGS = 6;
    public static final int SUP_MODE_WDS_APMODE_SELECT_AP = 7;
    public static final int SUP_MODE_WDS_APMODE_ENTER_PASSWORD = 8;
    public static final int SUP_MODE_WDS_APMODE_CONNECTED_AP = 9;
    /**
     * Steps from the dashboard onward act on one discovered mode. isModeWDSWifiMode counts the
     * dashboard only when an entry is selected.
     */
    public static final int SUP_MODE_WDS_WIFIMODE_DASHBOARD = 10;
    public static final int SUP_MODE_WDS_WIFIMODE_SETTINGS = 11;
    public static final int SUP_MODE_WDS_WIFIMODE_UPDATING = 12;
    public static final int SUP_MODE_WDS_WIFIMODE_UPDATED = 13;



    /**
     * Indexes into the version array handed to readXMLs. Slot 0 holds the saved XML date, slot 1
     * the bundled asset and slot 2 the web copy, and readXML's readFrom argument uses 1 and 2 the
     * same way.
     */
    static final int INDEX_XML_FROM_SETTINGS = 0;
    static final int INDEX_XML_FROM_ASSETS = 1;
    static final int INDEX_XML_FROM_WEB = 2;
    static final String KEY_DATE_FORMAT = "KeyDateFormat";
    /**
     * URL of the running download. ThreadDownload.setDownloadData writes it, and
     * initializeDownloadData clears it once the handler has processed the result.
     */
    String downloadPath;
    /**
     * The first CONNECTIVITY_ACTION broadcast after registering reports the current state, not a
     * change, and this flag lets the receiver skip exactly that one.
     */
    boolean connectivityActionReceived;
    /**
     * Connection state when the activity last paused, recorded so the receiver can tell a
     * reconnection from a state that never changed.
     */
    boolean networkConnectedStatusOnPause = false;
    public static final int OPEN_EDIT_TEXT_DIALOG_NONE = 0;
    int openEditTextDialogType;
    /**
     * True between onPause and onResume.
     */
    boolean paused = false;
    boolean networkWarningDisplayed, showNewAppVerAvailable;
    LinearLayout llProgressBarCancelDownloading, llWDSWifiModeDashboardWifiModes;
    ListView lvWDSWifiModeDashboardWifiModes, lvWDSAPModeSelectAP;
    TextView tvProgressBar, tvWDSWifiModeDashboardProduct, tvWDSWifiModeDashboardWDS;
    RelativeLayout rlProgressBar, rlWDSWifiModeDashboardWDSUpdate, rlWDSWifiModeDashboardProductUpdate;
    TextView tvWDSWifiModeDashboardWDSLatestVersion, tvWDSWifiModeDashboardProductLatestVersion, tvWDSWifiModeDashboardWDSCurrentVersion, tvWDSWifiModeDashboardProductCurrentLanguage, tvWDSWifiModeDashboardProductCurrentVersion, tvWDSWifiModeDashboardProductWDSLanguage;
    /**
     * Created on the thread that builds the activity, the main thread, so every branch may touch
     * views. Worker threads and request tasks reach the UI only through it. Codes above 100 are
     * request results whose msg.obj is the raw response string, or null when there was none. The
     * request chains 106, 107, 108, 124 and 109, and the ping chains 116, 117, 118, 126 and 119,
     * are driven entirely from these branches.
     */
    Handler handler = new Handler() {

		public void handleMessage(Message msg) {
	        switch (msg.what) {
        		
	        // Sent by ThreadRegisterProfile after each request while the profile page is up. It
	        // refreshes the page from data.profile and saves the profile state.
	        case HANDLER_REFRESH_PROFILE_PAGE:
	        	showProgressBar(2, null);
	        	redrawProfilePage();
	        	savePreferences();
	        	hideProgressBar();
	        	break;

	        case HANDLER_PROFILE_REGISTRATION_DIALOG:
	        	openProfileRegistrationDialog();
	        	break;

	        // Tick from ThreadWDSPacket while it waits out the post-update delay. The seconds
	        // become a percentage in redrawWDSWifiModeUpdating.
	        case HANDLER_WDS_UPDATE_PROGRESS:
	        	int passedSeconds = (Integer)msg.obj;
	        	redrawWDSWifiModeUpdating(passedSeconds);
	        	break;

	       	// A download finished. The stored URL for that guide is set to the current one, which
	       	// clears its "new" badge, and the backup of the previous version is deleted.
	       	case HANDLER_DOWNLOAD_SUCCEEDED:
	       	{
	        	// downloadType 0 and 1 pick their guides, and every other value falls to the
	        	// third, matching the dialog that started the download.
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
	        	// The new file replaced the old, so the backup is no longer needed.
	        	deleteFileWithName(filename,2);
        		savePreferences();

        		// The type and the open flag are copied before initializeDownloadData resets them,
        		// because the PDF is opened after the reset.
        		int dType = downloadType;
        		boolean dDown = downloadThenOpen;
        		
        		initializeDownloadData();
        		
        		hideProgressBar();
        		
        		// Opens the guide only when the download was started by an attempt to view it.
        		if (dDown)
        			showPDFFileExisting(dType);
	       	}
	        	break;

	        // Failed and cancelled downloads both restore the previous guide. Only a failure also
	        // shows a message, since a cancel came from the user.
	        case HANDLER_DOWNLOAD_FAILED:
	        case HANDLER_DOWNLOAD_CANCELLED:
	        {
        		int dType = downloadType;
        		boolean dDown = downloadThenOpen;
        		
        		// restore the previous version, kept under the backup name while downloading
        		String fileName = getResources().getString(dType == 0 ? R.string.qsg_wds_file_name : dType == 1 ? R.string.qsg_wc_file_name : R.string.qsg_wa_file_name);
        		// Deleting first clears the name in case the worker left a partial file, then the
        		// backup takes back the guide's name.
        		deleteFileWithName(fileName, 2);
        		renameFile(getResources().getString(dType == 0 ? R.string.qsg_wds_backup_file_name : dType == 1 ? R.string.qsg_wc_backup_file_name : R.string.qsg_wa_backup_file_name), fileName, 2);
        		
        		initializeDownloadData();
        		
        		hideProgressBar();
        		// Cancel comes from the user's own button, so only a failure gets a dialog.
        		if (msg.what == HANDLER_DOWNLOAD_FAILED) {
            		openMessageDialog(getResources().getString(R.string.dialog_message_download_failed));
        		}
        		
        		// If the user was trying to view the guide, the restored previous version is
        		// opened instead. showPDFFileExisting does nothing when no file exists.
        		if (dDown)
        			showPDFFileExisting(dType);
	        }
	        	break;
	        	
	        // The scan reply is line based: a "-" line starts a new access point, and "KEY|value"
	        // lines fill it. For example, "-", "ADDRESS|x", "ESSID|Home", "ENCRYPTION|on",
	        // "QUALITY|70" gives one encrypted AP named Home. The QUALITY line must come last,
	        // because only it adds the record to data.scannedAPs.
	        case 101: // Read scanned access points
		        try {
		        	String response = (String)msg.obj;
		        	if (response != null) {
		        		String[] lines = response.split("\n");
		        		SenaUtilAP newAP = null;
		        		for (int i = 0; i < lines.length; i++) {
		        			if (lines[i].equals("-")) {
		        				newAP = new SenaUtilAP();
		        			} else if (lines[i].startsWith("ADDRESS|")) {
		        				// The substring offsets are the prefix lengths: "ADDRESS|" is 8
		        				// characters, "ESSID|" 6, "PROTOCOL|" 9, "FREQUENCY|" 10 and
		        				// "ENCRYPTION|" 11.
		        				newAP.bdAddress = lines[i].substring(8);
		        			} else if (lines[i].startsWith("ESSID|")) {
		        				newAP.ssid = lines[i].substring(6);
		        			} else if (lines[i].startsWith("PROTOCOL|")) {
		        				newAP.protocol = lines[i].substring(9);
		        			} else if (lines[i].startsWith("FREQUENCY|")) {
		        				newAP.frequency = lines[i].substring(10);
		        			} else if (lines[i].startsWith("ENCRYPTION|")) {
		        				String encStr = lines[i].substring(11);
		        				// Only "on", in any case, marks the AP as encrypted. Any other
		        				// text leaves it open, and an open AP connects without asking for
		        				// a password.
		        				if (encStr.equalsIgnoreCase("on"))
		        					newAP.encryption = true;
		        				else
		        					newAP.encryption = false;
		        			} else if (lines[i].startsWith("BITRATES|")) {
		        				newAP.bitrates = lines[i].substring(9);
		        			} else if (lines[i].startsWith("QUALITY|")) {
		        				newAP.quality = lines[i].substring(8);
		        				// The record is added when its QUALITY line arrives, so an AP
		        				// whose reply stops before that line is not listed.
		        				data.scannedAPs.add(newAP);
		        			}
		        		}
		        	}
		        	// The list redraws and the overlay goes away even when the reply was null,
		        	// which leaves an empty list the user can rescan.
		        	redrawWDSAPModeSelectAP();
		            hideProgressBar();
		        } catch (Exception e) {}
		        break;

	        // Result of asking the device to join the chosen AP. A null reply counts as success,
	        // as does any reply that starts with SUCCESS|.
	        case 103: // connect to access point
	        	try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	success = true;
	        	        }
	        		} else {
	        			success = true;
	        		}
	        		hideProgressBar();
	        		if (success) {
	        			// The device may leave the current network when it changes AP, so
	        			// discovery restarts after 6 seconds with a fresh retry budget of 10.
	        			startWDSPacket(6000, true, 10);
	        		}
	        	} catch (Exception e) {}
	        	break;
	        	
	        // Reply format after "SUCCESS|" is current|latest|mode, for example "1.0|1.1|1", which
	        // gives current 1.0, latest 1.1 and type 1. "N/A" becomes null. Success needs both
	        // versions present. An "ERROR|" reply clears both versions but still counts as success
	        // so the chain can go on.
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
	        	        	// Fewer than two fields leaves the step failed, and the retry logic
	        	        	// below handles it.
	        	        	if (lines.length < 2)
	        	        		success = false;
	        	        	else {

	        	        		// init SenaWDSWifiMode variables
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type = 0;
	    	        			
	        	        		// Type is reset to 0 first, so a reply without a mode field, or
	        	        		// with an unknown one, leaves the entry at type 0.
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
	        	        		// Success needs real values for both version fields. A mode field
	        	        		// alone is not enough.
	        	        		if (lines[0] != null && !lines[0].equals("N/A") &&
	        	        			lines[1] != null && !lines[1].equals("N/A")) {
	        	        			success = true;
	        	        		}
	        	        	}
	        	        } else {
	                		String preset2 = "ERROR|";
	                		// A device-reported error is accepted as a final answer with no
	                		// versions, rather than retried.
	                		if(response.startsWith(preset2, 0)) {
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent = null; 
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest = null;
	    	        			success = true;
	                		}
	        	        }
	        		}

	        		// 106 is a step in the chain run after discovery, and 116 is the same query
	        		// run as part of the periodic ping. Only the chain branch advances to 107.
	        		if (msg.what == 106) {
		        		if (success) {
		        			// get hs version		        			
		    				setWdsPacketRetriedCount();
		    				// The next step of the chain runs with the blocking overlay shown and
		    				// a fresh retry count.
		    				showProgressBar(2,null);
		    				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		    				request.setType(107);
		    				request.execute();
		        		} else {
		        			// A failed step is retried once per second until the count reaches the
		        			// limit. After that the chain moves on to 107 anyway, so one
		        			// unanswered query does not strand the user.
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
	        			
	                	// The ping branch only refreshes the current step's header. The next ping
	                	// query runs only if pinging was not stopped meanwhile, for example by
	                	// opening a settings dialog.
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

	        // Reply format after "SUCCESS|" is two to four fields: current, latest, then an
	        // optional product ID and an optional language code. "1.2|1.3|p" sets both versions
	        // and the product ID. Any other field count fails the step.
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
		        	        // Exactly two, three or four fields are accepted, so a reply with
		        	        // extra fields is treated as a failure.
		        	        if (lines.length != 2 && lines.length != 3 && lines.length != 4) {
		        	        	success = false;
		        	        } else {
		        	            	// init
		        	            	data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsLanguage = 0;
				        	    	// hsLanguage is reset to 0 before parsing, so a reply without
				        	    	// a language field leaves it at 0.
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
				        	    			// The fourth field is a language code that the data
				        	    			// object maps onto the selected entry.
				        	    			data.getHSLanguageFromCode(lines[i],data.wdsWifiModeSelectedIndex);
				        	    		}
				        	        }
		        	        	
		        	        	// Success needs both version fields. A reply with N/A in either
		        	        	// runs the retry path.
		        	        	if (lines[0] == null || lines[0].equals("N/A") ||
		        	        		lines[1] == null || lines[1].equals("N/A")) {
		        	        		
		        	        	} else {
		        	        		success = true;
		        	        	}		        	        	
		        	        }
	                	} else {
	                		String preset2 = "ERROR|";
	                		// An ERROR reply is a final answer: the versions are cleared and the
	                		// chain continues.
	                		if(response.startsWith(preset2, 0)) {
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent = null;
	    	        			data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest = null;
	    	        			success = true;
	                		}
	                    }
	        		}
	        		
	        		// 107 belongs to the post-discovery chain and 117 to the ping loop, mirroring
	        		// the 106 and 116 pair.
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
		        				// Starting the count at 4 against the default limit of 5 allows
		        				// exactly one retry of 108: 4 is below 5, so one retry runs, and
		        				// then 5 is not below 5, so the chain moves on.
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
	        	
	        // Reply "SUCCESS|0" or "SUCCESS|1" sets the auto-update flag off or on. Any other
	        // reply, or none, is a failure.
	        case 108: // get blutooth setting from current access point
	        case 118: // do ping
		        try {
		        	boolean success = false;
	        		String response = (String)msg.obj;
	        		if (response != null) {
	        			String preset = "SUCCESS|";
	        	        if(response.startsWith(preset, 0)) {
	        	        	String value = response.substring(preset.length());
	        	        	// Only the exact values "0" and "1" count. Anything else leaves
	        	        	// wdsAutoUpdate unchanged and fails the step.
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
		        		
	        		// 108 is followed by 124, the device SSID query. After repeated failures the
	        		// chain still moves on to 124.
	        		if (msg.what == 108) {
		        		if (success) {
		        			// A fresh retry budget for 124, since 108 succeeded.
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
	        			
	                	// In the ping loop the header is refreshed with the new flag.
	                	redrawWDSPageJust();
	        			
	        			if (data.wdsDoPing) {
	        				// While pinging, success continues the ping chain with 126. Failure
	        				// asks for the update status (114) and restarts the ping loop from 115
	        				// five seconds later.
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
	        	
	        // Reply "SUCCESS|code" carries the language code, and it succeeds when the data object
	        // recognizes the code. This is the last step of the post-discovery chain, so what
	        // follows depends on which WDS step the user is on.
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
	        	        	// getWDSLanguageFromCode returns -1 for an unknown code, which fails
	        	        	// the step.
	        	        	if (languageInt != -1) {
	        	        		success = true;
	        	        	} else {
		        	        	success = false;
	        	        	}	        	        	
	        	        } else {
	        	        	success = false;
	        	        }
	        		}
	        		
	        		// 109 ends the discovery chain and picks the next page. 119 is the same query
	        		// in the ping loop and never navigates.
	        		if (msg.what == 109) {
		        		if (success) {
		        			
		        			hideProgressBar();
		        			
		        			// After the user joined the device's network in the system Wi-Fi
		        			// settings, the flow advances to the connected page.
		        			if (modeWDS == SUP_MODE_WDS_APMODE_CONNECT_WDS) { // Discover All APs
		        				moveToNextWDS();
		        			} else if (modeWDS == SUP_MODE_WDS_START || modeWDS == SUP_MODE_WDS_APMODE_FIRST) {		        				
		                		// From the start or first step, the dashboard opens, and one
		                		// second later the update status is requested, since an update may
		                		// already be running.
		                		moveToWDSWifiModeDashboard();

		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						setWdsPacketRetriedCount();
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(114);
	            						request.execute();
		        					}
		        				}, 1000);
		        				
		        			} else if (modeWDS == SUP_MODE_WDS_APMODE_ENTER_PASSWORD) { // Discover Specific AP
		        				moveToNextWDS();
		        			} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_DASHBOARD) { // WDS Mode Dashboard Page
		        				// A value of 2 means the user picked an entry from the dashboard
		        				// list, so the dashboard is redrawn with its details. Any other
		        				// value, such as 1 from the header's right icon, goes on to the
		        				// settings page.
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
		        					// The dashboard stays, now showing the selected entry's
		        					// versions.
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
		        			} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATED || modeWDS == SUP_MODE_WDS_APMODE_SELECT_AP) {
		        				// On these steps the language is refreshed without navigating, and
		        				// the status poll decides what happens next.
		        				handler.postDelayed(new Runnable() {
		        					public void run() {
		        						setWdsPacketRetriedCount();
		        						AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        						request.setType(114);
		        						request.execute();
		        					}
		        				}, 1000);
		        			} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING) {
		        				// A language reply during an update means the device is answering
		        				// normally again, so the flow goes back from the progress page.
		        				moveToPreviousWDS();
		        			} else {
		        				// Every other step goes to the settings page, followed by a status
		        				// request.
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
		        			// Language retries are immediate, with no one-second delay, unlike the
		        			// earlier steps.
		        			if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
		        				wdsPacketRetriedCount++;
			        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(109);
		                		request.execute();
		        			} else {		        				
		        				// Once retries run out, most steps carry on as if the language had
		        				// been read, so the user still reaches the next page.
		        				hideProgressBar();
		        				
		        				// On the connect-WDS step nothing happens, and the user stays on
		        				// the current page.
		        				if (modeWDS == SUP_MODE_WDS_APMODE_CONNECT_WDS) { // Discover All APs
		        				} else if (modeWDS == SUP_MODE_WDS_START || modeWDS == SUP_MODE_WDS_APMODE_FIRST) {
		        					moveToWDSWifiModeDashboard();

		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        							AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        	        		        request.setType(114);
		        	        				request.execute();
		        						}
		        					}, 1000);
		        					
		        				} else if (modeWDS == SUP_MODE_WDS_APMODE_ENTER_PASSWORD) { // Discover Specific AP
		        					moveToNextWDS();
		        				} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING) { // Update
		        					handler.postDelayed(new Runnable() {
		        						public void run() {
		        							setWdsPacketRetriedCount();
		        							AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        							request.setType(114);
		        							request.execute();
		        						}
		        					}, 1000); // call wds status
		        				} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATED) {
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
	                	// In the ping loop, success and failure do the same thing: request the
	                	// status and schedule the next ping round five seconds later.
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
	        	
	        // Result of toggling auto update. The reply echoes the setting as
	        // "SUCCESS|autoupdate|0" or "...|1". A successful reply overwrites the locally flipped
	        // value with the device's value.
	        case 110: // set AutoUpdate
	        	try {
	        		boolean success = false;	        		
	        		String response = (String)msg.obj;
	        		if (response != null) {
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
	        		
	        		// On failure the user gets a toast. The settings redraw below still shows
	        		// whatever value wdsAutoUpdate now holds.
	        		if (!success) {
	        			Toast.makeText(MainActivity.this, getResources().getString(R.string.apply_device_setting_failed), Toast.LENGTH_LONG).show();
	        		}
	        		
	        		// Only the two settings steps show the toggle, so only they are redrawn.
	        		if (mode == SUP_MODE_CRADLE_SETTING) {
	        			if (modeWDS == SUP_MODE_WDS_APMODE_SETTINGS) { // WDS AP Mode Settings Page
	        				redrawWDSAPModeSettings();
	        			} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) { // WDS WiFi Mode Settings Page
	        				redrawWDSWifiModeSettings();
	        			}
	        		}
	        		
	        		hideProgressBar();
	        	} catch (Exception e) {}
	        	break;
	        	
	        // Result of setting the voice-prompt language. The reply echoes
	        // "SUCCESS|language|code", and the code must be one the data object knows.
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
	        		
	        		if (mode == SUP_MODE_CRADLE_SETTING) {
	        			if (modeWDS == SUP_MODE_WDS_APMODE_SETTINGS) { // WDS AP Mode Settings Page
	        				redrawWDSAPModeSettings();
	        			} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) { // WDS WiFi Mode Settings Page
	        				
	        				// When the unit supports its own language, the settings redraw waits 5
	        				// seconds, and the early break keeps the blocking overlay up for that
	        				// time instead of hiding it below.
	        				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).supportUnitLanguage()) {
	        					handler.postDelayed(new Runnable() {
	        						public void run() {
	        							redrawWDSWifiModeSettings();
	        							hideProgressBar();
	        						}
	        					}, 5000);
	        					// Leaves the switch so the hideProgressBar below is skipped. The
	        					// delayed runnable hides it instead.
	        					break;
	        				} else {
	        					redrawWDSWifiModeSettings();
	        				}
	        			}
	        		}
	        		
	        		hideProgressBar();
	        		
	        	} catch (Exception e) {}
	        	break;
	        	
	        // Result of the request that starts a firmware update of the selected entry. A null
	        // reply counts as success, and an "ERROR|text" reply carries a message for the user.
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
	        			// No reply at all is taken as success, since the device may drop the
	        			// connection as the update begins.
	        			success = true;
	        		}

	        		if (success) {
		        		try { 
		        			// The selected entry's SSID becomes the discovery target, so after the
		        			// device restarts only that entry is accepted.
		        			data.wdsWifiModeTarget = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid;
		        			// Pinging stops during the update, because the status poll below takes
		        			// its place.
		        			data.wdsDoPing = false;
		        		} catch (Exception e) { 
		        			data.wdsWifiModeTarget = null;
		        		} 
			        		
		        		// On the progress page already, the page is not advanced a second time.
		        		if (modeWDS != SUP_MODE_WDS_WIFIMODE_UPDATING) {
		        			moveToNextWDS();
		        		}
			        		
		        		hideProgressBar();
			        		
		        		// The update status is first polled two seconds later. The 114 branch then
		        		// keeps polling while progress is reported.
		        		handler.postDelayed(new Runnable() {
		        			public void run() {
		        				setWdsPacketRetriedCount();
		        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        				request.setType(114);
		        				request.execute();
		        			}
		        		}, 2000);
	        		} else {
	        				// Keep-screen-on was set when the update was confirmed, and a failed
	        				// start releases it.
	        				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        				
	                   		hideProgressBar();
	        						
	        				if (errorMessage != null && errorMessage.length() > 0) {
	        					openMessageDialog(errorMessage);
	        				}
	        						
	        				// A failure during an update restarts the WDS page but keeps the
	        				// target, which moveToWDSPage would otherwise clear, so discovery
	        				// looks for the same unit again.
	        				if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING) { // WDS Mode Updating Page
	        					String targetTemp = data.wdsWifiModeTarget;
	        					moveToWDSPage(true);
	        					data.wdsWifiModeTarget = targetTemp;
	        				}
	        			}

	        	} catch (Exception e) {}
	        	break;

	        // Same handling as 112 for the other update request, except that a success always
	        // advances the page.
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
			
			        // On success the selected SSID becomes the discovery target and pinging stops,
			        // as for 112.
			        if (success) {
				        	try { 
		        				data.wdsWifiModeTarget = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid;
				        	data.wdsDoPing = false;
				        	} catch (Exception e) { 
				        		data.wdsWifiModeTarget = null;
				        	} 
				        	
				        	// Moves from the dashboard to the progress page.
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
	        	
	        // Update status poll. The prefixes are tested most specific first:
	        // "SUCCESS|IDLE|UPDATE_BT_FW_ERROR" must be checked before "SUCCESS|IDLE", which is
	        // its prefix. Status codes are 0 idle, 1 app, 2 bt, 3 cradle and 4 bt error during an
	        // update. A reply matching none of them leaves -1.
	        case 114: // get wds status
	        	try {
	        		boolean doNext = false;
	        		String response = (String)msg.obj;
	        		// -1 marks a value not reported. These locals are stored into data below, so
	        		// unmatched fields overwrite the previous poll's values with -1.
	        		int updateStatus = -1;
	        		int progress = -1;
	        		int stepsCount = -1;
	        		int stepCurrent = -1;
	        		if (response != null) {
	        			String preset = "SUCCESS|IDLE|UPDATE_BT_FW_ERROR";
	        			String preset2 = "SUCCESS|IDLE";
	        			String preset3 = "SUCCESS|UPDATE_APP";
	        			String preset4 = "SUCCESS|UPDATE_BT_FW|";
	        			String preset5 = "SUCCESS|UPDATE_CRADLE_FW|";
	        	        // The same error reply counts as idle outside the progress page, so an old
	        	        // error does not block a new update.
	        	        if(response.startsWith(preset, 0)) { //error
	        	        	if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING) {
	        	        		updateStatus = 4;
	        	        	} else {
	        	        		updateStatus = 0;
	        	        	}
	        	        } else if(response.startsWith(preset2, 0)) { //idle
        	        		updateStatus = 0;
	        	        } else if(response.startsWith(preset3, 0)) { //app
	        	        	updateStatus = 1;
             	        } else if(response.startsWith(preset4, 0)) { //bt
	        	        	// After the bt prefix come five '|' fields. Index 1 is the percentage,
	        	        	// index 3 the current step and index 4 the step count. For
	        	        	// "a|45|b|2|3" that is 45 percent, step 2 of 3. Any other field count
	        	        	// keeps the status but no progress values.
	        	        	String sub = response.substring(preset4.length());
	        	        	String[] lines = sub.split("\\|");
	        	        	// Progress only counts as ongoing when all five fields are present.
	        	        	// Only then is doNext set and the poll kept going.
	        	        	if (lines.length == 5) {
	        	        		data.wdsDoPing = false;
	        	        		progress = Integer.parseInt(lines[1]);
	        	        		stepCurrent = Integer.parseInt(lines[3]);
	        	        		stepsCount = Integer.parseInt(lines[4]);
	        	        		doNext = true;
	        	        	}
	        	        	// Clearing the flag lets a later bt error open its dialog again.
	        	        	data.wdsUpdateBtErrorDialogOpened = false;
	        	        	updateStatus = 2;
	        	        } else if(response.startsWith(preset5, 0)) { //cradle
	        	        	// The cradle variant uses the same five-field layout.
	        	        	String sub = response.substring(preset5.length());
	        	        	String[] lines = sub.split("\\|");
	        	        	if (lines.length == 5) {
	        	        		data.wdsDoPing = false;
	        	        		progress = Integer.parseInt(lines[1]);
	        	        		stepCurrent = Integer.parseInt(lines[3]);
	        	        		// The step count gets one more step than the device reports, to
	        	        		// match composeWDSWifiModeProgress, which also sets the cradle
	        	        		// count to the table length plus one. A report of 4 steps is shown
	        	        		// as 5.
	        	        		stepsCount = Integer.parseInt(lines[4]) + 1;
	        	        		
	        	        		// An all-zero report (its count of 0 stored as 1) keeps the previous
	        	        		// poll's values instead of resetting the progress display.
	        	        		if (progress == 0 && stepCurrent == 0 && stepsCount == 1) {
	        	        			progress = data.wdsUpdateStepProgress;
	        	        			stepsCount = data.wdsUpdateStepsCount;
	        	        			stepCurrent = data.wdsUpdateStepCurrent;
	        	        		}
	        	        		// When a cradle update stays on its last step at 100 percent for
	        	        		// two polls in a row, polling stops and discovery restarts after
	        	        		// 30 seconds with wdsUpdating set. The progress display then
	        	        		// advances from HANDLER_WDS_UPDATE_PROGRESS ticks. With 5 steps,
	        	        		// the last step is index 4.
	        	        		if ((3 == data.wdsUpdateStatus) && (stepCurrent == (stepsCount - 1)) && (stepCurrent == data.wdsUpdateStepCurrent) && (progress == 100) && (progress == data.wdsUpdateStepProgress)) {
	        	        			startWDSPacket(30000, true, 10, true, true);
		        	        		hideProgressBar();
		        	        		// Leaves the switch before the poll values are stored below,
		        	        		// so the last reported progress stays in data.
		        	        		break;
	        	        		}
	        	        	}
	        	        	updateStatus = 3;
	        	        	doNext = true;
	        	        }
	        		} else {
	        			// A null reply during a cradle update is retried at once up to the limit,
	        			// and then handled like the completed case with the 30-second rediscovery.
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
	        		
	        		// Both the status and the expected status are set from the device, so a
	        		// recomposed progress page picks the matching bar layout.
	        		data.wdsUpdateStatus = updateStatus;
	        		data.wdsUpdateStatusExpected = updateStatus;
	        		data.wdsUpdateStepProgress = progress;
	        		data.wdsUpdateStepsCount = stepsCount;
	        		data.wdsUpdateStepCurrent = stepCurrent;
	        		
	        		if (mode == SUP_MODE_CRADLE_SETTING) {
		        		// On the first steps the status is only recorded, with no page change.
		        		if (modeWDS == SUP_MODE_WDS_START || modeWDS == SUP_MODE_WDS_APMODE_FIRST) {
		        			
		        		} else if (modeWDS == SUP_MODE_WDS_APMODE_SELECT_AP) { // connected access point
		        			// Status came back while choosing an AP, so the flow shows the
		        			// connected-AP page.
		        			moveToWDSAPModeConnectedAP();
		        		} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_DASHBOARD) { // wds wifi mode dashboard
	    					// When idle, the dashboard is redrawn. If the user had pressed the
	    					// right icon (from-where 1), the flow goes on to settings.
	    					if (data.wdsUpdateStatus == 0) { // none
	    						hideProgressBar();
	    						redrawWDSWifiModeDashboard();
	    						
	    						if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
		    						if (data.wdsWifiModeDashboardFromWhere == 1) { // from 'Next'
		    							moveToWDSWifiModeSettings();
		    						}
	    						}
	    					} else if (data.wdsUpdateStatus == 2 || data.wdsUpdateStatus == 3) { // bt updating or cradle updating
	    						// An update already running moves the dashboard to the progress
	    						// page and keeps polling once per second.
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
		        		} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) {
		        			// Settings can only be changed while idle. Any other status sends the
		        			// user back to the dashboard.
		        			if (data.wdsUpdateStatus == 0) {
		        				redrawWDSWifiModeSettings();
		        			} else {
		        				moveToPreviousWDS();
		        			}
		        		} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATED) {
		        			// hs reconnect
		        			if (data.wdsUpdateStatus == 2 || data.wdsUpdateStatus == 3) {
		        				// After the update page, a restarted update shows progress again.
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
		        				// Idle after the confirm button was pressed on the updated page
		        				// returns to the dashboard and starts pinging at once. Idle
		        				// without the confirm changes nothing.
		        				if (btWDSClicked) {
		        					moveToPreviousWDS();	    						        					
		        					doPing(0);			        					
		        				}
		        			} else {
		        				// Any other status also returns to the dashboard and pings.
		        				moveToPreviousWDS();	    						        					
			        			doPing(0);
		        	        }
		        		} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING) {
			        		// While progress lines keep arriving, the bar is redrawn and the
			        		// status polled every second.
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
			        			
			        			// A bt error stops the update display and shows the error dialog
			        			// once. The flag set by the dialog keeps later polls from opening
			        			// more.
			        			if (data.wdsUpdateStatus == 4) {
			        				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    					if (!data.wdsUpdateBtErrorDialogOpened) {
			    						openWDSUpdateBtErrorDialog();
			    					}
			        			} else if (data.wdsUpdateStatus == 0) {
				        			// Idle on the progress page means the update finished, so the
				        			// success page follows.
				        			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					        		moveToNextWDS();	    						
			        			} else {
	        	        			// Any other status (-1 or app) is re-polled at once up to the
	        	        			// limit. After that the WDS page restarts from scratch.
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
	        	
	        // Ping replies. Success is a reply starting with "PONG". Codes 115, 120, 121, 122 and
	        // 123 are successive attempts: each failure tries the next one a second later, and a
	        // failure of the fifth restarts the WDS page.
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
	        	        // Any reply that does not start with PONG counts as a missed ping.
	        	        if(response.startsWith(preset, 0)) {
	        	        	success = true;
	        	        }
	        		}
	        		
					// A successful ping starts the query round 116, 117, 118, 126 and 119, one per
					// second, which refreshes the shown versions and settings.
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
	        					// redoPing sets wdsDoPing again and sends the next attempt code
	        					// after one second.
	        					redoPing(120);
	        				} else if (msg.what == 120) {
	        					redoPing(121);
	        				} else if (msg.what == 121) {
	        					redoPing(122);
	        				} else if (msg.what == 122) {
	        					redoPing(123);
	        				} else {
	        					// Five missed pings in a row mean the device is gone, so the flow
	        					// restarts from discovery.
	        					moveToWDSPage(true);
	        				}					        				
	        			}
	        		}
	        	} catch (Exception e) {}
	        	break;
	        	
	        // Reply "SUCCESS|ssid" gives the device's network name. It updates the SSID shown in
	        // settings and on the selected entry.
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
	        	        	// An existing target follows the new name. Without one, discovery
	        	        	// keeps accepting every entry.
	        	        	if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0)
	        	        		data.wdsWifiModeTarget = data.wdsSSID;
	        	        	success = true;
	        	        }
	        		}
	        		
	        		// 124 continues the discovery chain with the language query 109. After its
	        		// retries run out, the chain still moves on to 109.
	        		if (msg.what == 124) {
		        		if (success) {
		        			setWdsPacketRetriedCount();
		        			// get language
		        			AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
		        			// The language query ends the chain and decides navigation.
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
	        			
	        			// In the ping loop, failure requests the status and restarts pinging, as
	        			// in the 108 branch.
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
	        	
	        // Result of renaming the device's network. The reply echoes the applied name, which is
	        // stored like the 124 reply.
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
	        		
	        		// A rejected name leaves the old SSID, and the redraw shows it.
	        		if (!success) {
	        			Toast.makeText(MainActivity.this, getResources().getString(R.string.apply_device_setting_failed), Toast.LENGTH_LONG).show();
	        		}
	        		
	        		if (mode == SUP_MODE_CRADLE_SETTING) {
	        			if (modeWDS == SUP_MODE_WDS_APMODE_SETTINGS) { // WDS AP Mode Settings Page
	        				redrawWDSAPModeSettings();
	        			} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) { // WDS WiFi Mode Settings Page
	        				redrawWDSWifiModeSettings();
	        			}
	        		}
	        		
	        		hideProgressBar();
	        	} catch (Exception e) {}
	        	break;

	        // Discovery heard nothing. The broadcast is retried one second later, without
	        // resetting the count, up to the limit. After that the flow leaves for the WDS start,
	        // or on the AP-selection steps shows a dialog whose OK moves on to the connect step.
	        case 1003: // wds packet not received: retry or leave the page
	        	try {
	        		hideProgressBar();
	        		// During the post-update wait each retry also advances the progress bar, which
	        		// uses the retry count as extra time.
	        		if (wdsPacketRetriedCount < wdsPacketRetriedCountLimit) {
	        			wdsPacketRetriedCount++;
	        			if (mode == SUP_MODE_CRADLE_SETTING && modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING && wdsUpdating) {
	        				redrawWDSWifiModeUpdating();
	        			}
	        			// freshNew is false, so the retry count keeps growing toward the limit.
	        			startWDSPacket(1000, false, 0, false, false);
	        		} else if (mode == SUP_MODE_CRADLE_SETTING) {
	        			// On the select-AP and password steps the device may have moved to the
	        			// user's AP. The dialog's OK leads to the connect page instead of
	        			// restarting.
	        			if (modeWDS != SUP_MODE_WDS_APMODE_ENTER_PASSWORD && modeWDS != SUP_MODE_WDS_APMODE_SELECT_AP) {
	        				moveToWDSPage(false);
	        			} else {
	        				openMessageDialog(getResources().getString(R.string.dialog_message_wds_apmode_connect_ap_failed));
	        			}
	        		}
	        	} catch (Exception e) {}
	        	break;

	        // Discovery found at least one entry. The finished thread is released first. After an
	        // update the flow goes on to the success page. Otherwise an entry is selected and the
	        // query chain starts with 106.
	        case 10001: // stop wds packet thread and read the device settings
	        	try {
	        		// The thread normally clears its own reference, so this only catches one that
	        		// is still set.
	        		if (threadWDSPacket != null) {
	        			threadWDSPacket.cancel();
	        			threadWDSPacket = null;
	        		}
	        		// The rediscovery after an update lands on the success page, with the overlay
	        		// and keep-screen-on cleared.
	        		if (mode == SUP_MODE_CRADLE_SETTING && modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING && wdsUpdating) {
	        			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        			hideProgressBar();
	        			moveToNextWDS();
	        		} else {
	        			// With a target, discovery added only the matching entry, so index 0 is
	        			// it. With multi-support and no target, -1 makes the dashboard show the
	        			// whole list. Otherwise the single entry is taken.
	        			if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0) {
	        				data.wdsWifiModeSelectedIndex = 0;
	        			} else if (data.wdsMultiSupport) {
	        				data.wdsWifiModeSelectedIndex = -1;
	        			} else {
	        				data.wdsWifiModeSelectedIndex = 0;
	        			}
	        			// An index of -1, or an empty list, skips the query chain and shows the
	        			// dashboard list directly.
	        			if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
	        				setWdsPacketRetriedCount();
	        				showProgressBar(2,null);
	        				AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
	        				request.setType(106);
	        				request.execute();
	        				// Pinging starts 15 seconds later, after the query chain has had time
	        				// to finish.
	        				doPing(15);
	        			} else {
	        				// With several entries and no target, the user picks one from the
	        				// list.
	        				moveToWDSWifiModeDashboard();
	        				hideProgressBar();
	        			}
	        		}
	        	} catch (Exception e) {}
	        	break;

	        // Discovery ended normally with no entries, so only the updating flag and the overlay
	        // are cleared.
	        case 10002: // wds update stopped
	        	try {
	        		wdsUpdating = false;
	        		hideProgressBar();
	        	} catch (Exception e) {}
	        	break;
	        }
		}
	};
    /**
     * Registered in onResume and removed in onPause. Null means nothing is registered.
     */
    BroadcastReceiver broadcastReceiver = null;
    /**
     * At most one of each worker runs at a time. Each start method checks or cancels the existing
     * thread, and each thread clears its field when it ends, but only if the field still points to
     * itself.
     */
    ThreadDownload threadDownload;
    ThreadRegisterProfile threadRegisterProfile;
    public ThreadWDSPacket threadWDSPacket;
    /**
     * Location codes for the file helpers: 1 is the app's internal files directory, and any other
     * value, in practice 2, is the external app files directory.
     */
    static final int STORAGE_INTERNAL = 1;
    static final int STORAGE_EXTERNAL = 2;
    static final int VOLUME_SEEK_BAR_SKIP_COUNT = 3;
    static final int VOLUME_SEEK_BAR_SKIP_COUNT_FMRADIO = 3;
    static final int VOLUME_SEEK_BAR_SKIP_COUNT_MUSIC = 3;
    /**
     * Guide type of the running download, read by the download-result branches.
     * ThreadDownload.setDownloadData sets it, and initializeDownloadData resets it to 0.
     */
    int downloadType = 0;
    /**
     * Request code for the system Wi-Fi settings screen, matched in onActivityResult.
     */
    static final int SUBACTIVITY_WIFI_SETTING = 1002;
    /**
     * When true, the guide opens in the PDF viewer as soon as its download ends, whether it
     * succeeded or not.
     */
    boolean downloadThenOpen;

    /**
     * Long press opens the setting's info dialog. It always returns true, so a long press never
     * also fires the click, even when it is ignored.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		
		public boolean onLongClick(View v) {
			
			if (!actionEnabled())
				return true;			
			
			// With the menu open, the long press is swallowed so no dialog opens over the menu.
			if (isSlideMenuExpanded)
				return true;
			
			applyLongClick(v);
			
			return true;
		}
	};
    /**
     * Setting any click listener makes a page clickable. A clickable view keeps the rest of a
     * touch sequence after the down, so slideMenuTouchListener on it also sees the moves and the
     * release.
     */
    public View.OnClickListener dummyClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Fresh retry budget: count 0, limit WDS_PACKET_RETRIED_COUNT_LIMIT (5). Handler branches
	 * compare the count against the limit before retrying.
	 */
	public void setWdsPacketRetriedCount() {
		setWdsPacketRetriedCount(0, WDS_PACKET_RETRIED_COUNT_LIMIT);
	}
	
	/**
	 * Starts the count partway. An initial value of 4 against the limit of 5 leaves exactly one
	 * retry.
	 */
	public void setWdsPacketRetriedCount(int initial) {
		setWdsPacketRetriedCount(initial, WDS_PACKET_RETRIED_COUNT_LIMIT);
	}
	
	/**
	 * Both values are shared by every request chain, so starting a new chain resets the budget of
	 * any chain still running.
	 */
	public void setWdsPacketRetriedCount(int initial, int limit) {
		wdsPacketRetriedCount = initial;
		wdsPacketRetriedCountLimit = limit;
	}
	
	/**
	 * Sends the next ping attempt a second later. Setting wdsDoPing again keeps the failure
	 * escalation going, even if something cleared it in between.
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
	 * Starts the ping loop with 115 after count seconds. Zero or less sends it at once. wdsDoPing
	 * is set first so the reply branches keep the loop going.
	 */
	public void doPing(int count) {
		data.wdsDoPing = true;
		
		if(count<=0) {
			setWdsPacketRetriedCount();
			AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
			intentAsyncTaskWDSRequest.setType(115);
			intentAsyncTaskWDSRequest.execute();
		} else {
			// The delay is count times 1000 ms: doPing(15) waits 15 seconds.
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
	
	/**
	 * The default ping delay is 5 seconds.
	 */
	public void doPing() {
		doPing(5);
	}
	
	/**
	 * Clears the fields that describe the running download. The result branches call it after
	 * copying what they still need.
	 */
	public void initializeDownloadData() {
		downloadType = 0;
		downloadThenOpen = false;
		downloadPath = null;
	}
	
	/**
	 * Startup defaults. Many are overwritten by readData from saved preferences.
	 * networkConnectedStatusOnPause starts from the actual connection state.
	 */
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
		networkConnectedStatusOnPause = networkConnected();
		paused = false;
	}
	
	/**
	 * True when a specific discovered entry is in context: the dashboard with a valid selection,
	 * or the settings, updating and updated steps, which always act on one entry.
	 */
	public boolean isModeWDSWifiMode() {
		if(modeWDS==SUP_MODE_WDS_WIFIMODE_DASHBOARD) {
			// The dashboard doubles as the entry list. Only with a valid selection does it count
			// as an entry's page.
			return (-1<data.wdsWifiModeSelectedIndex) && (data.wdsWifiModeSelectedIndex<data.wdsWifiModes.size());
		} else {
			return (modeWDS==SUP_MODE_WDS_WIFIMODE_SETTINGS) || (modeWDS==SUP_MODE_WDS_WIFIMODE_UPDATING) || (modeWDS==SUP_MODE_WDS_WIFIMODE_UPDATED);
		}
	}
	
	/**
	 * Records the old step as previous only when the value changes. Setting the same step twice
	 * keeps the earlier history: from step 4, setModeWDS(5) twice leaves previous at 4. Returns
	 * the previous step.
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
	 * Same rule for pages. switchMode hides the page in modePrevious only when it differs from
	 * mode, so calling setMode with the current mode leaves nothing to hide.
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
	
	/**
	 * Two-letter language of the app's current configuration, such as "en". It is used to pick a
	 * localized legal page.
	 */
	public static String getLanguageString(Context context) {
		Resources resources = context.getResources();
		Locale locale = resources.getConfiguration().locale;
		return locale.getLanguage();
	}
	
	/**
	 * True only for an active Wi-Fi or mobile connection. Other network types, no network, and any
	 * exception all give false.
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
	
	/**
	 * True only when the active network is Wi-Fi. It decides whether returning from the system
	 * Wi-Fi screen should start the device query.
	 */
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
	 * Starts discovery: waits type milliseconds, then broadcasts and collects replies. The entry
	 * list, selection and dashboard origin are cleared first, so the results describe this round
	 * only. The expected update status is reset to bt (2).
	 */
	public void startWDSPacket(int type, boolean freshNew, int retriedCountLimit, boolean wdsUpdating, boolean updateWdsUpdatingValueFirst) {
		if(updateWdsUpdatingValueFirst) {
			this.wdsUpdating = wdsUpdating;
		}
		
		// A fresh start sets the retry count to 0 and the limit to retriedCountLimit. Retries from
		// the 1003 branch pass false to keep the count growing.
		if(freshNew) {
			setWdsPacketRetriedCount(0, retriedCountLimit);
		}
		showProgressBar(2, null);
		data.wdsWifiModes.clear();
		data.wdsWifiModeSelectedIndex = -1;
		data.wdsWifiModeDashboardFromWhere = -1;
		data.wdsUpdateStatusExpected = 2;
		
		// Only one discovery thread runs at a time. If one is already running, this call just
		// resets state and shows the overlay, and that thread's result ends it.
		if(threadWDSPacket==null) {
			// A positive limit is also given to the thread. Otherwise the thread's one-argument
			// constructor is used.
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
	 * Default variant used by most callers: wdsUpdating is set to false.
	 */
	public void startWDSPacket(int type, boolean freshNew, int retriedCountLimit) {
		startWDSPacket(type, freshNew, retriedCountLimit, false, true);
	}
	
	/**
	 * Simplest start, with no retry limit and wdsUpdating false. moveToWDSPage uses it with delay
	 * 0.
	 */
	public void startWDSPacket(int type, boolean freshNew) {
		startWDSPacket(type, freshNew, 0);
	}
	
	/**
	 * Posts a result to the handler from any thread. A pending message of the same type is removed
	 * first, so only the latest result of each type is handled.
	 */
	public void triggerHandler(int messageType, String string) {
		if(handler.hasMessages(messageType)) {
			handler.removeMessages(messageType);
		}

		Message msg = handler.obtainMessage();
		msg.what = messageType;
		// A null string leaves msg.obj null, which the request branches read as "no reply".
		if(string!=null) {
			msg.obj = string;
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * Clears the shared gesture flags between gestures. Static, since the flags are static.
	 */
	private static void resetTouchListenerVariables() {
		downChecked = false;
		scrolling = false;
		scrollingY = false;
		scrollingChecked = false;
		scrollingYEnabled = false;
	}
	
	/**
	 * Location 1 looks in the internal files directory, and any other value in the external app
	 * files directory. A null or empty name gives false.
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
	
	/**
	 * Deletes only an existing regular file, so a missing file or a directory with the name is
	 * left alone.
	 */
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

	/**
	 * Renames only when the source exists. The result of renameTo is not checked, so a failed
	 * rename leaves both names as they were.
	 */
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

		if (fileToRename.isFile() && fileToRename.exists()) {
			fileToRename.renameTo(fileRenamed);
		}
	}

	
	/**
	 * Copies a file into app storage under its URL's last path segment: readFrom 1 reads it from
	 * the bundled assets by that name, 2 downloads the URL. An existing target is kept and counts
	 * as success without copying.
	 */
	private boolean createFileFrom(int readFrom, String filename, int objectType) {
		boolean result = false;
		
		// Only the two known sources are accepted.
		if(readFrom!=1&&readFrom!=2) return false;
		if(filename==null || filename.length()<1) return result;
		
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
			   		// A web copy is not attempted without a network, and the method returns false
			   		// before creating the file.
			   		if(!networkConnected()) return result;
					URL openURL = new URL(filename);
					bufferedin = new BufferedInputStream(openURL.openStream());
			   	}
				outputstream = null;
				file.createNewFile();
				
				// The path is built from the same directory choice as the File above, so both
				// refer to one file.
				outputstream = new BufferedOutputStream(new FileOutputStream((objectType==1?getFilesDir():getExternalFilesDir(null))+"/"+fileNameOrURISegment));
				byte dataBuffer[] = new byte[1024];
				int bytesNum = 0;
				// Copies in 1024-byte chunks until end of stream.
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
			// A copy that failed midway is removed, so a later call does not take it as complete.
			if(!result) file.delete();
			
			return result;
		}
		
		// the file is already there
		return true;
	}
	
	/**
	 * Only starts the background download. True means the request was handed to the thread, or
	 * that a download was already running. The outcome arrives later as a download message to the
	 * handler.
	 */
	private boolean createBigFileFrom(String filename, String fileNameExpected, int fileNumberExpected, boolean fileMoved_useWebLocationIfRequestFailed) {
		if(filename==null || filename.length()<1) return false;
		if(fileNameExpected==null || fileNameExpected.length()<1) return false;
		
		// The download type and the open flag travel with the thread and come back through the
		// handler's download branches.
		startThreadDownload(filename, fileNameExpected, fileNumberExpected, fileMoved_useWebLocationIfRequestFailed);
		return true;
	}
	
	/**
	 * Ignored while a download is running, so a second request cannot replace its data.
	 */
	public void startThreadDownload(String downloadURLString, String fileNameOrURISegment, int downloadType, boolean downloadThenOpen) {
		if(threadDownload==null) {
			threadDownload = new ThreadDownload();
			threadDownload.setDownloadData(downloadURLString, fileNameOrURISegment, downloadType, downloadThenOpen);
			threadDownload.start();
		}
	}
	
	/**
	 * Cancels the running download. The thread then posts HANDLER_DOWNLOAD_CANCELLED, whose branch
	 * restores the previous guide file.
	 */
	public void stopThreadDownload() {
		if(threadDownload!=null) {
			threadDownload.cancel();
			threadDownload = null;
		}
	}

	/**
	 * Reads the bundled XML, then the web copy, and each replaces the guide lists only if it is
	 * newer than the winner so far. Returns the winning slot: 0 when the saved lists stand, 1 for
	 * assets, 2 for web. With saved 5, asset 4 and web 7, the asset is skipped and the web copy
	 * wins, so the result is 2.
	 */
	public int readXMLs(int[] arrN) {
		int result = 0;

		result = readXML(1,arrN,result);
		result = readXML(2,arrN,result);
		
		return result;
	}

	/**
	 * arrN[readFrom] receives this source's date. comparedN starts at the winner so far, which is
	 * why readXMLs passes the previous result along.
	 */
	public int readXML(int readFrom,int[] arrN,int resultBefore) {

		int result = resultBefore;
		// The date of the current winner. A source must be strictly newer to replace the lists.
		int comparedN = arrN[result];

		String xmlFileName = getResources().getString(R.string.xml_file_name);
		// The lists and app version as they were before this source, put back if it fails after
		// winning.
		ArrayList<SenaUtilDocument> documentsWDS = new ArrayList<SenaUtilDocument>(data.quickStartGuideURLsWDS);
		ArrayList<SenaUtilDocument> documentsWC = new ArrayList<SenaUtilDocument>(data.quickStartGuideURLsWC);
		ArrayList<SenaUtilDocument> documentsWA = new ArrayList<SenaUtilDocument>(data.quickStartGuideURLsWA);
		// The winner's app version, saved so a failed read can put it back.
		String appVerBefore = appVerLatest;

		InputStream xmlInputStream = null;
		try {
			if(readFrom==1) {
				AssetManager am = getResources().getAssets();
				xmlInputStream = am.open(xmlFileName);
			} else if(readFrom==2) {
				// The web copy is read at most once while readXMLFromWeb stays set. initialize
				// clears it at startup.
				if(readXMLFromWeb) return result;
				// Without a connection the web step is skipped and the earlier result stands.
				if(!networkConnected()) return result;

				String xmlDownloadLink = getResources().getString(R.string.xml_file_uri)+xmlFileName;

				URL xmlDownloadURL = new URL(xmlDownloadLink);
				URLConnection connection = xmlDownloadURL.openConnection();
				// Short timeouts, two seconds each, because this runs during startup on the main
				// thread.
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(2000);
				xmlInputStream = connection.getInputStream();
			} else {
				return result;
			}

			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            // A null encoding lets the parser detect it from the document.
            xmlPullParser.setInput(xmlInputStream, null);

            int eventType = xmlPullParser.getEventType();
            SenaUtilDocument senaUtilDocument = null;
            int xmlTagTypeIndex = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                if(eventType == XmlPullParser.START_DOCUMENT) {
                	// The web flag is set as soon as the document opens, so a web copy that fails
                	// later is still not fetched again.
                	if(readFrom==2) readXMLFromWeb = true;
                } else if(eventType == XmlPullParser.START_TAG) {
                	name = xmlPullParser.getName();
                	
                	// The root tag carries the list's date and the latest app version as
                	// attributes.
                	if(name.equals(getResources().getString(R.string.xml_tag_swa))) {
                		String appVersion = null;
                		
                		for(int i=0; i<xmlPullParser.getAttributeCount(); i++) {
                    		if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_swa_date))) {
                    			// The date attribute must be an integer. A non-numeric date
                    			// throws, and the catch below keeps the previous winner.
                    			arrN[readFrom] = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                        	} else if (xmlPullParser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_swa_app_version))) {
                        		appVersion = xmlPullParser.getAttributeValue(i);
                        	}
					    }

                		// stop when this source is not newer than the one already read
                		if(comparedN>=arrN[readFrom]) break;
                		
                		// A newer source clears all guide lists before its own entries are added,
                		// so entries from the older source never mix in.
                		data.initializeQuickStartGuideAndManualURLs();
                		
                		// This source is now the one to beat.
                		comparedN = arrN[readFrom];
                		appVerLatest = appVersion;
                		// Records the winner. The catch below compares it with resultBefore to
                		// know whether lists were already replaced.
                		result = readFrom;
                	} else {
                		// Section tags choose which list the following document tags go to. The
                		// index persists until the next section tag, so document tags before any
                		// section go to the first list.
                		if(name.equals(getResources().getString(R.string.xml_tag_wds))) {
                			xmlTagTypeIndex = 0;
                		} else if(name.equals(getResources().getString(R.string.xml_tag_wc))) {
                			xmlTagTypeIndex = 1;
                		} else if(name.equals(getResources().getString(R.string.xml_tag_wa))) {
                			xmlTagTypeIndex = 2;
                		} else if(name.equals(getResources().getString(R.string.xml_tag_document))) {
                			// A document tag starts an entry. Its attributes give the language,
                			// URL and size, and it is stored at the matching end tag.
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
                	// The entry is added only at its end tag, so a document cut off mid-tag adds
                	// nothing.
                	if(name.equals(getResources().getString(R.string.xml_tag_document)) && senaUtilDocument!=null) {
                		// Index 0 goes to the first list, 1 to the second, and anything else to
                		// the third.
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
                		// Cleared so a stray end tag cannot add the same entry twice.
                		senaUtilDocument = null;
                	}
                }
                
                eventType = xmlPullParser.next();
            }
            
            if(xmlInputStream!=null) {
            	xmlInputStream.close();
			}
			
		} catch (Exception e) {
			// A source cut off or malformed after its date won leaves only part of its lists:
			// the previous lists, app version and winner stand instead.
			if(result!=resultBefore) {
				// The lists are rebuilt from the snapshot taken before this source. They are
				// refilled in place rather than replaced, so other holders of those lists keep
				// seeing current entries.
				data.initializeQuickStartGuideAndManualURLs();
				data.quickStartGuideURLsWDS.addAll(documentsWDS);
				data.quickStartGuideURLsWC.addAll(documentsWC);
				data.quickStartGuideURLsWA.addAll(documentsWA);
				appVerLatest = appVerBefore;
				result = resultBefore;
			}
			try {
				if(xmlInputStream!=null) xmlInputStream.close();
			} catch (Exception e2) {
			}
		}
		
		return result;
	}

	/**
	 * Stores the accept decision and the "don't show on startup" checkbox, and saves only when
	 * either changed. Returns the stored decision: false means the caller finishes the activity.
	 * The page no longer needs calling on startup afterwards.
	 */
	public boolean checkTermsAndConditions(boolean termsAndConditionsAccepted) {
		boolean save = false;

		// Saves only on a real change, so repeated back presses do not rewrite preferences.
		if(termsAndConditionsAccepted!=this.termsAndConditionsAccepted) {
			this.termsAndConditionsAccepted = termsAndConditionsAccepted;
			save = true;
		}
		
		boolean showTermsAndConditionsOnStartUp = this.showTermsAndConditionsOnStartUp;
		
		try {
			// A checked box means "don't show again". If the page's views are already released,
			// the catch keeps the current setting.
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
		
		// Cleared whatever the answer, since the page has now been handled this run.
		termsAndConditionsNeedCallingOnStartUp = false;
		
		return this.termsAndConditionsAccepted;
	}
	
	/**
	 * Returns the tail of a URL after its calledFrom-th slash counted from the end. "a/b/c.pdf"
	 * with calledFrom 2 gives "b/c.pdf". Too few slashes, or a slash at the very start before the
	 * last round, gives null.
	 */
	static String getAssetsPathFromURL(String URLString,int calledFrom) {
		String assetsPathFromURL = null;

		if(URLString==null||URLString.length()<1) return assetsPathFromURL;

		int useIndex = URLString.length()-1;
		int index = 0;
		// Each round searches left of the previous slash, walking one path segment further back.
		for(int i=0; i<calledFrom; i++) {
			index = URLString.lastIndexOf('/', useIndex);
			useIndex = index - 1;

			if(index == -1) {
				return assetsPathFromURL;
			} else if(i<calledFrom-1&&index==0) {
				return assetsPathFromURL;
			}
		}
		// The result begins just after the last slash found.
		assetsPathFromURL = URLString.substring(index+1);

		return assetsPathFromURL;
	}
	
	/**
	 * Returns the last path segment. "host/dir/x.pdf" gives "x.pdf". A string without a slash, or
	 * ending in one, gives null.
	 */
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

	/**
	 * Asks the device to join the selected scanned AP. The password is sent only for an encrypted
	 * AP, so an open one gets null. An invalid selection does nothing.
	 */
	public void connectAP() {
		if(0<=data.apIndexSelected&&data.apIndexSelected<data.scannedAPs.size()) {
			SenaUtilAP scannedAP = data.scannedAPs.get(data.apIndexSelected);
			showProgressBar(2, null);
			
			AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
			intentAsyncTaskWDSRequest.setType(103);
			intentAsyncTaskWDSRequest.strArg1 = scannedAP.ssid;
			if(scannedAP.encryption) {
				intentAsyncTaskWDSRequest.strArg2 = data.apPassword;
			} else {
				intentAsyncTaskWDSRequest.strArg2 = null;
			}
			intentAsyncTaskWDSRequest.execute();
		}
	}
	
	/**
	 * Starts a fresh AP scan: clears the old results and selection, redraws the empty list, and
	 * requests the scan. The 101 branch fills and redraws the list.
	 */
	public void scanAP() {
		data.scannedAPs.clear();
		data.apIndexSelected = -1;
		data.apPassword = null;
		
		// The empty list is drawn before the request so old entries do not stay visible while
		// scanning.
		redrawWDSAPModeSelectAP();
		
		showProgressBar(2, null);
		
		AsyncTaskWDSRequest intentAsyncTaskWDSRequest = new AsyncTaskWDSRequest();
		intentAsyncTaskWDSRequest.setType(101);
		intentAsyncTaskWDSRequest.execute();
	}

    /**
     * Writes the whole saved state in one commit. clear() comes first, so indexed keys from a
     * longer old list disappear. The readers stop at the first missing index, so a list that
     * shrank from 3 entries to 2 reads back as 2.
     */
    public void savePreferences()
    {
        // Store settings in shared preferences
        SharedPreferences settings = getSharedPreferences(getText(R.string.app_name).toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe;
        spe = settings.edit();
        spe.clear();

        spe.putString("KeyAppVerLatest", appVerLatest);
        // The saved app version is the intro text from its first 'v' onward: "... v1.4" gives
        // "v1.4". Text without a 'v' is saved as "v0.0".
        String stringIntroDescription = getResources().getString(R.string.intro_description);
        int indexOfVersion = stringIntroDescription.indexOf('v');
        String appVerSaved = null;
        if (indexOfVersion > -1) {
            appVerSaved = stringIntroDescription.substring(indexOfVersion);
        }
        else {
            appVerSaved = "v0.0";
        }
        spe.putString("KeyAppVerSaved", appVerSaved);
        spe.putBoolean("KeyTermsAndConditionsNeedCallingOnStartUp", termsAndConditionsNeedCallingOnStartUp);

        spe.putBoolean("KeyShowTermsAndConditionsOnStartUp", showTermsAndConditionsOnStartUp);
        spe.putBoolean("KeyTermsAndConditionsAccepted", termsAndConditionsAccepted);

        spe.putBoolean("KeyWDSMultiSupport", data.wdsMultiSupport);

        spe.putBoolean("KeyShowProfilePage", showProfilePage);
        spe.putInt("KeyWDSTypeUpdateBT", data.wdsTypeUpdateBT);
        spe.putString("KeyHSProductIDUpdateBT", data.hsProductIDUpdateBT);
        spe.putInt("KeyWDSTypeUpdateWDS", data.wdsTypeUpdateWDS);
        spe.putInt("KeyVersionXML", data.versionXML);
        spe.putString("KeyQuickStartGuideURLWDS", data.quickStartGuideURLWDS);
        // The second and third guide URLs are saved only when the data object reports them
        // supported, and readData reads them under the same checks.
        if (data.isWCSupported()) {
            spe.putString("KeyQuickStartGuideURLWC", data.quickStartGuideURLWC);
        }
        if (data.isWASupported()) {
            spe.putString("KeyQuickStartGuideURLWA", data.quickStartGuideURLWA);
        }

        // The nickname key is written only when set, so a missing key reads back as null.
        if (data.profile.nickname != null) {
            spe.putString("KeyProfileNickname", data.profile.nickname);
        }
        spe.putInt("KeyProfileEmailIndex", data.profile.emailIndex);
        int numOfEmails = data.profile.emails.size();
        for (int i = 0; i < numOfEmails; i++) {
            // List entries use two-digit indexes: email 3 is "KeyProfileEmailEmail03", and its
            // device 1 is "KeyProfileDeviceBDAddress0301".
            spe.putString(String.format("%s%02d", "KeyProfileEmailEmail", i), data.profile.emails.get(i).email);
            spe.putBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent", i), data.profile.emails.get(i).caseSent);
            int numOfDevices = data.profile.emails.get(i).devices.size();
            for (int j = 0; j < numOfDevices; j++) {
                spe.putString(String.format("%s%02d%02d", "KeyProfileDeviceBDAddress", i, j), data.profile.emails.get(i).devices.get(j).deviceBDAddress);
                spe.putString(String.format("%s%02d%02d", "KeyProfileDeviceName", i, j), data.profile.emails.get(i).devices.get(j).deviceName);
                spe.putBoolean(String.format("%s%02d%02d", "KeyProfileDeviceCaseSent", i, j), data.profile.emails.get(i).devices.get(j).caseSent);
            }
        }


        // Each guide list is written as numbered language, URL and size keys. The language key is
        // the one readData uses to detect the end of the list.
        int numOfDocuments = data.quickStartGuideURLsWDS.size();
        for (int i = 0; i < numOfDocuments; i++) {
            spe.putString(String.format("%s%02d", "KeyDocumentLanguageWDS", i), data.quickStartGuideURLsWDS.get(i).language);
            spe.putString(String.format("%s%02d", "KeyDocumentURLWDS", i), data.quickStartGuideURLsWDS.get(i).url);
            spe.putString(String.format("%s%02d", "KeyDocumentSizeWDS", i), data.quickStartGuideURLsWDS.get(i).size);
        }
        numOfDocuments = data.quickStartGuideURLsWC.size();
        for (int i = 0; i < numOfDocuments; i++) {
            spe.putString(String.format("%s%02d", "KeyDocumentLanguageWC", i), data.quickStartGuideURLsWC.get(i).language);
            spe.putString(String.format("%s%02d", "KeyDocumentURLWC", i), data.quickStartGuideURLsWC.get(i).url);
            spe.putString(String.format("%s%02d", "KeyDocumentSizeWC", i), data.quickStartGuideURLsWC.get(i).size);
        }
        numOfDocuments = data.quickStartGuideURLsWA.size();
        for (int i = 0; i < numOfDocuments; i++) {
            spe.putString(String.format("%s%02d", "KeyDocumentLanguageWA", i), data.quickStartGuideURLsWA.get(i).language);
            spe.putString(String.format("%s%02d", "KeyDocumentURLWA", i), data.quickStartGuideURLsWA.get(i).url);
            spe.putString(String.format("%s%02d", "KeyDocumentSizeWA", i), data.quickStartGuideURLsWA.get(i).size);
        }
        // commit() writes synchronously, so the values are on disk before the method returns.
        spe.commit();
    }



    /**
     * Builds the data object and fills it from preferences, then lets newer guide XML replace the
     * saved lists, then decides whether a newer app exists. Must run before any page, since every
     * page reads data. It calls showProgressBar, so the overlay views must exist first.
     */
    public void readData()
    {
        data = new SenaUtilData(this);
        showProgressBar(2, null);
        // Slot 0 holds the saved XML date, and slots 1 and 2 are filled by readXMLs for assets and
        // web.
        int[] versionXMLsArray = new int[]{0, 0, 0};
        data.initializeQuickStartGuideAndManualURLs();
        SharedPreferences settings = getSharedPreferences(getText(R.string.app_name).toString(), Context.MODE_PRIVATE);
        appVerLatest = settings.getString("KeyAppVerLatest", null);
        String appVerSaved;
        appVerSaved = settings.getString("KeyAppVerSaved", null);

        showTermsAndConditionsOnStartUp = settings.getBoolean("KeyShowTermsAndConditionsOnStartUp", true);
        termsAndConditionsAccepted = settings.getBoolean("KeyTermsAndConditionsAccepted", false);
        // The terms page is skipped at startup only when the user has accepted and also opted out
        // of seeing it.
        if (termsAndConditionsNeedCallingOnStartUp) {
            if (!showTermsAndConditionsOnStartUp && termsAndConditionsAccepted) {
                termsAndConditionsNeedCallingOnStartUp = false;
            }
        }
        data.wdsMultiSupport = settings.getBoolean("KeyWDSMultiSupport", false);

        showProfilePage = settings.getBoolean("KeyShowProfilePage", true);
        data.wdsTypeUpdateBT = settings.getInt("KeyWDSTypeUpdateBT", -1);
        data.hsProductIDUpdateBT = settings.getString("KeyHSProductIDUpdateBT", null);
        data.wdsTypeUpdateWDS = settings.getInt("KeyWDSTypeUpdateWDS", -1);
        // The saved XML date defaults to 0, so any bundled XML beats an empty install.
        versionXMLsArray[0] = settings.getInt("KeyVersionXML", 0);
        String stringIntroDescription = getResources().getString(R.string.intro_description);
        int indexOfVersion = stringIntroDescription.indexOf('v');
        String appVerCurrent = null;
        if (indexOfVersion > -1)
            appVerCurrent = stringIntroDescription.substring(indexOfVersion);
        SenaUtilSenaDeviceVersion v1 = new SenaUtilSenaDeviceVersion();
        SenaUtilSenaDeviceVersion v2 = new SenaUtilSenaDeviceVersion();
        SenaUtilData.getVersionFromString(v1, appVerCurrent);
        SenaUtilData.getVersionFromString(v2, appVerSaved);
        // After an app version change the saved date is reset to 0. The bundled XML of the new
        // version then wins even if its date is older than the saved one.
        if (!v2.equalsWith(v1, true))
            versionXMLsArray[0] = 0; //app version changed, so the saved XML version is reset
        // The "downloaded" URLs. When one differs from the current list's URL, the guide shows as
        // new.
        data.quickStartGuideURLWDS = settings.getString("KeyQuickStartGuideURLWDS", null);
        if (data.isWCSupported()) {
            data.quickStartGuideURLWC = settings.getString("KeyQuickStartGuideURLWC", null);
        }
        if (data.isWASupported()) {
            data.quickStartGuideURLWA = settings.getString("KeyQuickStartGuideURLWA", null);
        }

        data.profile.nickname = settings.getString("KeyProfileNickname", null);
        data.profile.emailIndex = settings.getInt("KeyProfileEmailIndex", -1);

        int i = 0;
        String email;
        SenaUtilProfileEmail profileEmail;
        // Reads emails by index until the first missing key, each with its devices read the same
        // way.
        for (;;) {
            email = settings.getString(String.format("%s%02d", "KeyProfileEmailEmail", i), null);
            if (email == null)
                break;
            profileEmail = new SenaUtilProfileEmail();
            profileEmail.email = email;
            profileEmail.caseSent = settings.getBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent", i), false);
            int j;
            String deviceBDAddress;
            SenaUtilProfileDevice profileDevice;
            // Devices end at the first missing address key.
            for (j = 0;; j++) {
                deviceBDAddress = settings.getString(String.format("%s%02d%02d", "KeyProfileDeviceBDAddress", i, j), null);
                if (deviceBDAddress == null)
                    break;
                profileDevice = new SenaUtilProfileDevice();
                profileDevice.deviceBDAddress = deviceBDAddress;
                profileDevice.deviceName = settings.getString(String.format("%s%02d%02d", "KeyProfileDeviceName", i, j), null);
                profileDevice.caseSent = settings.getBoolean(String.format("%s%02d%02d", "KeyProfileDeviceCaseSent", i, j), false);
                profileEmail.devices.add(profileDevice);
            }
            data.profile.emails.add(profileEmail);
            i++;
        }
        i = 0;
        String language;
        SenaUtilDocument document;
        String url;
        String size;
        // Guide lists end at the first missing language key, which is why savePreferences clears
        // old keys first.
        for (;;) {
            language = settings.getString(String.format("%s%02d", "KeyDocumentLanguageWDS", i), null);
            if (language == null)
                break;
            document = new SenaUtilDocument();
            document.language = language;
            url = settings.getString(String.format("%s%02d", "KeyDocumentURLWDS", i), null);
            document.url = url;
            size = settings.getString(String.format("%s%02d", "KeyDocumentSizeWDS", i), null);
            document.size = size;
            data.quickStartGuideURLsWDS.add(document);
            i++;
        }
        i = 0;
        for (;;) {
            language = settings.getString(String.format("%s%02d", "KeyDocumentLanguageWC", i), null);
            if (language == null)
                break;
            document = new SenaUtilDocument();
            document.language = language;
            url = settings.getString(String.format("%s%02d", "KeyDocumentURLWC", i), null);
            document.url = url;
            size = settings.getString(String.format("%s%02d", "KeyDocumentSizeWC", i), null);
            document.size = size;
            data.quickStartGuideURLsWC.add(document);
            i++;
        }
        i = 0;
        for (;;) {
            language = settings.getString(String.format("%s%02d", "KeyDocumentLanguageWA", i), null);
            if (language == null)
                break;
            document = new SenaUtilDocument();
            document.language = language;
            url = settings.getString(String.format("%s%02d", "KeyDocumentURLWA", i), null);
            document.url = url;
            size = settings.getString(String.format("%s%02d", "KeyDocumentSizeWA", i), null);
            document.size = size;
            data.quickStartGuideURLsWA.add(document);
            i++;
        }
        // i is the winning slot, so versionXML becomes that source's date. Preferences are
        // rewritten only when a newer XML replaced the lists.
        i = readXMLs(versionXMLsArray);
        data.versionXML = versionXMLsArray[i];
        if (i != 0)
            savePreferences();
        stringIntroDescription = getResources().getString(R.string.intro_description);
        indexOfVersion = stringIntroDescription.indexOf('v');
        appVerCurrent = null;
        if (indexOfVersion > -1)
            appVerCurrent = stringIntroDescription.substring(indexOfVersion);
        SenaUtilSenaDeviceVersion v3 = new SenaUtilSenaDeviceVersion();
        SenaUtilSenaDeviceVersion v4 = new SenaUtilSenaDeviceVersion();
        SenaUtilData.getVersionFromString(v3, appVerCurrent);
        SenaUtilData.getVersionFromString(v4, appVerLatest);
        // A positive comparison means the XML names a newer app than the one running, and onCreate
        // then offers the update.
        int diff = v4.compare(v3, true);
        if (diff > 0)
            showNewAppVerAvailable = true;
        else
            showNewAppVerAvailable = false;
    }

    /**
     * Records the menu state and redraws the menu, which also shows or hides the overlay behind
     * it.
     */
    private void setSlideMenuExpanded(boolean expanded) {
        isSlideMenuExpanded = expanded;
        redrawSlideMenuPage();
    }

    /**
     * A drag that began on a pressed view would otherwise leave it highlighted, or let it fire
     * when the finger lifts.
     */
    private void applySwipe(View view) //currently used to cancel a pressed view
    {
        if (view.isPressed())
            view.setPressed(false);
    }

    /**
     * Opens an info dialog for the long-pressed setting on either settings step. The Wi-Fi text
     * depends on the selected entry's type: 2 to 4, 1, or any other value. Without a valid
     * selection a general text is shown.
     */
    public void applyLongClick(View view) {
        if (mode == SUP_MODE_CRADLE_SETTING) {
            if (modeWDS == SUP_MODE_WDS_APMODE_SETTINGS || modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) {
                if (view == tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle || view == ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_auto_firmware_update);
                    String strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_auto_firmware_update_info);
                    openInfoDialog(strTitle, strMessage);
                }
                else if (view == llWDSAPModeWifiModeSettingsVoicePromptLanguage) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language);
                    String strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_info);
                    openInfoDialog(strTitle, strMessage);
                }
                else if (view == tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle || view == ivWDSAPModeWifiModeSettingsWDSMultiSupport) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_wds_multi_support);
                    String strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wds_multi_support_info);
                    openInfoDialog(strTitle, strMessage);
                }
                else if (view == llWDSAPModeWifiModeSettingsWifiSettings) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings);
                    String strMessage = "";
                    // Type 2, 3 and 4 share one text, 1 has its own, and every other value gets
                    // the third.
                    if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                        int type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
                        if (type == 2 || type == 3 || type == 4) {
                            strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info_wa);
                        }
                        else if (type == 1) {
                            strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info_wc);
                        }
                        else {
                            strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info_wds);
                        }
                    }
                    else {
                        strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info);
                    }
                    openInfoDialog(strTitle, strMessage);
                }
            }
        }
    }

    /**
     * Flips which description arrow is shown and redraws the current settings step to show it.
     */
    public void switchSettingDescription() {
        wdsSettingDescriptionLeft = !wdsSettingDescriptionLeft;
        if (modeWDS == SUP_MODE_WDS_APMODE_SETTINGS) {
            redrawWDSAPModeSettings();
        }
        else if (modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) {
            redrawWDSWifiModeSettings();
        }
    }

	/**
	 * Initializes slide menu related settings and mechanisms.
	 */
	private void initSlideMenu() {
		// Sizes the menu from the screen and wires the menu's items and the main layout's drag
		// handler. Must run after setContentView, since it looks up views from the main layout,
		// and before the overlay setup, which needs flMain.
		isSlideMenuExpanded = false;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mainWidth = metrics.widthPixels;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// On a 1080-pixel-wide screen with ratio 1.0 the menu is 1080 pixels wide.
		slideMenuWidth = (int) (metrics.widthPixels * SUP_SLIDE_MENU_RATIO);
		slidePosition = 0f;
		currentSlidePosition = 0f;
		llSlideMenu = (LinearLayout) findViewById(R.id.ll_slide_menu);
		slideMenuLayoutPrams = (FrameLayout.LayoutParams) llSlideMenu
				.getLayoutParams();
		// The menu's layout width is fixed here, so it matches the width the slide math divides
		// by.
		slideMenuLayoutPrams.width = slideMenuWidth;
		llSlideMenu.setLayoutParams(slideMenuLayoutPrams);
		ivSlideMenuClose = (ImageView) findViewById(R.id.iv_slide_menu_close);
		ivSlideMenuClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
			}
		});
		tvSlideMenuName = (TextView) findViewById(R.id.tv_slide_menu_name);
		tvSlideMenuSSID = (TextView) findViewById(R.id.tv_slide_menu_ssid);
		llSlideMenuHome = (LinearLayout) findViewById(R.id.ll_slide_menu_home);
		llSlideMenuHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				// Go to the WDS page once the slide menu has closed.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						moveToWDSPage(true);
					}
				}, 500);
			}
		});
		llSlideMenuQuickGuide = (LinearLayout) findViewById(R.id.ll_slide_menu_quick_guide);
		llSlideMenuQuickGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				// In WDS Wi-Fi mode, the Quick Guide PDF matching the selected
				// mode type is shown directly. Otherwise, if WC is not supported,
				// the Quick Guide PDF is shown without the Quick Guide List page;
				// if WC is supported, the Quick Guide List page is shown.
				if (isModeWDSWifiMode()) {
					// The guide is chosen by the selected entry's type: 1 opens the second guide,
					// 2 to 4 the third, and anything else the first.
					if (data.wdsWifiModeSelectedIndex > -1
							&& data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
						switch (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type) {
							case 1:
								showPDFFile(1);
								break;
							case 2:
							case 3:
							case 4:
								showPDFFile(2);
								break;
							default:
								showPDFFile(0);
								break;
						}
					}
				}
				else {
					// Without support for the second guide there is only one guide, so the list
					// page is skipped.
					if (!data.isWCSupported()) {
						showPDFFile(0);
					}
					else {
						moveToQuickGuideListPage();
					}
				}
			}
		});
		ivSlideMenuQuickGuideNew = (ImageView) findViewById(R.id.iv_slide_menu_quick_guide_new);
		ivSlideMenuQuickGuide = (ImageView) findViewById(R.id.iv_slide_menu_quick_guide);
		tvSlideMenuQuickGuide = (TextView) findViewById(R.id.tv_slide_menu_quick_guide);
		llSlideMenuQuickGuideWDS = (LinearLayout) findViewById(R.id.ll_slide_menu_quick_guide_wds);
		llSlideMenuQuickGuideWDS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				showPDFFile(0);
			}
		});
		ivSlideMenuQuickGuideWDSNew = (ImageView) findViewById(R.id.iv_slide_menu_quick_guide_wds_new);
		tvSlideMenuQuickGuideWDSDivider = (TextView) findViewById(R.id.tv_slide_menu_quick_guide_wds_divider);
		llSlideMenuQuickGuideWA = (LinearLayout) findViewById(R.id.ll_slide_menu_quick_guide_wa);
		llSlideMenuQuickGuideWA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				showPDFFile(2);
			}
		});
		ivSlideMenuQuickGuideWANew = (ImageView) findViewById(R.id.iv_slide_menu_quick_guide_wa_new);
		tvSlideMenuQuickGuideWADivider = (TextView) findViewById(R.id.tv_slide_menu_quick_guide_wa_divider);
		llSlideMenuQuickGuideWC = (LinearLayout) findViewById(R.id.ll_slide_menu_quick_guide_wc);
		llSlideMenuQuickGuideWC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				showPDFFile(1);
			}
		});
		ivSlideMenuQuickGuideWCNew = (ImageView) findViewById(R.id.iv_slide_menu_quick_guide_wc_new);
		tvSlideMenuQuickGuideWCDivider = (TextView) findViewById(R.id.tv_slide_menu_quick_guide_wc_divider);
		tvSlideMenuQuickGuideWDSWCMargin = (TextView) findViewById(R.id.tv_slide_menu_quick_guide_wds_wc_margin);
		llSlideMenuProfile = (LinearLayout) findViewById(R.id.ll_slide_menu_profile);
		llSlideMenuProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				moveToProfilePage();
			}
		});
		ivSlideMenuProfile = (ImageView) findViewById(R.id.iv_slide_menu_profile);
		llSlideMenuTermsAndConditions = (LinearLayout) findViewById(R.id.ll_slide_menu_terms_and_conditions);
		llSlideMenuTermsAndConditions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				// Remember the mode to return to after the terms and conditions page.
				modeAfterTermsAndConditions = mode;
				menuLeftSlideAnimationToggle();
				moveToTermsAndConditionsPage();
			}
		});
		ivSlideMenuTermsAndConditions = (ImageView) findViewById(R.id.iv_slide_menu_terms_and_conditions);
		llSlideMenuPrivacyPolicy = (LinearLayout) findViewById(R.id.ll_slide_menu_privacy_policy);
		llSlideMenuPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}
				menuLeftSlideAnimationToggle();
				moveToPrivacyPolicyPage();
			}
		});
		ivSlideMenuPrivacyPolicy = (ImageView) findViewById(R.id.iv_slide_menu_privacy_policy);
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		// Drags the menu from the main layout itself. It always consumes the event, so nothing
		// under llMain sees touches that reach it.
		llMain.setOnTouchListener(new View.OnTouchListener() {
			float downX;
			float currentX;
			float devX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a request blocks actions, the touch is swallowed without moving the menu.
				if (!actionEnabled()) {
					return true;
				}
				// While the profile page flag is set, drags are swallowed without moving the menu.
				if (showProfilePage) {
					return true;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						currentX = downX;
						downChecked = true;
						break;
					case MotionEvent.ACTION_MOVE:
						// A move without a seen down re-anchors here, like the page listener does.
						if (downChecked == false) {
							downX = event.getX();
							currentX = downX;
							downChecked = true;
							break;
						}
						currentX = event.getX();
						devX = currentX - downX;
						// Outside the 8-pixel dead zone, the total displacement since the down
						// point is added on each move and the menu follows.
						if (devX >= scrollLimitX || devX <= -scrollLimitX) {
							currentSlidePosition += devX / slideMenuWidth;
							if (currentSlidePosition < 0) {
								currentSlidePosition = 0;
							}
							else if (currentSlidePosition > SUP_SLIDE_MENU_RATIO) {
								currentSlidePosition = SUP_SLIDE_MENU_RATIO;
							}
							new OpenAnimation(
									llMain,
									(int) (slideMenuWidth * currentSlidePosition / SUP_SLIDE_MENU_RATIO),
									0, mainWidth, Animation.RELATIVE_TO_SELF,
									slidePosition, Animation.RELATIVE_TO_SELF,
									currentSlidePosition, Animation.ABSOLUTE, 0f,
									Animation.ABSOLUTE, 0f);
							slidePosition = currentSlidePosition;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentX = event.getX();
						devX = currentX - downX;
						currentSlidePosition += devX / slideMenuWidth;
						if (currentSlidePosition < 0) {
							currentSlidePosition = 0;
						}
						else if (currentSlidePosition > SUP_SLIDE_MENU_RATIO) {
							currentSlidePosition = SUP_SLIDE_MENU_RATIO;
						}
						// The same halfway rule as the page listener: at or past half the ratio
						// the menu opens, otherwise it closes.
						if (currentSlidePosition >= 0.5f * SUP_SLIDE_MENU_RATIO) {
							if (mode == SUP_MODE_PROFILE) {
								hideProfileSoftInput();
							}
							new OpenAnimation(
									llMain,
									slideMenuWidth,
									0, mainWidth, Animation.RELATIVE_TO_SELF,
									slidePosition, Animation.RELATIVE_TO_SELF,
									SUP_SLIDE_MENU_RATIO, Animation.ABSOLUTE,
									0f, Animation.ABSOLUTE, 0f);
							// Both positions are pinned to the snapped end.
							slidePosition = currentSlidePosition = SUP_SLIDE_MENU_RATIO;
							setSlideMenuExpanded(true);
						}
						else {
							new CloseAnimation(
									llMain,
									slideMenuWidth,
									(int) (SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO),
									Animation.RELATIVE_TO_SELF, slidePosition,
									Animation.RELATIVE_TO_SELF, 0f,
									Animation.ABSOLUTE, 0f,
									Animation.ABSOLUTE, 0f);
							slidePosition = currentSlidePosition = 0;
							setSlideMenuExpanded(false);
						}
						// Lets the next move re-anchor if its down is not seen.
						downChecked = false;
						break;
					default:
						break;
				}
				return true;
			}
		});
		flMain = (FrameLayout) findViewById(R.id.fl_main);
	}

	/**
	 * Toggles side menu animation.
	 */
	private void menuLeftSlideAnimationToggle() {
		if (!isSlideMenuExpanded) {
			setSlideMenuExpanded(true);
			// Opening runs from the current position to the full ratio.
			new OpenAnimation(
					llMain,
					slideMenuWidth,
					(int) (SUP_SLIDE_MENU_DURATION * (SUP_SLIDE_MENU_RATIO - slidePosition) / SUP_SLIDE_MENU_RATIO),
					mainWidth, Animation.RELATIVE_TO_SELF, slidePosition,
					Animation.RELATIVE_TO_SELF, SUP_SLIDE_MENU_RATIO,
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			slidePosition = currentSlidePosition = SUP_SLIDE_MENU_RATIO;
		}
		else {
			setSlideMenuExpanded(false);
			// Closing always starts the animation from the fully open ratio, while its duration
			// scales with slidePosition.
			new CloseAnimation(
					llMain,
					slideMenuWidth,
					(int) (SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO),
					Animation.RELATIVE_TO_SELF, SUP_SLIDE_MENU_RATIO,
					Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, 0f);
			currentSlidePosition = slidePosition = 0;
		}
	}

	/**
	 * Redraws slide menu page. This method is called when updating the page either from code or
	 * due to user action.
	 * If something happens while redrawing, this method will not crash the app but simply return.
	 */
	public void redrawSlideMenuPage() {
		// A guide counts as updated when its saved URL is missing, empty, or differs from the
		// current list's URL. That drives the "new" badges.
		try {
			// Checking whether Quick Start Guide PDF files have been updated.
			boolean isWDSSmartPhoneUpdated = false;
			boolean isWCUpdated = false;
			boolean isWAUpdated = false;
			// The first guide is checked unconditionally, and the other two only when supported.
			if (data.quickStartGuideURLWDS == null
					|| data.quickStartGuideURLWDS.length() < 1
					|| !data.quickStartGuideURLWDS.equals(data.getQuickStartGuideURLWDS())) {
				isWDSSmartPhoneUpdated = true;
			}
			if (data.isWCSupported()
					&& (data.quickStartGuideURLWC == null
					|| data.quickStartGuideURLWC.length() < 1
					|| !data.quickStartGuideURLWC.equals(data.getQuickStartGuideURLWC()))) {
				isWCUpdated = true;
			}
			if (data.isWASupported()
					&& (data.quickStartGuideURLWA == null
					|| data.quickStartGuideURLWA.length() < 1
					|| !data.quickStartGuideURLWA.equals(data.getQuickStartGuideURLWA()))) {
				isWAUpdated = true;
			}

			// If the current mode is a WDS Wi-Fi mode, the title names that mode
			// and the SSID is shown below.
			boolean isModeWDSWifiMode = false;
			// The header names an entry only while the WDS page shows one.
			if (mode == SUP_MODE_CRADLE_SETTING) {
				isModeWDSWifiMode = isModeWDSWifiMode();
			}

			// The quick guide item is re-enabled on every redraw.
			llSlideMenuQuickGuide.setEnabled(true);
			// When the slide menu is opened from the PDF view page entered from the main page,
			// the WDS Wi-Fi mode layout is used as well.
			if (!isModeWDSWifiMode && (mode != SUP_MODE_QUICK_GUIDE || modePrevious != SUP_MODE_CRADLE_SETTING)) {
				tvSlideMenuName.setText(getResources().getString(R.string.title_slide_menu));
				tvSlideMenuSSID.setVisibility(View.GONE);
				// If WC is supported, the new badge of the Quick Start Guide button is shown
				// when any of the WDS, WC or WA guides has been updated.
				if (data.isWCSupported()) {
					// The combined badge starts hidden, and any updated guide makes it visible
					// again.
					ivSlideMenuQuickGuideNew.setVisibility(View.INVISIBLE);
					if (isWDSSmartPhoneUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
						ivSlideMenuQuickGuideWDSNew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideWDSNew.setVisibility(View.INVISIBLE);
					}
					if (isWCUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
						ivSlideMenuQuickGuideWCNew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideWCNew.setVisibility(View.INVISIBLE);
					}
					if (isWAUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
						ivSlideMenuQuickGuideWANew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideWANew.setVisibility(View.INVISIBLE);
					}
					tvSlideMenuQuickGuide.setTextColor(getResources().getColor(R.color.text_white));
					llSlideMenuQuickGuideWDS.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWDSDivider.setVisibility(View.GONE);
					llSlideMenuQuickGuideWC.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWCDivider.setVisibility(View.GONE);
					llSlideMenuQuickGuideWA.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWADivider.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWDSWCMargin.setVisibility(View.VISIBLE);
				}
				else {
					// If WC is not supported, only the WDS guide is relevant.
					if (isWDSSmartPhoneUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideNew.setVisibility(View.INVISIBLE);
					}
					tvSlideMenuQuickGuide.setTextColor(getResources().getColor(R.color.text_white));
					llSlideMenuQuickGuideWDS.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWDSDivider.setVisibility(View.GONE);
					llSlideMenuQuickGuideWC.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWCDivider.setVisibility(View.GONE);
					llSlideMenuQuickGuideWA.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWADivider.setVisibility(View.GONE);
					tvSlideMenuQuickGuideWDSWCMargin.setVisibility(View.VISIBLE);
				}
			}
			else {
				// In a WDS Wi-Fi mode, the title names the selected mode type, the SSID is shown
				// below it, and the new badge follows the guide of that mode type.
				int wdsWifiModeType = -1;
				// With no valid selection the type stays -1, so the first guide's title and badge
				// are used.
				if (isModeWDSWifiMode() && data.wdsWifiModeSelectedIndex > -1
						&& data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
					wdsWifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
				}
				if (wdsWifiModeType == 1) {
					tvSlideMenuName.setText(getResources().getString(R.string.title_wds_wc));
					if (isWCUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideNew.setVisibility(View.INVISIBLE);
					}
				}
				else if (wdsWifiModeType == 2
						|| wdsWifiModeType == 3
						|| wdsWifiModeType == 4) {
					tvSlideMenuName.setText(getResources().getString(R.string.title_wds_wa));
					if (isWAUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideNew.setVisibility(View.INVISIBLE);
					}
				}
				else {
					tvSlideMenuName.setText(getResources().getString(R.string.title_wds_wds));
					if (isWDSSmartPhoneUpdated) {
						ivSlideMenuQuickGuideNew.setVisibility(View.VISIBLE);
					}
					else {
						ivSlideMenuQuickGuideNew.setVisibility(View.INVISIBLE);
					}
				}
				// The SSID line under the title shows the device's current network name.
				tvSlideMenuSSID.setText(data.wdsSSID);
				tvSlideMenuSSID.setVisibility(View.VISIBLE);
				tvSlideMenuQuickGuide.setTextColor(getResources().getColor(R.color.text_white));
				llSlideMenuQuickGuideWDS.setVisibility(View.GONE);
				tvSlideMenuQuickGuideWDSDivider.setVisibility(View.GONE);
				llSlideMenuQuickGuideWC.setVisibility(View.GONE);
				tvSlideMenuQuickGuideWCDivider.setVisibility(View.GONE);
				llSlideMenuQuickGuideWA.setVisibility(View.GONE);
				tvSlideMenuQuickGuideWADivider.setVisibility(View.GONE);
				tvSlideMenuQuickGuideWDSWCMargin.setVisibility(View.VISIBLE);
			}
			// Show the progress overlay while the slide menu is expanded.
			if (isSlideMenuExpanded) {
				showProgressBar(1, null);
			}
			else {
				hideProgressBar();
			}
			// The catch around this method absorbs a redraw before the data object or the menu
			// views exist.
			llSlideMenu.invalidate();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Pages added to flMain later would draw over the overlay, so every compose method calls this
	 * after adding its page.
	 */
	public void moveProgressToTop() {
		rlProgressBar.bringToFront();
		rlProgressBar.invalidate();
	}

	/**
	 * Releases a top-level page's views by mode number, using the same numbers as SUP_MODE_.
	 * Unknown numbers, including -1, do nothing.
	 */
	public void destroyPage(int page) {
		switch (page) {
			case 0:
				destroyIntroPage();
				break;
			case 1:
				destroyWDSPage();
				break;
			case 2:
				destroyTermsAndConditionsPage();
				break;
			case 3:
				destroyPrivacyPolicyPage();
				break;
			case 4:
				destroyQuickGuideListPage();
				break;
			case 5:
				destroyPDFViewPage();
				break;
			case 6:
				destroyProfilePage();
				break;
			default:
				break;
		}
	}

	/**
	 * The intro views belong to the main layout, not an inflated page, so composing only looks
	 * them up and sets the image.
	 */
	public void composeIntroPage() {
		rlIntroPage = (RelativeLayout) findViewById(R.id.rl_intro);
		ivIntro = (ImageView) findViewById(R.id.iv_intro);
		BitmapDrawable bdIntro = SenaAccessoriesDrawables.getBdIntro(this);
		ivIntro.setImageDrawable(bdIntro);
		moveProgressToTop();
		rlIntroPage.invalidate();
	}

	/**
	 * Only the references are dropped, and the intro layout itself stays in the hierarchy.
	 */
	public void destroyIntroPage() {
		rlIntroPage = null;
		ivIntro = null;
	}


    /**
     * Clears the page's references after showPageVertically has hidden it.
     */
    public void destroyPrivacyPolicyPage() {
        llPrivacyPolicyPage = null;
        ivPrivacyPolicyClose = null;
        wvPrivacyPolicy = null;
    }

    /**
     * Inflates the privacy page into flMain, wires its close icon to back navigation, and loads
     * its content.
     */
    public void composePrivacyPolicyPage() {
        View vMainPrivacyPolicyPage = View.inflate(this, R.layout.main_privacy_policy, null);
        flMain.addView(vMainPrivacyPolicyPage);

        llPrivacyPolicyPage = findViewById(R.id.ll_privacy_policy);
        ivPrivacyPolicyClose = findViewById(R.id.iv_privacy_policy_close);
        ivPrivacyPolicyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                // Ignored while the menu is open, so the menu's own back handling does not
                // conflict.
                if (isSlideMenuExpanded) return;
                onBackPressed();
            }
        });

        wvPrivacyPolicy = findViewById(R.id.wv_privacy_policy);

        moveProgressToTop();
        redrawPrivacyPolicyPage();
    }

    public void destroyTermsAndConditionsPage() {
        llTermsAndConditionsPage = null;
        ivTermsAndConditionsClose = null;
        wvTermsAndConditions = null;
        cbTermsAndConditions = null;
        btTermsAndConditionsDecline = null;
        btTermsAndConditionsAccept = null;
    }

    /**
     * Inflates the terms page with its close icon, opt-out checkbox and the accept and decline
     * buttons. Both buttons route through checkTermsAndConditions.
     */
    public void composeTermsAndConditionsPage() {
        View vMainTermsAndConditionsPage = View.inflate(this, R.layout.main_terms_and_conditions, null);
        flMain.addView(vMainTermsAndConditionsPage);

        llTermsAndConditionsPage = findViewById(R.id.ll_terms_and_conditions);
        ivTermsAndConditionsClose = findViewById(R.id.iv_terms_and_conditions_close);
        ivTermsAndConditionsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                onBackPressed();
            }
        });

        wvTermsAndConditions = findViewById(R.id.wv_terms_and_conditions);

        cbTermsAndConditions = findViewById(R.id.cb_terms_and_conditions);
        btTermsAndConditionsDecline = findViewById(R.id.bt_terms_and_conditions_decline);
        btTermsAndConditionsDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                // Decline stores false, so the check returns false and the activity finishes.
                if (checkTermsAndConditions(false)) onBackPressed(); else finish();
            }
        });
        btTermsAndConditionsAccept = findViewById(R.id.bt_terms_and_conditions_accept);
        btTermsAndConditionsAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                // Accept stores true and goes back. With the startup origin that starts the WDS
                // flow.
                if (checkTermsAndConditions(true)) onBackPressed(); else finish();
            }
        });

        moveProgressToTop();
        redrawTermsAndConditionsPage();
    }

    /**
     * Drops the list page's references after its fade-out.
     */
    public void destroyQuickGuideListPage() {
        llQuickGuideListPage = null;
        ivQuickGuideListSlideMenu = null;
        tvQuickGuideListTitle = null;
        llQuickGuideListWA = null;
        ivQuickGuideListWANew = null;
        llQuickGuideListWC = null;
        ivQuickGuideListWCNew = null;
        llQuickGuideListWDS = null;
        ivQuickGuideListWDSNew = null;
    }

    /**
     * Drops the PDF page's references. The viewer itself is not closed here.
     */
    public void destroyPDFViewPage() {
        llPDFViewPage = null;
        tvPDFViewTitle = null;
        ivPDFViewSlideMenu = null;
        pvPDFView = null;
    }

    /**
     * Inflates the guide list with one row per guide. Each row opens its guide or offers a
     * download.
     */
    public void composeQuickGuideListPage() {
        View vMainQuickGuideListPage = View.inflate(this, R.layout.main_quick_guide_list, null);
        flMain.addView(vMainQuickGuideListPage);

        llQuickGuideListPage = findViewById(R.id.ll_quick_guide_list);
        // The dummy click listener makes the page clickable, so the drag listener receives whole
        // gestures.
        llQuickGuideListPage.setOnClickListener(dummyClickListener);
        llQuickGuideListPage.setOnTouchListener(slideMenuTouchListener);

        ivQuickGuideListSlideMenu = findViewById(R.id.iv_quick_guide_list_slide_menu);
        ivQuickGuideListSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                menuLeftSlideAnimationToggle();
            }
        });
        tvQuickGuideListTitle = findViewById(R.id.tv_quick_guide_list_title);
        llQuickGuideListWA = findViewById(R.id.ll_quick_guide_list_wa);
        llQuickGuideListWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                showPDFFile(2);
            }
        });
        ivQuickGuideListWANew = findViewById(R.id.iv_quick_guide_list_wa_new);
        llQuickGuideListWC = findViewById(R.id.ll_quick_guide_list_wc);
        llQuickGuideListWC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                showPDFFile(1);
            }
        });
        ivQuickGuideListWCNew = findViewById(R.id.iv_quick_guide_list_wc_new);
        llQuickGuideListWDS = findViewById(R.id.ll_quick_guide_list_wds);
        llQuickGuideListWDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                showPDFFile(0);
            }
        });
        ivQuickGuideListWDSNew = findViewById(R.id.iv_quick_guide_list_wds_new);

        moveProgressToTop();
        redrawQuickGuideListPage();
    }

    /**
     * fileNamePDFView must be set before this runs, which moveToPDFViewPage does, because loading
     * and the title both read it.
     */
    public void composePDFViewPage() {
        View vMainPDFViewPage = View.inflate(this, R.layout.main_pdf_view, null);
        flMain.addView(vMainPDFViewPage);

        llPDFViewPage = findViewById(R.id.ll_pdf_view);
        llPDFViewPage.setOnTouchListener(slideMenuTouchListener);

        tvPDFViewTitle = findViewById(R.id.tv_pdf_view_title);
        ivPDFViewSlideMenu = findViewById(R.id.iv_pdf_view_slide_menu);
        ivPDFViewSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                menuLeftSlideAnimationToggle();
            }
        });
        pvPDFView = findViewById(R.id.pv_pdf_view);
        // Loading starts before the page is shown. The overlay stays up until the load callback
        // hides it.
        loadPDFFile();

        moveProgressToTop();
        redrawPDFViewPage();
    }

    /**
     * Drops the profile page's references after its fade-out.
     */
    public void destroyProfilePage() {
        llProfilePage = null;
        ivProfileClose = null;
        tvProfileTitle = null;
        etProfileEmail = null;
        btProfileSubmit = null;
    }

    /**
     * Inflates the profile page. The submit button stays disabled until the typed email differs
     * from the registered one, and submitting checks the address with the server before
     * registering it.
     */
    public void composeProfilePage() {
        View vMainProfilePage = View.inflate(this, R.layout.main_profile, null);
        flMain.addView(vMainProfilePage);

        llProfilePage = findViewById(R.id.ll_profile);
        ivProfileClose = findViewById(R.id.iv_profile_close);
        ivProfileClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                hideProfileSoftInput();
                onBackPressed();
            }
        });

        tvProfileTitle = findViewById(R.id.tv_profile_title);
        etProfileEmail = findViewById(R.id.et_profile_email);
        etProfileEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "  a@b " compares as "a@b".
                String email = s.toString().trim();
                if ((email == null) || (email.length() < 1)) {
                    btProfileSubmit.setText(getResources().getString(R.string.done));
                    btProfileSubmit.setEnabled(false);
                }
                else {
                    // Retyping the already registered email keeps the button disabled and shows
                    // done.
                    if ((data.profile.emailIndex != -1) && (data.profile.emails.get(data.profile.emailIndex).email.equals(email))) {
                        btProfileSubmit.setText(getResources().getString(R.string.done));
                        btProfileSubmit.setEnabled(false);
                    }
                    else {
                        btProfileSubmit.setText(getResources().getString(R.string.submit));
                        btProfileSubmit.setEnabled(true);
                    }
                }
            }
        });
        btProfileSubmit = findViewById(R.id.bt_profile_submit);
        btProfileSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                // The field is rewritten with the trimmed text so the user sees what is sent.
                String email = etProfileEmail.getText().toString().trim();
                etProfileEmail.setText(email);
                // Without a network the text is selected for editing and a warning shown, and
                // nothing is sent.
                if (!networkConnected()) {
                    etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
                    etProfileEmail.requestFocus();
                    openProfileNetworkWarningDialog();
                }
                else if ((email == null) || (email.length() < 1)) {
                    etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
                    etProfileEmail.requestFocus();
                }
                else {
                    // The check runs on the main thread, up to two attempts with two-second
                    // timeouts. The reply body is a plain integer: 0 lets the email be registered,
                    // a positive value rejects it, and anything unreadable leaves -1.
                    int result = -1;
                    InputStream is = null;
                    URLConnection con = null;
                    for (int i=0; i<2; i++) {
                        try {
                            // The email is URL-encoded, so "a+b@c" travels as "a%2Bb%40c".
                            String strURL = getResources().getString(R.string.url_profile_check_email) + "?email=" + URLEncoder.encode(email, "UTF-8");
                            URL url = new URL(strURL);
                            con = url.openConnection();
                            con.setConnectTimeout(2000);
                            con.setReadTimeout(2000);
                            is = con.getInputStream();
                            StringBuffer sbData = new StringBuffer();
                            byte buffer[] = new byte[128];
                            while (true) {
                                int i2 = is.read(buffer);
                                if (i2 == -1)
                                    break;
                                sbData.append(new String(buffer, 0, i2));
                            }
                            // A body that is not an integer throws and counts as a failed attempt.
                            result = Integer.parseInt(sbData.toString());
                        } catch (Exception ignored) {
                            result = -1;
                        }
                        if (is != null) try {
                            is.close();
                            is = null;
                        } catch (Exception ignored) {}
                        if (con != null) {
                            ((HttpURLConnection) con).disconnect();
                            con = null;
                        }
                        // A non-negative answer ends the retries.
                        if (result >= 0) break;
                    }

                    // No usable answer after both tries shows the network warning.
                    if (result < 0) {
                        openProfileNetworkWarningDialog();
                    }
                    else if (result > 0) {
                        etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
                        etProfileEmail.requestFocus();
                        openProfileEmailWarningDialog();
                    }
                    else {
                        // addEmail returns the email's index. Registration runs only when it
                        // differs from the current one, so re-adding the registered address sends
                        // nothing.
                        if (data.profile.addEmail(email) != data.profile.emailIndex)
                            registerProfile();
                    }
                }
            }
        });

        moveProgressToTop();
        redrawProfilePage();
    }

    /**
     * Releases the WDS shell and the references of every step page.
     */
    public void destroyWDSPage() {
        llWDSPage = null;
        flWDS = null;
        ivWDSSlideMenu = null;
        ivWDSBack = null;
        tvWDSTitle = null;
        ivWDSRight = null;
        flWDSButton = null;
        btWDS = null;
        ivWDSSettingDescriptionLeft = null;
        ivWDSSettingDescriptionRight = null;
        destroyWDSAPModeFirst();
        destroyWDSAPModeBeginWDS();
        destroyWDSAPModeChangeConnectedAP();
        destroyWDSAPModeConnectWDS();
        destroyWDSAPModeWifiModeSuccess();
        destroyWDSAPModeWifiModeSettings();
        destroyWDSAPModeSelectAP();
        destroyWDSAPModeEnterPassword();
        destroyWDSWifiModeDashboard();
        destroyWDSWifiModeProgress();
    }

    // Releases the views of a single WDS page, selected by its page index
    public void destroyWDSPage(int pageWDS) {
        // The step numbers map onto the shared page layouts: steps 5, 9 and 13 share the success
        // page, and steps 6 and 11 share the settings page.
        switch(pageWDS) {
            case 0:
            case 1:
                destroyWDSAPModeFirst();
                break;
            case 2:
                destroyWDSAPModeBeginWDS();
                break;
            case 3:
                destroyWDSAPModeChangeConnectedAP();
                break;
            case 4:
                destroyWDSAPModeConnectWDS();
                break;
            case 5:
                destroyWDSAPModeWifiModeSuccess();
                break;
            case 6:
                destroyWDSAPModeWifiModeSettings();
                break;
            case 7:
                destroyWDSAPModeSelectAP();
                break;
            case 8:
                destroyWDSAPModeEnterPassword();
                break;
            case 9:
                destroyWDSAPModeWifiModeSuccess();
                break;
            case 10:
                destroyWDSWifiModeDashboard();
                break;
            case 11:
                destroyWDSAPModeWifiModeSettings();
                break;
            case 12:
                destroyWDSWifiModeProgress();
                break;
            case 13:
                destroyWDSAPModeWifiModeSuccess();
                break;
        }
    }

    /**
     * Parks a page four screen widths off to the left or right, so showWDSPage can slide it back
     * to 0. Errors, such as a null page, are ignored.
     */
    public void animateWDSPage(View llPage, boolean left) {
        try {
            if (left)
                llPage.animate().translationX(-screenWidth * 4).withLayer();
            else
                llPage.animate().translationX(screenWidth * 4).withLayer();
        } catch(Exception ignored) {}
    }

    /**
     * Each step page is added invisible. The caller parks it and slides it in with showWDSPage.
     */
    public void composeWDSAPModeFirst() {
        View vPage = View.inflate(this, R.layout.main_wds_apmode_first, null);
        flWDS.addView(vPage);

        llWDSAPModeFirst = findViewById(R.id.ll_wds_apmode_first);

        btWDSAPModeFirstRescan = findViewById(R.id.bt_wds_apmode_first_rescan);
        btWDSAPModeFirstRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                moveToWDSPage(true);
            }
        });

        tvWDSAPModeFirstHelpfulTips = findViewById(R.id.tv_wds_apmode_first_helpful_tips);
        tvWDSAPModeFirstHelpfulTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                openMessageDialog(getResources().getString(R.string.wds_apmode_first_helpful_tips_message));
            }
        });

        // Stays hidden until showWDSPage makes it visible.
        llWDSAPModeFirst.setVisibility(View.INVISIBLE);
    }

    public void destroyWDSAPModeFirst() {
        llWDSAPModeFirst = null;
        btWDSAPModeFirstRescan = null;
    }

    public void composeWDSAPModeBeginWDS() {
        View vPage = View.inflate(this, R.layout.main_wds_apmode_begin_wds, null);
        flWDS.addView(vPage);

        llWDSAPModeBeginWDS = findViewById(R.id.ll_wds_apmode_begin_wds);

        ivWDSAPModeBeginWDS = findViewById(R.id.iv_wds_apmode_begin_wds);
        // The illustration comes from the app's drawable helper, built for this context.
        ivWDSAPModeBeginWDS.setImageDrawable(SenaAccessoriesDrawables.getBdWDSAPModeBeginWDS(this));

        tvWDSAPModeBeginWDSCancelSetup = findViewById(R.id.tv_wds_apmode_begin_wds_cancel_setup);
        tvWDSAPModeBeginWDSCancelSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                moveToWDSPage(true);
            }
        });

        llWDSAPModeBeginWDS.setVisibility(View.INVISIBLE);
    }

    public void composeWDSAPModeChangeConnectedAP() {
        View vPage = View.inflate(this, R.layout.main_wds_apmode_change_connected_ap, null);
        flWDS.addView(vPage);

        llWDSAPModeChangeConnectedAP = findViewById(R.id.ll_wds_apmode_change_connected_ap);

        ivWDSAPModeChangeConnectedAP = findViewById(R.id.iv_wds_apmode_change_connected_ap);
        ivWDSAPModeChangeConnectedAP.setImageDrawable(SenaAccessoriesDrawables.getBdWDSAPModeChangeConnectedAP(this));

        tvWDSAPModeChangeConnectedAPCancelSetup = findViewById(R.id.tv_wds_apmode_change_connected_ap_cancel_setup);
        tvWDSAPModeChangeConnectedAPCancelSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                moveToWDSPage(true);
            }
        });

        llWDSAPModeChangeConnectedAP.setVisibility(View.INVISIBLE);
    }

    public void destroyWDSAPModeBeginWDS() {
        llWDSAPModeBeginWDS = null;
        ivWDSAPModeBeginWDS = null;
        tvWDSAPModeBeginWDSCancelSetup = null;
    }

    public void destroyWDSAPModeChangeConnectedAP() {
        llWDSAPModeChangeConnectedAP = null;
        ivWDSAPModeChangeConnectedAP = null;
        tvWDSAPModeChangeConnectedAPCancelSetup = null;
    }

	public void composeWDSAPModeConnectWDS() {
		View v = View.inflate(this, R.layout.main_wds_apmode_connect_wds, null);
		flWDS.addView(v);
		llWDSAPModeConnectWDS = (LinearLayout)findViewById(R.id.ll_wds_apmode_connect_wds);
		tvWDSAPModeConnectWDSCancelSetup = (TextView)findViewById(R.id.tv_wds_apmode_connect_wds_cancel_setup);
		tvWDSAPModeConnectWDSCancelSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				moveToWDSPage(true);
			}
		});
		llWDSAPModeConnectWDS.setVisibility(View.INVISIBLE);
	}
	public void destroyWDSAPModeConnectWDS() {
		llWDSAPModeConnectWDS = null;
		tvWDSAPModeConnectWDSCancelSetup = null;
	}
	
	public void composeWDSAPModeWifiModeSuccess() {
		View v = View.inflate(this, R.layout.main_wds_apmode_wifimode_success, null);
		flWDS.addView(v);
		llWDSAPModeWifiModeSuccess = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_success);
		tvWDSAPModeWifiModeSuccessHeader = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_success_header);
		llWDSAPModeWifiModeSuccess.setVisibility(View.INVISIBLE);
		// Each success page starts with the confirm flag cleared, so only a confirm pressed on
		// this page counts in the 114 branch.
		btWDSClicked = false;
	}
	public void destroyWDSAPModeWifiModeSuccess() {
		llWDSAPModeWifiModeSuccess = null;
		tvWDSAPModeWifiModeSuccessHeader = null;
	}

	/**
	 * Builds the settings page shared by steps 6 and 11. Long presses open info dialogs, and taps
	 * change the setting on the device or locally.
	 */
	public void composeWDSAPModeWifiModeSettings() {
		View v = View.inflate(this, R.layout.main_wds_apmode_wifimode_settings, null);
		flWDS.addView(v);
		llWDSAPModeWifiModeSettings = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_settings);
		tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_auto_firmware_update_title);
		tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setOnLongClickListener(longClickListener);
		ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_settings_auto_firmware_update);
		ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				// The flag is flipped locally, then the new value is sent. The 110 reply
				// overwrites it with the device's value on success.
				data.wdsAutoUpdate = !data.wdsAutoUpdate;
				showProgressBar(2, null);				
				AsyncTaskWDSRequest task = new AsyncTaskWDSRequest();
				task.setType(110);
				// The device expects "1" or "0".
				task.strArg1 = data.wdsAutoUpdate ? "1" : "0";
				task.execute();
			}
		});
		llWDSAPModeWifiModeSettingsVoicePromptLanguage = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_settings_voice_prompt_language);
		llWDSAPModeWifiModeSettingsVoicePromptLanguage.setOnLongClickListener(longClickListener);
		llWDSAPModeWifiModeSettingsVoicePromptLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openWDSLanguageDialog();
			}
		});
		tvWDSAPModeWifiModeSettingsVoicePromptLanguage = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_voice_prompt_language);		
		tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_wds_multi_support_title);
		tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setOnLongClickListener(longClickListener);
		ivWDSAPModeWifiModeSettingsWDSMultiSupport = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_settings_wds_multi_support);
		ivWDSAPModeWifiModeSettingsWDSMultiSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				// Multi-support is local only: it decides whether discovery keeps every reply. It
				// is saved at once.
				data.wdsMultiSupport = !data.wdsMultiSupport;
				savePreferences();
				if(modeWDS == SUP_MODE_WDS_APMODE_SETTINGS) redrawWDSAPModeSettings();
				else if(modeWDS == SUP_MODE_WDS_WIFIMODE_SETTINGS) redrawWDSWifiModeSettings();
			}
		});
		
		llWDSAPModeWifiModeSettingsWifiSettings = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_settings_wifi_settings);
		llWDSAPModeWifiModeSettingsWifiSettings.setOnLongClickListener(longClickListener);
		llWDSAPModeWifiModeSettingsWifiSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openWDSWifiSettingsDialog();
			}
		});
		tvWDSAPModeWifiModeSettingsWifiSettings = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_wifi_settings);
		// The right arrow shows first each time the page is built.
		wdsSettingDescriptionLeft = false;
		ivWDSAPModeWifiModeSettingDescriptionLeft = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_setting_description_left);
		ivWDSAPModeWifiModeSettingDescriptionLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openSettingDescriptionDialog();
			}
		});
		// The touch listener handles taps and swipes, and consumes the release, so the click
		// listener above is a fallback.
		ivWDSAPModeWifiModeSettingDescriptionLeft.setOnTouchListener(settingDescriptionTouchListener);
		ivWDSAPModeWifiModeSettingDescriptionRight = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_setting_description_right);
		ivWDSAPModeWifiModeSettingDescriptionRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openSettingDescriptionDialog();
			}
		});
		ivWDSAPModeWifiModeSettingDescriptionRight.setOnTouchListener(settingDescriptionTouchListener);
		llWDSAPModeWifiModeSettings.setVisibility(View.INVISIBLE);		
	}
	public void destroyWDSAPModeWifiModeSettings() {
		wdsSettingDescriptionLeft = false;
		llWDSAPModeWifiModeSettings = null;
		tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle = null;
		ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate = null;
		llWDSAPModeWifiModeSettingsVoicePromptLanguage = null;
		tvWDSAPModeWifiModeSettingsVoicePromptLanguage = null;
		tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle = null;
		ivWDSAPModeWifiModeSettingsWDSMultiSupport = null;
		llWDSAPModeWifiModeSettingsWifiSettings = null;
		tvWDSAPModeWifiModeSettingsWifiSettings = null;
		ivWDSAPModeWifiModeSettingDescriptionLeft = null;
		ivWDSAPModeWifiModeSettingDescriptionRight = null;		
	}
	
	/**
	 * Builds the AP list over data.scannedAPs. Tapping an encrypted AP asks for a password, and
	 * tapping an open AP connects at once.
	 */
	public void composeWDSAPModeSelectAP() {
		View v = View.inflate(this, R.layout.main_wds_apmode_select_ap, null);
		flWDS.addView(v);
		llWDSAPModeSelectAP = (LinearLayout)findViewById(R.id.ll_wds_apmode_select_ap);
		lvWDSAPModeSelectAP = (ListView)findViewById(R.id.lv_wds_apmode_select_ap);
		tvWDSAPModeSelectAPCancelSetup = (TextView)findViewById(R.id.tv_wds_apmode_select_ap_cancel_setup);
		tvWDSAPModeSelectAPCancelSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				moveToWDSPage(true);
			}
		});
		SenaUtilArrayAdapterWDSScannedAPs adapterScannedAPs = new SenaUtilArrayAdapterWDSScannedAPs(
				MainActivity.this, R.layout.row_wds_scanned_aps, data.scannedAPs);
		adapterScannedAPs.setData(data);
		lvWDSAPModeSelectAP.setAdapter(adapterScannedAPs);
		lvWDSAPModeSelectAP.setFadingEdgeLength((int)(screenHeight*0.094f));
		// The highlight is cleared even when the tap is then ignored, so no row stays marked.
		lvWDSAPModeSelectAP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long lIndex) {
				((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(-1);
				((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				
				if(index > -1 && index < data.scannedAPs.size()) {
					SenaUtilAP scannedAP = data.scannedAPs.get(index);
					data.apIndexSelected = index;
					// An encrypted AP goes to the password step, and an open one connects
					// directly.
					if(scannedAP.encryption) {
						moveToNextWDS();
					} else {
						connectAP();
					}
				}
			}
		});
		// Highlights the row under the finger and clears it once the list scrolls, so a scroll
		// does not leave a row marked.
		lvWDSAPModeSelectAP.setOnTouchListener(new View.OnTouchListener() {
			
			// scroll offset of the first visible row when the touch went down
			int scrollPosition = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!actionEnabled()) return true;
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	            	View first = lvWDSAPModeSelectAP.getChildAt(0);
            		scrollPosition = first == null ? 0 : -first.getTop();
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(lvWDSAPModeSelectAP.pointToPosition((int)event.getX(), (int)event.getY()));
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
	                break;
	            }
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_OUTSIDE: {
	                ((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(-1);
	                ((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
            		// A release on the same row with the list unscrolled keeps the highlight, and
            		// the item click that follows clears it.
            		if(lvWDSAPModeSelectAP.pointToPosition((int)event.getX(), (int)event.getY()) == ((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).getIndexDown()) {
            			View child = lvWDSAPModeSelectAP.getChildAt(0);
            			if(child != null && scrollPosition == -child.getTop()) break;
            		}
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(-1);
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
	                break;
	            }
				}
				// Returning false leaves scrolling and item clicks to the list.
				return false;
			}
		});
		llWDSAPModeSelectAP.setVisibility(View.INVISIBLE);
	}
	public void destroyWDSAPModeSelectAP() {
		llWDSAPModeSelectAP = null;
		lvWDSAPModeSelectAP = null;
		tvWDSAPModeSelectAPCancelSetup = null;		
	}
	
	/**
	 * The password page. Its "choose another" link acts as back, returning to the AP list.
	 */
	public void composeWDSAPModeEnterPassword() {
		View v = View.inflate(this, R.layout.main_wds_apmode_enter_password, null);
		flWDS.addView(v);
		llWDSAPModeEnterPassword = (LinearLayout)findViewById(R.id.ll_wds_apmode_enter_password);
		tvWDSAPModeEnterPasswordContent = (TextView)findViewById(R.id.tv_wds_apmode_enter_password_content);
		etWDSAPModeEnterPasswordPassword = (EditText)findViewById(R.id.et_wds_apmode_enter_password_password);
		tvWDSAPModeEnterPasswordChooseAnother = (TextView)findViewById(R.id.tv_wds_apmode_enter_password_choose_another);
		tvWDSAPModeEnterPasswordChooseAnother.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				onBackPressed();
			}
		});
		llWDSAPModeEnterPassword.setVisibility(View.INVISIBLE);
	}
	public void destroyWDSAPModeEnterPassword() {
		llWDSAPModeEnterPassword = null;
		tvWDSAPModeEnterPasswordContent = null;
		etWDSAPModeEnterPasswordPassword = null;
		tvWDSAPModeEnterPasswordChooseAnother = null;
	}
	
	
	
	/**
	 * The dashboard holds both the entry list and the detail view of one entry.
	 * redrawWDSWifiModeDashboard shows one or the other depending on the selection.
	 */
	public void composeWDSWifiModeDashboard() {
		final View view				= View.inflate(this, R.layout.main_wds_wifimode_dashboard, null);
		flWDS.addView(view);
		

		flWDSWifiModeDashboard		= (FrameLayout)findViewById(R.id.fl_wds_wifimode_dashboard);
		llWDSWifiModeDashboardWifiModes	= (LinearLayout)findViewById(R.id.ll_wds_wifimode_dashboard_wifi_modes);
		lvWDSWifiModeDashboardWifiModes	= (ListView)findViewById(R.id.lv_wds_wifimode_dashboard_wifi_modes);
		tvWDSWifiModeDashboardWifiModesNew = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_wifi_modes_new);
		tvWDSWifiModeDashboardWifiModesNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}
				
				// Restarts the WDS page without discovery, then half a second later advances from
				// the start step to the first setup page.
				moveToWDSPage(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						moveToNextWDS();
					}
				}, 500);
			}
		});
		
		
		SenaUtilArrayAdapterWDSWifiModes adapterHelper = new SenaUtilArrayAdapterWDSWifiModes(this, R.layout.row_wds_wifi_modes, data.wdsWifiModes);
		adapterHelper.setData(data);
		lvWDSWifiModeDashboardWifiModes.setAdapter(adapterHelper);

		lvWDSWifiModeDashboardWifiModes.setFadingEdgeLength((int)(screenHeight * 0.094f));
		lvWDSWifiModeDashboardWifiModes.setOnItemClickListener (new ListView.OnItemClickListener (){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).setIndexDown(-1);
				((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				// Selecting an entry marks the dashboard origin as the list (2), makes its SSID
				// the target, and starts the query chain with 106. Pinging starts 15 seconds
				// later.
				if(i > -1 && i < data.wdsWifiModes.size()) {
					data.wdsWifiModeDashboardFromWhere = 2;
					
					data.wdsWifiModeSelectedIndex = i;
					try {
						data.wdsWifiModeTarget = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid;
					}
					catch(Exception e) {
						data.wdsWifiModeTarget = null;
					}
					
					setWdsPacketRetriedCount();
					showProgressBar(2, null);
					
					AsyncTaskWDSRequest asyncTaskWDSRequest = new AsyncTaskWDSRequest();
					asyncTaskWDSRequest.setType(106);
					asyncTaskWDSRequest.execute();
					doPing(15);
				}
			}
		});
		// Highlights the pressed row; a release on the same row without scrolling keeps the highlight
		lvWDSWifiModeDashboardWifiModes.setOnTouchListener (new ListView.OnTouchListener (){
			// Scroll offset at the down event, compared at release.
			int scrollPosition = 0;
				
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (!actionEnabled()) {
					return true;
		        }
				
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					// Scroll offset is the negated top of the first visible child: a first row at
					// top -40 gives 40. Comparing it on release tells a tap from a scroll.
					// An empty list, or one with no rows laid out yet, counts as offset 0.
					View c = lvWDSWifiModeDashboardWifiModes.getChildAt(0);
					scrollPosition = c == null ? 0 : -c.getTop();
					
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).setIndexDown(lvWDSWifiModeDashboardWifiModes.pointToPosition((int)event.getX(), (int)event.getY()));
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				} else if(action == MotionEvent.ACTION_UP) {
					// A release on the pressed row with the same scroll offset is a tap. Returning
					// early keeps the highlight for the item click.
					if(lvWDSWifiModeDashboardWifiModes.pointToPosition((int)event.getX(), (int)event.getY()) == ((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).getIndexDown()) {
						View c = lvWDSWifiModeDashboardWifiModes.getChildAt(0);
						int currentScrollPosition = c == null ? 0 : -c.getTop();
						if(scrollPosition == currentScrollPosition) {
							return false;
						}
					}
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).setIndexDown(-1);
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				} else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).setIndexDown(-1);
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				}
				
				return false;
			}
		});
		
		
		llWDSWifiModeDashboard		= (LinearLayout)findViewById(R.id.ll_wds_wifimode_dashboard);
		
		tvWDSWifiModeDashboardProduct = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_product);
		tvWDSWifiModeDashboardProductCurrentVersion = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_product_current_version);
		tvWDSWifiModeDashboardProductLatestVersion = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_product_latest_version);
		tvWDSWifiModeDashboardProductCurrentLanguage = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_product_current_language);
		tvWDSWifiModeDashboardProductWDSLanguage = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_product_wds_language);
		
		rlWDSWifiModeDashboardProductUpdate = (RelativeLayout)findViewById(R.id.rl_wds_wifimode_dashboard_product_update);
		rlWDSWifiModeDashboardProductUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				// When the entry can update its unit language, the button goes through doWDSRight.
				// Otherwise it asks before starting the bt update.
				if(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).updateUnitLanguage()) {
					doWDSRight();
				} else {
					openWDSUpdateBtWarningDialog();
				}
			}
		});
		
		tvWDSWifiModeDashboardWDS = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_wds);
		tvWDSWifiModeDashboardWDSCurrentVersion = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_wds_current_version);
		tvWDSWifiModeDashboardWDSLatestVersion = (TextView)findViewById(R.id.tv_wds_wifimode_dashboard_wds_latest_version);
		
		rlWDSWifiModeDashboardWDSUpdate = (RelativeLayout)findViewById(R.id.rl_wds_wifimode_dashboard_wds_update);
		rlWDSWifiModeDashboardWDSUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				// The WDS update always asks for confirmation first.
				openWDSUpdateWDSWarningDialog();
			}
		});
		
		flWDSWifiModeDashboard.setVisibility(View.INVISIBLE);			
	}
	

	/**
	 * destroyWDSWifiModeDashboard method
	 */
	public void destroyWDSWifiModeDashboard() {
		flWDSWifiModeDashboard		= null;
		llWDSWifiModeDashboard		= null;

		tvWDSWifiModeDashboardProduct = null;
		tvWDSWifiModeDashboardProductCurrentVersion = null;
		tvWDSWifiModeDashboardProductLatestVersion = null;
		tvWDSWifiModeDashboardProductCurrentLanguage = null;
		tvWDSWifiModeDashboardProductWDSLanguage = null;
		
		rlWDSWifiModeDashboardProductUpdate = null;
		
		tvWDSWifiModeDashboardWDS = null;
		tvWDSWifiModeDashboardWDSCurrentVersion = null;
		tvWDSWifiModeDashboardWDSLatestVersion = null;
		
		rlWDSWifiModeDashboardWDSUpdate = null;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////


	
	public void composeWDSWifiModeProgress() {
		View view = View.inflate(this, R.layout.main_wds_wifimode_progress, null);
		flWDS.addView(view);
		
		llWDSAPModeWifiModeProgress	= (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_progress);
		ivWDSAPModeWifiModeProgress	= (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_progress);
		pbWDSAPModeWifiModeProgressBar	= (ProgressBar)findViewById(R.id.pb_wds_apmode_wifimode_progress_bar);
		tvWDSAPModeWifiModeProgressBarRate	= (TextView)findViewById(R.id.tv_wds_apmode_wifimode_progress_bar_rate);
		
		if(data.wdsUpdateStatusExpected == 3) {
			data.wdsUpdateStatus = 3;
			data.wdsUpdateStepsCount = SenaUtilData.WDS_UPDATE_CRADLE_STEPS_WAN2.length + 1;
			
			// Update types -1 to 3 use the first cradle table, and any other type uses the second.
			if((data.wdsTypeUpdateWDS == -1) ||
					(data.wdsTypeUpdateWDS == 0) ||
					(data.wdsTypeUpdateWDS == 1) ||
					(data.wdsTypeUpdateWDS == 2) ||
					(data.wdsTypeUpdateWDS == 3)) {
				data.wdsUpdateStepsCount = SenaUtilData.WDS_UPDATE_CRADLE_STEPS.length + 1;
			}
		} else {
			data.wdsUpdateStatus = 2;
			// The bt update uses its table length as-is, without the extra step.
			data.wdsUpdateStepsCount = SenaUtilData.WDS_UPDATE_BT_STEPS.length;
		}
		data.wdsUpdateStepProgress = 0;
		
		data.wdsUpdateStepCurrent = 1;
		llWDSAPModeWifiModeProgress.setVisibility(View.INVISIBLE);			
	}
	

	/**
	 * destroyWDSWifiModeProgress method
	 */
	public void destroyWDSWifiModeProgress() {
		llWDSAPModeWifiModeProgress	= null;
		ivWDSAPModeWifiModeProgress	= null;
		pbWDSAPModeWifiModeProgressBar	= null;
		tvWDSAPModeWifiModeProgressBarRate	= null;
	}
	
	
	
	/**
	 * On the connect step this goes straight to settings. Elsewhere it marks the dashboard origin
	 * as the right icon (1) and re-reads the device settings from 108, which through 124 and 109
	 * lands on the settings page.
	 */
	public void doWDSRight() {
		if (!actionEnabled()) {
			return;
		}

		if (isSlideMenuExpanded) {
			return;
		}

		if(modeWDS == SUP_MODE_WDS_APMODE_CONNECT_WDS) {
			moveToWDSWifiModeSettings();
		} else {
			data.wdsWifiModeDashboardFromWhere = 1;
			
			setWdsPacketRetriedCount();
			showProgressBar(2, null);
			AsyncTaskWDSRequest asyncTaskWDSRequest = new AsyncTaskWDSRequest();
			asyncTaskWDSRequest.setType(108);
			asyncTaskWDSRequest.execute();
		}
	}
	

	/**
	 * composeWDSPage method
	 */
	public void composeWDSPage() {
		// Inflates the WDS shell into flMain and wires its header: menu and back icons, title,
		// right icon, bottom button and description arrows. It then composes and shows the page of
		// the current step.
		View view = View.inflate(this, R.layout.main_wds, null);
		flMain.addView(view);
		
		llWDSPage	= (LinearLayout)findViewById(R.id.ll_wds);
		llWDSPage.setOnClickListener(dummyClickListener);
		// The shell and its header icons pass touches to the drag listener, so the menu can be
		// dragged from the header.
		llWDSPage.setOnTouchListener(slideMenuTouchListener);

		flWDS = (FrameLayout)findViewById(R.id.fl_wds);

		
		ivWDSSlideMenu = (ImageView)findViewById(R.id.iv_wds_slide_menu);
		ivWDSSlideMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				menuLeftSlideAnimationToggle();
			}
		});
		ivWDSSlideMenu.setOnTouchListener(slideMenuTouchListener);
		

		ivWDSBack = (ImageView)findViewById(R.id.iv_wds_back);
		ivWDSBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				onBackPressed();
			}
		});
		ivWDSBack.setOnTouchListener(slideMenuTouchListener);
		
		
		tvWDSTitle	= (TextView)findViewById(R.id.tv_wds_title);

		ivWDSRight = (ImageView)findViewById(R.id.iv_wds_right);
		ivWDSRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWDSRight();
			}
		});
		
		
		
		flWDSButton = (FrameLayout)findViewById(R.id.fl_wds_button);
		
		btWDS = (Button)findViewById(R.id.bt_wds);
		btWDS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				clickBtWDS();
			}
		});
				
		
		
		ivWDSSettingDescriptionLeft = (ImageView)findViewById(R.id.iv_wds_setting_description_left);
		ivWDSSettingDescriptionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				openSettingDescriptionDialog();
			}
		});
		ivWDSSettingDescriptionLeft.setOnTouchListener(settingDescriptionTouchListener);
		
		ivWDSSettingDescriptionRight = (ImageView)findViewById(R.id.iv_wds_setting_description_right);
		ivWDSSettingDescriptionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!actionEnabled()) {
					return;
				}

				if (isSlideMenuExpanded) {
					return;
				}

				openSettingDescriptionDialog();
			}
		});
		ivWDSSettingDescriptionRight.setOnTouchListener(settingDescriptionTouchListener);

		
		// Composes only the current step's page, using the same step-to-page mapping as
		// destroyWDSPage.
		switch(modeWDS) {
			case 0:
			case 1:
				composeWDSAPModeFirst();
				break;
			case 2:
				composeWDSAPModeBeginWDS();
				break;
			case 3:
				composeWDSAPModeChangeConnectedAP();
				break;
			case 4:
				composeWDSAPModeConnectWDS();
				break;
			case 5:
				composeWDSAPModeWifiModeSuccess();
				break;		
			case 6:
				composeWDSAPModeWifiModeSettings();
				break;
			case 7:		
				composeWDSAPModeSelectAP();
				break;
			case 8:		
				composeWDSAPModeEnterPassword();
				break;
			case 9:
				composeWDSAPModeWifiModeSuccess();
				break;
			case 10:					
				composeWDSWifiModeDashboard();
				break;
			case 11:
				composeWDSAPModeWifiModeSettings();
				break;
			case 12:							
				composeWDSWifiModeProgress();
				break;
			case 13:							
				composeWDSAPModeWifiModeSuccess();
				break;
			default:
				break;
		}
		
				

		moveProgressToTop();
		
		// redrawWDSPage hides every step page and composes and shows the current one again.
		redrawWDSPage();
		
		// A short delay lets the layout settle before the first page slides in. If that page is
		// not composed, showWDSPage's catch makes this a no-op.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showWDSPage(llWDSAPModeFirst, true, false, false, -1);
			}
		}, 100);
	}

	/**
	 * With the menu open, the overlay is redrawn at status 1 instead of hidden, so actions are
	 * enabled again but the menu keeps its backdrop. Returns the resulting status.
	 */
	public int hideProgressBar() {
		if (isSlideMenuExpanded) {
			redrawSlideMenuPage();
		} else {
			data.progressBarStatus = 0;
			rlProgressBar.setVisibility(View.GONE);
		}
		return data.progressBarStatus;
	}

	/**
	 * Status 2 blocks every action through actionEnabled, while status 1 only shows the overlay. A
	 * non-zero optionButton shows the cancel-download button.
	 */
	public int showProgressBarWithButtonOption(int status, String message, int optionButton) {
		data.progressBarStatus = status;

		
		if(message == null || message.length() < 1) {
			tvProgressBar.setVisibility(View.INVISIBLE);
		} else {
			tvProgressBar.setText(message);
			tvProgressBar.setVisibility(View.VISIBLE);
		}

		// Only the download dialog passes 1, which shows the cancel button.
		if(optionButton == 0) {
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		} else {
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}
		
		rlProgressBar.setVisibility(View.VISIBLE);

		return data.progressBarStatus;
	}

	public int showProgressBar(int status, String message) {
		return showProgressBarWithButtonOption(status, message, 0);
	}

	public boolean actionEnabled() {
		return actionEnabled(true);
	}
	/**
	 * Only status 2 disables actions, and the argument does not change the result.
	 */
	public boolean actionEnabled(boolean refreshCheck) {
		if(data.progressBarStatus == 2) {
			return false;
		} 
		return true;
	}

	/**
	 * Root view of each top-level page by mode number. Intro and unknown numbers give null.
	 */
	public View getViewWith(int mode) {
		View view = null;

		switch (mode) {
			case 1: {
				view = llWDSPage;		break;
			}
			case 2: {
				view = llTermsAndConditionsPage;		break;
			}
			case 3: {
				view = llPrivacyPolicyPage;		break;
			}
			case 4: {
				view = llQuickGuideListPage;		break;
			}
			case 5: {
				view = llPDFViewPage;		break;
			}
			case 6: {
				view = llProfilePage;		break;
			}
		}

		return view;
	}

	public View getViewWithMode() {
		return getViewWith(mode);
	}

	public View getViewWithModePrevious() {
		return getViewWith(modePrevious);
	}

	/**
	 * Moves a WDS step page. goesToRight slides it in to x = 0. Otherwise goesToNormal fades it
	 * out over 500 ms and then hides it and releases the views of step modeWDSToDestroyFinal, and
	 * without goesToNormal that happens at once. Errors such as a null view are ignored.
	 */
	public void showWDSPage(final View vFinal, boolean goesToRight, boolean goesToNormal, boolean toDestroy, final int modeWDSToDestroyFinal) {
		try {
			if(goesToRight) {
				vFinal.setVisibility(View.VISIBLE);
				vFinal.animate().translationX(0).withLayer();
			} else {
				if(goesToNormal) {
					vFinal.animate().alpha(0);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							vFinal.setVisibility(View.INVISIBLE);
							vFinal.animate().alpha(1);

							// Released after the fade. A step of -1 releases nothing.
							destroyWDSPage(modeWDSToDestroyFinal);
						}
					}, 500);
				} else {
					vFinal.setVisibility(View.INVISIBLE);

					destroyWDSPage(modeWDSToDestroyFinal);
				}
			}
		} catch (Exception e) {
			
		}
	}

	public void showPage(final View vFinal, boolean goesToRight, final int modeToDestroyFinal) {
		showPage(vFinal, goesToRight, true, modeToDestroyFinal);
	}

	/**
	 * Moves a top-level page. Sliding it in requires a composed view, and a null view does
	 * nothing. Fading out restores the alpha afterwards, so the view can be shown again later.
	 */
	public void showPage(final View vFinal, boolean goesToRight, boolean goesToNormal, final int modeToDestroyFinal) {
		if(vFinal == null) {
			return;
		}

		if(goesToRight) {
			vFinal.setVisibility(View.VISIBLE);
			vFinal.animate().translationX(0).withLayer();
		} else {
			if(goesToNormal) {
				vFinal.animate().alpha(0);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						vFinal.animate().alpha(1);
						// Back on this page within the fade (the PDF page's error path returns at
						// once): it is the page on screen again, so it stays.
						if (modeToDestroyFinal == mode) return;
						vFinal.setVisibility(View.INVISIBLE);

						destroyPage(modeToDestroyFinal);
					}
				}, 500);
			} else {
				// Hidden immediately, without releasing its views.
				vFinal.setVisibility(View.INVISIBLE);
			}
		}
	}

    /**
     * Shows or removes an overlay-style page from below. After fading out, the page is moved a
     * screen height down so the next show slides up, and its views are released.
     */
    public void showPageVertically(View vFinal, boolean show, final int modeToDestroyFinal) {
        if (vFinal == null) {
            return;
        }

        if (show) {
            vFinal.setVisibility(View.VISIBLE);
            vFinal.animate().translationY(0).withLayer();
        } else {
            vFinal.animate().alpha(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vFinal.setVisibility(View.INVISIBLE);
                    vFinal.animate().translationY(screenHeight).withLayer();
                    vFinal.animate().alpha(1);
                    destroyPage(modeToDestroyFinal);
                }
            }, 500);
        }
    }

    /**
     * Hides the page in modePrevious and then composes and shows the page in mode. Call setMode
     * first. Overlay pages reached from the WDS page only hide it, so its state survives.
     */
    public void switchMode() {
        if (mode == SUP_MODE_TERMS_AND_CONDITIONS) {
            termsAndConditionsCalledFromStartUp = false;
        }
        // Hiding previous page, if modes are different.
        if (mode != modePrevious) {
            // Nothing is hidden when mode and modePrevious are equal, for example after setMode
            // with the current mode.
            switch (modePrevious) {
                case 0:
                    if (mode == SUP_MODE_TERMS_AND_CONDITIONS) {
                        termsAndConditionsCalledFromStartUp = true;
                    }
                    // Leaving the intro for the terms page records that the terms were opened at
                    // startup, and switching back then builds the WDS page fresh.
                    showPage(rlIntroPage, false, 0);
                    break;
                case 1:
                    // Profile, privacy and terms pages lie over the WDS page, which is only
                    // hidden. Any other page discards the WDS state and pages.
                    if (mode == SUP_MODE_PROFILE || mode == SUP_MODE_PRIVACY_POLICY || mode == SUP_MODE_TERMS_AND_CONDITIONS) {
                        // Keep the WDS state, only hide the page.
                        llWDSPage.setVisibility(View.GONE);
                    } else {
                        data.wdsWifiModeTarget = null;
                        data.wdsDoPing = false;
                        hideAllWDSPages();
                        showPage(llWDSPage, false, 1);
                    }
                    break;
                case 2:
                    // Leaving the terms page is allowed only after acceptance. Otherwise mode is
                    // set back to the terms page and the switch below composes it again.
                    if (checkTermsAndConditions(termsAndConditionsAccepted)) {
                        showPageVertically(llTermsAndConditionsPage, false, 2);
                    } else {
                        // The page that was being left becomes the return target after acceptance.
                        setMode(SUP_MODE_TERMS_AND_CONDITIONS);
                        modeAfterTermsAndConditions = modePrevious;
                    }
                    break;
                case 3:
                    showPageVertically(llPrivacyPolicyPage, false, 3);
                    break;
                case 6:
                    showPageVertically(llProfilePage, false, 6);
                    break;
                case 4:
                    showPage(llQuickGuideListPage, false, 4);
                    break;
                case 5:
                    // The PDF page is released once faded, unless the mode returned to it in the
                    // meantime.
                    showPage(llPDFViewPage, false, modePrevious);
                    break;
            }
        }

        // Showing selected page.
        switch (mode) {
            case 0:
                composeIntroPage();
                rlIntroPage.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (modePrevious == SUP_MODE_PROFILE || modePrevious == SUP_MODE_PRIVACY_POLICY || (modePrevious == SUP_MODE_TERMS_AND_CONDITIONS && !termsAndConditionsCalledFromStartUp)) {
                    // The WDS page was only hidden, show it again as it was.
                    llWDSPage.setVisibility(View.VISIBLE);
                    // Back on it, a later move to the WDS page rebuilds it as from any other page.
                    modePrevious = mode;
                } else {
                    // Any other arrival builds the WDS page from scratch and slides it in.
                    composeWDSPage();
                    showPage(llWDSPage, true, -1);
                }
                break;
            case 2:
                composeTermsAndConditionsPage();
                showPageVertically(llTermsAndConditionsPage, true, -1);
                break;
            case 3:
                composePrivacyPolicyPage();
                showPageVertically(llPrivacyPolicyPage, true, -1);
                break;
            case 6:
                composeProfilePage();
                showPageVertically(llProfilePage, true, -1);
                break;
            case 4:
                composeQuickGuideListPage();
                showPage(llQuickGuideListPage, true, -1);
                break;
            case 5:
                composePDFViewPage();
                showPage(llPDFViewPage, true, -1);
                break;
            default:
                composeWDSPage();
                showPage(llWDSPage, true, -1);
                break;
        }
    }

    /**
     * Steps back one WDS page: the current page fades out, the earlier page is composed, parked to
     * the left and slid in after 100 ms. The steps are set directly rather than through
     * setModeWDS. Steps with no backward move do nothing.
     */
    public void moveToPreviousWDS() {
        switch (modeWDS) {
            case 0:
            case 1:
                break;
            case 2:
                // Show WDS Page
                moveToWDSPage(true);
                break;
            case 3:
                // Go back to begin wds page.
                showWDSPage(llWDSAPModeChangeConnectedAP, false, true, false, 3);
                // The target page is composed and drawn before it slides in, so it appears
                // complete.
                composeWDSAPModeBeginWDS();
                redrawWDSAPModeBeginWDS();
                // Parked on the left because going back slides in from the left.
                animateWDSPage(llWDSAPModeBeginWDS, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeBeginWDS, true, false, false, -1);
                        // The step changes only after the slide starts. Both values are set
                        // directly, so the back history is fixed.
                        modeWDS = SUP_MODE_WDS_APMODE_BEGIN_WDS;
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_FIRST;
                    }
                }, 100);
                break;
            case 4:
                // Move to change connected ap settings page.
                showWDSPage(llWDSAPModeConnectWDS, false, true, false, 4);
                composeWDSAPModeChangeConnectedAP();
                redrawWDSAPModeChangeConnectedAP();
                animateWDSPage(llWDSAPModeChangeConnectedAP, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeChangeConnectedAP, true, false, false, -1);
                        modeWDS = SUP_MODE_WDS_APMODE_CHANGE_CONNECTED_AP;
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_BEGIN_WDS;
                    }
                }, 100);
                break;
            case 5:
            case 6:
            case 7:
                break;
            case 8:
                // Hide keyboard whenever moving from this view.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The password field may still hold the keyboard, so it is closed before the page
                // goes.
                imm.hideSoftInputFromWindow(etWDSAPModeEnterPasswordPassword.getWindowToken(), 0);
                // Move to select ap page
                showWDSPage(llWDSAPModeEnterPassword, false, true, false, 8);
                composeWDSAPModeSelectAP();
                redrawWDSAPModeSelectAP();
                animateWDSPage(llWDSAPModeSelectAP, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeSelectAP, true, false, false, -1);
                        modeWDS = SUP_MODE_WDS_APMODE_SELECT_AP;
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_SETTINGS;
                    }
                }, 100);
                break;
            case 9:
            case 10:
                break;
            case 11:
                // Going back to the dashboard counts as a list origin, so the dashboard redraws
                // the details and does not jump to settings.
                data.wdsWifiModeDashboardFromWhere = 2;
                // Back from wifi mode settings to the dashboard.
                showWDSPage(llWDSAPModeWifiModeSettings, false, true, false, 11);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        modeWDS = SUP_MODE_WDS_WIFIMODE_DASHBOARD;
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_CONNECTED_AP;
                    }
                }, 100);
                break;
            case 12:
                // Show dashboard and request the ap mode settings again.
                showWDSPage(llWDSAPModeWifiModeProgress, false, true, false, 12);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        modeWDS = SUP_MODE_WDS_WIFIMODE_DASHBOARD;
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_CONNECTED_AP;
                        // From the progress page the entry's settings are re-read with 106 once
                        // the dashboard is showing.
                        setWdsPacketRetriedCount();
                        showProgressBar(2, null);
                        AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                        request.setType(106);
                        request.execute();
                    }
                }, 100);
                break;
            case 13:
                // Go back to the dashboard.
                showWDSPage(llWDSAPModeWifiModeSuccess, false, true, false, 13);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        modeWDS = SUP_MODE_WDS_WIFIMODE_DASHBOARD;
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_CONNECTED_AP;
                    }
                }, 100);
                break;
        }
    }

    /**
     * Returns to the WDS start: sets the page and step, and rebuilds the page 100 ms later through
     * switchMode. The target and pinging are cleared in both cases. initialize also starts
     * discovery at once.
     */
    public void moveToWDSPage(boolean initialize) {
        setMode(SUP_MODE_CRADLE_SETTING);
        // The step is reset before the delayed switch, so composeWDSPage builds the start step.
        modeWDS = SUP_MODE_WDS_START;
        modeWDSPrevious = SUP_MODE_WDS_START;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchMode();
            }
        }, 100);
        // Discovery only runs when initialize is true, and the caller otherwise starts its own
        // next action.
        if (initialize) {
            data.wdsWifiModeTarget = null;
            data.wdsDoPing = false;
            // Start packet retrieve task.
            startWDSPacket(0, true);
        } else {
            data.wdsWifiModeTarget = null;
            data.wdsDoPing = false;
        }
    }

    /**
     * Moves to the connect step, but only from the password or AP-list steps. Any other step
     * returns without change. The message dialog's OK calls it after an AP connection was not
     * confirmed.
     */
    public void moveToWDSAPModeConnectWDS() {
        if (modeWDS == SUP_MODE_WDS_APMODE_ENTER_PASSWORD) {
            showWDSPage(llWDSAPModeEnterPassword, false, true, true, 8);
        } else if (modeWDS == SUP_MODE_WDS_APMODE_SELECT_AP) {
            showWDSPage(llWDSAPModeSelectAP, false, true, true, 7);
        } else {
            // Only the password and AP-list steps lead here.
            return;
        }
        composeWDSAPModeConnectWDS();
        redrawWDSAPModeConnectWDS();
        animateWDSPage(llWDSAPModeConnectWDS, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(llWDSAPModeConnectWDS, true, false, false, -1);
                setModeWDS(SUP_MODE_WDS_APMODE_CONNECT_WDS);
                // The previous step is fixed so that back from the connect step returns to the
                // change-AP page.
                modeWDSPrevious = SUP_MODE_WDS_APMODE_CHANGE_CONNECTED_AP;
            }
        }, 100);
    }

    /**
     * Replaces the first page with the dashboard after discovery. The first page is released once
     * faded.
     */
    public void moveToWDSWifiModeDashboard() {
        showWDSPage(llWDSAPModeFirst, false, true, true, 1);
        composeWDSWifiModeDashboard();
        redrawWDSWifiModeDashboard();
        animateWDSPage(flWDSWifiModeDashboard, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                setModeWDS(SUP_MODE_WDS_WIFIMODE_DASHBOARD);
                modeWDSPrevious = SUP_MODE_WDS_APMODE_FIRST;
            }
        }, 100);
    }

    /**
     * Replaces the dashboard with the settings page for the selected entry. Back returns to the
     * dashboard.
     */
    public void moveToWDSWifiModeSettings() {
        showWDSPage(flWDSWifiModeDashboard, false, true, true, 10);
        composeWDSAPModeWifiModeSettings();
        redrawWDSWifiModeSettings();
        animateWDSPage(llWDSAPModeWifiModeSettings, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, -1);
                setModeWDS(SUP_MODE_WDS_WIFIMODE_SETTINGS);
                modeWDSPrevious = SUP_MODE_WDS_WIFIMODE_DASHBOARD;
            }
        }, 100);
    }

    /**
     * Replaces the AP list with the connected-AP success page after the status poll.
     */
    public void moveToWDSAPModeConnectedAP() {
        showWDSPage(llWDSAPModeSelectAP, false, true, true, 7);
        composeWDSAPModeWifiModeSuccess();
        redrawWDSAPModeConnectedAP();
        animateWDSPage(llWDSAPModeWifiModeSuccess, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                setModeWDS(SUP_MODE_WDS_APMODE_CONNECTED_AP);
                modeWDSPrevious = SUP_MODE_WDS_APMODE_SELECT_AP;
            }
        }, 100);
    }

    /**
     * Steps forward one WDS page: the current page is hidden or faded, the next is composed, drawn
     * and parked to the right, and after 100 ms it slides in and the step is updated. Steps with
     * no forward move, such as 11, do nothing.
     */
    public void moveToNextWDS() {
        switch (modeWDS) {
            case 0:
            case 1:
                // Show begin wds page.
                showWDSPage(llWDSAPModeFirst, false, true, true, 1);
                composeWDSAPModeBeginWDS();
                redrawWDSAPModeBeginWDS();
                animateWDSPage(llWDSAPModeBeginWDS, false);
                // The step changes only after the 100 ms delay, so handler branches within that
                // window still see the old step.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeBeginWDS, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_BEGIN_WDS);
                        modeWDSPrevious = SUP_MODE_WDS_APMODE_FIRST;
                    }
                }, 100);
                break;
            case 2:
                // Show change connected ap page.
                showWDSPage(llWDSAPModeBeginWDS, false, true, true, 2);
                composeWDSAPModeChangeConnectedAP();
                redrawWDSAPModeChangeConnectedAP();
                animateWDSPage(llWDSAPModeChangeConnectedAP, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeChangeConnectedAP, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_CHANGE_CONNECTED_AP);
                    }
                }, 100);
                break;
            case 3:
                // Show connect wds page.
                showWDSPage(llWDSAPModeChangeConnectedAP, false, false, false, 3);
                // The change-AP page is hidden without releasing its views, so moving back can
                // still show it.
                composeWDSAPModeConnectWDS();
                redrawWDSAPModeConnectWDS();
                animateWDSPage(llWDSAPModeConnectWDS, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeConnectWDS, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_CONNECT_WDS);
                    }
                }, 100);
                break;
            case 4:
                // Move to WDS connected page.
                showWDSPage(llWDSAPModeConnectWDS, false, false, false, 4);
                composeWDSAPModeWifiModeSuccess();
                redrawWDSAPModeConnectedWDS();
                animateWDSPage(llWDSAPModeWifiModeSuccess, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_CONNECTED_WDS);
                    }
                }, 100);
                break;
            case 5:
                // Move to Settings page.
                showWDSPage(llWDSAPModeWifiModeSuccess, false, false, false, 5);
                composeWDSAPModeWifiModeSettings();
                redrawWDSAPModeSettings();
                animateWDSPage(llWDSAPModeWifiModeSettings, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_SETTINGS);
                    }
                }, 100);
                break;
            case 6:
                // Move to Select AP page.
                showWDSPage(llWDSAPModeWifiModeSettings, false, false, false, 6);
                composeWDSAPModeSelectAP();
                redrawWDSAPModeSelectAP();
                animateWDSPage(llWDSAPModeSelectAP, false);
                // Scan AP
                scanAP();
                // The scan starts before the page is shown, so results may arrive while it slides
                // in.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeSelectAP, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_SELECT_AP);
                    }
                }, 100);
                break;
            case 7:
                // Move to Enter Password page.
                showWDSPage(llWDSAPModeSelectAP, false, true, true, 7);
                composeWDSAPModeEnterPassword();
                redrawWDSAPModeEnterPassword();
                animateWDSPage(llWDSAPModeEnterPassword, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeEnterPassword, true, false, false, -1);
                        // The password field is cleared and focused with the keyboard open for a
                        // new entry.
                        etWDSAPModeEnterPasswordPassword.setText("");
                        etWDSAPModeEnterPasswordPassword.setSelection(0, etWDSAPModeEnterPasswordPassword.getText().toString().length());
                        etWDSAPModeEnterPasswordPassword.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etWDSAPModeEnterPasswordPassword, 0);
                        setModeWDS(SUP_MODE_WDS_APMODE_ENTER_PASSWORD);
                    }
                }, 100);
                break;
            case 8:
                // Move to Connected AP page.
                showWDSPage(llWDSAPModeEnterPassword, false, false, false, 8);
                composeWDSAPModeWifiModeSuccess();
                redrawWDSAPModeConnectedAP();
                animateWDSPage(llWDSAPModeWifiModeSuccess, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_APMODE_CONNECTED_AP);
                    }
                }, 100);
                break;
            case 9:
                // Move to Wifi Mode Dashboard page.
                showWDSPage(llWDSAPModeWifiModeSuccess, false, false, false, 9);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_WIFIMODE_DASHBOARD);
                    }
                }, 100);
                break;
            case 10:
                // The dashboard gives way to the progress page when an update starts.
                showWDSPage(flWDSWifiModeDashboard, false, true, true, 10);
                composeWDSWifiModeProgress();
                redrawWDSWifiModeUpdating();
                animateWDSPage(llWDSAPModeWifiModeProgress, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeProgress, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_WIFIMODE_UPDATING);
                    }
                }, 100);
                break;
            case 12:
                // Go to Next Page as it was successful.
                showWDSPage(llWDSAPModeWifiModeProgress, false, false, false, 12);
                composeWDSAPModeWifiModeSuccess();
                redrawWDSWifiModeUpdated();
                animateWDSPage(llWDSAPModeWifiModeSuccess, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_WIFIMODE_UPDATED);
                    }
                }, 100);
                break;
            case 13:
                // Start over
                showWDSPage(llWDSAPModeWifiModeSuccess, false, true, false, 13);
                composeWDSWifiModeProgress();
                redrawWDSWifiModeUpdating();
                animateWDSPage(llWDSAPModeWifiModeProgress, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeProgress, true, false, false, -1);
                        setModeWDS(SUP_MODE_WDS_WIFIMODE_UPDATING);
                    }
                }, 100);
                break;
        }
    }

    /**
     * Acts on the bottom button according to the step: next page, open the system Wi-Fi settings,
     * rescan, connect with the entered password, confirm an update, or go back.
     */
    public void clickBtWDS() {
        switch (modeWDS) {
            case 0:
            case 1:
            case 2:
            case 3:
                moveToNextWDS();
                break;
            case 4:
                startWifiSetting();
                break;
            case 5:
                moveToNextWDS();
                break;
            case 6:
                moveToNextWDS();
                break;
            case 7:
                scanAP();
                break;
            case 8:
                // The password is trimmed. An empty password keeps the user on the page and shows
                // the page's prompt as a toast.
                String s = etWDSAPModeEnterPasswordPassword.getText().toString().trim();
                if (s.length() < 1) {
                    etWDSAPModeEnterPasswordPassword.setText(s);
                    etWDSAPModeEnterPasswordPassword.setSelection(0, etWDSAPModeEnterPasswordPassword.getText().toString().length());
                    Toast.makeText(this, tvWDSAPModeEnterPasswordContent.getText(), Toast.LENGTH_LONG).show();
                } else {
                    data.apPassword = s;
                    connectAP();
                }
                break;
            case 9:
                moveToNextWDS();
                break;
            case 10:
                // On the dashboard the button starts the update for a selected entry, or otherwise
                // rescans by restarting the flow.
                if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                    moveToNextWDS();
                } else {
                    moveToWDSPage(true);
                }
                break;
            case 11:
                onBackPressed();
                break;
            case 13:
                // Restart wds packet for ping checking.
                btWDSClicked = true;
                // Pressing confirm restarts discovery after two seconds with a retry limit of 10.
                // The 114 branch then sees the confirm flag and returns to the dashboard.
                showProgressBar(2, null);
                startWDSPacket(2000, true, 10);
                break;
        }
    }

    /**
     * Sets the WDS title. Outside an entry's pages it is generic. Type 1 gives the second title, 2
     * to 4 the third and 0 the first. Other types use the remembered update type, but only on the
     * progress page.
     */
    public void redrawWDSTitle()
    {
        if (isSlideMenuExpanded)
            redrawSlideMenuPage();

        // Also refreshes an open menu, which shows the same entry name.
        if (!isModeWDSWifiMode())
            tvWDSTitle.setText(getResources().getString(R.string.title_wds));
        else
        {
            // With no valid selection the type defaults to 4, which gives the third title.
            int type = 4;
            if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
                type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;

            if (type == 1)
                tvWDSTitle.setText(getResources().getString(R.string.title_wds_wc));
            else if (type == 2 || type == 3 || type == 4)
                tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
            else if (type == 0)
                tvWDSTitle.setText(getResources().getString(R.string.title_wds_wds));
            else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING)
            {
                // For an entry without a known type the title follows the type saved when the
                // update was started: the cradle type for status 3, the bt type for status 2.
                if (data.wdsUpdateStatus == 3)
                {
                    if (data.wdsTypeUpdateWDS == 0)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wds));
                    else if (data.wdsTypeUpdateWDS == 1)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wc));
                    else
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
                }
                else if (data.wdsUpdateStatus == 2)
                {
                    if (data.wdsTypeUpdateBT == 0)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wds));
                    else if (data.wdsTypeUpdateBT == 1)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wc));
                    else
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
                }
                else
                    tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
            }
        }
    }

    /**
     * Header for the first step: menu icon shown, back hidden, and the bottom button offering a
     * new setup. The catch absorbs a redraw made before the views exist.
     */
    public void redrawWDSAPModeFirst()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(true);
            ivWDSSlideMenu.setVisibility(View.VISIBLE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.wds_wifimode_dashboard_wifi_modes_new));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the begin step: back shown, and the button reads next.
     */
    public void redrawWDSAPModeBeginWDS()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the change-AP step, the same layout as the begin step.
     */
    public void redrawWDSAPModeChangeConnectedAP()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the connect step: the button opens the system Wi-Fi settings.
     */
    public void redrawWDSAPModeConnectWDS()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.go_to_wifi_setting));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the connected step on the shared success page, where the back icon is hidden.
     */
    public void redrawWDSAPModeConnectedWDS()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            // The success page is shared by several steps, so its header text is set on each
            // redraw.
            tvWDSAPModeWifiModeSuccessHeader.setText(getResources().getString(R.string.wds_apmode_connected_wds_header));
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The AP-mode settings page: the controls are always enabled and one of the page's own
     * description arrows is shown.
     */
    public void redrawWDSAPModeSettings()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            // Fills the controls from data: auto update, voice language, multi-support and the
            // device SSID.
            ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setSelected(data.wdsAutoUpdate);
            tvWDSAPModeWifiModeSettingsVoicePromptLanguage.setText(data.getWDSLanguageName());
            ivWDSAPModeWifiModeSettingsWDSMultiSupport.setSelected(data.wdsMultiSupport);
            tvWDSAPModeWifiModeSettingsWifiSettings.setText(data.wdsSSID);

            tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setEnabled(true);
            ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setEnabled(true);
            llWDSAPModeWifiModeSettingsVoicePromptLanguage.setEnabled(true);
            tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setEnabled(true);
            ivWDSAPModeWifiModeSettingsWDSMultiSupport.setEnabled(true);
            llWDSAPModeWifiModeSettingsWifiSettings.setEnabled(true);

            // The description arrow side follows wdsSettingDescriptionLeft, which
            // switchSettingDescription flips.
            if (wdsSettingDescriptionLeft)
            {
                ivWDSAPModeWifiModeSettingDescriptionLeft.setEnabled(true);
                ivWDSAPModeWifiModeSettingDescriptionLeft.setVisibility(View.VISIBLE);
                ivWDSAPModeWifiModeSettingDescriptionRight.setEnabled(false);
                ivWDSAPModeWifiModeSettingDescriptionRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                ivWDSAPModeWifiModeSettingDescriptionLeft.setEnabled(false);
                ivWDSAPModeWifiModeSettingDescriptionLeft.setVisibility(View.INVISIBLE);
                ivWDSAPModeWifiModeSettingDescriptionRight.setEnabled(true);
                ivWDSAPModeWifiModeSettingDescriptionRight.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the AP list with a rescan button. The list itself is refreshed from the scan
     * results.
     */
    public void redrawWDSAPModeSelectAP()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.rescan));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            ((SenaUtilArrayAdapterWDSScannedAPs) lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the connected-AP success page, whose button finishes setup.
     */
    public void redrawWDSAPModeConnectedAP()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.setup_complete));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            tvWDSAPModeWifiModeSuccessHeader.setText(getResources().getString(R.string.wds_apmode_connected_ap_header));
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Header for the password step. The prompt names the chosen AP, and an invalid selection makes
     * the format throw, which the catch absorbs.
     */
    public void redrawWDSAPModeEnterPassword()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.connect));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            tvWDSAPModeEnterPasswordContent.setText(String.format(getResources().getString(R.string.wds_apmode_enter_password_content), data.scannedAPs.get(data.apIndexSelected).ssid));
        }
        catch (Exception e)
        {

        }
    } 


	/**
	 * Draws the dashboard. With a valid selection it shows the entry's versions and languages and
	 * the update buttons. While an update runs it either moves to the progress page or polls every
	 * 10 seconds. Without a selection it shows the entry list with a rescan button.
	 */
	public void redrawWDSWifiModeDashboard() {
		try {
			ivWDSSlideMenu.setEnabled(true);
			ivWDSSlideMenu.setVisibility(View.VISIBLE);
			ivWDSBack.setEnabled(false);
			ivWDSBack.setVisibility(View.GONE);
			redrawWDSTitle();
			if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
				// The right icon, which opens settings, appears only when the device is idle.
				if (data.wdsUpdateStatus == 0) {
					ivWDSRight.setEnabled(true);
					ivWDSRight.setVisibility(View.VISIBLE);
				}
				else if (data.wdsUpdateStatus == 2) {
					// A bt update already running moves straight to the progress page and polls
					// the status after one second.
					ivWDSRight.setEnabled(false);
					ivWDSRight.setVisibility(View.INVISIBLE);
					showProgressBar(1, getResources().getString(R.string.wds_apmode_wifimode_progress_bar_updating));
					moveToNextWDS();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setWdsPacketRetriedCount();
							AsyncTaskWDSRequest async = new AsyncTaskWDSRequest();
							async.setType(114);
							async.execute();
						}
					}, 1000);
					// Returns before the detail fields are drawn, since the progress page replaces
					// them.
					return;
				}
				else {
					ivWDSRight.setEnabled(false);
					ivWDSRight.setVisibility(View.INVISIBLE);
					// Any other status (-1, 1, 3 or 4) keeps the dashboard behind a busy message
					// chosen by type, and the status is polled again in 10 seconds.
					int type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
					if (type == 2 ||
							type == 3 ||
							type == 4) {
						showProgressBar(1, getResources().getString(R.string.progress_bar_description_wa_busy));
					}
					else if (type == 1) {
						showProgressBar(1, getResources().getString(R.string.progress_bar_description_wc_busy));
					}
					else if (type == 0) {
						showProgressBar(1, getResources().getString(R.string.progress_bar_description_wds_busy));
					}
					else {
						// Types outside 0 to 4 fall back on the type remembered for the bt update.
						if (data.wdsTypeUpdateBT == 0) {
							showProgressBar(1, getResources().getString(R.string.progress_bar_description_wds_busy));
						}
						else if (data.wdsTypeUpdateBT == 1) {
							showProgressBar(1, getResources().getString(R.string.progress_bar_description_wc_busy));
						}
						else {
							showProgressBar(1, getResources().getString(R.string.progress_bar_description_wa_busy));
						}
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setWdsPacketRetriedCount();
							AsyncTaskWDSRequest async = new AsyncTaskWDSRequest();
							async.setType(114);
							async.execute();
						}
					}, 10000);
				}
				// The detail view has no bottom button or description arrows.
				flWDSButton.setVisibility(View.GONE);
				btWDS.setEnabled(false);
				btWDS.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionLeft.setEnabled(false);
				ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(false);
				ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
				String strHSProduct = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).getHSProductName();
				// Did not get product name.
				if (strHSProduct == null) {
					// Without a product name, a generic label is shown.
					strHSProduct = getResources().getString(R.string.product_name_unidentified);
				}
				
				tvWDSWifiModeDashboardProduct.setText(strHSProduct);
				// Without a current version the product also shows as unidentified, overriding a
				// known name.
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent == null) {
					String strUnidentified = getResources().getString(R.string.product_name_unidentified);
					tvWDSWifiModeDashboardProduct.setText(strUnidentified);
					tvWDSWifiModeDashboardProductCurrentVersion.setText(getResources().getString(R.string.version_empty));
				}
				else {
					tvWDSWifiModeDashboardProductCurrentVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent);
				}
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest == null) {
					tvWDSWifiModeDashboardProductLatestVersion.setText(getResources().getString(R.string.version_empty));
					tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
				}
				else {
					tvWDSWifiModeDashboardProductLatestVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest);
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent != null) {
						// The latest version is highlighted when it compares greater than the
						// current one.
						int version_compared = SenaUtilSenaDeviceVersion.compare(
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent, 
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest);
						if (version_compared < 0) {
							tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_wds_highlighted));
						}
						else {
							tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
						}
					}
					else {
						tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
					}
				}
				// A missing language name is shown as an empty field.
				String strCurrentLanguage = data.getCurrentHSLanguageName();
				if (strCurrentLanguage == null) { 
					strCurrentLanguage = "";
				}
				
				tvWDSWifiModeDashboardProductCurrentLanguage.setText(strCurrentLanguage);
				data.getWDSLanguageName();
				tvWDSWifiModeDashboardProductWDSLanguage.setText(data.getWDSLanguageName());
				// The language is highlighted when the device language differs from the entry's
				// own.
				if (data.wdsLanguage != data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsLanguage) {
					tvWDSWifiModeDashboardProductWDSLanguage.setTextColor(getResources().getColor(R.color.text_wds_highlighted));
				}
				else {
					tvWDSWifiModeDashboardProductWDSLanguage.setTextColor(getResources().getColor(R.color.text_white));
				}
				if (data.wdsUpdateStatus == 0) {
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent != null &&
							data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest != null) {
						int version_compared = SenaUtilSenaDeviceVersion.compare(
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent, 
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest);
						// The product update button shows when a newer version exists or the
						// languages differ, but not when auto update is on or while an update
						// runs.
						if (version_compared >= 0 && data.wdsLanguage == data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsLanguage) {
							rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);
						}
						else {
							if (data.wdsAutoUpdate) {
								rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);		// not to show, if auto update.
							}
							else {
								rlWDSWifiModeDashboardProductUpdate.setVisibility(View.VISIBLE);
							}
						}
					}
					else {
						rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);
					}
				}
				else {
					rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);
				}
				// The WDS heading names the selected entry's type: 2 to 4 the third title, 1 the
				// second, anything else the first.
				if (isModeWDSWifiMode() == true) {
					int type = 4;
					// If the selected index is not valid.
					if (data.wdsWifiModeSelectedIndex <= -1 || data.wdsWifiModeSelectedIndex >= data.wdsWifiModes.size()) {
						type = 4;
					}
					else {
						type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type; 
					}
					if (type == 2 ||
							type == 3 ||
							type == 4) {
						tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds_wa));
					}
					else if (type == 1) {
						tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds_wc));
					}
					else {
						tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds_wds));
					}
				}
				else {
					tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds));
				}
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent == null) {
					tvWDSWifiModeDashboardWDSCurrentVersion.setText(getResources().getString(R.string.version_empty));
				}
				else {
					tvWDSWifiModeDashboardWDSCurrentVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent);
				}
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest == null) {
					tvWDSWifiModeDashboardWDSLatestVersion.setText(getResources().getString(R.string.version_empty));
					tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
				}
				else {
					tvWDSWifiModeDashboardWDSLatestVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest);
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent != null) {
						// These versions are compared as text, ignoring case, not numerically, so
						// "1.0" and "1.00" count as different.
						int update_needed = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent.equalsIgnoreCase(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest) ? 0 : 1;
						if (update_needed == 0) {
							tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
						}
						else {
							tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_wds_highlighted));
						}
					}
					else {
						tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
					}
				}
				if (data.wdsUpdateStatus == 0) {
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent != null &&
							data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest != null) {
						// upToDate is true when the versions match, so a match hides the WDS
						// update panel and any difference shows it.
						boolean upToDate = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent.equalsIgnoreCase(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest);
						// upToDate is true when the strings match, which hides the WDS update
						// button.
						if (upToDate) {
							rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.INVISIBLE);
						}
						else {
							rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.VISIBLE);
						}
					}
					else {
						rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.INVISIBLE);
					}
				}
				else {
					rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.INVISIBLE);
				}
				llWDSWifiModeDashboardWifiModes.setVisibility(View.INVISIBLE);
				llWDSWifiModeDashboard.setVisibility(View.VISIBLE);
			}
			else {
				// No selection, so the list view with a rescan button is shown, and the index is
				// normalized to -1.
				data.wdsWifiModeSelectedIndex = -1;
	            ivWDSRight.setEnabled(false);
	            ivWDSRight.setVisibility(View.INVISIBLE);
	            flWDSButton.setVisibility(View.VISIBLE);
	            btWDS.setText(getResources().getString(R.string.rescan));
	            btWDS.setEnabled(true);
	            btWDS.setVisibility(View.VISIBLE);
				ivWDSSettingDescriptionLeft.setEnabled(false);
				ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(false);
				ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
				((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				// The list and the detail view share the frame, and exactly one is visible.
				llWDSWifiModeDashboard.setVisibility(View.INVISIBLE);
				llWDSWifiModeDashboardWifiModes.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Redraw without a second count: during the post-update wait the bar then uses the retry
	 * count.
	 */
	public void redrawWDSWifiModeUpdating() {
		redrawWDSWifiModeUpdating(-1);
	}
	/**
	 * Draws the progress page. During the post-update wait the bar follows elapsed time against 32
	 * seconds and is capped at 99. Outside that wait it shows the polled percentage and step.
	 */
	public void redrawWDSWifiModeUpdating(int _second) {
		try {
			ivWDSSlideMenu.setEnabled(false);
			ivWDSSlideMenu.setVisibility(View.GONE);
			ivWDSBack.setEnabled(false);
			ivWDSBack.setVisibility(View.GONE);
			redrawWDSTitle();
			ivWDSRight.setEnabled(false);
			ivWDSRight.setVisibility(View.INVISIBLE);
			flWDSButton.setVisibility(View.VISIBLE);
			btWDS.setEnabled(false);
			btWDS.setVisibility(View.INVISIBLE);
			ivWDSSettingDescriptionLeft.setEnabled(false);
			ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
			ivWDSSettingDescriptionRight.setEnabled(false);
			ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
			if (wdsUpdating == true) {
				int progress = 0;
				if (_second > -1) {
					// Seconds map onto 32 seconds: 16 seconds give 16000 * 100 / 32000 = 50
					// percent.
					progress = ((_second * 1000) * 100) / 32000;
				}
				else {
					// base time plus extra time per retry, in milliseconds
					progress = 
							((30000 + 
									(wdsPacketRetriedCount * 5000)) * 100) / 
							32000;
				}
				// With no count, 0 retries give 30000 * 100 / 32000 = 93, and one retry gives 109,
				// capped at 99, so the bar never reads 100 before the device answers.
				if (progress > 99) { progress = 99; }
				data.wdsUpdateStepProgress = progress;
				// The step shows as the last one while waiting, for example 5 of 5.
				data.wdsUpdateStepCurrent = data.wdsUpdateStepsCount;
			}
			// The cradle image follows the entry's type, falling back on the type saved when the
			// update was started.
			if (data.wdsUpdateStatus == 3) {
				int type = -1;
				if (isModeWDSWifiMode() && data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
					type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
				}
				if (type == 1 || type == 2) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wc));
				}
				else if (type == 3 ||
						type == 4) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wan));
				}
				else if (type == 0) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wds));
				}							
				else {
					if (data.wdsTypeUpdateWDS == 0) {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wds));
					}
					else if (data.wdsTypeUpdateWDS == 1) {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wc));
					}
					else if (data.wdsTypeUpdateWDS == 3 || data.wdsTypeUpdateWDS == 4) {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wan));
					}
					else {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wc));
					}
				}
			}
			else {
				// With no valid selection, or an empty or null product ID, the image falls back on
				// hsProductIDUpdateBT, so the bar and text below are still updated.
				if (data.wdsWifiModeSelectedIndex < 0 || data.wdsWifiModeSelectedIndex >= data.wdsWifiModes.size() || data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsProductID == null || data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsProductID.length() < 1) {
					// The product image falls back on the product ID saved when the update was
					// started, since discovery may have cleared the entry.
					ivWDSAPModeWifiModeProgress.setImageDrawable(SenaUtilWDSWifiMode.getHSProductDrawableFromHSProductID(this, data.hsProductIDUpdateBT));
				}
				else {
					ivWDSAPModeWifiModeProgress.setImageDrawable(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).getHSProductDrawable(this));
				}
			}
			pbWDSAPModeWifiModeProgressBar.setProgress(data.wdsUpdateStepProgress);
			// The label reads percentage, then current and total steps: "45% (2/3)".
			tvWDSAPModeWifiModeProgressBarRate.setText(String.format("%d%% (%d/%d)", data.wdsUpdateStepProgress, data.wdsUpdateStepCurrent, data.wdsUpdateStepsCount));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Header for the update-done page, whose button confirms.
	 */
	public void redrawWDSWifiModeUpdated() {
		try {
			ivWDSSlideMenu.setEnabled(false);
			ivWDSSlideMenu.setVisibility(View.GONE);
			ivWDSBack.setEnabled(false);
			ivWDSBack.setVisibility(View.GONE);
			redrawWDSTitle();
			ivWDSRight.setEnabled(false);
			ivWDSRight.setVisibility(View.INVISIBLE);
			btWDS.setText(getResources().getString(R.string.confirm));
			flWDSButton.setVisibility(View.VISIBLE);
			btWDS.setEnabled(true);
			btWDS.setVisibility(View.VISIBLE);
			ivWDSSettingDescriptionLeft.setEnabled(false);
			ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
			ivWDSSettingDescriptionRight.setEnabled(false);
			ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
			tvWDSAPModeWifiModeSuccessHeader.setText(getResources().getString(R.string.wds_wifimode_updated));
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * The Wi-Fi-mode settings page: the controls are enabled only while the device is idle. The
	 * page's own arrows stay hidden and the shell's arrows show instead.
	 */
	public void redrawWDSWifiModeSettings() {
		try {
			ivWDSSlideMenu.setEnabled(false);
			ivWDSSlideMenu.setVisibility(View.GONE);
			ivWDSBack.setEnabled(true);
			ivWDSBack.setVisibility(View.VISIBLE);
			redrawWDSTitle();
			ivWDSRight.setEnabled(false);
			ivWDSRight.setVisibility(View.INVISIBLE);
			flWDSButton.setVisibility(View.VISIBLE);
			btWDS.setEnabled(false);
			btWDS.setVisibility(View.INVISIBLE);
			ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setSelected(data.wdsAutoUpdate);
			tvWDSAPModeWifiModeSettingsVoicePromptLanguage.setText(data.getWDSLanguageName());
			ivWDSAPModeWifiModeSettingsWDSMultiSupport.setSelected(data.wdsMultiSupport);
			tvWDSAPModeWifiModeSettingsWifiSettings.setText(data.wdsSSID);
			// Any non-idle status disables every control, so nothing is changed mid-update.
			if (data.wdsUpdateStatus == 0) {
				tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setEnabled(true);
				ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setEnabled(true);
				llWDSAPModeWifiModeSettingsVoicePromptLanguage.setEnabled(true);
				tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setEnabled(true);
				ivWDSAPModeWifiModeSettingsWDSMultiSupport.setEnabled(true);
				llWDSAPModeWifiModeSettingsWifiSettings.setEnabled(true);
			}
			else {
				tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setEnabled(false);
				ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setEnabled(false);
				llWDSAPModeWifiModeSettingsVoicePromptLanguage.setEnabled(false);
				tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setEnabled(false);
				ivWDSAPModeWifiModeSettingsWDSMultiSupport.setEnabled(false);
				llWDSAPModeWifiModeSettingsWifiSettings.setEnabled(false);
			}
			ivWDSAPModeWifiModeSettingDescriptionLeft.setEnabled(false);
			ivWDSAPModeWifiModeSettingDescriptionLeft.setVisibility(View.INVISIBLE);
			ivWDSAPModeWifiModeSettingDescriptionRight.setEnabled(false);
			ivWDSAPModeWifiModeSettingDescriptionRight.setVisibility(View.INVISIBLE);
			// The side follows the same flag as on the AP-mode settings page.
			if (wdsSettingDescriptionLeft == true) {
				ivWDSSettingDescriptionLeft.setEnabled(true);
				ivWDSSettingDescriptionLeft.setVisibility(View.VISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(false);
				ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
			}
			else {
				ivWDSSettingDescriptionLeft.setEnabled(false);
				ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(true);
				ivWDSSettingDescriptionRight.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			
		}
	}

    /**
     * Hides every WDS step page and releases its views at once. Pages shared by several steps are
     * listed once. A page that was never composed is null, and showWDSPage ignores it.
     */
    public void hideAllWDSPages() {
        // hide wds pages
        showWDSPage(llWDSAPModeFirst, false, false, false, 1);
        showWDSPage(llWDSAPModeBeginWDS, false, false, false, 2);
        showWDSPage(llWDSAPModeChangeConnectedAP, false, false, false, 3);
        showWDSPage(llWDSAPModeConnectWDS, false, false, false, 4);
        showWDSPage(llWDSAPModeWifiModeSuccess, false, false, false, 5);
        showWDSPage(llWDSAPModeWifiModeSettings, false, false, false, 6);
        showWDSPage(llWDSAPModeSelectAP, false, false, false, 7);
        showWDSPage(llWDSAPModeEnterPassword, false, false, false, 8);
        showWDSPage(flWDSWifiModeDashboard, false, false, false, 10);
        showWDSPage(llWDSAPModeWifiModeProgress, false, false, false, 12);
    }
    
    /**
     * Redraws only the current step's header and content, without composing or moving a page. The
     * ping branches use it to refresh shown values.
     */
    public void redrawWDSPageJust() {
        switch(modeWDS) {
        case 0:
        case 1:
            redrawWDSAPModeFirst();
            break;
        case 2:  
            redrawWDSAPModeBeginWDS();
            break;
        case 3:
            redrawWDSAPModeChangeConnectedAP();
            break;
        case 4:
            redrawWDSAPModeConnectWDS();
            break;
        case 5:
            redrawWDSAPModeConnectedWDS();
            break;
        case 6:
            redrawWDSAPModeSettings();
            break;
        case 7:
            redrawWDSAPModeSelectAP();
            break;
        case 8:
            redrawWDSAPModeEnterPassword();
            break;
        case 9:
            redrawWDSAPModeConnectedAP();
            break;
        case 10:
            redrawWDSWifiModeDashboard();
            break;
        case 11:
            redrawWDSWifiModeSettings();
            break;
        case 12:
            redrawWDSWifiModeUpdating();
            break;
        case 13:
            redrawWDSWifiModeUpdated();
            break;
        }

    }

    /**
     * Rebuilds the current step from nothing: hides and releases all pages, composes the step's
     * page, draws it, parks it and slides it in straight away.
     */
    public void redrawWDSPage() {
    
        hideAllWDSPages();
        
        switch(modeWDS) {
        case 0:
        case 1:
            composeWDSAPModeFirst();
            redrawWDSAPModeFirst();
            animateWDSPage(llWDSAPModeFirst, true);
            // The first step parks on the left and the others on the right. Each then slides to 0
            // at once.
            showWDSPage(llWDSAPModeFirst, true, false, false, modeWDS);
            break;
        case 2:  
            composeWDSAPModeBeginWDS();
            redrawWDSAPModeBeginWDS();
            animateWDSPage(llWDSAPModeBeginWDS, false);
            showWDSPage(llWDSAPModeBeginWDS, true, false, false, modeWDS);
            break;
        case 3:
            composeWDSAPModeChangeConnectedAP();
            redrawWDSAPModeChangeConnectedAP();
            animateWDSPage(llWDSAPModeChangeConnectedAP, false);
            showWDSPage(llWDSAPModeChangeConnectedAP, true, false, false, modeWDS);
            break;
        case 4:
            composeWDSAPModeConnectWDS();
            redrawWDSAPModeConnectWDS();
            animateWDSPage(llWDSAPModeConnectWDS, false);
            showWDSPage(llWDSAPModeConnectWDS, true, false, false, modeWDS);
            break;
        case 5:
            composeWDSAPModeWifiModeSuccess();
            redrawWDSAPModeConnectedWDS();
            animateWDSPage(llWDSAPModeWifiModeSuccess, false);
            showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, modeWDS);
            break;
        case 6:
            composeWDSAPModeWifiModeSettings();
            redrawWDSAPModeSettings();
            animateWDSPage(llWDSAPModeWifiModeSettings, false);
            showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, modeWDS);
            break;
        case 7:
            composeWDSAPModeSelectAP();
            redrawWDSAPModeSelectAP();
            animateWDSPage(llWDSAPModeSelectAP, false);
            showWDSPage(llWDSAPModeSelectAP, true, false, false, modeWDS);
            break;
        case 8:
            composeWDSAPModeEnterPassword();
            redrawWDSAPModeEnterPassword();
            animateWDSPage(llWDSAPModeEnterPassword, false);
            showWDSPage(llWDSAPModeEnterPassword, true, false, false, modeWDS);
            break;
        case 9:
            composeWDSAPModeWifiModeSuccess();
            redrawWDSAPModeConnectedAP();
            animateWDSPage(llWDSAPModeWifiModeSuccess, false);
            showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, modeWDS);
            break;
        case 10:
            composeWDSWifiModeDashboard();
            redrawWDSWifiModeDashboard();
            animateWDSPage(flWDSWifiModeDashboard, false);
            showWDSPage(flWDSWifiModeDashboard, true, false, false, modeWDS);
            break;
        case 11:
            composeWDSAPModeWifiModeSettings();
            redrawWDSWifiModeSettings();
            animateWDSPage(llWDSAPModeWifiModeSettings, false);
            showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, modeWDS);
            break;
        case 12:
            composeWDSWifiModeProgress();
            redrawWDSWifiModeUpdating();
            animateWDSPage(llWDSAPModeWifiModeProgress, false);
            showWDSPage(llWDSAPModeWifiModeProgress, true, false, false, modeWDS);
            break;
        case 13:
            composeWDSAPModeWifiModeSuccess();
            redrawWDSWifiModeUpdated();
            animateWDSPage(llWDSAPModeWifiModeSuccess, false);
            showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, modeWDS);
            break;
        }
    }
    
    /**
     * Opens the guide list page.
     */
    public void moveToQuickGuideListPage() {
        setMode(SUP_MODE_QUICK_GUIDE_LIST);
        switchMode();
    }
    
    /**
     * Picks the guide file for the PDF page: 0 the first guide, 1 the second, anything else the
     * third. The name is static and read by composePDFViewPage.
     */
    public void moveToPDFViewPage(int index) {
        fileNamePDFView = null;
        if (index == 0)
            fileNamePDFView = getResources().getString(R.string.qsg_wds_file_name);
        else if (index == 1)
            fileNamePDFView = getResources().getString(R.string.qsg_wc_file_name);
        else
            fileNamePDFView = getResources().getString(R.string.qsg_wa_file_name);
        setMode(SUP_MODE_QUICK_GUIDE);
        switchMode();
    }
    
    /**
     * The warning is shown after switching, so it appears over the profile page.
     */
    public void moveToProfilePage() {
        setMode(SUP_MODE_PROFILE);
        switchMode();
        if (!networkConnected())
            openProfileNetworkWarningDialog();
    }
    
    /**
     * True when the asset can be opened, false for any error, including a null name.
     */
    public boolean existInAssetsWith(String fileName) {
        AssetManager assetManager = this.getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void moveToPrivacyPolicyPage() {
        setMode(SUP_MODE_PRIVACY_POLICY);
        switchMode();
    }
    
    public void moveToTermsAndConditionsPage() {
        setMode(SUP_MODE_TERMS_AND_CONDITIONS);
        switchMode();
    }

    /**
     * Loads the privacy page from assets, preferring a file named with the language code and
     * falling back to the default file. It scrolls to the top half a second later.
     */
    public void redrawPrivacyPolicyPage() {
        
        wvPrivacyPolicy.setBackgroundColor(getResources().getColor(R.color.background_main));
        String language = getLanguageString(this);     // try language specific privacy policy first 
        // The localized name comes from a format string and the language code, for example "en".
        String filePrivacyPolicy = String.format(getResources().getString(R.string.privacy_policy_file_name_language), language);
        if (!existInAssetsWith(filePrivacyPolicy))
            filePrivacyPolicy = getResources().getString(R.string.privacy_policy_file_name);    // fall back to the default file if the language specific one does not exist 
        wvPrivacyPolicy.loadUrl("file:///android_asset/" + filePrivacyPolicy);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wvPrivacyPolicy.scrollTo(0, 0);
            }
        }, 500);
    }
    
    /**
     * The checkbox shows the opt-out, the inverse of showTermsAndConditionsOnStartUp. The text
     * loads the same way as the privacy page.
     */
    public void redrawTermsAndConditionsPage() {

        cbTermsAndConditions.setChecked(!showTermsAndConditionsOnStartUp);
        wvTermsAndConditions.setBackgroundColor(getResources().getColor(R.color.background_main));
        String language = getLanguageString(this);     // try language specific terms of use first 
        String fileTermsOfUse = String.format(getResources().getString(R.string.terms_of_use_file_name_language), language);
        if (!existInAssetsWith(fileTermsOfUse))
            fileTermsOfUse = getResources().getString(R.string.terms_of_use_file_name);    // fall back to the default file if the language specific one does not exist 
        wvTermsAndConditions.loadUrl("file:///android_asset/" + fileTermsOfUse);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    wvTermsAndConditions.scrollTo(0, 0);
                    
                } catch (Exception e) {
                }
            }
        }, 500);
    }
    
    /**
     * A badge shows for each guide whose saved URL is missing, empty or outdated. Unsupported
     * guides never show one.
     */
    public void redrawQuickGuideListPage() {
        
        boolean wdsNew = (data.quickStartGuideURLWDS == null || data.quickStartGuideURLWDS.length() < 1 || !data.quickStartGuideURLWDS.equals(data.getQuickStartGuideURLWDS())) ? true : false;
        boolean wcNew = (data.isWCSupported() && (data.quickStartGuideURLWC == null || data.quickStartGuideURLWC.length() < 1 || !data.quickStartGuideURLWC.equals(data.getQuickStartGuideURLWC()))) ? true : false;
        boolean waNew = (data.isWASupported() && (data.quickStartGuideURLWA == null || data.quickStartGuideURLWA.length() < 1 || !data.quickStartGuideURLWA.equals(data.getQuickStartGuideURLWA()))) ? true : false;
        
        if (wdsNew)
            ivQuickGuideListWDSNew.setVisibility(View.VISIBLE);
        else
            ivQuickGuideListWDSNew.setVisibility(View.INVISIBLE);
        
        if (wcNew)
            ivQuickGuideListWCNew.setVisibility(View.VISIBLE);
        else
            ivQuickGuideListWCNew.setVisibility(View.INVISIBLE);

        if (waNew)
            ivQuickGuideListWANew.setVisibility(View.VISIBLE);
        else
            ivQuickGuideListWANew.setVisibility(View.INVISIBLE);
        
    }
    
    /**
     * Fills the email field with the registered address, or leaves it empty when none is
     * registered, and resets the button to a disabled done.
     */
    public void redrawProfilePage() {
        String email = "";
        if (data.profile.emailIndex != -1)
            email = data.profile.emails.get(data.profile.emailIndex).email;
        etProfileEmail.setText(email);
        etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
        etProfileEmail.requestFocus();
        btProfileSubmit.setText(getResources().getString(R.string.done));
        btProfileSubmit.setEnabled(false);
    }
    
    
    // --- dialogs ---

    private void openMessageDialog(final String title, final String message) {
        // Shows a message with one OK button. On the AP-list or password steps, OK moves on to the
        // connect step.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(SenaUtilData.replaceCRLF(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // A failed connection on these steps still continues to the connect page,
                        // where the user joins the network by hand.
                        if (mode == SUP_MODE_CRADLE_SETTING && (modeWDS == SUP_MODE_WDS_APMODE_ENTER_PASSWORD || modeWDS == SUP_MODE_WDS_APMODE_SELECT_AP)) {
                            moveToWDSAPModeConnectWDS();
                        }
                    }
                });
      
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        alert.show();
    }
    
    /**
     * Message without a title.
     */
    private void openMessageDialog(final String message) {
        openMessageDialog(null, message);
    }
    
    /**
     * Offers the voice languages. Picking a row changes data.wdsLanguage at once. OK sends it to
     * the device, and cancel restores the original. Pinging is stopped while the dialog is open
     * and restarted afterwards.
     */
    public void openWDSLanguageDialog() {
        // Pinging pauses so a ping round does not redraw or navigate under the dialog.
        data.wdsDoPing = false;
        final int wdsLanguageOriginal = data.wdsLanguage;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        showProgressBar(2, null);
                        AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                        request.setType(111);
                        // The code of the picked language is sent, and the 111 reply confirms it.
                        request.strArg1 = data.getWDSLanguageCode();
                        request.execute();
                        // After OK, pinging restarts after 5 seconds for units that support their
                        // own language and after 15 for others.
                        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                            if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).supportUnitLanguage())
                                doPing(5);
                            else
                                doPing(15);
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Cancel puts back the language that was set when the dialog opened.
                        data.wdsLanguage = wdsLanguageOriginal;
                        dialog.cancel();
                        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
                            doPing();
                    }
                });

        int index = 0;
        CharSequence[] s = new CharSequence[data.wdsLanguageName.length];
        for (String elem : data.wdsLanguageName)
            s[index++] = elem;
        // An out-of-range language selects the first row, so the dialog always has a checked item.
        if (data.wdsLanguage <= -1 || data.wdsLanguage >= data.wdsLanguageName.length)
            data.wdsLanguage = 0;
        
        builder.setSingleChoiceItems(s, data.wdsLanguage, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                data.wdsLanguage = id;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Asks for a new device network name. Invalid input keeps the dialog open with an error line
     * instead of closing it. Pinging pauses while the dialog is open.
     */
    public void openWDSWifiSettingsDialog() {
        data.wdsDoPing = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings));
        builder.setCancelable(false);


        // The prompt text depends on the selected entry's type, with a general text when none is
        // selected.
        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
            int wifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
            if (wifiModeType == 2 || wifiModeType == 3 || wifiModeType == 4)
                builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wa));
            else if (wifiModeType == 1)
                builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wc));
            else
                builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wds));
        } else
            builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message));

        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);

        input.setText(data.wdsSSID);
        input.setSelection(0, input.getText().toString().length());
        input.requestFocus();
        
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
                            doPing();
                    }
                });

        // The OK button is given no listener here. The real one is set once the dialog shows, so a
        // bad name does not close it.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the shown button's listener takes over the automatic dismiss. The
                // dialog closes only through the explicit dismiss below.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String s = input.getText().toString().trim();
            
                        // 4 to 20 characters of letters, digits and hyphens, with spaces allowed
                        // only inside. "My-Unit 1" passes, "ab" is too short, and "abc " is
                        // trimmed to "abc", which is also too short.
                        Pattern pattern = Pattern.compile("^[A-Za-z0-9\\-][A-Za-z0-9 \\-]{2,18}[A-Za-z0-9\\-]$");
                        Matcher matcher = pattern.matcher(s);

                        // A valid name is sent with 125, pinging restarts after 15 seconds, and
                        // the dialog closes.
                        if (matcher.matches()) {
                            showProgressBar(2, null);
                            AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                            request.setType(125);
                            request.strArg1 = s;
                            request.execute();
                            if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                                doPing(15);
                            }
                            alert.dismiss();
                        } else {
                            // An invalid name is selected for editing and the message gains an
                            // error line.
                            input.setSelection(0, input.getText().toString().length());
                            if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                                int wifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
                                if (wifiModeType == 2 || wifiModeType == 3 || wifiModeType == 4)
                                    alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wa) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                                else if (wifiModeType == 1)
                                    alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wc) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                                else
                                    alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wds) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                            } else
                                alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                        }
                    }
                });
            }
        });
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }
    

    /**
     * Asks before a WDS update. The message depends on the entry type, or the saved update type
     * for other types. Yes saves the type, expects a cradle update (3), keeps the screen on and
     * sends 113.
     */
    public void openWDSUpdateWDSWarningDialog() {      
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        int wifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;  
        if (wifiModeType == 2 || wifiModeType == 3 || wifiModeType == 4)
            builder.setMessage(getString(R.string.warning_wds_update_wa));
        else if (wifiModeType == 1)
            builder.setMessage(getString(R.string.warning_wds_update_wc));
        else if (wifiModeType == 0)
            builder.setMessage(getString(R.string.warning_wds_update_wds));
        else if (data.wdsTypeUpdateWDS == 0)
            builder.setMessage(getString(R.string.warning_wds_update_wds));
        else if (data.wdsTypeUpdateWDS == 1)
            builder.setMessage(getString(R.string.warning_wds_update_wc));
        else
            builder.setMessage(getString(R.string.warning_wds_update_wa));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // The type is saved before the request, so titles and images after a
                        // reconnect still know what was updated.
                        data.wdsTypeUpdateWDS = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
                        savePreferences();
                        // The progress page composed next reads this to pick the cradle layout.
                        data.wdsUpdateStatusExpected = 3;
                        // The screen stays on for the whole update. The failure and completion
                        // branches clear the flag.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        showProgressBar(2, null);
                        AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                        request.setType(113);
                        request.execute();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        alert.show();
    }

	/**
	 * Offers to retry after a bt update error. Both answers restart the WDS page but keep the
	 * target, so discovery finds the same unit. Yes also resends the update one second later if
	 * the rediscovered selection matches the target.
	 */
	private void openWDSUpdateBtErrorDialog() {
		// Marks the dialog open, so repeated error polls do not stack dialogs.
		data.wdsUpdateBtErrorDialogOpened = true;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getResources().getString(R.string.warning_wds_update_bt_error));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// moveToWDSPage clears the target, so it is saved here and put back after.
				String target = data.wdsWifiModeTarget;

				moveToWDSPage(true);

				data.wdsWifiModeTarget = target;
				showProgressBar(2, null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The update is resent only if discovery has already selected the target
						// entry, which is judged by SSID.
						if (data.wdsWifiModeTarget != null && data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size() && data.wdsWifiModeTarget.equals(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid)) {
							data.wdsUpdateStatusExpected = 2;

							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

							showProgressBar(2, null);

							AsyncTaskWDSRequest asyncTaskWDSRequest = new AsyncTaskWDSRequest();
							asyncTaskWDSRequest.setType(112);
							asyncTaskWDSRequest.execute();
						}

					}
				}, 1000);
			}
		});
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				String target = data.wdsWifiModeTarget;

				moveToWDSPage(true);

				data.wdsWifiModeTarget = target;
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	/**
	 * Shows a titled message with one OK button and no other action.
	 */
	public void openInfoDialog(String title, String description)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle(title);
		alertDialogBuilder.setMessage(description);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	/**
	 * Asks before a bt update of the selected entry. Yes saves the entry's type and product ID for
	 * later display, expects status 2, keeps the screen on and sends 112.
	 */
	private void openWDSUpdateBtWarningDialog() {
		String productName = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).getHSProductName();
		if (productName == null) {
			productName = getResources().getString(R.string.product_name_unidentified);
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.warning_wds_update_bt), productName));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Saved because rediscovery may clear the entry while the progress page still
				// shows its image and title.
				data.wdsTypeUpdateBT = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
				data.hsProductIDUpdateBT = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsProductID;
				savePreferences();

				data.wdsUpdateStatusExpected = 2;

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				showProgressBar(2, null);

				AsyncTaskWDSRequest asyncTaskWDSRequest = new AsyncTaskWDSRequest();
				asyncTaskWDSRequest.setType(112);
				asyncTaskWDSRequest.execute();
			}
		});
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	/**
	 * Back navigation by page and step. Blocked during requests, and it first closes an open menu.
	 * The WDS start or first step, or the dashboard list with nothing selected, leaves the app.
	 * Steps go back one page, the progress page ignores back, and the done page acts like its
	 * confirm button.
	 */
	@Override
	public void onBackPressed() {
		if (!actionEnabled()) {
			return;
		}

		if (isSlideMenuExpanded) {
			menuLeftSlideAnimationToggle();
		} else {

			if (mode == SUP_MODE_CRADLE_SETTING) {
				if (modeWDS != SUP_MODE_WDS_START && modeWDS != SUP_MODE_WDS_APMODE_FIRST) {
					// A selected entry's dashboard goes back to the start without rediscovery, and
					// the bare list finishes.
					if (modeWDS == SUP_MODE_WDS_WIFIMODE_DASHBOARD) {
						if (isModeWDSWifiMode()) {
							moveToWDSPage(false);
						} else {
							finish();
						}
					} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATING) {
						// Back is ignored on the progress page so an update is not left mid-way.
						return;
					} else if (modeWDS == SUP_MODE_WDS_WIFIMODE_UPDATED) {
						// Back on the done page behaves like the confirm button.
						clickBtWDS();
					} else {
						moveToPreviousWDS();
					}
				} else  {
					// Leaving from the first steps clears the target and pinging before finishing.
					data.wdsWifiModeTarget = null;
					data.wdsDoPing = false;

					finish();
				}

			} else if (mode == SUP_MODE_TERMS_AND_CONDITIONS) {
				// Leaving the terms page needs acceptance. Reached from startup it starts the WDS
				// flow, and otherwise it returns to the WDS page, which was only hidden.
				if (checkTermsAndConditions(termsAndConditionsAccepted)) {
					if (modeAfterTermsAndConditions == SUP_MODE_INTRO) {
						moveToWDSPage(true);
					} else {
						setMode(SUP_MODE_CRADLE_SETTING);

						switchMode();
					}
				} else {
					finish();
				}
			} else if (mode == SUP_MODE_PRIVACY_POLICY) {
				setMode(SUP_MODE_CRADLE_SETTING);

				switchMode();
			} else if (mode == SUP_MODE_PROFILE) {
				setMode(SUP_MODE_CRADLE_SETTING);

				switchMode();
			} else if (mode == SUP_MODE_QUICK_GUIDE_LIST) {
				moveToWDSPage(true);
			} else if (mode == SUP_MODE_QUICK_GUIDE) {
				// The PDF page returns to the page it was opened from.
				setMode(modePrevious);

				switchMode();
			} else {
				super.onBackPressed();
				return;
			}
		}
	}

	/**
	 * Opens the system Wi-Fi settings and handles the return in onActivityResult. From the AP list
	 * the target and pinging are cleared first.
	 */
	public void startWifiSetting() {
		if (modeWDS == SUP_MODE_WDS_APMODE_SELECT_AP) {
			data.wdsWifiModeTarget = null;
			data.wdsDoPing = false;
		}

		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivityForResult(intent, SUBACTIVITY_WIFI_SETTING);
	}

	/**
	 * The description dialog opened by taps on the setting-description arrows.
	 */
	public void openSettingDescriptionDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.dialog_message_setting_description));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Offers a newer app version. Yes opens this package's store page and finishes. No at startup
	 * goes on to the network warning.
	 */
	public void openUpdateAppDialog(String message, boolean isFromStart, boolean appIsOlder) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
				finish();
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the startup path follows with the network warning.
				if (isFromStart) {
					networkWarningDisplayed = true;

					openNetworkWarningDialog(appIsOlder);
				}

				dialog.cancel();

			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.show();
	}

	/**
	 * The argument does not change the message.
	 */
	public void openNetworkWarningDialog(boolean isThereNewFirmware) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.dialog_message_network_warning));
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}


	/**
	 * Shows a profile warning with one OK button. A failure to show, for example after the
	 * activity has closed, is ignored.
	 */
	public void openProfileWarningDialog(String warningMessage)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(warningMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try
		{
			alertDialog.show();
		}
		catch (Exception e)
		{

		}
	}

	public void openProfileNetworkWarningDialog() {
		String warningMessage = getResources().getString(R.string.dialog_message_profile_network_warning);
		openProfileWarningDialog(warningMessage);
	}

	public void openProfileEmailWarningDialog() {
		String warningMessage = getResources().getString(R.string.dialog_message_profile_email_warning);
		openProfileWarningDialog(warningMessage);
	}

	public void endEditTextDialog(final String newValue) {
		final int type = openEditTextDialogType;
	}

	/**
	 * Builds a one-line input dialog whose text must start with valueShouldHave, fit in 20 UTF-8
	 * bytes, and contain no comma. An invalid edit is undone at once. The positive button passes
	 * the trimmed text to endEditTextDialog.
	 */
	public void openEditTextDialog(int type, String title, String message, int icon, final String positiveString, final String negativeString, String defaultText, String hint, final String valueShouldHave) {
		// Remembered so the end handler knows which dialog it is closing.
		openEditTextDialogType = type;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (title != null) {
			alertDialogBuilder.setTitle(title);
		}
		if (message != null) {
			alertDialogBuilder.setMessage(message);
		}
		alertDialogBuilder.setCancelable(false);

		if (icon != 0) {
			alertDialogBuilder.setIcon(icon);
		}

		final EditText input = new EditText(this);
		input.setSingleLine();

		if (hint != null && hint.length() > 0) {
			input.setHint(hint);
		}

		input.addTextChangedListener(new TextWatcher() {
			// The pattern only excludes commas, since the byte check below limits length.
			private Pattern p = Pattern.compile("[^,]{0,20}"); // 20 bytes for UTF-8
			private String inputText = valueShouldHave;
			private String s = "";
			private int position = 0;

			@Override
			public void onTextChanged(CharSequence v, int start, int before, int count) {
			}

			// the text must keep the required prefix, fit in 20 UTF-8 bytes and contain no comma
			private boolean isInvalid(CharSequence v) {
				// Any exception while checking counts as invalid, which keeps the last valid text.
				try {
					// The required prefix cannot be deleted or changed.
					if (inputText != null && !v.toString().startsWith(inputText)) {
						return true;
					}
					// The length is counted in UTF-8 bytes: six three-byte characters make 18
					// bytes and are allowed, seven make 21 and are rejected.
					byte[] byteArray = v.toString().getBytes("UTF-8");
					int length = byteArray.length;

					if (length < 0 || length > 20) {
						return true;
					}
				} catch (Exception e) {
					return true;
				}

				return !p.matcher(v).matches();
			}

			public void beforeTextChanged(CharSequence v, int start, int count, int after) {
				// The text before an edit is saved only while it is still valid, so undoing always
				// returns to valid text.
				if (!isInvalid(v)) {
					s = v.toString();
					// The cursor is put back just after the replaced range: typing at position 5
					// restores it to position 5.
					position = start + count;
				}
			}

			public void afterTextChanged(Editable v) {
				// An invalid result is replaced by the last valid text. This set triggers the
				// watcher again, but that text passes.
				if (isInvalid(v)) {
					input.setText(s);
					input.setSelection(position);
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		input.setLayoutParams(lp);

		alertDialogBuilder.setView(input);

		if (defaultText != null) {
			// A default that lacks the required prefix is replaced by the prefix alone.
			if (valueShouldHave != null && !defaultText.startsWith(valueShouldHave)) {
				input.setText(valueShouldHave);
			} else {
				input.setText(defaultText);
			}
			input.setSelection(0, input.getText().toString().length());
		}

		input.requestFocus();

		if (positiveString != null) {
			alertDialogBuilder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String newValue = input.getText().toString().trim();

					endEditTextDialog(newValue);
				}
			});
		}

		if (negativeString != null) {
			alertDialogBuilder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}

		AlertDialog alertDialog = alertDialogBuilder.create();

		if (title == null) {
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// The keyboard opens with the dialog.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alertDialog.show();
	}

	/**
	 * Offers a new guide download, with the product and file size in the title. Download moves the
	 * current file to a backup name before the download starts, so a failure or cancel can restore
	 * it. Later opens the existing file if asked to.
	 */
	public void openNewQSGWarningDialog(final int type, final boolean downloadAndOpenPDFViewer) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.dialog_message_new_version_to_download));
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The third guide's names are the default, and types 0 and 1 override them.
				String fileName = null;
				String previousVersionBackupFileName = null;
				String productName = getResources().getString(R.string.title_wds_wa);
				previousVersionBackupFileName = getResources().getString(R.string.qsg_wa_backup_file_name);
				fileName = getResources().getString(R.string.qsg_wa_file_name);
				if (type == 0) {
					productName = getResources().getString(R.string.title_wds_wds);
					previousVersionBackupFileName = getResources().getString(R.string.qsg_wds_backup_file_name);
					fileName = getResources().getString(R.string.qsg_wds_file_name);
				} else if (type == 1) {
					productName = getResources().getString(R.string.title_wds_wc);
					previousVersionBackupFileName = getResources().getString(R.string.qsg_wc_backup_file_name);
					fileName = getResources().getString(R.string.qsg_wc_file_name);
				}

				String fileURL = data.getQuickStartGuideURL(type);

				// The overlay blocks other actions but offers a cancel-download button.
				showProgressBarWithButtonOption(2, String.format(getResources().getString(R.string.progress_bar_description_downloading), productName), 1);

				deleteFileWithName(previousVersionBackupFileName, 2);

				// The current file becomes the backup, and the result branches delete or restore
				// it.
				renameFile(fileName, previousVersionBackupFileName, 2);
				// A false return means no URL or name, so the backup goes back at once and the
				// existing guide may open.
				if (!createBigFileFrom(fileURL, fileName, type, downloadAndOpenPDFViewer)) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_message_download_failed), Toast.LENGTH_SHORT).show();

					// restore the previous version
					deleteFileWithName(fileName, 2);
					renameFile(previousVersionBackupFileName, fileName, 2);
					if (downloadAndOpenPDFViewer) {
						showPDFFileExisting(type);
					}
					hideProgressBar();
				}
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_download_it_later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				// Declining still opens the existing guide when it was requested to view.
				if (downloadAndOpenPDFViewer) {
					showPDFFileExisting(type);
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// The size string comes from the guide list. Without one the title shows only the product.
		String size = data.getQuickStartGuideURLSize(type);
		String title = "";
		if (size != null && size.length() > 0) {
			title = String.format(getResources().getString(R.string.dialog_message_file_size), size);
		}

		String productName = getResources().getString(R.string.title_wds_wa);
		if (type == 0) {
			productName = getResources().getString(R.string.title_wds_wds);
		} else if (type == 1) {
			productName = getResources().getString(R.string.title_wds_wc);
		}

		alertDialog.setTitle(String.format("%s %s", productName, title));

		alertDialog.show();
	}

	/**
	 * Loads the current guide file from external app storage. A load error hides the overlay and
	 * goes back. A successful load hides the overlay 1.5 seconds later.
	 */
	public void loadPDFFile() {
		File pdfFile = new File(getExternalFilesDir(null), fileNamePDFView);

		pvPDFView.fromFile(pdfFile)
				.enableSwipe(true) // allows to block changing pages using swipe
				.swipeHorizontal(false)
				.enableDoubletap(true)
				.defaultPage(0)
				.enableAntialiasing(false)
				.onError(new OnErrorListener() {
					// Going back from the PDF page returns to the page that opened it, and
					// showPage keeps the page if the mode returns during the fade.
					@Override
					public void onError(Throwable t) {
						hideProgressBar();
						onBackPressed();
					}
				})
				.onLoad(new OnLoadCompleteListener() {
					@Override
					public void loadComplete(int nbPages) {
						// The overlay stays a little longer, until the first pages have rendered.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hideProgressBar();
							}
						}, 1500);
					}
				})
				.scrollHandle(null)
				.pageSnap(false) // snap pages to screen boundaries
				.pageFitPolicy(FitPolicy.WIDTH) // mode to fit pages in the view
				.load();
	}

	/**
	 * Opens the guide of the given type only if its file exists. Used after download results, so a
	 * missing file does nothing.
	 */
	public void showPDFFileExisting(int type) {
		if (type == 0) {
			String downloadedFileName = getResources().getString(R.string.qsg_wds_file_name);

			if (!existFileWithName(downloadedFileName, 2)) {
				return;
			}
		} else if (type == 1) {
			String downloadedFileName = getResources().getString(R.string.qsg_wc_file_name);

			if (!existFileWithName(downloadedFileName, 2)) {
				return;
			}
		} else {
			// WA
			String downloadedFileName = getResources().getString(R.string.qsg_wa_file_name);

			if (!existFileWithName(downloadedFileName, 2)) {
				return;
			}
		}

		moveToPDFViewPage(type);
	}

	/**
	 * Opens a guide, or offers a download first when its saved URL is missing or outdated or the
	 * file is not on disk. A download started from here opens the guide when it ends.
	 */
	public void showPDFFile(int type) {
		if (type == 0) {
			// An outdated URL offers the download even though an older file could still be shown.
			if (data.quickStartGuideURLWDS == null || data.quickStartGuideURLWDS.length() < 1 || !data.quickStartGuideURLWDS.equals(data.getQuickStartGuideURLWDS())) {
				openNewQSGWarningDialog(type, true);
				return;
			}

			String downloadedFileName = getResources().getString(R.string.qsg_wds_file_name);
			if (!existFileWithName(downloadedFileName, 2)) {
				openNewQSGWarningDialog(type, true);
				return;
			}
		} else if (type == 1) {
			if (data.quickStartGuideURLWC == null || data.quickStartGuideURLWC.length() < 1 || !data.quickStartGuideURLWC.equals(data.getQuickStartGuideURLWC())) {
				openNewQSGWarningDialog(type, true);
				return;
			}

			String downloadedFileName = getResources().getString(R.string.qsg_wc_file_name);
			if (!existFileWithName(downloadedFileName, 2)) {
				openNewQSGWarningDialog(type, true);
				return;
			}
		} else { // WA
			if (data.quickStartGuideURLWA == null || data.quickStartGuideURLWA.length() < 1 || !data.quickStartGuideURLWA.equals(data.getQuickStartGuideURLWA())) {
				openNewQSGWarningDialog(type, true);
				return;
			}

			String downloadedFileName = getResources().getString(R.string.qsg_wa_file_name);
			if (!existFileWithName(downloadedFileName, 2)) {
				openNewQSGWarningDialog(type, true);
				return;
			}
		}

		moveToPDFViewPage(type);
	}

	/**
	 * Replaces any running registration with a new one, behind a blocking overlay. The thread's
	 * closeConnection posts the refresh that hides it.
	 */
	private void registerProfile() {
		if (threadRegisterProfile != null) {
			threadRegisterProfile.cancel();
			threadRegisterProfile = null;
		}

		showProgressBar(2, null);

		threadRegisterProfile = new ThreadRegisterProfile();
		threadRegisterProfile.start();
	}

	/**
	 * The keyboard is left alone while the menu is open, since the profile page is covered.
	 */
	private void hideProfileSoftInput() {
		if (!isSlideMenuExpanded) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etProfileEmail.getWindowToken(), 0);
		}
	}

	/**
	 * Startup order matters: defaults, then layout and menu, then the overlay, which flMain must
	 * already hold, then readData, which needs the overlay, then the first page. The terms page
	 * opens first when it still needs answering.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initialize();

		setContentView(R.layout.main);
		initSlideMenu();

		// Request tasks are given this activity so their results can reach it.
		AsyncTaskWDSRequest.setMainActivity(this);

		// to disable the NetworkOnMainThreadException
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// A default VmPolicy replaces any inherited one.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// Init Progress Bar
		View main_progress = View.inflate(this, R.layout.main_progress, null);
		// Added before any page, then raised above each later page by moveProgressToTop.
		flMain.addView(main_progress);
		rlProgressBar = (RelativeLayout)findViewById(R.id.rl_main_progress);
		tvProgressBar = (TextView)findViewById(R.id.progress_description);
		llProgressBarCancelDownloading = (LinearLayout) findViewById(R.id.progress_ll_cancel_downloading);
		btProgressBarCancelDownloading = (Button) findViewById(R.id.progress_bt_cancel_downloading);
		btProgressBarCancelDownloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSlideMenuExpanded) {
					return;
				}

				// Cancel works even during the blocking overlay, since it does not check
				// actionEnabled.
				stopThreadDownload();
			}
		});

		// Read Data From SharePreferences
		readData();


		showProgressBar(2, null);

		// Menu
		composeSlideMenuPage();

		// The update offer is made before the first page is chosen.
		if (showNewAppVerAvailable) {
			openUpdateAppDialog(getResources().getString(R.string.dialog_message_new_version_to_download), true, true);
		}

		// The terms page opens first and accepting it starts the WDS flow. Otherwise the WDS flow
		// starts at once with discovery.
		if (termsAndConditionsNeedCallingOnStartUp) {
			modeAfterTermsAndConditions = SUP_MODE_INTRO;

			moveToTermsAndConditionsPage();

			hideProgressBar();
		} else {
			moveToWDSPage(true);
		}
	}
	
	/*
	 * Function "onPause"
	 *     Overrides "Activity"
	 *     
	 *     / Called when activity will be paused
	 */
	@Override
	protected void onPause() {
		// Closes an open menu, drops the receivers, saves preferences and records the connection
		// state for onResume.
		if (isSlideMenuExpanded) {
			menuLeftSlideAnimationToggle();
		}
		
		// unregisterReceiver removes the receiver for both filters it was registered with.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
				
		savePreferences();
		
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
		// Registers one receiver for locale and connectivity changes and refreshes the guide list,
		// whose badges may have changed while paused.
		super.onResume();

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
					//Nothing to do on locale changes
				}
				else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Only connectivity changes after the first broadcast are looked at.
					if (!connectivityActionReceived) {
						//When this action is received first time after connectivity changes, it always represents the CURRENT status.
						//So ignore it.
						connectivityActionReceived = true;
						return;
					}
					
					// A reconnection after being offline at pause is detected here but triggers
					// nothing.
					if (networkConnected()) {
						if (!networkConnectedStatusOnPause) {
							//Connected!
						}
					}
				}
			}
		};
		
		// The same receiver object is registered for both actions, so one unregister in onPause
		// removes both.
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		paused = false;
		
		// Badges may have changed while another screen was showing.
		if (mode == SUP_MODE_QUICK_GUIDE_LIST) {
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
        // Releases the screen lock held during updates and stops every worker. The discovery
        // thread and receiver are cancelled before the download.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (threadRegisterProfile != null) {
        	threadRegisterProfile.cancel();
        	threadRegisterProfile = null;
        }
        
        // Cancelling stops the discovery thread's waits between replies.
        if (threadWDSPacket != null) {
        	threadWDSPacket.cancel();
        	threadWDSPacket = null;
        }
        
        if (wdsPacketReceiver != null) {
			try {
				wdsPacketReceiver.cancel();
			} catch (Throwable e) {
			}
			wdsPacketReceiver = null;
		}
        
        // Cancelling the download triggers its cancel message, which restores the backed-up guide.
        if (threadDownload != null) {
        	stopThreadDownload();
        }
        
        super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the system Wi-Fi settings: if now on Wi-Fi, the connected SSID becomes the
		// target and the settings query starts with 108, with one retry.
		if (requestCode == SUBACTIVITY_WIFI_SETTING) {
			//Wi-Fi setting page has returned
			
			if (wifiConnected()) {
				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// getSSID often returns the name in double quotes, and discovery matches with
				// contains, so "\"Unit\"" still matches a reply named Unit.
				this.data.wdsWifiModeTarget = wifiInfo.getSSID();
				// Starting the count at 4 allows one retry of 108 against the limit of 5.
				setWdsPacketRetriedCount(4);
				showProgressBar(2, null);
				AsyncTaskWDSRequest asyncTaskWDSRequest = new AsyncTaskWDSRequest();
				asyncTaskWDSRequest.setType(108);
				asyncTaskWDSRequest.execute();
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,v,menuInfo);
	}
	
	/**
	 * The menu has no separate build step. Drawing it once at startup sets its labels and badges.
	 */
	public void composeSlideMenuPage(){
		redrawSlideMenuPage();
	}

	/**
	 * Shows the registration confirmation text sent by the profile thread.
	 */
	public void openProfileRegistrationDialog(){
		openMessageDialog(getResources().getString(R.string.url_profile_confirm));
	}

	/**
	 * The title names the guide shown. Any file name other than the second and third guides gets
	 * the first guide's title.
	 */
	public void redrawPDFViewPage(){
		if (fileNamePDFView.equals(getResources().getString(R.string.qsg_wc_file_name)))
			tvPDFViewTitle.setText(getResources().getString(R.string.title_wds_wc));
		else if (fileNamePDFView.equals(getResources().getString(R.string.qsg_wa_file_name)))
			tvPDFViewTitle.setText(getResources().getString(R.string.title_wds_wa));
		else
			tvPDFViewTitle.setText(getResources().getString(R.string.title_wds_wds));
	}
	
	/**
	 * Downloads one guide to external app storage in 1 KB chunks on its own thread. It reports
	 * success, failure or cancel through triggerHandler, deletes a partial file on failure or
	 * cancel, and clears threadDownload if it is still the current download.
	 */
	private class ThreadDownload extends Thread {
		private HttpURLConnection m_httpUrlConnection = null;
		private InputStream m_inputStream = null;
		private FileOutputStream m_fileOutputStream = null;
		BufferedInputStream m_bufferedInputStream = null;
		BufferedOutputStream m_bufferedOutputStream = null;
		/**
		 * Set by cancel. Checked between chunks, and before the failure flag when reporting.
		 */
		boolean cancelled = false;
		boolean failed = false;
		/**
		 * Target file name, the guide's regular name. The previous version was moved to its backup
		 * name before the thread started.
		 */
		String downloadFile;
		
		public ThreadDownload() {
		}
		
		/**
		 * The URL, type and open flag are written to the activity's fields, where the result
		 * branches read them.
		 */
		public void setDownloadData(String path, String file, int type, boolean thenOpen) {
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
				// A plain GET with five-second timeouts, no cache, and identity encoding so the
				// bytes arrive as stored.
				URL url = new URL(downloadPath);
				m_httpUrlConnection = (HttpURLConnection)url.openConnection();
				m_httpUrlConnection.setRequestMethod("GET");
				m_httpUrlConnection.setConnectTimeout(5000);
				m_httpUrlConnection.setReadTimeout(5000);
				m_httpUrlConnection.setUseCaches(false);
				m_httpUrlConnection.setDoInput(true);
				m_httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				m_httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");
				m_httpUrlConnection.connect();
				m_inputStream = m_httpUrlConnection.getInputStream();
				m_bufferedInputStream = new BufferedInputStream(m_inputStream);
				
				outputFile = new File(getExternalFilesDir(null), downloadFile);
				outputFile.createNewFile();
				m_fileOutputStream = new FileOutputStream(outputFile);
				m_bufferedOutputStream = new BufferedOutputStream(m_fileOutputStream);
				
				// The loop ends at end of stream or on cancel. Cancel also closes the streams, so
				// a blocked read throws and ends the loop.
				while (!cancelled) {
					size = m_bufferedInputStream.read(buffer, 0, buffer.length);
					if (size == -1) {
						break;
					}
					
					m_bufferedOutputStream.write(buffer, 0, size);
					
					// A one-millisecond pause per chunk yields the thread between reads.
					sleep(1);
				}
			}
			catch (Exception e) {
				failed = true;
			}
			
			// Streams are closed before reporting, so the file is complete on disk before the
			// handler renames or opens it.
			closeConnection();
			
			// Cancel wins over failure: the exception caused by closing the streams still reports
			// as a cancel.
			if (cancelled) {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
				
				triggerHandler(HANDLER_DOWNLOAD_CANCELLED, null);
			}
			else if (failed) {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
				
				triggerHandler(HANDLER_DOWNLOAD_FAILED, null);
			}
			else {
				// Success leaves the file in place, and the handler deletes the backup.
				triggerHandler(HANDLER_DOWNLOAD_SUCCEEDED, null);
			}
			
			// Only the current download clears the field, so a newer one is not lost.
			if (this.equals(threadDownload)) {
				threadDownload = null;
			}
		}
		
		/**
		 * Closes the buffered streams, which also closes the wrapped ones, and then disconnects.
		 * It may run twice, from cancel and from run, and the null checks keep the second pass
		 * from doing anything.
		 */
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
		
		/**
		 * Closing the connection makes a blocked read fail at once, and interrupt ends the sleep
		 * between chunks.
		 */
		public void cancel() {
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}
	
	/**
	 * Registers the selected profile email with the server on its own thread. The email is sent if
	 * not yet marked sent, and its devices are marked sent without a request. A successful or
	 * already-subscribed reply marks the email sent.
	 */
	private class ThreadRegisterProfile extends Thread {
		private URL m_url = null;
		private HttpURLConnection m_httpUrlConnection = null;
		private InputStream m_inputStream = null;
		private OutputStream m_outputStream = null;
		
		/**
		 * -1 for no connection, 0 for success or already subscribed, 1 for any other reply.
		 */
		private int returnRegister = -1;
		
		private boolean cancelled = false;
		
		public ThreadRegisterProfile() {
		}
		
		@Override
		public void run() {
			// Nothing is sent without a selected email, but the thread still clears its own
			// reference.
			if (data.profile.emailIndex > -1) {
				String email = null;
				int deviceIndex = -1;
				// Index -1 stands for the email itself and 0 upward for its devices, so one loop
				// walks both.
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
							// Devices are marked sent directly. No request is made for them.
							if (!data.profile.emails.get(data.profile.emailIndex).devices.get(deviceIndex).caseSent) {
								data.profile.emails.get(data.profile.emailIndex).devices.get(deviceIndex).caseSent = true;
							}
						}
						
						if (sendRequest) {
							// The registration URL comes from a resource format with the encoded
							// email inserted.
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
								
								// A reply containing the confirmation text means a mail went out,
								// so the confirmation dialog is posted, replacing any pending one.
								if (stringBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm))) { //Mail has been sent!
									if (handler.hasMessages(HANDLER_PROFILE_REGISTRATION_DIALOG)) {
										handler.removeMessages(HANDLER_PROFILE_REGISTRATION_DIALOG);
									}
									
									Message message = handler.obtainMessage();
									message.what = HANDLER_PROFILE_REGISTRATION_DIALOG;
									handler.sendMessage(message);
									
									returnRegister = 0;
								}
								else if (stringBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm_subscribed))) { //Already subscribed!
									// Already subscribed also counts as registered, without a
									// dialog.
									returnRegister = 0;
								}
								else {
									returnRegister = 1;
								}
							}
							else { //Connect FAILED				
								returnRegister = -1;
							}

							// Only a registered answer marks the item sent, so a failed one is
							// tried again next time.
							if (returnRegister == 0) {
								if (deviceIndex == -1) {
									data.profile.emails.get(data.profile.emailIndex).caseSent = true;
								}
								else {
									data.profile.emails.get(data.profile.emailIndex).devices.get(deviceIndex).caseSent = true;
								}
							}

							// Each request's connection is closed before the next one.
							// closeConnection also posts a page refresh while the profile page is
							// open.
							closeConnection();

							// A short pause between requests, and cancel is checked after it.
							sleep(100);

							if (cancelled) {
								break;
							}
						}
					}
					catch (Exception exception) {
						// Any error stops the whole walk. Items already marked stay marked.
						exception.printStackTrace();
						break;
					}
					
					deviceIndex++;
				}
				
				closeConnection();
			}
			
			// Only the current registration clears the field.
			if (this.equals(threadRegisterProfile)) {
				threadRegisterProfile = null;
			}
		}
		
		/**
		 * Closes the streams and connection, then refreshes the profile page through the handler
		 * if it is showing, which also hides the overlay.
		 */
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
			
			if (mode == SUP_MODE_PROFILE) {
				if (handler.hasMessages(HANDLER_REFRESH_PROFILE_PAGE)) {
					handler.removeMessages(HANDLER_REFRESH_PROFILE_PAGE);
				}
				
				Message message = handler.obtainMessage();
				message.what = HANDLER_REFRESH_PROFILE_PAGE;
				handler.sendMessage(message);
			}
		}
		
		/**
		 * Stops the walk at its next check and wakes it from the pause.
		 */
		public void cancel() {
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}
	
	/**
	 * Finds devices by broadcast: waits timeout milliseconds, sends one discovery request, and
	 * collects replies into data.wdsWifiModes within a five-second window. It posts 10001 when
	 * anything was found, and 10002 or 1003 when nothing was, then clears threadWDSPacket if still
	 * current.
	 */
	private class ThreadWDSPacket extends Thread {
		private int timeout;
		private boolean cancelled;
		/**
		 * Listening window in milliseconds after the broadcast.
		 */
		private final int repetition_interval = 5000;
		private int repetition;
		private int repetition_limit = 1;
		
		public ThreadWDSPacket(int timeout) {
			this(timeout, 1);
		}
		
		public ThreadWDSPacket() {
			this(0);
		}
		
		/**
		 * The limit is stored, while run always starts the repetition count at 0.
		 */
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
			// The request text must match what devices answer, and replies are recognized by the
			// matching response prefix.
			String requestMessage = "IP DISCOVERY REQUEST";
			byte[] requestMessageBytes = requestMessage.getBytes();
			DatagramSocket datagramSocket = null;
			
			try {
				if (timeout > 0) {
					//While updating, wait out the timeout second by second and report the passed seconds;
					//otherwise wait the whole timeout at once.
					if (wdsUpdating) {
						// During an update the wait is cut into one-second ticks, and each tick is
						// posted so the bar moves. A 30000 ms wait posts ticks 1 to 29 and then
						// broadcasts.
						int passedSeconds = 0;
						while (true) {
							sleep(1000);
						
							passedSeconds++;
							
							// The last second is not posted, because discovery results follow it.
							if (passedSeconds * 1000 >= timeout) {
								break;
							}
							
							Message message = handler.obtainMessage();
							message.what = HANDLER_WDS_UPDATE_PROGRESS;
							message.obj = new Integer(passedSeconds);
							handler.sendMessage(message);
						}
					}
					else {
						// Outside an update the whole delay is one sleep, which cancel's interrupt
						// ends early through the catch.
						sleep(timeout);
					}
				}
				
				//WDS packet
				datagramSocket = new DatagramSocket();
				
				datagramSocket.setBroadcast(true);
				// Broadcast to the address and port that the request task supplies, the same
				// values its requests use.
				DatagramPacket datagramPacket = new DatagramPacket(requestMessageBytes, requestMessageBytes.length, AsyncTaskWDSRequest.getBroadcastAddress(), AsyncTaskWDSRequest.PORT);
				datagramSocket.send(datagramPacket);
				
				long startTime = System.currentTimeMillis();
				
				long passedTime = 0;
				// The window starts at the full 5000 ms.
				long passedTimeNext = repetition_interval - passedTime;
			
				while (!cancelled && (passedTimeNext > 0)) {
					datagramPacket = new DatagramPacket(bytes, bytes.length);
					// Each receive waits only for what is left of the window. When it runs out,
					// receive throws a timeout, and the catch below reports the result.
					datagramSocket.setSoTimeout((int)passedTimeNext);
					datagramSocket.receive(datagramPacket);
					
					// With a target, every reply restarts the full window, so listening continues
					// until the target answers or five quiet seconds pass.
					if (data.wdsWifiModeTarget != null && data.wdsWifiModeTarget.length() > 0) {
						//Use full packet timeout when updating address of the pointed WDS Wi-Fi Mode.
						passedTimeNext = repetition_interval;
					}
					else {
						passedTime = System.currentTimeMillis() - startTime;
						passedTimeNext = repetition_interval - passedTime;
					}
					
					// The response decoding is done by the receiver class's helper.
					String responseMessage = WDSPacketReceiver.stringFromPacket(datagramPacket);
					
					// A reply such as "IP DISCOVERY RESPONSE: Unit:2" gives the name "Unit" and
					// security level 2. Without a level part, the level stays 0.
					if (responseMessage.startsWith("IP DISCOVERY RESPONSE:")) {
						responseMessage = responseMessage.substring("IP DISCOVERY RESPONSE:".length()).trim();
						
						String ssid = null;
						int securityLevel = 0;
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
							// The target may carry extra characters such as quotes around the
							// name, so containment is tested instead of equality.
							if (data.wdsWifiModeTarget.contains(senaUtilWDSWifiMode.ssid)) {
								data.wdsWifiModes.add(senaUtilWDSWifiMode);
								break;
							}
						}
						else {
							// Without a target, a reply from this fixed address is skipped and
							// listening continues.
							if (senaUtilWDSWifiMode.ipAddress.equals("10.42.0.1")) { //Ignore master self
								continue;
							}
							
							data.wdsWifiModes.add(senaUtilWDSWifiMode);
							
							// Without multi-support the first entry ends the search.
							if (!data.wdsMultiSupport) {
								break;
							}
						}
					}
					else {
						// Any other reply closes the socket. The next loop pass then fails on the
						// null socket and lands in the catch, which reports like a timeout.
						datagramSocket.close();
						datagramSocket = null;
					}
				}
				
				// A separate packet receiver, if one was started, is stopped before the results
				// are reported.
				if (wdsPacketReceiver != null) {
					try {
						wdsPacketReceiver.cancel();
					} catch (Throwable e) {
					}
					wdsPacketReceiver = null;
				}
				
				// A break from the loop ends here: 10001 when entries were found, 10002 when not.
				if (data.wdsWifiModes.size() > 0) {
					triggerHandler(10001, null);
				}
				else {
					triggerHandler(10002, null);
				}
			}
			catch (Exception exception) {
				// The timeout and error path clears the reference first, so the 10001 branch finds
				// it already gone.
				if (this.equals(threadWDSPacket)) {
					threadWDSPacket = null;
				}
				
				// Entries heard before the window closed still count. Only an empty result asks
				// for a retry with 1003.
				if (data.wdsWifiModes.size() > 0) {
					triggerHandler(10001, null);
				}
				else {
					triggerHandler(1003, null);
				}
			}
			finally {
				// Closes the socket on every path, except where the loop already set it to null.
				if (datagramSocket != null) {
					datagramSocket.close();
				}
			}
			
			// Only the current thread clears the field, so a newer discovery is not lost.
			if (this.equals(threadWDSPacket)) {
				threadWDSPacket = null;
			}
		}
		
		/**
		 * Sets the flag checked between replies and interrupts the waiting sleeps.
		 */
		public void cancel() {
			cancelled = true;
			interrupt();
		}
	}

}
