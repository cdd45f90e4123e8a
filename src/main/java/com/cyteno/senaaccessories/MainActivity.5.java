package com.cyteno.senaaccessories;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.ui.CloseAnimation;
import com.cyteno.senautilplus.ui.OpenAnimation;

public class MainActivity extends Activity {

	public SenaUtilData data;
	/**
	 * Set when the terms and conditions page is opened from the menu.
	 */
	int modeAfterTermsAndConditions;
	boolean showProfilePage;
	Handler handler;

	/**
	 * This flag is static, so it is shared by every instance of this activity.
	 */
	private static boolean downChecked;
	/**
	 * The minimum drag in touch pixels before the menu follows the finger.
	 */
	public static float scrollLimitX = 8.0f;

	/**
	 * Side menu related variables
	 */

	public boolean isSlideMenuExpanded;
	/**
	 * Slide positions run from 0 (closed) to this ratio (fully open).
	 */
	static float SUP_SLIDE_MENU_RATIO = 1.0f;
	/**
	 * The time in milliseconds for a full-width slide. Partial slides use a proportional share of
	 * it.
	 */
	static float SUP_SLIDE_MENU_DURATION = 250;
	/**
	 * The slide position last drawn, as a fraction of the menu width.
	 */
	private float slidePosition;
	/**
	 * The slide position being computed from the current gesture. It is copied into slidePosition
	 * once drawn.
	 */
	private float currentSlidePosition;
	private int slideMenuWidth;
	private int mainWidth;
	private DisplayMetrics metrics;
	private FrameLayout.LayoutParams slideMenuLayoutPrams;

	/**
	 * Side menu components
	 */

	private LinearLayout llMain;
	private LinearLayout llSlideMenu;
	private ImageView ivSlideMenuClose;
	private TextView tvSlideMenuName;
	private TextView tvSlideMenuSSID;
	public LinearLayout llSlideMenuHome;
	public LinearLayout llSlideMenuQuickGuide;
	public ImageView ivSlideMenuQuickGuideNew;
	public ImageView ivSlideMenuQuickGuide;
	public TextView tvSlideMenuQuickGuide;
	public LinearLayout llSlideMenuQuickGuideWDS;
	public ImageView ivSlideMenuQuickGuideWDSNew;
	public TextView tvSlideMenuQuickGuideWDSDivider;
	public LinearLayout llSlideMenuQuickGuideWC;
	public ImageView ivSlideMenuQuickGuideWCNew;
	public TextView tvSlideMenuQuickGuideWCDivider;
	public LinearLayout llSlideMenuQuickGuideWA;
	public ImageView ivSlideMenuQuickGuideWANew;
	public TextView tvSlideMenuQuickGuideWADivider;
	public TextView tvSlideMenuQuickGuideWDSWCMargin;
	public LinearLayout llSlideMenuProfile;
	public ImageView ivSlideMenuProfile;
	public LinearLayout llSlideMenuTermsAndConditions;
	public ImageView ivSlideMenuTermsAndConditions;
	public LinearLayout llSlideMenuPrivacyPolicy;
	public ImageView ivSlideMenuPrivacyPolicy;
	private FrameLayout flMain;

	/**
	 * Main mode variables
	 */

	public int mode;
	public int modePrevious;

	/**
	 * Progress component
	 */

	RelativeLayout rlProgressBar;

	/**
	 * Intro components
	 */

	RelativeLayout rlIntroPage;
	ImageView ivIntro;

