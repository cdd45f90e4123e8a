package com.cyteno.senaaccessories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.io.File;
import java.util.regex.Pattern;

/**
 * Hosts every screen of the app in one activity and switches between them by the numeric mode and
 * modeWDS values. Back handling and dialogs all branch on those values.
 */
public class MainActivity extends Activity {

	public SenaUtilData data;
	Handler handler;

	// Progress Bar
	RelativeLayout rlProgressBar;
	TextView tvProgressBar;
	LinearLayout llProgressBarCancelDownloading;
	Button btProgressBarCancelDownloading;

	private FrameLayout flMain;

	// Slide Menu
	public boolean isSlideMenuExpanded = false;

	// Edit Text Dialog
	int openEditTextDialogType;
	EditText etProfileEmail;

	ThreadRegisterProfile threadRegisterProfile;

	// Terms & Conditions
	boolean termsAndConditionsAccepted;
	boolean termsAndConditionsNeedCallingOnStartUp;
	boolean networkWarningDisplayed;

	// PDF Viewer
	PDFView pvPDFView;
	/**
	 * Static, so the file name is shared by every instance of this activity.
	 */
	static String fileNamePDFView;

	public int modePrevious;
	public int mode;

	public int modeWDS;

	int modeAfterTermsAndConditions;

	private void openWDSUpdateBtErrorDialog() {
		data.wdsUpdateBtErrorDialogOpened = true;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getResources().getString(R.string.warning_wds_update_bt_error));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// moveToWDSPage(true) is free to change wdsWifiModeTarget. The target is saved
				// here and put back after the call so the retry below still sees it.
				String target = data.wdsWifiModeTarget;

				moveToWDSPage(true);

