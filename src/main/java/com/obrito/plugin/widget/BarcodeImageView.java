package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obrito.plugin.PDF417Writer;
import com.obrito.plugin.UpcAWriter;

import java.util.Locale;

/**
 * Shows a barcode of a value in a configured type. PDF417 and UPC-A are drawn with the plug-in's
 * writers, any other type that zxing writes (QR, CODE_128 ...) with zxing's own. The barcode is
 * drawn at the view's size, again whenever that changes.
 */
public class BarcodeImageView extends ImageView
{
    private String value;
    private String type;

    public BarcodeImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Nothing is shown for an empty value, a type no writer knows, or a value the type cannot
     * hold (e.g. letters in a UPC-A).
     */
    public void setBarcode(String value, String type)
    {
        this.value = value;
        this.type = type;
        drawBarcode();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        drawBarcode();
    }

    private void drawBarcode()
    {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout there is no size yet; onSizeChanged draws it then.
        if (width <= 0 || height <= 0)
            return;

        BarcodeFormat format = formatOf(type);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(value) && format != null)
        {
            try
            {
                bitmap = toBitmap(writerFor(format).encode(value, format, width, height));
            }
            catch (WriterException | IllegalArgumentException e)
            {
                // the value does not fit the type; nothing is shown
            }
        }
        if (bitmap == null)
            setImageDrawable(null);
        else
            setImageBitmap(bitmap);
    }

    /**
     * The format a configured type names, ignoring case and punctuation: "QR", "qr_code", "UPC-A"
     * and "pdf417" all name one. Null for none.
     */
    static BarcodeFormat formatOf(String type)
    {
        if (TextUtils.isEmpty(type))
            return null;
        String name = type.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
        for (BarcodeFormat format : BarcodeFormat.values())
        {
            String formatName = format.name().replace("_", "");
            if (formatName.equals(name) || formatName.equals(name + "CODE"))
                return format;
        }
        return null;
    }

    static Writer writerFor(BarcodeFormat format)
    {
        switch (format)
        {
            case PDF_417:
                return new PDF417Writer();
            case UPC_A:
                return new UpcAWriter();
            default:
                return new MultiFormatWriter();
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix)
    {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
