/*
 * Robolectric tests that drive the QR scanner and camera-size helpers without a camera. The code()
 * and frame() helpers build the barcodes and detector frames by hand, and the listener test pushes
 * frames straight into a MultiProcessor built from the tracker factory, as the barcode detector
 * would. The activity test calls the detection callback directly and reads the result the activity
 * leaves. The size test checks ratio reduction and grouping on plain values.
 */
package com.ixlelio.gntutils.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.SparseArray;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.ixlelio.gntutils.camera.core.AspectRatio;
import com.ixlelio.gntutils.camera.core.Size;
import com.ixlelio.gntutils.camera.core.SizeMap;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.GNTBarcodeCaptureActivity;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.QrCodeTracker;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.QrCodeTrackerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The QR trackers hand a detected code to the scanner's listener; camera sizes are grouped by aspect ratio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrTrackerTest {

    /**
     * Raw and display values are set alike: the listener test records displayValue, and the
     * activity test reads it back from the result intent.
     */
    private static Barcode code(String value) {
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = value;
        barcode.displayValue = value;
        return barcode;
    }

    /** A detector frame with these codes under their tracking ids, as the barcode detector hands it to its processor. */
    private static Detector.Detections<Barcode> frame(int id, Barcode barcode) {
        // One code per frame under the given tracking id; MultiProcessor keeps a tracker per id,
        // so a repeated id counts as the same code still in view.
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(id, barcode);
        // The final true marks the detector as operational.
        return new Detector.Detections<>(items, new Frame.Metadata(), true);
    }

    @Test
    public void aNewCodeReachesTheListenerOnceWhileItStaysInView() {
        List<String> seen = new ArrayList<>();
        QrCodeTracker.DetectionListener listener = barcode -> seen.add(barcode.displayValue);
        MultiProcessor<Barcode> processor =
                new MultiProcessor.Builder<>(new QrCodeTrackerFactory(RuntimeEnvironment.getApplication(), listener)).build();

        // Frames one and two both carry id 1, so only the first reaches the listener; id 2 in the
        // third frame is new, giving two entries in all.
        processor.receiveDetections(frame(1, code("https://app.example/wsi/FANCLUB")));
        processor.receiveDetections(frame(1, code("https://app.example/wsi/FANCLUB")));
        processor.receiveDetections(frame(2, code("https://app.example/wsv/WELCOME10")));

        assertEquals(List.of("https://app.example/wsi/FANCLUB", "https://app.example/wsv/WELCOME10"), seen);
    }

    @Test
    public void theCaptureActivityReturnsTheDetectedCode() {
        // setup() takes the activity through create, start and resume before the callback is
        // called.
        GNTBarcodeCaptureActivity activity = Robolectric.buildActivity(GNTBarcodeCaptureActivity.class).setup().get();

        activity.onDetectedQrCode(code("https://app.example/wsi/FANCLUB"));

        assertTrue(activity.isFinishing());
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf((Activity) activity).getResultCode());
        Barcode returned = shadowOf((Activity) activity).getResultIntent().getParcelableExtra("Barcode");
        assertEquals("https://app.example/wsi/FANCLUB", returned.displayValue);
    }

    @Test
    public void cameraSizesAreGroupedByTheirAspectRatio() {
        // Ratios are reduced: 1920x1080 divides by 120 and 1280x720 by 80 to give 16:9, while
        // 1440x1080 divides by 360 to give 4:3.
        AspectRatio wide = AspectRatio.of(16, 9);
        assertTrue(wide.matches(new Size(1920, 1080)));
        assertTrue(wide.matches(new Size(1280, 720)));
        assertFalse(wide.matches(new Size(1440, 1080)));
        assertEquals(AspectRatio.of(4, 3), AspectRatio.of(1440, 1080));

        SizeMap sizes = new SizeMap();
        sizes.add(new Size(1920, 1080));
        sizes.add(new Size(1280, 720));
        sizes.add(new Size(640, 480));
        // 640x480 reduces by 160 to 4:3, so the three sizes fall under two ratios, and the test
        // expects the smaller 16:9 size first.
        assertEquals(2, sizes.ratios().size());
        assertEquals(new Size(1280, 720), sizes.sizes(wide).first());
        assertEquals(2, sizes.sizes(wide).size());
    }
}
