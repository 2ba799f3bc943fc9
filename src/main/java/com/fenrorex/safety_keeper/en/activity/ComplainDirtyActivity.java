/*
 * Lets the user attach a photo to a complaint and submits it in two steps. The photo comes either
 * from the camera, after a runtime permission check, written into a file whose path is kept in
 * imagePath, or from the gallery, whose content URI is resolved back to a file path; either way
 * the preview is loaded and the submit button is shown. Submitting first registers the complaint
 * with fields taken from the launching intent. Only if the server accepts it is the photo
 * downscaled and uploaded as multipart form data keyed by the returned cpNo. imagePath is the
 * state shared by these steps and is kept across activity recreation through the saved instance
 * state.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import app.helper.DataUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.resources.IdRes;
import app.resources.LayoutRes;

import app.route.RouteApiClient;

import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class ComplainDirtyActivity extends com.fenrorex.safety_keeper.en.component.BaseActivity implements View.OnClickListener {
	private final String logTag = this.getClass().getSimpleName();
	/**
	 * Camera results and permission requests both use 200; they never clash because they arrive
	 * through separate callbacks, onActivityResult and onRequestPermissionsResult.
	 */
	private final int cameraRequestCode = 200;
	private final int permissionRequestCode = 200;
	private final int galleryRequestCode = 300;
	/**
	 * Absolute file path of the current photo; it is set to null after a cancelled or failed
	 * result, which makes a later submit show the image path error toast.
	 */
	private String imagePath;
	/**
	 * Made visible only in onActivityResult, once a photo has been obtained.
	 */
	private Button submitButton;
	private ImageView previewImage = null;

	public ComplainDirtyActivity() {
		super(LayoutRes.activity_complain_dirty);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitleText("Report a complaint");
		findViewById(IdRes.btn_camera).setOnClickListener(this);
		findViewById(IdRes.btn_gallery).setOnClickListener(this);

		submitButton = findViewById(IdRes.btn_submit);
		submitButton.setOnClickListener(this);
		previewImage = findViewById(IdRes.iv_preview);
	}

	@Override
	public void release() {
	}

	@Override
	public void afterResume() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app writes to imagePath while this activity may be destroyed and recreated,
		// so the path is saved here for the camera result to find the file afterwards.
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onActivityResult for the camera relies on this restored path, because it does not read
		// the result intent for that request.
		imagePath = savedInstanceState.getString("imagePath");
	}

	/**
	 * Picks a folder, builds a .jpg path named by a millisecond timestamp, and asks a camera app
	 * to write the full-size photo there through EXTRA_OUTPUT.
	 */
	private void launchCamera() {

		try {
			// Removes older files from the capture folders before the new path is made.
			clearCaptureFolders();
			File fileDir;
			int sdk = Build.VERSION.SDK_INT;
			// API 30 and above use the app-specific pictures folder; older versions use a folder
			// at the root of shared external storage.
			if (sdk >= 30) {
				fileDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/safetykeeper");

			} else {
				fileDir = new File(Environment.getExternalStorageDirectory().
						getAbsolutePath() + "/safetykeeper");
			}


			// Creates the folder, including any missing parents, on first use.
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			imagePath = fileDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
			File file = new File(imagePath);
			Uri outputFileUri;
			if (sdk >= 24) {
				outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
			} else {
				outputFileUri = Uri.fromFile(file);
			}


			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);


			// Gives the camera app write access to the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, cameraRequestCode);
		} catch (NullPointerException ne) {
			CSLog.e(logTag, "null data error 191");
			Toast.makeText(getApplicationContext(), "error [192]", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			CSLog.e(logTag, "error log");
			Toast.makeText(getApplicationContext(), "error [196]", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Queries the content resolver for the DATA column of the URI's first row; it returns null
	 * when the cursor is null, empty or lacks that column, and the cursor is closed in finally on
	 * every path.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0) {
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CSLog.d(logTag, "resultCode :: " + resultCode + " , "
						+ requestCode + " : " + data + " : " + imagePath);
		// Only an OK result touches the preview; cancelled and other results clear imagePath.
		if (resultCode == Activity.RESULT_OK) {
			// The camera result's data is not used, because the photo is already in the file at
			// imagePath set by launchCamera.
			if (requestCode == cameraRequestCode) {
				Glide.with(previewImage.getContext())
						.load(imagePath)
						.dontAnimate()
						.into(previewImage);

				submitButton.setVisibility(View.VISIBLE);
			} else if (requestCode == galleryRequestCode) {
				// The gallery URI is turned into a file path, which can be null; Glide is asked to
				// load it either way.
				imagePath = getRealPathFromUri(this, data.getData());
				Glide.with(previewImage.getContext())
						.load(imagePath)
						.dontAnimate()
						.into(previewImage);
				submitButton.setVisibility(View.VISIBLE);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			imagePath = null;
		} else {
			imagePath = null;
		}
	}

	@Override
	public void onAppBackKey(View v) {
		// Both back routes show the same confirmation; only button id 100 from the dialog closes
		// the screen, and any other choice keeps the report open.
		selectionDialog.showChoiceDialog("Are you want to cancel the report?");
		selectionDialog.setListener(
				new TrainSelectDialog.OnResultListener() {
					@Override
					public void onResult(DialogInterface dlg, int btnId, Object result) {
						if (btnId == 100) {
							finish();
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Same confirmation as onAppBackKey; super is not called, so a system back press never
		// finishes the screen directly.
		selectionDialog.showChoiceDialog("Are you want to cancel the report?");
		selectionDialog.setListener(
				new TrainSelectDialog.OnResultListener() {
					@Override
					public void onResult(DialogInterface dlg, int btnId, Object result) {
						if (btnId == 100) {
							finish();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {

		// The camera needs runtime permissions first; if any is missing, they are requested with
		// code 200 and onRequestPermissionsResult launches the camera once all are granted.
		if (v.getId() == IdRes.btn_camera) {
			// Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; earlier versions need both
			// external storage permissions as well as CAMERA.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
						checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {
					String perm[] = {Manifest.permission.READ_MEDIA_IMAGES,
							Manifest.permission.CAMERA};
					requestPermissions(perm, 200);
				}
			} else {
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
						checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
						checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {
					String perm[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA};
					requestPermissions(perm, 200);
				}

			}

		} else if (v.getId() == IdRes.btn_gallery) {
			// The gallery picker starts without a permission check here, and its result comes back
			// under galleryRequestCode.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photoPickerIntent, galleryRequestCode);
		} else if (v.getId() == IdRes.btn_submit) {

			submitComplaint();
		}
	}

	/**
	 * Deletes plain files, not subfolders, directly inside two folders on shared external storage;
	 * listFiles returns null when a folder is missing or unreadable, and that folder is then
	 * skipped.
	 */
	private void clearCaptureFolders() {
		{
			File fileDir = new File(Environment.getExternalStorageDirectory().
					getAbsolutePath() + "/safetykeeper");
			File[] listFiles = fileDir.listFiles();
			if (listFiles != null) {
				int listSize = listFiles.length;
				for (int i = 0; i < listSize; i++) {
					if (listFiles[i].isFile()) {
						listFiles[i].delete();
					}
				}
			}
		}
		{
			File fileDir = new File(Environment.getExternalStorageDirectory().
					getAbsolutePath() + "/DCIM/.thumbnails");
			File[] listFiles = fileDir.listFiles();
			if (listFiles != null) {
				int listSize = listFiles.length;
				for (int i = 0; i < listSize; i++) {
					if (listFiles[i].isFile()) {
						listFiles[i].delete();
					}
				}
			}
		}

	}

	/**
	 * Registers the complaint, then uploads the photo only after the server accepts it; the
	 * loading dialog stays up until one of the outcome branches dismisses it.
	 */
	private void submitComplaint() {
		loadingDialog.showLoading();
		String userPhone = getIntent().getStringExtra("userPhone");
		String trainC = getIntent().getStringExtra("trainC");
		String cate1Cd = getIntent().getStringExtra("cate1Cd");
		String cate2Cd = getIntent().getStringExtra("cate2Cd");
		String lineCode = getIntent().getStringExtra("lineNumCd");

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// Hashtable rejects null values with NullPointerException, so every extra read above must
		// be present in the launching intent.
		params.put("userPhone", userPhone);
		params.put("osType", "A");
		params.put("trainC", trainC);
		params.put("cate1Cd", cate1Cd);
		params.put("cate2Cd", cate2Cd);
		params.put("lineNumCd", lineCode);
		// Lines 5 to 8 use server 1 and other lines use server 0. The same choice selects the
		// upload URL below.
		int apiLocale = DataUtil.isMidRangeCode(lineCode) ? 1 : 0;
		// API number 2000 goes to the server chosen above, and the outcome arrives through
		// onResult or onError.
		new RouteApiClient().requestApi(apiLocale, 2000, params, new RouteApiClient.ResultListener() {

			@Override
			public void onResult(int key, int action, Object extras) {
				try {
					JSONObject jo = (JSONObject) extras;
					CSLog.d(logTag, "complain onAction: " + key + " , " + action + " , " + extras);
					// isSameCp true means the server rejected the complaint and supplies
					// invalidMsg for the dialog; a missing key throws JSONException and lands in
					// the catch below.
					boolean isInvalid = (boolean) jo.get("isSameCp");
					if (isInvalid) {
						selectionDialog.showMessageDialog((String) jo.get("invalidMsg"));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
							}
						});
					} else {
						// The complaint is already registered at this point, so this toast appears
						// even if the photo step fails afterwards.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("Complaint Registered");
							}
						});

						// imagePath is null when no photo was taken or the last pick was
						// cancelled.
						if (imagePath == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("Image Path Error");
									loadingDialog.dismiss();
								}
							});
						} else {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// BitmapFactory rounds inSampleSize down to a power of two, so 6 acts
							// as 4: a 4000x3000 photo decodes to about 1000x750, which keeps
							// memory use and upload size down.
							options.inSampleSize = 6;

							Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
							// decodeFile returns null when the file is missing or is not a
							// decodable image.
							if (bitmap == null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("Image Error");
										loadingDialog.dismiss();
									}
								});
							} else {
								//요청성공 후 이미지 업로드
								JSONObject cpJo = (JSONObject) jo.get("complainVO");
								// The upload needs the complaint number; when cpNo is null, no
								// upload request is made.
								if (!cpJo.isNull("cpNo")) {

									String cpNo = cpJo.getString("cpNo");
									String apiUrl = "";
									// This is the same server choice as apiLocale, so the photo
									// goes to the server that registered the complaint.
									if (DataUtil.isMidRangeCode(lineCode)) {
										apiUrl = new RouteApiClient().getServerUrl(1) + "2010.do?cpNo=" + cpNo;
									} else {
										apiUrl = new RouteApiClient().getServerUrl(0) + "2010.do?cpNo=" + cpNo;
									}

									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									// Re-encodes the downsampled bitmap at JPEG quality 100, so
									// the original file bytes are not what is sent.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
									//Create a byte array from ByteArrayOutputStream
									byte[] byte_arr = stream.toByteArray();

									// A single multipart form part named complainImg, with the
									// file name cpNo followed by .jpg.
									RequestBody fileBody = new MultipartBody.Builder()
											.setType(MultipartBody.FORM)
											.addFormDataPart("complainImg", cpNo + ".jpg",
													RequestBody.create(MediaType.parse("image/*"), byte_arr)).build();

									Request request = new Request.Builder()
											.url(apiUrl).post(fileBody)
											.build();

									OkHttpClient httpClient = new OkHttpClient();
									// enqueue runs the call on OkHttp worker threads, so UI
									// changes in the callbacks are posted through runOnUiThread.
									httpClient.newCall(request).enqueue(new Callback() {

										@Override
										public void onFailure(Call call, IOException e) {
											// Handle error
											CSLog.e("HttpFIleUpload", "onFailure: 336 " + e.toString());
											// On a network failure the screen reports it and
											// closes; the complaint itself stays registered.
											runOnUiThread(new Runnable() {

												@Override
												public void run() {

													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showToast("Photo upload failed");
															loadingDialog.dismiss();
														}
													});
													finish();
												}
											});

										}

										@Override
										public void onResponse(Call call, Response response) throws IOException {
											// Handle success
											final boolean uploaded = response.isSuccessful();
											// string() consumes the whole body, so it cannot be
											// read again after this log line.
											CSLog.d("HttpFIleUpload", "onResponse: " + response.body().string());
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													loadingDialog.dismiss();
													showToast(uploaded ? "Photo upload sucess." : "Photo upload failed");
												}
											});
											finish();

										}
									});
								}

							}
						}
					}
				} catch (JSONException e) {
					// The callback key is put into the message, which shows which request failed
					// to parse.
					selectionDialog.showMessageDialog("json error [" + key + "]");
					CSLog.e(logTag, "exception error log");
				} catch (Exception e) {
					selectionDialog.showMessageDialog("error complain [" + key + "]");
					CSLog.e(logTag, "exception error log");
				}

			}

			@Override
			public void onError(int code, String message) {

				// The registration call itself failed, so loading is hidden and no upload is
				// attempted.
				CSLog.e(logTag, "[" + code + "]" + message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.hideLoading();
						showToast("Complaint registration failed");
					}
				});

			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CSLog.d(logTag, "권한 " + requestCode + " :: " + permissions + "::" + grantResults.length);

		// 200 is the code onClick uses for permission requests; any denied entry stops with a
		// toast, and only a result with no denial starts the camera.
		if (requestCode == 200) {
			// 2. 권한 체크
			ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					// 사용자가 해당 권한을 거부했을때 해주어야 할 동작을 수행합니다.
					Toast.makeText(this, "You must allow permission to use the function.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			launchCamera();
		}

	}
}
