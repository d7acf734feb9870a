/*
 * Feeds CaptureActivity raw preview frames directly through onPreviewFrame, with a Robolectric
 * camera whose preview size is set to 200x200 to match the 200*200-byte frames. A frame with no
 * code in it leaves the activity running. A frame drawn from a QR code finishes it with RESULT_OK
 * and the code's text under "code_tag".
 */
package com.android.hht.superstudent.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void previewFrameWithQrCodeReturnsItsText() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);

        capture.onPreviewFrame(new byte[200 * 200], camera);
        assertFalse(capture.isFinishing());

        BitMatrix qr = new QRCodeWriter().encode("CARD-2024-0001", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200];
        // Each QR module becomes one byte at y*200+x, 0 for dark and 255 for light, filling a grey
        // frame row by row. The cast stores 255 as -1, which reads back as 255 when the byte is
        // treated as unsigned.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[y * 200 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        capture.onPreviewFrame(frame, camera);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("CARD-2024-0001", shadowOf(capture).getResultIntent().getStringExtra("code_tag"));
    }
}
