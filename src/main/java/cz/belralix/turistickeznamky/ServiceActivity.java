/*
 * Runs the app's service screen. It signs in with Google and backs up or restores the collection,
 * sequences (postupky), BJZ records and optionally settings as XML files in Drive app data. It
 * also exports or imports one mark type's collection, deletes collections, and updates data and
 * images through background workers. It deletes downloaded images and automatic backups, and shows
 * versions and sizes. onCreate wires the views, and onResume refreshes versions and sizes and
 * signs in silently. A successful onSignInAction calls initDrive, which connects the Drive helper.
 * The helper reports back through onDriveConnected or onConnectionFailed. Drive jobs run one at a
 * time on the single-thread executor and post their results to the main looper. Backup, restore
 * and sign-out need the helper field, which is set only after initDrive has run.
 */
package cz.belralix.turistickeznamky;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.api.services.drive.model.File;

import cz.belralix.turistickeznamky.activity.LoginOfiWebActivity;
import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.db.TblPostupka;
import cz.belralix.turistickeznamky.db.TblSbirka;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.utils.FileUtils;
import cz.belralix.turistickeznamky.utils.ImageLoader;
import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceActivity extends BaseGameActivity implements View.OnClickListener,
		DriveAppdataHelper.MyDriveListener {

	/**
	 * Request codes tell onRequestPermissionsResult which permission was asked for and which
	 * action to resume once it is granted.
	 */
	private static final int REQUEST_WRITE_STORAGE_AKT_OBR = 8101;
	private static final int REQUEST_POST_NOTIFICATIONS_AKT_OBR = 8102;
	private static final int REQUEST_POST_NOTIFICATIONS_AKT_DATA = 8103;

	private ImageButton bStahnoutObrazky, bSmazatObrazky;

	private ImageButton bAktualizovatData;

	private DriveAppdataHelper helper;

	private Spinner sTypZnamkyExport;
	private CheckBox cbFormat, zalohovatNastaveni;

	/**
	 * Set while an authorization screen launched from onConnectionFailed is pending, so a second
	 * FAIL_AUTHORIZATION does not stack another screen. It is cleared by onDriveConnected, by
	 * FAIL_NO_CONNECTION and by a cancelled authorization.
	 */
	private boolean connecting = false;

	private SignInButton signInButton, signOutButton;
	private TextView playerInfo;
	private ImageView playerIcon;

	private TextView zalohaDriveInfo;
	private AppCompatButton zalohaDrive_btn_zalohovat, zalohaDrive_btn_obnovit;

	private AlertDialog alertDialog;
	private TextView verzeDatApp, verzeDatWeb, verzeObrApp, verzeObrWeb, velikostObrazku;
	private TextView velikostAutomatickychZaloh;


	/**
	 * When this preference is true, onCreate makes the database backup button visible. A
	 * successful backup sets it back to false.
	 */
	public static final String SHOW_BACKUP_DB_BTN_PREF = "show_backup_db_btn";
	public static final String SHOW_BACKUP_DB_BTN_VAL = "zobrazzalohudb";

	/**
	 * These preferences keep the two checkbox states between visits. onClick writes them and the
	 * init methods read them back.
	 */
	public static final String PREF_ROZSIRENY_FORMAT_CHECKED = "rozsireny_format_checked";
	public static final String PREF_ZALOHOVAT_NASTAVENI_CHECKED = "zalohovat_nastaveni_checked";

	/**
	 * A single thread runs every task submitted here in order: backup, restore and the backup
	 * listing in onDriveConnected. So a restore never overlaps a backup started from this screen.
	 * The executor is shut down in onDestroy.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Executor tasks post their view updates through this handler, because views may only be
	 * touched on the main thread.
	 */
	private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());


	public ServiceActivity() {
		super(new ActivityConfig().setLayoutRes(R.layout.activity_service));
	}

	/**
	 * Holds a mark type id with its display name. ArrayAdapter shows each item through toString,
	 * so the spinner lists names, while export, import and single-collection delete read the id
	 * through getSelectedItem.
	 */
	private static class SpinnerItem {
		private final int id;
		private final String name;

		SpinnerItem(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupToolbar(R.string.servis);

		initDriveViews();

		// Only the collected types are read to fill the spinner. The database is closed again
		// right after the read.
		ZnamkyDB db = ZnamkyDB.getInstance(context);
		ArrayList<TypZnamkyModel> typy = db.getTypyZnamkySbiram();
		db.closeDatabase();

		final List<SpinnerItem> lItemy = new ArrayList<>();
		// iPos always equals the current list size, so each item is appended and the spinner keeps
		// the order returned by the database.
		int iPos = 0;
		for (TypZnamkyModel model : typy) {
			SpinnerItem item = new SpinnerItem((int) model.getId(), model.getNazev());
			lItemy.add(iPos++, item);
		}

		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<>(context,
				android.R.layout.simple_spinner_item, lItemy);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sTypZnamkyExport = findViewById(R.id.typZnamkyExport);
		sTypZnamkyExport.setAdapter(adapter);

		AppCompatButton zalohaDbButton = findViewById(R.id.test2);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The button is only made visible here. Any other visibility comes from the layout.
		if (sp.getBoolean(SHOW_BACKUP_DB_BTN_PREF, false)) {
			zalohaDbButton.setVisibility(View.VISIBLE);
		}
		zalohaDbButton.setOnClickListener(v -> {

			// After a successful copy the preference is cleared, so the next onCreate does not
			// make the button visible again.
			boolean uspech = Utils.backupDatabaseToSD(this);

			if (uspech) {
				putBooleanPref(context, SHOW_BACKUP_DB_BTN_PREF, false);
			}

			showMessageUI(uspech ? R.string.servis_zaloha_uspech : R.string.servis_zaloha_chyba);

		});

		bAktualizovatData = findViewById(R.id.aktualizovatZnamky);
		bAktualizovatData.setOnClickListener(v -> {

			// On Android 13 and later, notifications need a runtime permission. Without it the
			// request is made and the click ends, and onRequestPermissionsResult with
			// REQUEST_POST_NOTIFICATIONS_AKT_DATA resumes, calling both updateData and
			// updateImages.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
								.POST_NOTIFICATIONS},
						REQUEST_POST_NOTIFICATIONS_AKT_DATA);
				return;
			}

			updateData();

		});

		bStahnoutObrazky = findViewById(R.id.stahnoutObrazky);
		bStahnoutObrazky.setOnClickListener(v -> new AlertDialog.Builder(context)
				.setMessage(R.string.dlouhe_stazeni_obrazku)
				.setPositiveButton(R.string.btn_ano, (dialog, which) -> {

					// Below Android 13 the storage permission is checked first, and from Android
					// 13 the notification permission. At most one request is made per click, and
					// the matching result code restarts updateImages.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
							ContextCompat.checkSelfPermission(this,
									Manifest.permission
											.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
										.WRITE_EXTERNAL_STORAGE},
								REQUEST_WRITE_STORAGE_AKT_OBR);
						return;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
							ContextCompat.checkSelfPermission(this,
									Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
										.POST_NOTIFICATIONS},
								REQUEST_POST_NOTIFICATIONS_AKT_OBR);
						return;
					}

					updateImages();

				})
				.setNegativeButton(R.string.btn_ne, null)
				.show());

		bSmazatObrazky = findViewById(R.id.smazatObrazky);
		bSmazatObrazky.setOnClickListener(v -> new AlertDialog.Builder(context)
				.setMessage(R.string.skutecne_vymazat_obrazky)
				.setPositiveButton(R.string.btn_ano, (dialog, which) -> {

					// Locking the orientation keeps a rotation from recreating the activity while
					// the progress dialog and the deletion thread still refer to it.
					dialog.dismiss();
					Utils.lockScreenOrientation(this);

					final Context ctx = context;
					final AlertDialog pd = showProgressDialog(R.string.aktualizace_prosim_cekejte);

					// The deletion runs off the main thread. It walks every known type, not only
					// the collected ones, and clears each folder built as data dir + "/" + image
					// path + "/". When the data dir is null nothing is deleted, but the stored
					// image version is still cleared.
					Thread thread = new Thread(() -> {

						java.io.File dir = FileUtils.getDataSDPath(context);
						if (dir != null) {

							ZnamkyDB dbh = ZnamkyDB.getInstance(context);
							ArrayList<TypZnamkyModel> vsechnyTypy = dbh.getTypyZnamkyVse();
							dbh.closeDatabase();

							java.io.File f;
							for (TypZnamkyModel typ : vsechnyTypy) {
								f = new java.io.File(dir.toString() + "/" + typ.getObrCesta() + "/");
								FileUtils.deleteInFolder(f, true);
							}
						}

						VerzeDat.vymazVerziObrPref(context);

						showMessageUI(R.string.obrazky_smazany);

						// Starting a fresh ServiceActivity and finishing this one makes onCreate
						// and onResume run again, so versions and image size are recomputed after
						// the deletion.
						Thread thread2 = new Thread() {
							@Override
							public void run() {
								dismissProgressDialog(pd);
								Utils.unLockScreenOrientation(ServiceActivity.this);
								Intent intent = new Intent(ctx, ServiceActivity.class);
								startActivity(intent);
								finish();
							}
						};
						thread2.start();
					});
					thread.start();

				})
				.setNegativeButton(R.string.btn_ne, null)
				.show());

		initSbirkaViews();

		initImpExpViews();

		initDataViews();

		velikostAutomatickychZaloh = findViewById(R.id.velikostAutomatickychZaloh);

		// Automatic backups are the file backup.dat plus the zaloha folder inside the data dir.
		// Both are deleted on the main thread, and the size label is then refreshed by its own
		// thread.
		findViewById(R.id.smazatAutomatickeZalohy)
				.setOnClickListener(v -> new AlertDialog.Builder(context)
						.setMessage(R.string.sprava_automatickych_zaloh_skutecne_vymazat)
						.setPositiveButton(R.string.btn_ano, (dialog, which) -> {

							// log
							Utils.logToFile(context, "servis-deleteautobackup");

							java.io.File dir = FileUtils.getDataSDPath(context);
							if (dir != null) {
								java.io.File f = new java.io.File(dir, "backup.dat");
								FileUtils.deleteFile(f);

								f = new java.io.File(dir + "/zaloha");
								FileUtils.deleteInFolder(f, true);
							}

							setTextVelikostAutomatickychZaloh();

						})
						.setNegativeButton(R.string.btn_ne, null)
						.show());

		View propojeni_ofi_web = findViewById(R.id.propojeni_ofi_web);
		propojeni_ofi_web.setOnClickListener(v -> {

			// email.equals("") needs getEmailPref to return a non-null string.
			String email = TZApi.getEmailPref(context);

			Intent intent = new Intent(context, LoginOfiWebActivity.class);
			// action_start is ACTION_AUTHORIZE when no email is stored, otherwise ACTION_NONE.
			intent.putExtra("action_start", email.equals("") ? LoginOfiWebActivity.ACTION_AUTHORIZE : LoginOfiWebActivity.ACTION_NONE);
			context.startActivity(intent);

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses the restore confirmation dialog created in onClick, if any, before the window
		// goes away.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		// shutdown rejects new tasks but lets a queued backup, restore or listing task finish.
		executor.shutdown();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Silent sign-in runs on every resume. onSignInAction below is the override that reacts to
		// the resulting account or null.
		signInSilently(false);

		Thread thread;

		// VerzeDat is built off the main thread and the labels are set on the UI thread. An app
		// version is shown negated when an update is pending and the version is above 0. For
		// example, data version 12 with an update pending shows -12, while version 0 stays 0
		// whatever the check says.
		thread = new Thread(() -> {

			final VerzeDat verze = new VerzeDat(context);

			runOnUiThread(() -> {
				updateVerzeAppViews(
						verze.getVerzeDatApp() * (verze.jeTrebaAktualizovatData() &&
								verze.getVerzeDatApp() > 0 ? -1 : 1),
						verze.getVerzeDatAppObr() * (verze.jeTrebaAktualizovatObr() &&
								verze.getVerzeDatAppObr() > 0 ? -1 : 1));

				updateVerzeWebViews(verze.getVerzeDatWeb(), verze.getVerzeDatWebObr());
			});

		});
		thread.start();

		// The image folder size is summed on a separate thread, because getVelikostObrazku reads
		// the database and walks directories.
		thread = new Thread(() -> {

			final long size = getVelikostObrazku();
			runOnUiThread(() -> velikostObrazku.setText(getResources()
					.getString(R.string.obrazky_velikost,
							FileUtils.formatFileSize(context, size))));

		});
		thread.start();

		setTextVelikostAutomatickychZaloh();

	}

	private void initDataViews() {
		verzeDatApp = findViewById(R.id.verzeDatApp);
		verzeDatWeb = findViewById(R.id.verzeDatWww);
		verzeObrApp = findViewById(R.id.verzeObrApp);
		verzeObrWeb = findViewById(R.id.verzeObrWww);
		velikostObrazku = findViewById(R.id.velikostObrazku);
	}

	private void initDriveViews() {

		signInButton = findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(this);
		DriveAppdataHelper.setGooglePlusButtonText(signInButton, R.string.servis_prihlasit);

		signOutButton = findViewById(R.id.sign_out_button);
		signOutButton.setOnClickListener(this);
		DriveAppdataHelper.setGooglePlusButtonText(signOutButton, R.string.servis_odhlasit);

		playerInfo = findViewById(R.id.player_info);
		playerIcon = findViewById(R.id.player_icon);

		zalohaDriveInfo = findViewById(R.id.zalohaDrive_text_info);

		zalohaDrive_btn_zalohovat = findViewById(R.id.zalohaDrive_btn_zalohovat);
		zalohaDrive_btn_zalohovat.setOnClickListener(this);
		zalohaDrive_btn_obnovit = findViewById(R.id.zalohaDrive_btn_obnovit);
		zalohaDrive_btn_obnovit.setOnClickListener(this);

		zalohovatNastaveni = findViewById(R.id.zalohovatNastaveni);
		zalohovatNastaveni.setChecked(getBooleanPref(context,
				PREF_ZALOHOVAT_NASTAVENI_CHECKED, false));
		zalohovatNastaveni.setOnClickListener(this);

	}

	/**
	 * The helper is obtained before the unlock check, so the sign-out dialog finds it even when
	 * the feature is locked. In the locked case no listener is set and no connection is made, so
	 * the Drive callbacks never run and only the info text changes.
	 */
	private void initDrive(GoogleSignInAccount googleSignInAccount) {

		helper = DriveAppdataHelper.getInstance(context);

		if (!isUnlocked(context)) {
			zalohaDriveInfo.setText(R.string.funkce_pouze_pro);
			return;
		}

		helper.setListener(this);

		// onSignInAction stores auto-login as true just before calling this method, so on that
		// path the connection depends only on network availability.
		if (getAutoLogin(context)) {
			if (NetworkConnectivity.isNetworkAvailable(context, false)) {
				setDriveButtonsConnecting();
				helper.connect(googleSignInAccount);
			}
		}

	}

	private void initSbirkaViews() {
		findViewById(R.id.vymazatSbirky).setOnClickListener(this);
		findViewById(R.id.vymazatSbirku).setOnClickListener(this);
	}

	private void initImpExpViews() {
		cbFormat = findViewById(R.id.jeRozsirenyFormat);
		cbFormat.setChecked(getBooleanPref(context, PREF_ROZSIRENY_FORMAT_CHECKED,
				false));
		cbFormat.setOnClickListener(this);

		findViewById(R.id.exportSbirky).setOnClickListener(this);
		findViewById(R.id.importSbirky).setOnClickListener(this);
	}

	/**
	 * The export is started only when FileUtils reports external storage as writable. Otherwise
	 * only a message is shown.
	 */
	public void onExportovatSbirkuClicked() {

		boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable(context);

		if (isExternalStorageWritable) {
			exportData();
		} else {
			showMessage(R.string.export_nelze_zapisovat);
		}

	}

	private void exportData() {

		final AlertDialog pd;
		pd = showProgressDialog(R.string.aktualizace_prosim_cekejte);

		// The export uses the type selected in the spinner and the extended-format checkbox. Both
		// are read on the main thread before the worker is queued.
		long idTyp = ((SpinnerItem) sTypZnamkyExport.getSelectedItem()).getId();

		// A Handler built without a looper uses the calling thread's looper, here the main one, so
		// the receiver callback can touch views directly.
		WorkerResultReceiver resultReceiver = new WorkerResultReceiver(new Handler());
		resultReceiver.setReceiver((resultCode, resultData) -> {

			// Result 1 is success with the saved path, and 0 means an empty collection. Any other
			// number is appended to the error text, so -4 gives "<export_chyba>: -4". The progress
			// dialog is dismissed only for WorkerImportExportData.FINISHED.
			if (resultCode == WorkerImportExportData.FINISHED) {

				if (resultData != null) {

					int success = resultData.getInt("result");

					if (success == 1) {
						String path = resultData.getString("path");
						String sMessage = context.getResources().getString(R.string.export_uspech,
								path);
						showMessage(sMessage);
					} else if (success == 0) {
						showMessage(R.string.export_tzcz_prazdna_sbirka);
					} else {
						String sMessage = getResources().getString(R.string.export_chyba);
						sMessage += ": " + success;
						showMessage(sMessage);
					}

				}

				dismissProgressDialog(pd);

			}
		});

		WorkerImportExportData.enqueueExport(this, resultReceiver, idTyp, cbFormat.isChecked());

	}

	public void onImportovatSbirkuClicked() {

		// ACTION_GET_CONTENT lets any file picker return a document. If no app can handle it,
		// ActivityNotFoundException is caught and an alert is shown instead.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("text/*,application/zip");
		try {
			activityLauncher.launch(intent, result -> {
				Intent data;
				if (result.getResultCode() == Activity.RESULT_OK) {

					// When the picker returns OK without data, importData still runs with a null
					// uri and the worker reports the outcome.
					Uri uri = null;
					data = result.getData();
					if (data != null) {
						uri = data.getData();
					}

					importData(uri);
				}
			});
		} catch (ActivityNotFoundException e) {
			showAlert(R.string.intent_chybi_soubor_manazer);
		}
	}

	private void importData(Uri uri) {

		final AlertDialog pd;
		pd = showProgressDialog(R.string.aktualizace_prosim_cekejte);

		long idTyp = ((SpinnerItem) sTypZnamkyExport.getSelectedItem()).getId();

		WorkerResultReceiver resultReceiver = new WorkerResultReceiver(new Handler());
		resultReceiver.setReceiver((resultCode, resultData) -> {

			if (resultCode == WorkerImportExportData.FINISHED) {

				if (resultData != null) {

					int imported = resultData.getInt("result");

					// A positive result is the number of imported records. 0 means no records, -2
					// a format error and -3 a missing file. Any other value, such as -1 or -5,
					// shows the write-error text.
					if (imported > 0) {
						showMessage(getResources().getString(R.string.import_uspech, imported));
					} else {

						int messageRes;

						if (imported == 0) {
							messageRes = R.string.import_zadne_zaznamy;
						} else if (imported == -2) {
							messageRes = R.string.import_chyba_format;
						} else if (imported == -3) {
							messageRes = R.string.soubor_nenalezen;
						} else {
							messageRes = R.string.import_chyba_zapisu;
						}

						showSimpleDialog(R.string.import_dialog_title, R.string.btn_zavrit,
								messageRes);
					}

				}

				dismissProgressDialog(pd);

			}
		});

		WorkerImportExportData.enqueueImport(this, resultReceiver, idTyp, uri);

	}

	/**
	 * Controls are disabled for the duration. The checkbox is read on the main thread before the
	 * executor task starts. Each table's record count is uploaded with its XML. The files list
	 * order (collection, sequences, BJZ, then settings when checked) matches getBackupFiles, which
	 * fillBackupInfo and restore index by position.
	 */
	private void backupCollection() {

		setDriveButtonsBackUp(true);

		AlertDialog progressDialog = showProgressDialog(R.string.servis_zaloha_probiha_zalohovani);

		boolean zalohovatNastaveni = this.zalohovatNastaveni.isChecked();

		executor.execute(() -> {

			ArrayList<File> files = new ArrayList<>();

			ZnamkyDB db = ZnamkyDB.getInstance(context);
			SQLiteDatabase database = db.getDatabase();

			int poc;

			// SBIRKA
			poc = TblSbirka.getPocetZaznamu(database);
			File sbirkaXML = helper.updateZalohaFile("zaloha-sbirka.xml",
					db.getSbirkaXMLString(), poc);
			files.add(sbirkaXML);

			// POSTUPKA
			poc = TblPostupka.getPocetZaznamu(database);
			File postupkaXML = helper.updateZalohaFile("zaloha-postupky.xml",
					db.getPostupkaXMLString(), poc);
			files.add(postupkaXML);

			// BJZ
			poc = TblBjz.getPocetZaznamu(database);
			File bjzXML = helper.updateZalohaFile("zaloha-bjz.xml",
					db.getBjzXMLString(), poc);
			files.add(bjzXML);

			if (zalohovatNastaveni) {
				// SETTINGS
				poc = 0;
				// The settings file is uploaded with a count of 0.
				File settingsXML = helper.updateZalohaFile("zaloha-settings.xml",
						SettingsActivity.getBackupXMLString(context), poc);
				files.add(settingsXML);
			}

			mainLooperHandler.post(() -> {

				int uspechRes;
				// Success is judged only by the collection file: a null first entry reports an
				// error even if the other uploads worked.
				if (files.get(0) == null) {
					uspechRes = R.string.servis_zaloha_chyba;
				} else {
					fillBackupInfo(files);
					uspechRes = R.string.servis_zaloha_uspech;
				}

				showMessageUI(uspechRes);
				dismissProgressDialog(progressDialog);
				setDriveButtonsBackUp(false);

			});

		});

	}

	/**
	 * The button layout is reset first. Then the base sign-out runs and the helper disconnects.
	 * Clearing auto-login keeps a later initDrive from connecting automatically until the next
	 * sign-in stores it again.
	 */
	private void afterSignedOut() {

		setDriveButtons(false);

		signOut();

		helper.disconnect();
		setAutoLogin(context, false);
		setConnectGames(context, false);

	}

	/**
	 * The checkbox decides whether settings are restored too. In that case the app restarts after
	 * the message, whether the restore succeeded or not.
	 */
	private void restoreCollection() {

		setDriveButtonsBackUp(true);
		AlertDialog progressDialog = showProgressDialog(R.string.servis_zaloha_probiha_obnoveni);

		boolean zalohovatNastaveni = this.zalohovatNastaveni.isChecked();

		executor.execute(() -> {

			boolean succes = restoreCollectionData(zalohovatNastaveni);

			mainLooperHandler.post(() -> {

				showMessageUI(succes ? R.string.servis_zaloha_obnova_uspech :
						R.string.servis_zaloha_chyba_otvirani);
				dismissProgressDialog(progressDialog);
				setDriveButtonsBackUp(false);

				// po obnovení nastavení restartovat celou aplikaci
				if (zalohovatNastaveni) {
					Utils.restartApp(this);
				}

			});

		});

	}

	/**
	 * Parts are restored in fixed order by position in getBackupFiles, which always holds four
	 * entries. It stops at the first missing file, and parts already imported stay in the
	 * database. For example, a present collection file and a null sequences file import the
	 * collection and then return false.
	 */
	private boolean restoreCollectionData(boolean restoreNastaveni) {

		ArrayList<File> fileList = getBackupFiles();

		File fSbirkaFile = fileList.get(0);
		InputStream is = downloadFile(fSbirkaFile);
		if (is == null) {
			return false;
		}
		xmlSbirkaDoDb(is);
		zavritStream(is);

		File fPostupkaFile = fileList.get(1);
		is = downloadFile(fPostupkaFile);
		if (is == null) {
			return false;
		}
		xmlPostupkaDoDb(is);
		zavritStream(is);

		File fBjzFile = fileList.get(2);
		is = downloadFile(fBjzFile);
		if (is == null) {
			return false;
		}
		xmlBjzDoDb(is);
		zavritStream(is);

		if (restoreNastaveni) {
			File fSettingsFile = fileList.get(3);
			is = downloadFile(fSettingsFile);
			if (is == null) {
				return false;
			}
			settingsRestore(is);
			zavritStream(is);
		}

		return true;

	}

	/**
	 * A null Drive entry becomes a null stream, which restoreCollectionData treats as a failed
	 * restore.
	 */
	private InputStream downloadFile(File fileInfo) {

		if (fileInfo == null) {
			return null;
		}

		return helper.downloadFile(fileInfo);

	}

	/**
	 * A failure to close is only logged and never stops the restore.
	 */
	private void zavritStream(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pull loop over the whole document. A START_TAG named exactly "predmet" builds an item, and a
	 * null result counts as one error. The matching END_TAG, compared case-insensitively, adds the
	 * last built item. The error count is returned, and parser exceptions go to the caller.
	 */
	private int parseXMLSbirka(XmlPullParser parser, ArrayList<SbirkaItem> sbirka)
			throws IOException, XmlPullParserException {
		SbirkaItem current = null;
		int event = parser.getEventType();
		int pocChyb = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("predmet")) {
						current = SbirkaItem.fromXML(parser);
						if (current == null) {
							pocChyb++;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("predmet") && current != null) {
						sbirka.add(current);
					}
					break;
			}
			event = parser.next();
		}

		return pocChyb;

	}

	/**
	 * Runs on the executor thread, so alerts go through showAlertUI. A parse exception sets the
	 * count to -1 and the alert shows -1. Items parsed before the exception are still imported.
	 * The second value of the import pair is the number of records that failed to import.
	 */
	private void xmlSbirkaDoDb(InputStream is) {

		int pocChyb = 0;
		ArrayList<SbirkaItem> sbirka = new ArrayList<>();

		// parsovat
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);

			pocChyb = parseXMLSbirka(parser, sbirka);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			pocChyb = -1;
		} catch (IOException e) {
			e.printStackTrace();
			pocChyb = -1;
		}

		if (pocChyb != 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_sbirka_chyba_1,
					pocChyb));
		}

		// uložit do db
		ZnamkyDB db = ZnamkyDB.getInstance(context);
		Pair<Integer, Integer> imp = db.importSbirky(sbirka, -1L);
		db.closeDatabase();

		// zobrazit chyby
		if (imp.second > 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_sbirka_chyba_2,
					imp.second));
		}

	}

	/**
	 * Same loop as parseXMLSbirka for "postupka" elements, except the item is created first and a
	 * false result from readFromXML discards it and counts one error.
	 */
	private int parseXMLPostupka(XmlPullParser parser, ArrayList<PostupkaItem> postupky)
			throws IOException, XmlPullParserException {
		PostupkaItem current = null;
		int event = parser.getEventType();
		int pocChyb = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("postupka")) {
						current = new PostupkaItem();
						if (!current.readFromXML(parser)) {
							current = null;
							pocChyb++;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("postupka") && current != null) {
						postupky.add(current);
					}
					break;
			}
			event = parser.next();
		}

		return pocChyb;

	}

	/**
	 * Same flow as xmlSbirkaDoDb for sequences: a parse error shows -1 or the bad-element count,
	 * the parsed items are imported anyway, and import failures get a second alert.
	 */
	private void xmlPostupkaDoDb(InputStream is) {

		int pocChyb = 0;
		ArrayList<PostupkaItem> postupky = new ArrayList<>();

		// parsovat
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);

			pocChyb = parseXMLPostupka(parser, postupky);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			pocChyb = -1;
		} catch (IOException e) {
			e.printStackTrace();
			pocChyb = -1;
		}

		if (pocChyb != 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_postupky_chyba_1,
					pocChyb));
		}

		// uložit do db
		ZnamkyDB db = ZnamkyDB.getInstance(context);
		Pair<Integer, Integer> imp = db.importPostupek(postupky, -1L);
		db.closeDatabase();

		// zobrazit chyby
		if (imp.second > 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_postupky_chyba_2,
					imp.second));
		}

	}

	/**
	 * Same loop for "dukaz" elements: a null fromXML result counts one error, and a built item is
	 * added on its closing tag.
	 */
	private int parseXMLBjz(XmlPullParser parser, ArrayList<BjzItem> bjzItems) throws IOException,
			XmlPullParserException {
		BjzItem current = null;
		int event = parser.getEventType();
		int pocChyb = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("dukaz")) {
						current = BjzItem.fromXML(parser);
						if (current == null) {
							pocChyb++;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dukaz") && current != null) {
						bjzItems.add(current);
					}
					break;
			}
			event = parser.next();
		}

		return pocChyb;

	}

	/**
	 * Same flow for BJZ records: parse errors are reported first, then the parsed items are
	 * imported and import failures are reported.
	 */
	private void xmlBjzDoDb(InputStream is) {

		int pocChyb = 0;
		ArrayList<BjzItem> bjzItems = new ArrayList<>();

		// parsovat
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);

			pocChyb = parseXMLBjz(parser, bjzItems);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			pocChyb = -1;
		} catch (IOException e) {
			e.printStackTrace();
			pocChyb = -1;
		}

		if (pocChyb != 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_bjz_chyba_1,
					pocChyb));
		}

		// uložit do db
		ZnamkyDB db = ZnamkyDB.getInstance(context);
		Pair<Integer, Integer> imp = db.importBjz(bjzItems, -1L);
		db.closeDatabase();

		// zobrazit chyby
		if (imp.second > 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_bjz_chyba_2,
					imp.second));
		}

	}

	/**
	 * Settings are parsed with SettingsItem.parseXML. The parsed list is applied even after a
	 * parse error, and restoreBackup returns how many entries failed, which is shown when above 0.
	 */
	private void settingsRestore(InputStream is) {

		int pocChyb = -1;

		ArrayList<SettingsItem> settings = new ArrayList<>();

		// parsovat
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);

			pocChyb = SettingsItem.parseXML(parser, settings);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			pocChyb = -1;
		} catch (IOException e) {
			e.printStackTrace();
			pocChyb = -1;
		}

		if (pocChyb != 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_nastaveni_chyba_1,
					pocChyb));
		}

		pocChyb = SettingsActivity.restoreBackup(context, settings);

		if (pocChyb > 0) {
			showAlertUI(getResources().getString(R.string.servis_xml_obnova_nastaveni_chyba_2,
					pocChyb));
		}

	}

	/**
	 * View changes are posted through handler so callers need not be on the main thread. A
	 * signed-in account shows "name\nemail" and, only when the photo URL is non-empty, loads the
	 * photo and makes the icon visible. A null account shows a sign-in error if auto-login is
	 * stored, otherwise the not-signed-in text.
	 */
	private void setGoogleInfo(final GoogleSignInAccount googleSignInAccount) {

		handler.post(() -> {

			int imgVisible = View.GONE;

			if (googleSignInAccount != null) {

				String displayName = googleSignInAccount.getDisplayName(),
						email = googleSignInAccount.getEmail();
				String info = displayName + "\n" + email;
				playerInfo.setText(info);

				// Set the user's current profile photo:
				Uri playerPhotoImageUri = googleSignInAccount.getPhotoUrl();
				String photoUrl = playerPhotoImageUri == null ? null : playerPhotoImageUri.toString();

				if (photoUrl != null && !photoUrl.equals("")) {

					ImageLoader loader = new ImageLoader(this);
					loader.queueImage(playerIcon, photoUrl, false, false,
							"", "");

					imgVisible = View.VISIBLE;

				} else {
					playerIcon.setImageDrawable(null);
				}

			} else {

				int textRes = getAutoLogin(this) ? R.string.signin_other_error :
						R.string.neprihlaseny_uzivatel;
				playerInfo.setText(textRes);
				playerIcon.setImageDrawable(null);

			}

			// logo se zobrazuje pouze, je-li přihlášen; odhlášen se nemusí zobrazovat.
			playerIcon.setVisibility(imgVisible);

		});
	}

	/**
	 * Values are printed as passed, including the negative marker from onResume.
	 */
	private void updateVerzeAppViews(int verzeDat, int verzeObr) {
		verzeDatApp.setText(String.valueOf(verzeDat));
		verzeObrApp.setText(String.valueOf(verzeObr));
	}

	/**
	 * A web version of 0 or less is shown as "-".
	 */
	private void updateVerzeWebViews(int verzeDat, int verzeObr) {
		verzeDatWeb.setText(verzeDat > 0 ? String.valueOf(verzeDat) : "-");
		verzeObrWeb.setText(verzeObr > 0 ? String.valueOf(verzeObr) : "-");
	}

	/**
	 * Returns 0 when the data dir is null. Otherwise it adds the size of each type's image folder,
	 * reading the type list from the database, so it is called only off the main thread.
	 */
	private long getVelikostObrazku() {
		java.io.File dir = FileUtils.getDataSDPath(context);
		java.io.File f;

		long size = 0;

		if (dir != null) {

			ZnamkyDB db = ZnamkyDB.getInstance(context);
			ArrayList<TypZnamkyModel> typy = db.getTypyZnamkyVse();
			db.closeDatabase();

			for (TypZnamkyModel typ : typy) {
				f = new java.io.File(dir.toString() + "/" + typ.getObrCesta());
				size += FileUtils.getFileSize(f);
			}
		}

		return size;

	}

	/**
	 * The total is the size of backup.dat plus the zaloha folder. For example, 2048 + 10240 bytes
	 * are shown as the formatted size of 12288. A null data dir shows 0.
	 */
	private void setTextVelikostAutomatickychZaloh() {

		Thread thread = new Thread(() -> {

			long size = 0;

			java.io.File dir = FileUtils.getDataSDPath(context);
			if (dir != null) {
				java.io.File f = new java.io.File(dir, "backup.dat");
				long size1 = FileUtils.getFileSize(f);

				f = new java.io.File(dir + "/zaloha");
				long size2 = FileUtils.getFileSize(f);

				size = size1 + size2;
			}

			final long size3 = size;
			runOnUiThread(() -> velikostAutomatickychZaloh.setText(getResources()
					.getString(R.string.sprava_automatickych_zaloh_velikost,
							FileUtils.formatFileSize(context, size3))));

		});
		thread.start();

	}

	/**
	 * One listener serves all the Drive, checkbox, import, export and delete buttons, dispatching
	 * by view id. Backup and restore first require a network connection.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.zalohaDrive_btn_zalohovat) {

			if (!NetworkConnectivity.isNetworkAvailable(context, false)) {
				showMessage(R.string.chyba_neni_internet);
				return;
			}

			backupCollection();

		} else if (view.getId() == R.id.zalohaDrive_btn_obnovit) {

			if (!NetworkConnectivity.isNetworkAvailable(context, false)) {
				showMessage(R.string.chyba_neni_internet);
				return;
			}

			// The dialog is kept in a field so onDestroy can dismiss it.
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.servis_zaloha_btn_obnovit)
					.setMessage(R.string.servis_zaloha_dialog_obnovit_message)
					.setNegativeButton(R.string.btn_ne, null)
					.setPositiveButton(R.string.btn_ano, (dialog, which) -> restoreCollection())
					.create();
			alertDialog.show();

		} else if (view.getId() == R.id.sign_in_button) {

			onSignInClicked();

		} else if (view.getId() == R.id.sign_out_button) {

			onSignOutClicked();

		} else if (view.getId() == R.id.jeRozsirenyFormat) {

			// Each checkbox click stores the new checked state right away.
			putBooleanPref(context, PREF_ROZSIRENY_FORMAT_CHECKED, cbFormat.isChecked());

		} else if (view.getId() == R.id.zalohovatNastaveni) {

			putBooleanPref(context, PREF_ZALOHOVAT_NASTAVENI_CHECKED,
					zalohovatNastaveni.isChecked());

		} else if (view.getId() == R.id.exportSbirky) {

			onExportovatSbirkuClicked();

		} else if (view.getId() == R.id.importSbirky) {

			int idTyp = ((SpinnerItem) sTypZnamkyExport.getSelectedItem()).getId();

			// u typů 19 a 33 se import musí nejdříve potvrdit
			if (idTyp == TblTypZnamky.NALEPKA_CZ_ID || idTyp == TblTypZnamky.NALEPKA_SK_ID) {

				new AlertDialog.Builder(context)
						.setMessage(R.string.nalepky_nelze_importovat)
						.setNegativeButton(R.string.btn_zavrit, null)
						.setPositiveButton(R.string.btn_ano, (dialog, which) -> onImportovatSbirkuClicked())
						.show();

				return;
			}

			onImportovatSbirkuClicked();

		} else if (view.getId() == R.id.vymazatSbirky) {

			onVymazatSbirkyClicked(view);

		} else if (view.getId() == R.id.vymazatSbirku) {

			onVymazatSbirkuClicked(view);

		}

	}

	/**
	 * Deletes through deleteSbirka(-1L) on the main thread after confirmation. A false result
	 * shows the empty-collection message instead of success.
	 */
	public void onVymazatSbirkyClicked(View view) {

		new AlertDialog.Builder(context).setMessage(R.string.sbirky_vymazat)
				.setPositiveButton(R.string.btn_ano, (dialog, which) -> {

					ZnamkyDB db = ZnamkyDB.getInstance(context);
					boolean smazano = db.deleteSbirka(-1L);
					showMessage(smazano ? R.string.sbirka_vymazat_uspech :
							R.string.sbirka_vymazat_empty);
					db.closeDatabase();

				})
				.setNegativeButton(R.string.btn_ne, null)
				.show();

	}

	/**
	 * Deletes the collection of the type selected in the spinner. The spinner is read when the
	 * user confirms, not when the dialog opens.
	 */
	public void onVymazatSbirkuClicked(View view) {

		new AlertDialog.Builder(context).setMessage(R.string.sbirka_vymazat)
				.setPositiveButton(R.string.btn_ano, (dialog, which) -> {

					ZnamkyDB db = ZnamkyDB.getInstance(context);
					long typ = ((SpinnerItem) sTypZnamkyExport.getSelectedItem()).getId();
					boolean smazano = db.deleteSbirka(typ);
					showMessage(smazano ? R.string.sbirka_vymazat_uspech :
							R.string.sbirka_vymazat_empty);
					db.closeDatabase();

				})
				.setNegativeButton(R.string.btn_ne, null)
				.show();

	}

	/**
	 * Called with the sign-in result. Null resets the buttons and stores auto-login as false. An
	 * account shows the sign-out button, stores auto-login as true and then connects Drive through
	 * initDrive, which relies on that stored value.
	 */
	@Override
	protected void onSignInAction(GoogleSignInAccount googleSignInAccount) {

		setGoogleInfo(googleSignInAccount);

		if (googleSignInAccount == null) {

			setButtonsDisconnected();
			setAutoLogin(this, false);

		} else {

			setButtonsConnected();

			// uložit
			setAutoLogin(this, true);

			// připojit se
			initDrive(googleSignInAccount);

		}

	}

	/**
	 * The sign-in button is disabled and the Drive controls hidden until onSignInAction or a
	 * failure callback resets them.
	 */
	private void onSignInClicked() {

		boolean internet = NetworkConnectivity.isNetworkAvailable(context, false);

		if (internet) {
			setConnectGames(context, false);
			setDriveButtonsConnecting();
			startSignInIntent(false);
		} else {
			showMessage(R.string.chyba_neni_internet);
		}

	}

	/**
	 * Yes deletes the Drive backup files and signs out whatever the deletion result. No signs out
	 * and keeps the files. The neutral button only closes the dialog. Both sign-out paths do
	 * nothing when initDrive has never set the helper.
	 */
	private void onSignOutClicked() {

		new AlertDialog.Builder(context)
				.setTitle(R.string.servis_zaloha_dialog_odhlasit_title)
				.setMessage(R.string.servis_zaloha_dialog_odhlasit_message)
				.setPositiveButton(R.string.btn_ano, (dialog, which) -> {

					if (helper == null) {
						return;
					}

					helper.deleteZalohaFiles(smazano -> {

						if (smazano) {
							showMessageUI(R.string.servis_zaloha_odhlaseni_smazani_uspech);
						} else {
							showMessageUI(R.string.servis_zaloha_odhlaseni_smazani_neuspech);
						}

						afterSignedOut();

					});

				})
				.setNeutralButton(R.string.btn_zavrit, null)
				.setNegativeButton(R.string.btn_ne, (dialog, which) -> {
					if (helper == null) {
						return;
					}

					afterSignedOut();

				})
				.show();

	}

	/**
	 * Only the sign-in and sign-out buttons change here. The backup controls appear once
	 * fillBackupInfo runs after the Drive connection.
	 */
	private void setButtonsConnected() {

		signInButton.setVisibility(View.GONE);

		signOutButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Connection ends any pending authorization. The backup files are listed on the executor. Only
	 * the collection entry decides the result: non-null shows the connected layout with backup
	 * info, null applies setDriveButtons(false).
	 */
	@Override
	public void onDriveConnected() {

		this.connecting = false;

		executor.execute(() -> {

			ArrayList<File> fileList = getBackupFiles();

			mainLooperHandler.post(() -> {

				if (fileList.get(0) != null) { // soubor existuje
					setDriveButtons(true);
					fillBackupInfo(fileList);
				} else {
					setDriveButtons(false);
				}

			});

		});

	}

	/**
	 * FAIL_NO_CONNECTION resets the layout. FAIL_SELECT_ACCOUNT launches the account picker, takes
	 * the chosen name from the "authAccount" extra when present and reconnects. FAIL_AUTHORIZATION
	 * launches the consent screen once, guarded by connecting. A cancelled screen resets the
	 * buttons and clears the auto-login and games preferences. Other fail types are ignored.
	 */
	@Override
	public void onConnectionFailed(Intent intent, int failType) {
		switch (failType) {
			case DriveAppdataHelper.FAIL_NO_CONNECTION:
				showMessageUI(R.string.chyba_neni_internet);
				connecting = false;
				setDriveButtons(false);
				break;
			case DriveAppdataHelper.FAIL_SELECT_ACCOUNT:
				activityLauncher.launch(intent, result -> {
					if (result.getResultCode() == Activity.RESULT_OK) {
						String accountName = null;

						Intent data = result.getData();
						if (data != null) {
							if (data.getExtras() != null) {
								accountName = data.getExtras().getString("authAccount");
							}
						}

						if (accountName != null) {
							helper.setSelectedAccountName(accountName);
						}

						helper.connect(null);
					} else {
						setDriveButtons(false);

						setAutoLogin(context, false);
						setConnectGames(context, false);
					}
				});
				break;
			case DriveAppdataHelper.FAIL_AUTHORIZATION:
				if (connecting) {
					return;
				}
				connecting = true;
				activityLauncher.launch(intent, result -> {
					if (result.getResultCode() == Activity.RESULT_OK) {
						// connecting stays true here until onDriveConnected clears it, so further
						// authorization failures during the retry are ignored.
						helper.connect(null);
					} else {

						connecting = false;
						setDriveButtons(false);

						setAutoLogin(context, false);
						setConnectGames(context, false);
					}
				});
				break;
		}
	}

	private void setButtonsDisconnected() {

		signInButton.setVisibility(View.VISIBLE);
		signInButton.setEnabled(true);

		signOutButton.setVisibility(View.GONE);

	}

	/**
	 * Disabling sign-in keeps a second click from starting another sign-in while a connection is
	 * in progress.
	 */
	private void setDriveButtonsConnecting() {

		signInButton.setEnabled(false);

		signInButton.setVisibility(View.VISIBLE);
		signOutButton.setVisibility(View.GONE);

		zalohaDrive_btn_zalohovat.setVisibility(View.GONE);
		zalohaDrive_btn_obnovit.setVisibility(View.GONE);

		zalohovatNastaveni.setVisibility(View.GONE);

		zalohaDriveInfo.setText(R.string.servis_zaloha_pripojuji);

	}

	/**
	 * Disables sign-out and the backup controls while a backup or restore runs, so no second
	 * transfer can start. The completion posts call this again with false.
	 */
	private void setDriveButtonsBackUp(boolean start) {

		boolean enabled = !start;
		signOutButton.setEnabled(enabled);
		zalohaDrive_btn_zalohovat.setEnabled(enabled);
		zalohaDrive_btn_obnovit.setEnabled(enabled);
		zalohovatNastaveni.setEnabled(enabled);

	}

	/**
	 * Posted through handler because it is also called from Drive callbacks. It re-enables
	 * sign-in, which setDriveButtonsConnecting disabled. Connected only swaps the sign buttons,
	 * while disconnected also hides the backup controls and shows the not-connected text.
	 */
	private void setDriveButtons(boolean pripojeno) {
		handler.post(new Runnable() {
			@Override
			public void run() {

				signInButton.setEnabled(true);

				if (pripojeno) {
					signInButton.setVisibility(View.GONE);
					signOutButton.setVisibility(View.VISIBLE);
				} else {
					signInButton.setVisibility(View.VISIBLE);
					signOutButton.setVisibility(View.GONE);

					zalohaDrive_btn_zalohovat.setVisibility(View.GONE);
					zalohaDrive_btn_obnovit.setVisibility(View.GONE);

					zalohovatNastaveni.setVisibility(View.GONE);

					zalohaDriveInfo.setText(R.string.servis_zaloha_nepripojeno);

				}

			}
		});

	}

	/**
	 * Always returns four entries in the fixed order collection, sequences, BJZ, settings, and any
	 * entry may be null. In this class it is called only from executor tasks.
	 */
	private ArrayList<File> getBackupFiles() {

		ArrayList<File> fileList = new ArrayList<>();
		fileList.add(helper.getZalohaFile("zaloha-sbirka.xml"));
		fileList.add(helper.getZalohaFile("zaloha-postupky.xml"));
		fileList.add(helper.getZalohaFile("zaloha-bjz.xml"));
		fileList.add(helper.getZalohaFile("zaloha-settings.xml"));

		return fileList;

	}

	/**
	 * A null collection entry shows the open-error text and hides restore. A count of "0 " with
	 * note "?" shows that no backup exists. Otherwise the text combines the collection file date,
	 * its count and note, the sequences and BJZ counts, and the settings file date or "?" when
	 * that file is absent.
	 */
	private void fillBackupInfo(ArrayList<File> files) {

		runOnUiThread(() -> {

			zalohaDrive_btn_zalohovat.setVisibility(View.VISIBLE);
			zalohovatNastaveni.setVisibility(View.VISIBLE);

			File fSbirkaFile = files.get(0);

			CharSequence info;

			if (files.get(0) != null) {

				Pair<String, String> pocetSbirka = zaznamuZDescr(fSbirkaFile);
				Pair<String, String> pocetPostupka = zaznamuZDescr(files.get(1));
				Pair<String, String> pocetBjz = zaznamuZDescr(files.get(2));
				String datumNastaveni;
				if (files.size() < 4 || files.get(3) == null) {
					datumNastaveni = "?";
				} else {
					datumNastaveni = Utils.formatujDatumCasDb(
							files.get(3).getModifiedDate().getValue(), true);
				}

				// This check relies on the count text starting with the number and a space, as the
				// "0 " fallback from zaznamuZDescr does.
				if (pocetSbirka.first.startsWith("0 ") && pocetSbirka.second.equals("?")) {

					zalohaDrive_btn_obnovit.setVisibility(View.GONE);
					info = getText(R.string.servis_zaloha_zadna_zaloha);

				} else {

					info = getResources().getString(R.string.servis_zaloha_posledni_zaloha,
							Utils.formatujDatumCasDb(fSbirkaFile.getModifiedDate().getValue(),
									true), pocetSbirka.first, pocetSbirka.second, pocetPostupka.first,
							pocetBjz.first, datumNastaveni);

					zalohaDrive_btn_obnovit.setVisibility(View.VISIBLE);

				}


			} else {

				zalohaDrive_btn_obnovit.setVisibility(View.GONE);
				info = getText(R.string.servis_zaloha_chyba_otvirani);

			}

			zalohaDriveInfo.setText(info);

		});

	}

	/**
	 * The Drive description is read as "count;note". For example, "152;abc" gives the plural text
	 * for 152 and "abc", and "7" gives 7 and "?". A null, empty or "0;" description gives count 0
	 * through the plural resource, while a null file returns the literal "0 " with "?". A
	 * non-numeric count makes Integer.parseInt throw NumberFormatException, which is not caught
	 * here.
	 */
	private Pair<String, String> zaznamuZDescr(File fSbirkaFile) {

		String description;
		int iPocetZnamek;

		if (fSbirkaFile == null) {
			return new Pair<>("0 ", "?");
		}

		String sPocetZnamek, datumKopieAPoznamka = "?";

		if (fSbirkaFile.getDescription() == null || fSbirkaFile.getDescription().equals("0;") ||
				fSbirkaFile.getDescription().equals("")) {
			iPocetZnamek = 0;
		} else {

			description = fSbirkaFile.getDescription();

			String[] items = description.split(";");
			iPocetZnamek = Integer.parseInt(items[0]);
			if (items.length > 1) {
				datumKopieAPoznamka = items[1];
			}

		}

		sPocetZnamek = getResources().getQuantityString(R.plurals.servis_zaloha_polozek,
				iPocetZnamek, iPocetZnamek);
		return new Pair<>(sPocetZnamek, datumKopieAPoznamka);
	}

	/**
	 * Left empty: this screen does nothing on location updates.
	 */
	@Override
	protected void onLocationUpdate() {

	}

	/**
	 * An empty grantResults, as when the request is interrupted, counts as a denial and shows the
	 * toast. A granted data request starts both the data update and the image download.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Toast toast;

		switch (requestCode) {
			case REQUEST_WRITE_STORAGE_AKT_OBR: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					updateImages();

				} else {
					toast = Toast.makeText(this, "The app was not allowed to write to your " +
							"storage. Hence, it cannot function properly. Please consider " +
							"granting it this permission", Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			}
			case REQUEST_POST_NOTIFICATIONS_AKT_OBR: {

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					updateImages();

				} else {
					toast = Toast.makeText(this, "The app was not allowed to show " +
							"notifications. Hence, it cannot function properly. Please consider " +
							"granting it this permission", Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			}
			case REQUEST_POST_NOTIFICATIONS_AKT_DATA: {

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					updateData();
					updateImages();

				} else {
					toast = Toast.makeText(this, "The app was not allowed to show " +
							"notifications. Hence, it cannot function properly. Please consider " +
							"granting it this permission", Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			}
		}

	}

	/**
	 * Needs a network connection. The buttons are disabled before the running check, so when a
	 * download is already running the method returns without registering a receiver, and the
	 * buttons stay disabled until a later call gets a FINISHED result.
	 */
	private void updateImages() {

		boolean internet = NetworkConnectivity.isNetworkAvailable(context, false);
		if (!internet) {
			showMessage(R.string.chyba_neni_internet);
			return;
		}

		bStahnoutObrazky.setEnabled(false);
		bSmazatObrazky.setEnabled(false);
		showMessage(R.string.stahovani_na_pozadi);

		if (WorkerImagesUpdate.isRunning()) {
			return;
		}

		WorkerResultReceiver resultReceiver = new WorkerResultReceiver(new Handler());
		resultReceiver.setReceiver((resultCode, resultData) -> {

			// Only WorkerImagesUpdate.FINISHED is handled. Result 0 is success and carries new_version; 1 and 2 are
			// errors. Any other value shows nothing, but the buttons are still re-enabled.
			if (resultCode == WorkerImagesUpdate.FINISHED) {

				if (resultData != null) {

					int success = resultData.getInt("result");
					String sMessage;

					switch (success) {
						case 0:

							int version = resultData.getInt("new_version");
							verzeObrApp.setText(String.valueOf(version));

							sMessage = getString(R.string.stazeni_obrazku_dokonceno);
							showMessage(sMessage);
							break;
						case 1:
							sMessage = getString(R.string.stazeni_obrazku_chyba);
							showMessage(sMessage);
							break;
						case 2:
							sMessage = getString(R.string.stazeni_obrazku_chyba_2);
							showMessage(sMessage);
							break;
					}

				}

				bStahnoutObrazky.setEnabled(true);
				bSmazatObrazky.setEnabled(true);
			}
		});

		WorkerImagesUpdate.enqueueDataUpdate(this, resultReceiver, 1, false);

	}

	/**
	 * When a data update is already running, the button is disabled and only a message is shown.
	 * Otherwise a cancelable progress dialog is opened, so the user can dismiss it while the
	 * worker goes on. The button is re-enabled only when FINISHED arrives.
	 */
	private void updateData() {

		boolean internet = NetworkConnectivity.isNetworkAvailable(context, false);

		if (!internet) {
			showMessage(R.string.chyba_neni_internet);
			return;
		}

		if (WorkerDataUpdate.isRunning()) {

			bAktualizovatData.setEnabled(false);
			showMessage(R.string.aktualizace_aktualizuji_databazi);
			return;
		}


		bAktualizovatData.setEnabled(false);

		final AlertDialog pd = showProgressDialog(R.string.aktualizace_aktualizuji_databazi);
		pd.setCancelable(true);

		WorkerResultReceiver resultReceiver = new WorkerResultReceiver(new Handler());
		resultReceiver.setReceiver((resultCode, resultData) -> {

			// Only WorkerDataUpdate.FINISHED is handled, and the new version is shown only on success.
			if (resultCode == WorkerDataUpdate.FINISHED) {

				if (resultData != null) {

					boolean success = resultData.getBoolean("result");
					int version = resultData.getInt("new_version");

					String sMessage;
					if (success) {
						sMessage = getString(R.string.aktualizace_db_dokoncena);
						verzeDatApp.setText(String.valueOf(version));
					} else {
						sMessage = getString(R.string.aktualizace_db_chyba);
					}

					showMessage(sMessage);

				}

				dismissProgressDialog(pd);
				bAktualizovatData.setEnabled(true);

			}
		});

		WorkerDataUpdate.enqueueDataUpdate(this, resultReceiver);

	}


}
