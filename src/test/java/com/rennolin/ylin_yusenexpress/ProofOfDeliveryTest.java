/*
 * Tests ClickToOpenCamActivity, CaptureSignature with its Signature pad, and SignatureAdapter
 * under Robolectric. Both screens end with setResult carrying Status 6 and the image as Base64 in
 * ImageFile. The signature path first gets PNG bytes back from Signature, shows them and stores
 * them in the image_data1 preference. It returns only once a name is entered. Results are read
 * through the shadow activity, with no real caller.
 */
package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.ylin_yusenexpress.Adapter.SignatureAdapter;
import com.rennolin.ylin_yusenexpress.ImgUpload.ClickToOpenCamActivity;
import com.rennolin.ylin_yusenexpress.JobList.Child;
import com.rennolin.ylin_yusenexpress.Signature.CaptureSignature;
import com.rennolin.ylin_yusenexpress.Signature.Signature;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The camera and signature screens that hand Locations its proof of delivery. */
@RunWith(RobolectricTestRunner.class)
public class ProofOfDeliveryTest {

    /**
     * Bytes written as the photo; only their round trip through Base64 is checked, not their
     * content.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /** One test: FileProvider keeps its roots statically, while each test gets a new files dir. */
    @Test
    public void cameraPhotoComesBackAsBase64AndCancelReturnsNothing() throws Exception {
        // Setup alone starts the capture intent, so the request is read right after the build.
        ClickToOpenCamActivity cam = Robolectric.buildActivity(ClickToOpenCamActivity.class).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI uses the app's FileProvider authority; that file is where the photo is
        // expected.
        assertEquals("com.rennolin.ylin_yusenexpress.provider", output.getAuthority());
        // The camera app's part: it writes the photo into the shared file.
        Files.write(cam.getPhoto().toPath(), PHOTO);
        // receiveResult runs onActivityResult with RESULT_OK. The activity then reads the file,
        // encodes it and finishes with the result.
        shadowOf(cam).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        Intent result = shadowOf(cam).getResultIntent();
        assertEquals("6", result.getStringExtra("Status"));
        assertArrayEquals(PHOTO, Base64.decode(result.getStringExtra("ImageFile"), Base64.DEFAULT));
        assertTrue(cam.isFinishing());

        // A cancelled capture ends with RESULT_CANCELED and no result intent.
        cam = Robolectric.buildActivity(ClickToOpenCamActivity.class).setup().get();
        capture = shadowOf(cam).getNextStartedActivityForResult();
        shadowOf(cam).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
        assertNull(shadowOf(cam).getResultIntent());
    }

    /**
     * Sends one stroke of down, move and up events with rising times to the pad, which is enough
     * to enable save.
     */
    private static void draw(View pad) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 90, 80, 0));
    }

    @Test
    public void signedPadIsShownAndNeedsANameBeforeStatus6() {
        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class).setup().get();
        // getSign1 opens the pad for a result. Its request intent is used both to build the pad
        // and to return the pad's result.
        capture.findViewById(R.id.getSign1).performClick();
        ShadowActivity.IntentForResult padRequest = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Signature.class.getName(), padRequest.intent.getComponent().getClassName());

        Signature sign = Robolectric.buildActivity(Signature.class, padRequest.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View save = sign.findViewById(R.id.save);
        // Save stays disabled until something is drawn.
        assertFalse(save.isEnabled());
        draw(((LinearLayout) sign.findViewById(R.id.mysignature)).getChildAt(0));
        assertTrue(save.isEnabled());
        save.performClick();
        // The pad finishes with result code 1, not RESULT_OK, and the bytes in signature_cust
        // start with the PNG signature.
        assertEquals(1, shadowOf(sign).getResultCode());
        byte[] png = shadowOf(sign).getResultIntent().getByteArrayExtra("signature_cust");
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        // The pad's result is handed back under code 1. CaptureSignature shows it in imageView1
        // and stores a non-empty image_data1 preference.
        shadowOf(capture).receiveResult(padRequest.intent, 1, shadowOf(sign).getResultIntent());
        assertNotNull(((ImageView) capture.findViewById(R.id.imageView1)).getDrawable());
        assertNotEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("image_data1", ""));

        EditText name = capture.findViewById(R.id.yourName);
        // An empty name keeps the screen open with a toast. A name lets it finish with Status 6,
        // the name in PODname and the signature as Base64 PNG.
        name.setText("");
        capture.findViewById(R.id.getsign).performClick();
        assertEquals("Please enter your Name", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(capture.isFinishing());
        name.setText("Receiver A");
        capture.findViewById(R.id.getsign).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("6", result.getStringExtra("Status"));
        assertEquals("Receiver A", result.getStringExtra("PODname"));
        byte[] image = Base64.decode(result.getStringExtra("ImageFile"), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
        // No inserts through the content resolver means the image was not added to the media
        // store.
        assertTrue("kept out of the shared gallery", shadowOf(capture.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void signatureItemsListShowsEachItem() {
        // CaptureSignature serves only as the adapter's Context.
        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class).setup().get();
        Child coil = new Child();
        coil.setCoils_type("Coil A");
        coil.setOrder_qty("2");
        coil.setNet_weight("950");
        coil.setGross_weight("1000");
        // One row for one Child. Only the type and gross weight are checked; order quantity and
        // net weight are not asserted.
        View row = new SignatureAdapter(capture, new ArrayList<>(Arrays.asList(coil))).getView(0, null, new ListView(capture));
        assertEquals("Coil A", ((TextView) row.findViewById(R.id.coils_type)).getText().toString());
        assertEquals("1000", ((TextView) row.findViewById(R.id.gross_weight)).getText().toString());
    }
}
