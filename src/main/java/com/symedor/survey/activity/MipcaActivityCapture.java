/*
 * Scans a QR code with the camera. The camera opens in onResume once permission is granted and is
 * released in onPause. The preview starts only when both the camera and the surface holder exist,
 * and each preview frame is decoded until one holds a code, whose link then opens in
 * TaskDetailActivity.
 */
package com.symedor.survey.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;

import java.io.IOException;

/**
 * 扫描二维码: 逐帧解码相机预览, 解出的链接按任务链接打开后关闭本页
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String CAMERA = "android.permission.CAMERA";
	private Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		if (!hasCameraPermission()) {
			requestPermissions(new String[] { CAMERA }, 0);
		}
	}

	private boolean hasCameraPermission() {
		// Below Android M, permissions are granted at install time, so checkSelfPermission, which
		// M added, is called only on newer versions.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 拒绝授权则关闭; 同意后onResume打开相机
		if (!hasCameraPermission()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasCameraPermission()) {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewCallback(this);
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			// The callback is cleared before release, so no further frame reaches onPreviewFrame
			// for this camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		// Called from both onResume and surfaceCreated because either can come first, and the
		// preview starts at whichever call finds both the camera and the holder set.
		if (mCamera != null && mHolder != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// openLink calls finish, after which isFinishing is true, so frames that still arrive do
		// not open the link a second time.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// 预览帧为NV21, 前width*height字节即亮度
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			openLink(text);
		} catch (ReaderException e) {
			// 本帧没有二维码, 等下一帧
		}
	}

	/**
	 * 同TaskChildFragment: 相对地址加上BaseUrl, 本站链接带上token
	 */
	private void openLink(String url) {
		String base = SurveyApplication.getBaseUrl();
		// A link not starting with "http" counts as relative; for example, "task?id=2" becomes the
		// base URL followed by "task?id=2".
		if (!url.startsWith("http")) {
			url = base + url;
		}
		// The token goes only on links to the app's own base URL, and only when logged in. It is
		// joined with "&" when the URL already has a "?", so base+"task?id=2" ends in "&token="
		// plus the token.
		if (url.startsWith(base) && SurveyApplication.isLogin()) {
			url += (url.contains("?") ? "&" : "?") + "token=" + SurveyApplication.getLoginData().token;
		}
		Intent intent = new Intent(this, TaskDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", getString(R.string.menu_task));
		startActivity(intent);
		finish();
	}
}
