package com.cyteno.senaaccessories;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyteno.senautilplus.adapter.SenaUtilArrayAdapterWDSWifiModes;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilWDSWifiMode;

public class MainActivity extends Activity {

	/**
	 * Frame Layout of Main Page
	 */
	private FrameLayout flMain;
	
	/**
	 * LinearLayout of WDS Page
	 */
	LinearLayout llWDSPage;
	
	/**
	 * FrameLayout of WDS
	 */
	FrameLayout flWDS;
	
		
	/**
	 * ImageView of WDS Slide Menu Button
	 */
	ImageView ivWDSSlideMenu;
	
	/**
	 * ImageView of WDS Back Button
	 */
	ImageView ivWDSBack;
	
	/**
	 * TextView of WDS Title
	 */
	TextView tvWDSTitle;
	
	/**
	 * ImageView of WDS Right Button
	 */
	ImageView ivWDSRight;
	
		
	/**
	 * FrameLayout of WDS Button
	 */
	FrameLayout flWDSButton;
	
	/**
	 * Button of WDS Button
	 */
	Button btWDS;
	
	
	
	
	/**
	 * ImageView of WDS Setting Description Left Button
	 */
	ImageView ivWDSSettingDescriptionLeft;
	
	/**
	 * ImageView of WDS Setting Description Right Button
	 */
	ImageView ivWDSSettingDescriptionRight;
	
	/**
	 * LinearLayout of WDS APMode First
	 */
	LinearLayout llWDSAPModeFirst;
	
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	
	
	
	
	
	
	/**
	 * FrameLayout of WDS WifiMode Dashboard
	 */
	FrameLayout flWDSWifiModeDashboard;
	

	/**
	 * LinearLayout of WDS WifiMode Dashboard
	 */
	LinearLayout llWDSWifiModeDashboard;
	
	
	/**
	 * LinearLayout of WDS APMode Dashboard WifiModes
	 */
	LinearLayout llWDSWifiModeDashboardWifiModes;
	
	/**
	 * ListView of WDS APMode Dashboard WifiModes
	 */
	ListView lvWDSWifiModeDashboardWifiModes;
	TextView tvWDSWifiModeDashboardWifiModesNew;
	
	
	/**
	 * TextView of WDS WifiMode Dashboard Product
	 */
	TextView tvWDSWifiModeDashboardProduct;
	
	/**
	 * TextView of WDS WifiMode Dashboard Product Current Version
	 */
	TextView tvWDSWifiModeDashboardProductCurrentVersion;
	
	/**
	 * TextView of WDS WifiMode Dashboard Product Latest Version
	 */
	TextView tvWDSWifiModeDashboardProductLatestVersion;
	
	/**
	 * TextView of WDS WifiMode Dashboard Product Current Language
	 */
	TextView tvWDSWifiModeDashboardProductCurrentLanguage;
	
	/**
	 * TextView of WDS WifiMode Dashboard Product WDS Language
	 */
	TextView tvWDSWifiModeDashboardProductWDSLanguage;
	
	
	/**
	 * RelativeLayout of WDS WifiMode Dashboard Product Update
	 */
	RelativeLayout rlWDSWifiModeDashboardProductUpdate;
	
	
	/**
	 * TextView of WDS WifiMode Dashboard WDS
	 */
	TextView tvWDSWifiModeDashboardWDS;
	
	/**
	 * TextView of WDS WifiMode Dashboard WDS Current Version
	 */
	TextView tvWDSWifiModeDashboardWDSCurrentVersion;
	
	/**
	 * TextView of WDS WifiMode Dashboard WDS Latest Version
	 */
	TextView tvWDSWifiModeDashboardWDSLatestVersion;
	
	/**
	 * RelativeLayout of WDS WifiMode Dashboard WDS Update
	 */
	RelativeLayout rlWDSWifiModeDashboardWDSUpdate;
	
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	
	
	
	
	/**
	 * LinearLayout of WDS APMode Wifi Mode Progress
	 */
	LinearLayout llWDSAPModeWifiModeProgress;
	
	/**
	 * ImageView of WDS APMode Wifi Mode Progress
	 */
	ImageView ivWDSAPModeWifiModeProgress;
	
	/**
	 * ProgressBar of WDS APMode Wifi Mode Progress Bar
	 */
	ProgressBar pbWDSAPModeWifiModeProgressBar;
	
