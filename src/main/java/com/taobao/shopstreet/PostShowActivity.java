/*
 * Composes a post of up to three photos plus text, with optional sharing to three partner
 * networks. Each photo slot is filled from the camera (via a temporary file) or the gallery
 * through activity results. Each picture is shrunk on decode and rotated upright from its EXIF
 * orientation. BaseActivity's task mechanism runs runTask and then onTaskDone, with the field
 * action choosing what they do: 0 fetches the share-binding status, 1 sends the post. Sending
 * first asks for the ids of the bound shop, then uploads each photo as a multipart request and
 * finally submits the post. Tapping a share icon toggles it, but selecting one first needs a
 * successful binding status, and an unbound partner gets a dialog that leads to the binding
 * screen.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.taobao.shopstreet.api.BindStatusRequest;
import com.taobao.shopstreet.api.BindStatusResponse;
import com.taobao.shopstreet.api.PostRequest;
import com.taobao.shopstreet.api.ShareStatus;
import com.taobao.shopstreet.api.ShareStatusRequest;
import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.util.ShareUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostShowActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private Button sendButton;
	private EditText contentEdit;

	/**
	 * photoViews and photos are parallel arrays indexed by slot minus one; a null in photos marks
	 * an empty slot.
	 */
	private ImageView[] photoViews;
	int photoCount = 3;
	Bitmap[] photos;

	/**
	 * If EXIF cannot be read, orientation stays 0 and the bitmap is only copied with no rotation.
	 * -270 turns the picture the same way as 90 and -450 the same way as 270, so ROTATE_90,
	 * ROTATE_180 and ROTATE_270 become turns of 90, 180 and 270 degrees.
	 */
	private Bitmap rotateByExif(final Bitmap original, String fileName) {
		int orientation = 0;
		try {
			ExifInterface exifReader = new ExifInterface(fileName);
			orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int degree = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			degree = -270;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			degree = -180;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			degree = -450;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		final Bitmap rotated = Bitmap.createBitmap(original, 0, 0,
				original.getWidth(), original.getHeight(), matrix, true);

		return rotated;
	}
	
	private void initViews() {
		setContentView(R.layout.post_show);

		backButton = (Button) findViewById(R.id.button_back_post_show);
		sendButton = (Button) findViewById(R.id.button_send_post_show);
		contentEdit = (EditText) findViewById(R.id.post_show_edittext);

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		ImageView photo1 = (ImageView) findViewById(R.id.post_show_image1);
		ImageView photo2 = (ImageView) findViewById(R.id.post_show_image2);
		ImageView photo3 = (ImageView) findViewById(R.id.post_show_image3);

		photo1.setOnClickListener(this);
		photo2.setOnClickListener(this);
		photo3.setOnClickListener(this);

		photoViews = new ImageView[photoCount];
		photoViews[0] = photo1;
		photoViews[1] = photo2;
		photoViews[2] = photo3;

		photos = new Bitmap[photoCount];

		rrShareView = (ImageView) findViewById(R.id.imageview_rr_share);
		qqShareView = (ImageView) findViewById(R.id.imageview_qq_share);
		weiboShareView = (ImageView) findViewById(R.id.imageview_weibo_share);

		rrShareView.setOnClickListener(this);
		qqShareView.setOnClickListener(this);
		weiboShareView.setOnClickListener(this);

		// Opens the picker for slot 1 straight away when the screen appears.
		showPhotoDialog(1, false);
	}

	private void showPhotoDialog(int position, boolean containPhoto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int dialogArray = containPhoto ? R.array.dialog_post_show
				: R.array.dialog_post_show_empty;
		builder.setTitle(R.string.common_dialog_title).setItems(dialogArray,
				new PhotoPickListener(this, position));
		builder.show();
	}

	/**
	 * A null intent means the camera wrote the temporary file that PhotoPickListener handed it.
	 * Otherwise the gallery URI is resolved to a file path through the media store's DATA column.
	 * An intent with no URI leaves picPath null and nothing is loaded.
	 */
	private void loadPhoto(Intent data, int position) {
		String picPath = null;
		if (data == null) {
			picPath = new File(Environment.getExternalStorageDirectory()
					+ "/loveStreetTemp/photo.tmp")
					.getAbsolutePath();
		} else {
			Uri picUri = data.getData();

			if (picUri != null) {
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(picUri,
						new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				cursor.moveToFirst();
				picPath = cursor.getString(0);
			}

		}
		if (picPath != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first decode reads only the bounds. The larger of the two bounds-to-500 ratios
			// is then multiplied by 5 to give the sample size. For example, 600x400 bounds give
			// 1.2 and 0.8, so the sample size is 6; 80x60 bounds give 0.16*5 = 0.8, which
			// truncates to 0 and is raised to 1.
			opt.inJustDecodeBounds = true;
			opt.inSampleSize = 5;
			BitmapFactory.decodeFile(picPath, opt);
			float widthScan = (float) opt.outHeight / (float) 500;
			float heightScan = (float) opt.outWidth / (float) 500;
			if (widthScan > heightScan) {
				opt.inSampleSize = (int) (widthScan * 5);
			} else {
				opt.inSampleSize = (int) (heightScan * 5);
			}
			if (opt.inSampleSize < 1) {
				opt.inSampleSize = 1;
			}
			opt.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(picPath, opt);
			if (bmp != null) {
				bmp = rotateByExif(bmp, picPath);
			}

			// position is 1-based, so slots 1 to 3 map to indices 0 to 2.
			if (bmp != null && position <= photoCount) {
				photos[position - 1] = bmp;
				photoViews[position - 1].setImageBitmap(bmp);
			}
		}

	}

	/**
	 * Uploads filled slots in order as lossless PNG and stops at the first failed upload. With
	 * every slot empty it returns true, but the send button already refuses that case.
	 */
	private boolean uploadPhotos(long PKID, long shopId) {
		for (int i = 0; i < photoCount; i++) {
			Bitmap bitmap = photos[i];
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				if (!uploadPhoto(baos.toByteArray(), PKID, shopId)) {
					return false;
				}
			}

		}

		return true;
	}
	
	/**
	 * Returns true only when the server's JSON has isSuccess true. Network errors, unparsable
	 * replies and a missing field all give false. An encoding failure while adding text fields is
	 * ignored, and the request goes out with the fields added so far.
	 */
	private boolean uploadPhoto(byte[] data, long PKID, long shopId) {
		boolean retval = false;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Through the JVM's proxy setting, which DefaultHttpClient alone ignores.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
				httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

		String url = getString(R.string.love_base_url) + "/ajax/upload_pic.do?_input_charset=utf-8";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();
		try {
			reqEntity.addPart(new FormBodyPart(
					"fieldId", new StringBody(Long.toString(PKID))));
			reqEntity.addPart(new FormBodyPart(
					"iid", new StringBody(Long.toString(shopId))));
			reqEntity.addPart(new FormBodyPart(
					"sid", new StringBody(UserSession.getSid())));
			reqEntity.addPart(new FormBodyPart(
					"_tb_token_", new StringBody(ShopTokenManager.getToken())));
		} catch (UnsupportedEncodingException e) {
		}
		ByteArrayBody cbFile = new ByteArrayBody(data,
				"show.png");
		
		
		reqEntity.addPart("Filedata", cbFile);
		httpPost.setEntity(reqEntity);
		// The token is sent both as the _tb_token_ form field and as a cookie of the same name.
		httpPost.setHeader("Cookie", "_tb_token_=" + ShopTokenManager.getToken());

		try {
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				String json = EntityUtils.toString(response.getEntity());
				JSONObject jsonObj = new JSONObject(json);
				retval = jsonObj.optBoolean("isSuccess");
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}

		return retval;
	}

	private int action; // 0: 获取分享绑定状态
						// 1: 发送Post单据

	@Override
	protected boolean runTask() {
		boolean retval = false;

		switch (action) {
		case 0: {
			retval = fetchShareStatus();
			break;
		}
		case 1: {
			retval = sendPost();
			break;
		}
		}

		return retval;

	}

	@Override
	protected void onTaskDone() {
		// For action 1 the field is reset to 0, so later share-icon taps fetch status again rather
		// than resend.
		switch (action) {
		case 0: {
			checkShareBinding();
			break;
		}

		case 1: {
			action = 0;
			sendButton.setClickable(true);
			// fetch post result and show
			if (postResult != null && postResult.isSuccess()) {
				Toaster.showToast("发布成功");
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			} else {
				// sending failed;
				String msg = null;
				if (postResult != null) {
					msg = postResult.getMsg();
				}
				if (msg == null || msg.length() == 0) {
					msg = "出了点小差错，请重试~";
				}
				Toaster.showToast(msg);
			}

			break;
		}

		}
	}

	/**
	 * Stores whatever the call returns, including a failed status. checkShareBinding ignores a
	 * status that did not succeed, and onClick only fetches while shareStatus is null.
	 */
	private boolean fetchShareStatus() {
		boolean retval = false;

		ShareStatusRequest request = new ShareStatusRequest();
		request.setSidRequired(true);
		ApiClient apiCall = new ApiClient(ShopStreetApp.instance, null, request);

		shareStatus = (ShareStatus) apiCall.send((byte[]) null);
		if (shareStatus != null && shareStatus.isSuccess()) {
			retval = true;
		}

		return retval;
	}

	/**
	 * Always returns true. postResult is assigned only when both the bind lookup and every photo
	 * upload succeed, so otherwise onTaskDone sees its earlier value, which is null until a send
	 * reaches the post step.
	 */
	private boolean sendPost() {
		// fetch the ids needed for the upload, then upload photos and the post
		BindStatusRequest bindRequest = new BindStatusRequest();
		bindRequest.setTokenRequired(true);
		bindRequest.setSidRequired(true);

		// One client is reused for both calls by swapping its helper; the bind step's fieldId and
		// shopId feed both the uploads and the post.
		ApiClient apiCall = new ApiClient(ShopStreetApp.instance, null, null);
		apiCall.setHelper(bindRequest);
		BindStatusResponse bindStatus = (BindStatusResponse) apiCall.send((byte[]) null);
		if (bindStatus != null && bindStatus.isSuccess()) {
			// upload photo
			boolean uploaded = uploadPhotos(bindStatus.fieldId, bindStatus.shopId);

			if (uploaded) {
				// upload post
				PostRequest postRequest = new PostRequest();
				postRequest.setTokenRequired(true);
				postRequest.setSidRequired(true);
				postRequest.setFieldId(bindStatus.fieldId);
				postRequest.setShopId(bindStatus.shopId);
				postRequest.setContent(contentEdit.getText().toString());
				// Carries the current selection of each share icon, which onClick can toggle off
				// after binding.
				postRequest.setShareRenren(rrBound);
				postRequest.setShareQzone(qqBound);
				postRequest.setShareSina(weiboBound);

				apiCall.setHelper(postRequest);
				postResult = apiCall.send((byte[]) null);
			}

		}

		return true;
	}

	// ////////////////////////////////////////////////////////////////////////
	// 分享部分
	private ImageView rrShareView;
	private ImageView qqShareView;
	private ImageView weiboShareView;
	/**
	 * Whether the user currently has sharing to that partner selected, not only whether the
	 * account is linked.
	 */
	private boolean rrBound;
	private boolean qqBound;
	private boolean weiboBound;
	private boolean bound = false;
	private ShareStatus shareStatus;
	private ApiResult2 postResult;
	private String partnerName;
	private String bindMessage;
	/**
	 * Set by checkShareBinding for an unlinked partner and passed to BindPartnerActivity by
	 * BindClickListener.
	 */
	String bindUrl;
	int shareTarget; // 3: 人人 4: 新浪微博 7: QQ空间
	
	/**
	 * Acts only on a successful status. For the partner in shareTarget, a linked account selects
	 * its icon; an unlinked one records the bind URL and asks the user to bind. For any other
	 * shareTarget, bound keeps its previous value.
	 */
	private void checkShareBinding() {
		if (shareStatus != null && shareStatus.isSuccess()) {

			switch (shareTarget) {
			case 3:
				bound = shareStatus.renrenLinked;
				if (bound) {
					rrShareView
							.setImageResource(R.drawable.logo_rr_share_selected);
					rrBound = true;
				} else {
					bindUrl = ShareUrls.renrenBindUrl();
				}
				break;
			case 4:
				bound = shareStatus.weiboLinked;
				if (bound) {
					weiboShareView
							.setImageResource(R.drawable.logo_weibo_share_selected);
					weiboBound = true;
				} else {
					bindUrl = ShareUrls.sinaBindUrl();
				}
				break;
			case 7:
				bound = shareStatus.qqLinked;
				if (bound) {
					qqShareView
							.setImageResource(R.drawable.logo_qq_share_selected);
					qqBound = true;
				} else {
					bindUrl = ShareUrls.qzoneBindUrl();
				}
				break;
			}

			if (!bound) {
				showBindDialog();
			}
		}
	}

	private void showBindDialog() {
		// QQ Zone is described as a QQ account; other partners use partnerName for both the
		// account and the friends.
		if (shareTarget == 7) {
			bindMessage = "你还没有绑定QQ账户,绑定后方便分享给" + partnerName + "好友哦!";
		} else {
			bindMessage = "你还没有绑定" + partnerName + "账户,绑定后方便分享给" + partnerName
					+ "好友哦!";
		}
		new AlertDialog.Builder(this).setTitle(partnerName)
				.setMessage(bindMessage)
				.setPositiveButton("立即绑定", new BindClickListener(this))
				.setNegativeButton(R.string.cancel, new BindCancelListener(this))
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled camera or picker leaves the
		// slot unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// requestCode 0~2: photos 1~3, a null result reads the temporary photo file
			case 0: {
				// Camera requests: a result without a URI means the photo is in the temporary
				// file, so loadPhoto gets null and reads that file.
				loadPhoto(data != null && data.getData() != null ? data : null, 1);
				break;
			}
			case 1: {
				loadPhoto(data != null && data.getData() != null ? data : null, 2);
				break;
			}
			case 2: {
				loadPhoto(data != null && data.getData() != null ? data : null, 3);
				break;
			}
			// requestCode 3~5: photos 1~3, only handled with result data
			case 3: {
				if (data != null) {
					loadPhoto(data, 1);
				}
				break;
			}
			case 4: {
				if (data != null) {
					loadPhoto(data, 2);
				}
				break;
			}
			case 5: {
				if (data != null) {
					loadPhoto(data, 3);
				}
				break;
			}
			// requestCode 10: partner binding result
			case 10: {
				// Also marks the partner linked in the cached shareStatus, so a later tap after
				// deselecting selects it without another dialog.
				if (data.getBooleanExtra("bind_success", false)) {
					Toaster.showToast("绑定成功！");
					bound = true;
					switch (shareTarget) {

					case 3:
						rrShareView
								.setImageResource(R.drawable.logo_rr_share_selected);
						shareStatus.renrenLinked = true;
						rrBound = true;
						break;
					case 4:
						weiboShareView
								.setImageResource(R.drawable.logo_weibo_share_selected);
						shareStatus.weiboLinked = true;
						weiboBound = true;
						break;
					case 7:
						qqShareView
								.setImageResource(R.drawable.logo_qq_share_selected);
						shareStatus.qqLinked = true;
						qqBound = true;
						break;
					}
				}

				break;
			}
			}
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_show_image1:
			showPhotoDialog(1, photos[0] != null);
			break;
		case R.id.post_show_image2:
			showPhotoDialog(2, photos[1] != null);
			break;
		case R.id.post_show_image3:
			showPhotoDialog(3, photos[2] != null);
			break;
		case R.id.imageview_rr_share:
			shareTarget = 3;
			partnerName = getString(R.string.partner_renren);
			// An already selected icon is just turned off locally. Otherwise the status is fetched
			// once through startTask, with action at 0, and checked again on later taps.
			if (rrBound) {
				rrShareView.setImageResource(R.drawable.logo_rr_share);
				rrBound = false;
			} else {
				if (shareStatus == null) {
					startTask();
				} else {
					checkShareBinding();
				}
			}
			break;
		case R.id.imageview_qq_share:
			shareTarget = 7;
			partnerName = getString(R.string.partner_qzone);
			if (qqBound) {
				qqShareView.setImageResource(R.drawable.logo_qq_share);
				qqBound = false;
			} else {
				if (shareStatus == null) {
					startTask();
				} else {
					checkShareBinding();
				}
			}
			break;
		case R.id.imageview_weibo_share:
			shareTarget = 4;
			partnerName = getString(R.string.partner_sina);
			if (weiboBound) {
				weiboShareView.setImageResource(R.drawable.logo_weibo_share);
				weiboBound = false;
			} else {
				if (shareStatus == null) {
					startTask();
				} else {
					checkShareBinding();
				}
			}
			break;
		case R.id.button_back_post_show:
			finish();
			break;
		case R.id.button_send_post_show:
			// upload post info
			if (photos[0] != null || photos[1] != null || photos[2] != null) {
				action = 1;
				startTask();
				sendButton.setClickable(false);
			} else {
				Toaster.showToast(R.string.post_show_no_photo);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * The photo dialog of slot position (1-3): 0 takes a photo with the camera into the temporary
	 * file (request position-1), 1 picks one from the gallery (request position+2), 2 removes it.
	 */
	static class PhotoPickListener implements DialogInterface.OnClickListener {
		private final PostShowActivity activity;
		private final int position;

		PhotoPickListener(PostShowActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: {
				File photo = new File(Environment.getExternalStorageDirectory()
						+ "/loveStreetTemp/photo.tmp");
				// Creates the temporary folder so the camera app can write the file given as
				// EXTRA_OUTPUT.
				photo.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				activity.startActivityForResult(intent, position - 1);
				break;
			}
			case 1:
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), position + 2);
				break;
			case 2:
				// Clears the slot so sending and the dialog's choices treat it as empty again.
				activity.photos[position - 1] = null;
				activity.photoViews[position - 1].setImageDrawable(null);
				break;
			}
		}
	}

	/** "Bind now": opens the partner's sign-in page (request 10). */
	static class BindClickListener implements DialogInterface.OnClickListener {
		private final PostShowActivity activity;

		BindClickListener(PostShowActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Passes the partner code (3, 4 or 7) so onActivityResult's request-10 branch and the
			// binding screen deal with the same partner.
			Intent intent = new Intent(activity, BindPartnerActivity.class);
			intent.putExtra("URL", activity.bindUrl);
			intent.putExtra("partner_id", activity.shareTarget);
			activity.startActivityForResult(intent, 10);
		}
	}

	/**
	 * Only closes the dialog; the share icon stays unselected.
	 */
	static class BindCancelListener implements DialogInterface.OnClickListener {
		BindCancelListener(PostShowActivity activity) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
