/*
 * Shows a full-screen view of a picture taken from the image pool's memory cache, keyed by the
 * "imageUrl" intent extra, and closes if the picture is not cached. One or two fingers pan or
 * pinch-zoom it through a Matrix, and each touch event keeps the zoom between the fit-to-screen
 * scale and 4 and recentres the picture. A single tap that never moves more than 10 px closes the
 * screen. The save button writes the bitmap as a JPEG on a worker thread, which reports back
 * through the Handler with message 1 (carrying the folder) or 9 (failure).
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageBrowseActivity extends Activity implements Handler.Callback, View.OnClickListener, View.OnTouchListener {
	private ImageView imageView;
	private Button saveButton;
	private ImageHandler imageHandler;
	private String imageUrl;
	/**
	 * Stays true only while a one-finger touch stays within 10 px of where it went down; it is
	 * cleared as soon as a second finger lands.
	 */
	private boolean tapCandidate;
	/**
	 * The matrix applied to the image view; savedMatrix is its copy at the start of the current
	 * gesture, and each move rebuilds matrix from that copy.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * 0 is no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	int touchMode = 0;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing when the pinch began; each pinch step scales by the current spacing divided
	 * by this value.
	 */
	float lastDistance = 1f;
	DisplayMetrics displayMetrics;
	/**
	 * The fit-to-screen scale set by initScale and used as the lower zoom limit.
	 */
	float minZoom;
	Bitmap bitmap;
	Handler handler;	
	private static final String picSavePath = Environment.getExternalStorageDirectory()+ "/love_pic/";
	
	/**
	 * Euclidean distance between the first two pointers, e.g. fingers 3 px apart in x and 4 px
	 * apart in y give 5.
	 */
	private float spacing(MotionEvent event){	
		float x=event.getX(0)-event.getX(1);
		float y=event.getY(0)-event.getY(1);	
		return (float)Math.sqrt(x*x+y*y);
	}
	
	
	/**
	 * 
	 * @param image  要保存的图片
	 * @param imgName  图片名字，不用添加后缀
	 * @return  保存成功时返回图片所在目录的路径，失败时抛出IO异常
	 * @throws IOException
	 */
	private String saveBitmap(Bitmap image,String imgName) throws IOException{
		// Tries the public DCIM folder first and falls back to picSavePath. Both branches write at
		// quality 100 and return the folder's path, not the file's. mkdir creates only the last
		// level of the folder.
		String path = "";
		File picDir = null;
		File homeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(homeDir != null && homeDir.exists()){
			picDir = new File(homeDir, "love_pic");
			if(!picDir.exists()){
				picDir.mkdir();
			}
			File picFile = new File(picDir,imgName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picFile));
			image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			path = picDir.getPath();
		} else {
			// DCIM 目录不可用时保存到外部存储下的 love_pic 目录
			picDir = new File(picSavePath);
			if(!picDir.exists()){
				picDir.mkdir();
			}
			File picFile = new File(picDir,imgName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picFile));
			image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			path = picDir.getPath();
		}
		return path;
	}

	/**
	 * Runs only after a pinch step. setScale replaces the whole matrix, so a too-small zoom also
	 * loses its translation, and centerImage then places the picture again. A zoom above 4 goes
	 * back to the matrix saved when the pinch began. Both checks read the scale from before either
	 * change.
	 */
	private void limitZoom(){
		float[] values = new float[9];
		matrix.getValues(values);
		
		if (touchMode == 2){
			if (values[Matrix.MSCALE_X] < minZoom){
				matrix.setScale(minZoom, minZoom);
			}

			if (values[Matrix.MSCALE_X] > 4){
				matrix.set(savedMatrix);
			}
		}
		centerImage();
	}
	
	/**
	 * Averages the first two pointers, e.g. (100,200) and (300,400) give (200,300), the fixed
	 * point for pinch scaling.
	 */
	private void setMidPoint(PointF point,MotionEvent event){
		float x=event.getX(0)+event.getX(1);
		float y=event.getY(0)+event.getY(1);
		point.set(x/2,y/2);
	}
	
	/**
	 * Picks the smaller of the two screen-to-bitmap ratios so the whole picture fits. For example,
	 * a 480x800 screen and a 960x640 bitmap give 0.5 and 1.25, so minZoom is 0.5.
	 */
	private void initScale(){
		float scaleWidth=displayMetrics.widthPixels/(float)bitmap.getWidth();
		float scaleHeight=displayMetrics.heightPixels/(float)bitmap.getHeight();
		minZoom = scaleWidth < scaleHeight?scaleWidth:scaleHeight;
		Log.i("minZoom"," "+bitmap.getWidth()+" "+bitmap.getHeight());
		matrix.postScale(minZoom, minZoom);
	}
	
	/**
	 * Called after every touch event, so a drag released off-centre snaps back.
	 */
	private void centerImage(){
		translateToCenter(true, true);
	}
	
	private boolean isSdCardMounted(){
		String stat = Environment.getExternalStorageState();
		if(stat.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps the bitmap's bounds through the current matrix. On each axis a picture smaller than the
	 * screen is centred; otherwise a gap at the start edge is closed, or a gap at the end edge is
	 * closed. For example, screen height 800, mapped height 400 and top 100 give ty = (800-400)/2
	 * - 100 = 100. The bottom case uses the image view's height rather than the screen height.
	 */
	protected void translateToCenter(boolean horizontal, boolean vertical){
		// translation
		float tx = 0, ty = 0;

		Matrix m = new Matrix();
		m.set(matrix);
		
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(r);

		float viewHeight = r.height();
		float viewWidth = r.width();

		if (vertical){
			int height = displayMetrics.heightPixels;
			if (viewHeight < height){
				ty = (height - viewHeight) / 2 - r.top;
			}
			else if (r.top > 0){
				ty = -r.top;
			}
			else if (r.bottom < height){
				ty = imageView.getHeight()-r.bottom;
			}
		}

		if (horizontal){
			int width = displayMetrics.widthPixels;
			if (viewWidth < width){
				tx = (width - viewWidth) / 2 - r.left;
			}
			else if (r.left > 0){
				tx = -r.left;
			}
			else if (r.right < width){
				tx = width - r.right;
			}
		}
		matrix.postTranslate(tx, ty);
	}

	/**
	 * Runs on the main thread, because the Handler was created in onCreate. Both outcomes make the
	 * save button clickable again, since onClick disabled it.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 1:
		   //Save success;
			String filePath = msg.obj!=null?" \n路径："+msg.obj.toString() : "";
		   String msgStr = getString(R.string.save_success)+filePath;
			Toaster.showToast(msgStr);
		   // Sends a media-mounted broadcast for the external storage root so media listings pick
		   // up the new file.
		   sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		   saveButton.setClickable(true);
		   break;
		case 9:
			Toaster.showToast(R.string.save_faild);
			saveButton.setClickable(true);
			break;
		}
		return true;
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.anim_fade_out);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_browser_save_btn:
			// Does nothing while no bitmap is loaded, though onCreate already finishes in that
			// case.
			if(bitmap != null){
				if(isSdCardMounted()){
					// Blocks repeat saves until handleMessage receives 1 or 9.
					saveButton.setClickable(false);
					ThreadPage tp = new ThreadPage(1);
					tp.setAutoDestory(true);
					tp.execute(new SaveBitmapTask(this),1);
				} else {
					Toaster.showToast(R.string.check_your_sd_card);
				}
				x.a(CT.Button, "保存");
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.a(ImageBrowseActivity.class.getName(), "大图浏览");
		setContentView(R.layout.image_browser);
		saveButton = (Button)findViewById(R.id.image_browser_save_btn);
		imageView = (ImageView)findViewById(R.id.image_browser_image);
		saveButton.setOnClickListener(this);
		imageUrl=getIntent().getStringExtra("imageUrl");
		imageHandler=ImagePool.instance().getImageHandlerInMemory(imageUrl);
		if(imageHandler!=null){
			// Only the memory cache is consulted; nothing is downloaded here.
			bitmap=((BitmapDrawable)imageHandler.getDrawable()).getBitmap();
		}
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);	
			imageView.setOnTouchListener(this);
			displayMetrics=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// initScale must run before centerImage, because centring measures the bitmap through
			// the already-scaled matrix.
			initScale();
			centerImage();
			imageView.setImageMatrix(matrix);	
		} else {
			finish();
		}
		// Created after a possible finish() as well; SaveBitmapTask needs it to report back.
		handler=new Handler(this);
	}

	protected void onDestroy() {
		if(imageHandler != null){
			// Hands the cached image back to the pool it was borrowed from in onCreate.
			ImagePool.instance().releaseImageHandler(imageHandler);
		}
		x.c(ImageBrowseActivity.class.getName());
		super.onDestroy();
	}

	protected void onPause() {
		x.b(ImageBrowseActivity.class.getName());
		super.onPause();
	}

	protected void onResume() {
		x.a(ImageBrowseActivity.class.getName());
		super.onResume();
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts from a snapshot, so later moves apply offsets to it rather than
			// accumulating them.
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			tapCandidate = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = spacing(event);
			// Fingers closer than 10 px do not start a pinch, which keeps the later distance-ratio
			// division away from tiny divisors.
			if(spacing(event)>10f){
				savedMatrix.set(matrix);
				setMidPoint(midPoint, event);
				touchMode = 2;
			}
			tapCandidate = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchMode == 1){
				float distanceX = Math.abs(event.getX() - startPoint.x);
				float distanceY = Math.abs(event.getY() - startPoint.y);
				if(distanceX > 10 || distanceY > 10){
					tapCandidate = false;
				}
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX()-startPoint.x, event.getY()-startPoint.y);
		     }
			else if(touchMode == 2){
				float distance = spacing(event);
				if(distance > 10f){
					matrix.set(savedMatrix);
					// For example, fingers that start 100 px apart and are now 150 px apart give
					// 1.5 times the snapshot's scale, centred on the starting midpoint.
					float scale = distance / lastDistance;
					matrix.postScale(scale, scale,midPoint.x,midPoint.y); 
				}
				tapCandidate = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture. Only a touch that stayed a tap closes the screen,
		// with the same fade as the back key.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			if(tapCandidate){
				finish();
				overridePendingTransition(0, R.anim.anim_fade_out);
			}
			break;
		}
		// limitZoom runs after the matrix is handed to the view, so its corrections reach the view
		// with the next touch event.
		imageView.setImageMatrix(matrix);
		limitZoom();
		return true;
	}

	/** Saves the picture under the time it is saved, then posts 1 with its folder, or 9. */
	static class SaveBitmapTask implements Runnable {
		private final ImageBrowseActivity activity;

		SaveBitmapTask(ImageBrowseActivity activity) {
			this.activity = activity;
		}

		/**
		 * Runs on the ThreadPage worker. The file name is the current time in milliseconds, and
		 * the result is posted to the main thread.
		 */
		public void run() {
			try {
				String dir = activity.saveBitmap(activity.bitmap, Long.toString(System.currentTimeMillis()));
				activity.handler.obtainMessage(1, dir).sendToTarget();
			} catch (IOException e) {
				activity.handler.sendEmptyMessage(9);
			}
		}
	}
}
