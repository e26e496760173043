/*
 * Tests the scanner from the student main page. A camera preview frame is fed to
 * MipcaActivityCapture, first blank and then with a QR code drawn into it. A decoded link opens
 * TaskDetailActivity with the session token appended, and the capture page then finishes.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.symedor.survey.activity.MipcaActivityCapture;
import com.symedor.survey.activity.StudentMainActivity;
import com.symedor.survey.activity.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanTest extends AppTestBase {

	@Test
	public void qrCodeOpensItsLink() throws Exception {
		loginAs("s001", "123456");
		// The camera permission is granted beforehand so that the capture page can open the camera
		// when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		main.getSupportActionBar().getCustomView().findViewById(R.id.zxing).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// mCamera is a private field, read by reflection so that preview frames can be pushed
		// through its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		// NV21 preview frames of 640x480: the luminance plane, then the chroma
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// An all-white frame decodes to nothing, so no page is opened.
		assertNull(shadowOf(capture).getNextStartedActivity());

		String link = "http://donghai.survey.example/survey/page?task=T02";
		BitMatrix qr = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				// The 400 × 400 code is drawn into the luminance plane only, at x + 120 and y +
				// 40. That centres it: 120 + 400 + 120 = 640 and 40 + 400 + 40 = 480. Dark modules
				// are 0 and light ones 255.
				frame[(y + 40) * 640 + x + 120] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent page = shadowOf(capture).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), page.getComponent().getClassName());
		// The token is appended as "&token=", since the link already has a query.
		assertEquals(link + "&token=" + SurveyApplication.getLoginData().token, page.getStringExtra("url"));
		assertTrue(capture.isFinishing());
	}
}