	/**
	 * TextView of WDS APMode Wifi Mode Progress Bar Rate
	 */
	TextView tvWDSAPModeWifiModeProgressBarRate;
	

	/**
	 * RelativeLayout for progress bar
	 */
	RelativeLayout rlProgressBar;
	
	/**
	 * TextView for progress bar
	 */
	TextView tvProgressBar;
	
	/**
	 * LinearLayout for progress bar cancel downloading option
	 */
	LinearLayout llProgressBarCancelDownloading;
	
	
	/**
	 * Other pages
	 */
	LinearLayout llTermsAndConditionsPage;
	LinearLayout llPrivacyPolicyPage;
	LinearLayout llQuickGuideListPage;
	LinearLayout llPDFViewPage;
	LinearLayout llProfilePage;

	
	
	/**
	 * Home Handler
	 */
	Handler handler;
	
	
	/**
	 * data
	 */
	public SenaUtilData data;
	
	/**
	 * screen height
	 */
	static public int screenHeight = 0;
	
	/**
	 * slide menu state
	 */
	public boolean isSlideMenuExpanded;
	
	/**
	 * current WDS mode
	 */
	public int modeWDS;

	
	
	
	
	/**
	 * dummy click listener
	 */
	public View.OnClickListener dummyClickListener;
	
	
	
	/**
	 * SlideMenu TouchListener
	 */
	public View.OnTouchListener slideMenuTouchListener;
	
	

	/**
	 * SettingDescription TouchListener
	 */
	public View.OnTouchListener settingDescriptionTouchListener;
	
	
	
	public void composeWDSWifiModeDashboard() {
		// The layout must be added to flWDS before findViewById, because the activity lookup only
		// finds views attached to its window.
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
				
				moveToWDSPage(false);
				// moveToNextWDS runs 500 ms after moveToWDSPage(false), on the activity handler.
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

		// The fading edge is 9.4% of screen height, so 1920 px gives 180 px. While screenHeight is
		// still 0 the edge length is 0.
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

				// The bounds check ignores positions outside wdsWifiModes, such as headers or a
				// list that changed since layout.
				if(i > -1 && i < data.wdsWifiModes.size()) {
					data.wdsWifiModeDashboardFromWhere = 2;
					
					SenaUtilWDSWifiMode wdsWifiMode = data.wdsWifiModes.get(i);
					data.wdsWifiModeSelectedIndex = i;
					// If the selected entry cannot be read, the target falls back to null instead
					// of aborting the request.
					try {
						data.wdsWifiModeTarget = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid;
					}
					catch(Exception e) {
						data.wdsWifiModeTarget = null;
					}
					
					// Order matters here. Status 2 makes actionEnabled() return false, so further
					// taps are ignored until the bar is hidden. Only then are request type 106 and
					// doPing(15) started.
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
			int scrollPosition = 0;
				
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (!actionEnabled()) {
					// Consuming the event while actions are blocked stops the list from scrolling
					// and from firing item clicks.
					return true;
		        }
				
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					// Scroll offset is the negated top of the first visible child: a first row at
					// top -40 gives 40. Comparing it on release tells a tap from a scroll.
					View c = lvWDSWifiModeDashboardWifiModes.getChildAt(0);
					scrollPosition = -c.getTop();
					
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).setIndexDown(lvWDSWifiModeDashboardWifiModes.pointToPosition((int)event.getX(), (int)event.getY()));
						((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				} else if(action == MotionEvent.ACTION_UP) {
					// The highlight is kept only when release lands on the row that was pressed
					// and the list has not scrolled. Any other release clears it.
					if(lvWDSWifiModeDashboardWifiModes.pointToPosition((int)event.getX(), (int)event.getY()) == ((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).getIndexDown()) {
						View c = lvWDSWifiModeDashboardWifiModes.getChildAt(0);
						int currentScrollPosition = -c.getTop();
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
				
				// Returning false lets the ListView still handle scrolling and item clicks after
				// the highlight bookkeeping.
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

				// Precondition: wdsWifiModeSelectedIndex must index into wdsWifiModes. It is set
				// by an item click, and an out-of-range value throws here.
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

				openWDSUpdateWDSWarningDialog();
			}
		});
		
		// The dashboard is composed hidden and made visible elsewhere.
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
		
		// With expected status 3, the step count is the cradle step list length plus one.
		// wdsTypeUpdateWDS values -1 to 3 use WDS_UPDATE_CRADLE_STEPS, and any other value uses
		// the WAN2 list. For example, a 4-entry list gives 5 steps.
		if(data.wdsUpdateStatusExpected == 3) {
			data.wdsUpdateStatus = 3;
			data.wdsUpdateStepsCount = SenaUtilData.WDS_UPDATE_CRADLE_STEPS_WAN2.length + 1;
			
			if((data.wdsTypeUpdateWDS == -1) ||
					(data.wdsTypeUpdateWDS == 0) ||
					(data.wdsTypeUpdateWDS == 1) ||
					(data.wdsTypeUpdateWDS == 2) ||
					(data.wdsTypeUpdateWDS == 3)) {
				data.wdsUpdateStepsCount = SenaUtilData.WDS_UPDATE_CRADLE_STEPS.length + 1;
			}
		} else {
			// Every other expected status uses status 2 and the BT step list length, with no extra
			// step.
			data.wdsUpdateStatus = 2;
			data.wdsUpdateStepsCount = SenaUtilData.WDS_UPDATE_BT_STEPS.length;
		}
		// Each progress run restarts at step 1 with zero progress.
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
	 * Mode 4 goes straight to settings. Every other mode marks the dashboard source as 1 (item
	 * clicks use 2) and sends request type 108 behind a blocking progress bar.
	 */
	public void doWDSRight() {
		if (!actionEnabled()) {
			return;
		}

		if (isSlideMenuExpanded) {
			return;
		}

		if(modeWDS == 4) {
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
		View view = View.inflate(this, R.layout.main_wds, null);
		flMain.addView(view);
		
		llWDSPage	= (LinearLayout)findViewById(R.id.ll_wds);
		// A click listener makes the page root clickable, so touches on empty areas stop here
		// instead of reaching views beneath it in flMain.
		llWDSPage.setOnClickListener(dummyClickListener);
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

		
		// Several modes share a compose method: 0 and 1, 5, 9 and 13, and 6 and 11. Values outside
		// 0 to 13 compose no sub-view.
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
		
		redrawWDSPage();
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is shown 100 ms after composing. showWDSPage swallows any exception, so
				// a null view here is silently ignored.
				showWDSPage(llWDSAPModeFirst, true, false, false, -1);
			}
		}, 100);
	}

