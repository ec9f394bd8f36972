package com.obrito.plugin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.obrito.plugin.PDF417Writer;
import com.obrito.plugin.UpcAWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeImageViewTest
{
    @Test
    public void theConfiguredTypePicksTheWriter()
    {
        assertTrue(BarcodeImageView.writerFor(BarcodeImageView.formatOf("pdf417")) instanceof PDF417Writer);
        assertTrue(BarcodeImageView.writerFor(BarcodeImageView.formatOf("UPC-A")) instanceof UpcAWriter);
        assertEquals(BarcodeFormat.QR_CODE, BarcodeImageView.formatOf("QR"));
        assertTrue(BarcodeImageView.writerFor(BarcodeFormat.QR_CODE) instanceof MultiFormatWriter);
        assertNull(BarcodeImageView.formatOf("none"));
    }

    @Test
    public void aValueTheTypeCannotHoldShowsNothing()
    {
        BarcodeImageView view = new BarcodeImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 600, 200);
        view.setBarcode("03600029145", "UPCA");
        assertNotNull(view.getDrawable());
        view.setBarcode("0360002914x", "UPCA");
        assertNull(view.getDrawable());
    }
}