				data.wdsWifiModeTarget = target;
				showProgressBar(2, null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs one second after the page move. The request is sent only if the
						// selected mode's ssid still equals the restored target, so a changed
						// selection sends nothing.
						if (data.wdsWifiModeTarget.equals(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).ssid)) {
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
	private void openWDSUpdateBtWarningDialog() {
		// Falls back to a generic name when the product is not identified.
		String productName = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).getHSProductName();
		if (productName == null) {
			productName = getResources().getString(R.string.product_name_unidentified);
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.warning_wds_update_bt), productName));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Stores the selected mode's type and product id, then saves preferences before
				// the request starts. This keeps what is being updated recorded even if the app
				// restarts mid-update.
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

	@Override
	public void onBackPressed() {
		// Back is ignored entirely while actionEnabled() is false.
		if (!actionEnabled()) {
			return;
		}

		if (isSlideMenuExpanded) {
			menuLeftSlideAnimationToggle();
		} else {

			if (mode == 1) {
				if (modeWDS != 0 && modeWDS != 1) {
					if (modeWDS == 10) {
						if (isModeWDSWifiMode()) {
							moveToWDSPage(false);
						} else {
							finish();
						}
					} else if (modeWDS == 12) {
						// Back does nothing on this WDS step.
						return;
					} else if (modeWDS == 13) {
						clickBtWDS();
					} else {
						moveToPreviousWDS();
					}
				} else  {
					// Leaving from the first WDS steps clears the Wi-Fi target and stops pinging
					// before the activity closes.
					data.wdsWifiModeTarget = null;
					data.wdsDoPing = false;

					finish();
				}

			} else if (mode == 2) {
				// If the terms are still not accepted, back closes the app. Once accepted,
				// modeAfterTermsAndConditions picks the WDS page or mode 1.
				if (checkTermsAndConditions(termsAndConditionsAccepted)) {
					if (modeAfterTermsAndConditions == 0) {
						moveToWDSPage(true);
					} else {
						setMode(1);

						switchMode();
					}
				} else {
					finish();
				}
			} else if (mode == 3) {
				setMode(1);

				switchMode();
			} else if (mode == 6) {
				setMode(1);

				switchMode();
			} else if (mode == 4) {
				moveToWDSPage(true);
			} else if (mode == 5) {
				// Returns to whichever mode was active before this one.
				setMode(modePrevious);

				switchMode();
			} else {
				super.onBackPressed();
				return;
			}
		}
	}

	public void startWifiSetting() {
		// On WDS step 7 the target and ping are cleared before opening Wi-Fi settings. Request
		// code 1002 identifies the return.
		if (modeWDS == 7) {
			data.wdsWifiModeTarget = null;
			data.wdsDoPing = false;
		}

		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivityForResult(intent, 1002);
	}

	public void openSettingDescriptionDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.dialog_message_setting_description));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A failure to show is swallowed, so the dialog simply does not appear.
		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}

	public void openUpdateAppDialog(String message, boolean isFromStart, boolean appIsOlder) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens this package's store page and closes the app.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
				finish();
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Declining at startup moves on to the network warning. appIsOlder is passed
				// through as its argument.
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

	public void openEditTextDialog(int type, String title, String message, int icon, final String positiveString, final String negativeString, String defaultText, String hint, final String valueShouldHave) {
		final int theType = type;
		openEditTextDialogType = theType;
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
			// A regex match allows up to 20 characters with no comma. isInvalid also caps the
			// UTF-8 byte count at 20, so ten two-byte characters such as "é" already hit the
			// limit.
			private Pattern p = Pattern.compile("[^,]{0,20}"); // 20 bytes for UTF-8
			private String inputText = valueShouldHave;
			private String s = "";
			private int position = 0;

			@Override
			public void onTextChanged(CharSequence v, int start, int before, int count) {
			}

			// the text must keep the required prefix, fit in 20 UTF-8 bytes and contain no comma
			private boolean isInvalid(CharSequence v) {
				try {
					if (inputText != null && !v.toString().startsWith(inputText)) {
						return true;
					}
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

			// Snapshots the last valid text and cursor before each edit. Nothing is stored while
			// the current text is invalid, so s keeps the last good value.
			public void beforeTextChanged(CharSequence v, int start, int count, int after) {
				if (!isInvalid(v)) {
					s = v.toString();
					// Cursor goes to the end of the replaced range in the old text. For example,
					// an insert at start 3 replacing 0 characters restores the cursor to 3.
					position = start + count;
				}
			}

			public void afterTextChanged(Editable v) {
				// Any edit that breaks a rule is undone by restoring the snapshot. The restored
				// text passes isInvalid, so the setText call here does not trigger another revert.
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
			// A default that lacks the required prefix is replaced by the prefix alone, so the
			// field never starts out failing the watcher.
			if (valueShouldHave != null && !defaultText.startsWith(valueShouldHave)) {
				input.setText(valueShouldHave);
			} else {
				input.setText(defaultText);
			}
			// Selecting everything lets the first keystroke replace the text. If that drops the
			// required prefix, the watcher reverts it.
			input.setSelection(0, input.getText().toString().length());
		}

		input.requestFocus();

		if (positiveString != null) {
			alertDialogBuilder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Surrounding spaces are trimmed before the value is handed on.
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

		// The title bar is removed only when no title was given.
		if (title == null) {
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// Opens the keyboard together with the dialog.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alertDialog.show();
	}

	public void openNewQSGWarningDialog(final int type, final boolean downloadAndOpenPDFViewer) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.dialog_message_new_version_to_download));
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String fileName = null;
				// Defaults to the WA guide. Type 0 selects WDS, type 1 selects WC, and every other
				// type stays WA.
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

				// Option 1 passes a button option along with the progress bar.
				showProgressBarWithButtonOption(2, String.format(getResources().getString(R.string.progress_bar_description_downloading), productName), 1);

				// The old backup is deleted first so the current file can be renamed onto its
				// name. The backup then holds the previous guide while the new one downloads.
				deleteFileWithName(previousVersionBackupFileName, 2);

				renameFile(fileName, previousVersionBackupFileName, 2);
				// If the download cannot start, the partial file is removed and the backup renamed
				// back, so the earlier guide is still there to open.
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

				if (downloadAndOpenPDFViewer) {
					showPDFFileExisting(type);
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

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

		// Title is the product name, a space, then the size text. When no size is known, only the
		// name and a trailing space remain.
		alertDialog.setTitle(String.format("%s %s", productName, title));

		alertDialog.show();
	}

	public void loadPDFFile() {
		// Reads from the app's external files directory. fileNamePDFView is static and must name a
		// file there before this runs.
		File pdfFile = new File(getExternalFilesDir(null), fileNamePDFView);

		pvPDFView.fromFile(pdfFile)
				.enableSwipe(true) // allows to block changing pages using swipe
				.swipeHorizontal(false)
				.enableDoubletap(true)
				.defaultPage(0)
				.enableAntialiasing(false)
				.onError(new OnErrorListener() {
					@Override
					public void onError(Throwable t) {
						hideProgressBar();
						// On a load error the progress bar is hidden and the usual back navigation
						// leaves the viewer.
						onBackPressed();
					}
				})
				.onLoad(new OnLoadCompleteListener() {
					@Override
					public void loadComplete(int nbPages) {
						// The progress bar stays up 1.5 seconds after loading completes.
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
	 * Opens the viewer only when the guide file for this type is already on disk. Otherwise it
	 * returns with nothing shown.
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

	public void showPDFFile(int type) {
		if (type == 0) {
			// A guide is downloaded again when no URL was stored, when the stored URL differs from
			// the current one, or when the file is missing.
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

	private void registerProfile() {
		// Any running registration thread is cancelled first, so only one registration runs at a
		// time.
		if (threadRegisterProfile != null) {
			threadRegisterProfile.cancel();
			threadRegisterProfile = null;
		}

		showProgressBar(2, null);

		threadRegisterProfile = new ThreadRegisterProfile();
		threadRegisterProfile.start();
	}

	private void hideProfileSoftInput() {
		if (!isSlideMenuExpanded) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// etProfileEmail must already be set here. The keyboard is hidden only while the slide
			// menu is collapsed.
			imm.hideSoftInputFromWindow(etProfileEmail.getWindowToken(), 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initialize();

		setContentView(R.layout.main);
		initSlideMenu();

		// Gives AsyncTaskWDSRequest a static reference to this activity for its callbacks.
		AsyncTaskWDSRequest.setMainActivity(this);

		// to disable the NetworkOnMainThreadException
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// Init Progress Bar
		View main_progress = View.inflate(this, R.layout.main_progress, null);
		// The progress overlay is added to flMain first. Its child views can only be looked up
		// once it is attached.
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

				stopThreadDownload();
			}
		});

		// Read Data From SharePreferences
		readData();


		// The progress bar is shown during startup. The terms page path hides it again at once.
		showProgressBar(2, null);

		// Menu
		composeSlideMenuPage();

		if (termsAndConditionsNeedCallingOnStartUp) {
			modeAfterTermsAndConditions = 0;

			moveToTermsAndConditionsPage();

			hideProgressBar();
		} else {
			moveToWDSPage(true);
		}
	}
}