	/**
	 * While the slide menu is expanded, the status is left unchanged and the bar stays visible.
	 * The return value shows which path ran: 0 after hiding.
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

	public int showProgressBarWithButtonOption(int status, String message, int optionButton) {
		data.progressBarStatus = status;

		
		// A null or empty message hides the text with INVISIBLE, which keeps its layout space.
		if(message == null || message.length() < 1) {
			tvProgressBar.setVisibility(View.INVISIBLE);
		} else {
			tvProgressBar.setText(message);
			tvProgressBar.setVisibility(View.VISIBLE);
		}

		// Only 0 hides the cancel-downloading option. Any other value shows it.
		if(optionButton == 0) {
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		} else {
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}
		
		rlProgressBar.setVisibility(View.VISIBLE);

		return data.progressBarStatus;
	}	public int showProgressBar(int status, String message) {
		return showProgressBarWithButtonOption(status, message, 0);
	}

	public boolean actionEnabled() {
		return actionEnabled(true);
	}
	public boolean actionEnabled(boolean refreshCheck) {
		// Actions are blocked only while progressBarStatus is 2. Every other status allows them.
		if(data.progressBarStatus == 2) {
			return false;
		} 
		return true;
	}
	
	

	public int mode;
	public int modePrevious;

	/**
	 * Modes 1 to 6 map to page roots. Any other mode, or a page not yet composed, yields null.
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
	 * goesToRight shows the view and slides it back to x = 0. Otherwise the view is hidden and the
	 * given WDS mode's page is destroyed, after a 500 ms fade when goesToNormal is set, or at once
	 * when it is not.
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
							// Alpha is restored after hiding so the next show of this view is not
							// transparent.
							vFinal.animate().alpha(1);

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

	public void showPage(final View vFinal, boolean goesToRight, boolean goesToNormal, final int modeToDestroyFinal) {
		// A null page, as getViewWith returns for unknown modes, is ignored.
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
						vFinal.setVisibility(View.INVISIBLE);
						vFinal.animate().alpha(1);

						destroyPage(modeToDestroyFinal);
					}
				}, 500);
			} else {
				// Without the fade the view is only hidden. destroyPage runs only on the faded
				// path.
				vFinal.setVisibility(View.INVISIBLE);
			}
		}
	}
}