	/**
	 * Initializes slide menu related settings and mechanisms.
	 */
	private void initSlideMenu() {
		isSlideMenuExpanded = false;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mainWidth = metrics.widthPixels;
		// With a ratio of 1.0 the menu is as wide as the screen, for example 1080 px on a 1080 px
		// display.
		slideMenuWidth = (int) (metrics.widthPixels * SUP_SLIDE_MENU_RATIO);
		slidePosition = 0f;
		currentSlidePosition = 0f;
		llSlideMenu = (LinearLayout) findViewById(R.id.ll_slide_menu);
		// The cast requires the menu's parent in the layout to be a FrameLayout.
		slideMenuLayoutPrams = (FrameLayout.LayoutParams) llSlideMenu
				.getLayoutParams();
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
				// The 500 ms delay is twice SUP_SLIDE_MENU_DURATION (250 ms), so the page switch
				// runs after the slide can have finished.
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
					// With no valid selection (-1 or out of range) the menu closes and no PDF is
					// shown. Type 1 opens the same file as the WC entry, types 2 to 4 the same as
					// the WA entry, and any other type the WDS file.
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
					// Outside a WDS Wi-Fi mode, the list page is only shown when WC is supported.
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
		llMain.setOnTouchListener(new View.OnTouchListener() {
			float downX;
			float currentX;
			float devX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While actions are disabled or the profile page is shown, touches are consumed
				// without moving the menu.
				if (!actionEnabled()) {
					return true;
				}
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
						// downChecked is static and is cleared on release. A MOVE that arrives
						// without a preceding DOWN only records the start point and does not slide
						// the menu.
						if (downChecked == false) {
							downX = event.getX();
							currentX = downX;
							downChecked = true;
							break;
						}
						currentX = event.getX();
						devX = currentX - downX;
						// Drags shorter than scrollLimitX pixels in either direction are ignored,
						// so small finger jitter does not shift the page.
						if (devX >= scrollLimitX || devX <= -scrollLimitX) {
							// devX is measured from the touch-down point and divided by the menu
							// width, so the position is a fraction of the menu width. For example,
							// with a 1080 px menu, a 54 px drag adds 0.05. The result is then
							// clamped to the range 0 to SUP_SLIDE_MENU_RATIO.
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
									0, mainWidth, 1,
									slidePosition, 1,
									currentSlidePosition, 0, 0f,
									0, 0f);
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
						// On release the menu snaps to a final state. With a ratio of 1.0, a
						// position of 0.5 or more opens it fully, and anything less closes it.
						if (currentSlidePosition >= 0.5f * SUP_SLIDE_MENU_RATIO) {
							// Mode 6 hides the profile soft input before the menu opens over the
							// page.
							if (mode == 6) {
								hideProfileSoftInput();
							}
							new OpenAnimation(
									llMain,
									slideMenuWidth,
									0, mainWidth, 1,
									slidePosition, 1,
									SUP_SLIDE_MENU_RATIO, 0,
									0f, 0, 0f);
							slidePosition = currentSlidePosition = SUP_SLIDE_MENU_RATIO;
							setSlideMenuExpanded(true);
						}
						else {
							new CloseAnimation(
									llMain,
									slideMenuWidth,
									(int) (SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO),
									1, slidePosition,
									1, 0f,
									0, 0f,
									0, 0f);
							slidePosition = currentSlidePosition = 0;
							setSlideMenuExpanded(false);
						}
						downChecked = false;
						break;
					default:
						break;
				}
				// The listener always returns true, even while disabled. This keeps the whole
				// gesture, including MOVE and UP, on this view.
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
			new OpenAnimation(
					llMain,
					slideMenuWidth,
					(int) (SUP_SLIDE_MENU_DURATION * (SUP_SLIDE_MENU_RATIO - slidePosition) / SUP_SLIDE_MENU_RATIO),
					mainWidth, 1, slidePosition,
					1, SUP_SLIDE_MENU_RATIO,
					0, 0f, 0, 0f);
			// The state jumps to the final position at once and does not track the running
			// animation.
			slidePosition = currentSlidePosition = SUP_SLIDE_MENU_RATIO;
		}
		else {
			setSlideMenuExpanded(false);
			new CloseAnimation(
					llMain,
					slideMenuWidth,
					(int) (SUP_SLIDE_MENU_DURATION * slidePosition / SUP_SLIDE_MENU_RATIO),
					1, SUP_SLIDE_MENU_RATIO,
					1, 0f, 0, 0f,
					0, 0f);
			currentSlidePosition = slidePosition = 0;
		}
	}

	/**
	 * Redraws slide menu page. This method is called when updating the page either from code or
	 * due to user action.
	 * If something happens while redrawing, this method will not crash the app but simply return.
	 */
	public void redrawSlideMenuPage() {
		// Any exception, such as a NullPointerException while data or a view is still null, is
		// swallowed. Whatever was already updated stays as it is.
		try {
			// Checking whether Quick Start Guide PDF files have been updated.
			boolean isWDSSmartPhoneUpdated = false;
			boolean isWCUpdated = false;
			boolean isWAUpdated = false;
			// A guide counts as updated when its stored URL is null, empty or differs from the
			// current one. The WDS guide is always checked, while WC and WA are checked only when
			// supported and are otherwise never flagged.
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
			if (mode == 1) {
				isModeWDSWifiMode = isModeWDSWifiMode();
			}

			llSlideMenuQuickGuide.setEnabled(true);
			// When the slide menu is opened from the PDF view page entered from the main page,
			// the WDS Wi-Fi mode layout is used as well.
			if (!isModeWDSWifiMode && (mode != 5 || modePrevious != 1)) {
				tvSlideMenuName.setText(getResources().getString(R.string.title_slide_menu));
				tvSlideMenuSSID.setVisibility(View.GONE);
				// If WC is supported, the new badge of the Quick Start Guide button is shown
				// when any of the WDS, WC or WA guides has been updated.
				if (data.isWCSupported()) {
					// The badge is reset first so that it ends up visible if any one of the three
					// guides is updated. Without the reset, a stale VISIBLE would persist.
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
					// Every branch of this method hides the WDS, WC and WA sub-entries and their
					// dividers, so this method never shows them.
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
				// The WDS Wi-Fi check is repeated here because this branch is also reached in mode
				// 5. If the check fails, the type stays -1 and the WDS title and badge are used.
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
			llSlideMenu.invalidate();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Raises the progress overlay above its siblings.
	 */
	public void moveProgressToTop() {
		rlProgressBar.bringToFront();
		rlProgressBar.invalidate();
	}

	/**
	 * Unknown page numbers are ignored.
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

	public void composeIntroPage() {
		rlIntroPage = (RelativeLayout) findViewById(R.id.rl_intro);
		ivIntro = (ImageView) findViewById(R.id.iv_intro);
		BitmapDrawable bdIntro = SenaAccessoriesDrawables.getBdIntro(this);
		ivIntro.setImageDrawable(bdIntro);
		// Keeps the progress overlay above the intro page.
		moveProgressToTop();
		rlIntroPage.invalidate();
	}

	/**
	 * Only the field references are cleared. The views stay in the layout.
	 */
	public void destroyIntroPage() {
		rlIntroPage = null;
		ivIntro = null;
	}
}
