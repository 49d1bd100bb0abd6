/*
 * Renders QR codes and CODE_128 bar codes into Bitmaps with the ZXing library. The four short
 * createQRCodeBitmap overloads supply UTF-8, error level "H" and margin "2" and delegate to the
 * full version. The full version encodes a square BitMatrix and paints it pixel by pixel,
 * optionally over a background image, then may pass the result to addLogo to stamp a centred logo.
 * createBarCodeBitmap draws the bars with encodeAsBitmap; when text is wanted, it renders the
 * content with createCodeBitmap and stacks the two with mixtureBitmap.
 */
package com.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * QRCode Wrapper
 * 二维码工具类
 */
public class QRCodeUtil {

    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "2",
                Color.BLACK, Color.WHITE, null, null, 0);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size,
                                            @ColorInt int color_black, @ColorInt int color_white) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "2",
                color_black, color_white, null, null, 0);
    }

    /**
     * Level "H" keeps the most error-correction redundancy of the four levels, which matters when
     * a logo covers the centre modules.
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            @Nullable Bitmap logoBm, float ratio) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "2",
                Color.BLACK, Color.WHITE, null, logoBm, ratio);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            Bitmap backgroundImage) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "2",
                Color.BLACK, Color.WHITE, backgroundImage, null, 0);
    }

    /**
     * create qrcode image
     *
     * @param content         字符串内容,String
     * @param size            二维码大小,int
     * @param character_set   编码方式（一般使用UTF-8）,String
     * @param error_level     容错率 L：7% M：15% Q：25% H：35%,String
     * @param margin          空白边距（可修改）
     * @param color_black     黑色色块,int
     * @param color_white     白色色块,int
     * @param backgroundImage 背景图片,Bitmap
     * @param logoBm          LOGO,Bitmap
     * @param ratio           LOGO图片所占原图比例(0-1),float
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size,
                                            @Nullable String character_set, @Nullable String error_level, @Nullable String margin,
                                            @ColorInt int color_black, @ColorInt int color_white, @Nullable Bitmap backgroundImage, @Nullable Bitmap logoBm, float ratio) {
        // Empty content or a size of zero or less returns null before anything is encoded.
        if (TextUtils.isEmpty(content)) return null;
        if (size <= 0) return null;
        try {
            // A hint is set only when its value is non-empty, so null or "" leaves ZXing's default
            // for that hint.
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            if (!TextUtils.isEmpty(character_set))
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            if (!TextUtils.isEmpty(error_level))
                hst.put(EncodeHintType.ERROR_CORRECTION, error_level);
            if (!TextUtils.isEmpty(margin))
                hst.put(EncodeHintType.MARGIN, margin);

            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hst);
            if (backgroundImage != null) {
                // Scaling to exactly size by size keeps getPixel(x, y) in range for every pixel
                // the loop below visits.
                backgroundImage = Bitmap.createScaledBitmap(backgroundImage, size, size, false);
            }
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Dark modules take either the background pixel at the same spot or
                    // color_black; light modules are always color_white, so a background image
                    // shows only through the dark modules.
                    if (matrix.get(x, y)) {
                        if (backgroundImage != null) {
                            pixels[y * size + x] = backgroundImage.getPixel(x, y);
                        } else {
                            pixels[y * size + x] = color_black;
                        }
                    } else {
                        pixels[y * size + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // pixels is row-major, with index y * size + x, so the stride passed here is size.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logoBm != null) return addLogo(bitmap, logoBm, ratio);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap srcBm, @Nullable Bitmap logoBm, float ratio) {
        if (srcBm == null) return null;
        if (logoBm == null) return srcBm;
        // A ratio outside 0..1 falls back to 0.2; a ratio of 0 scales the logo to nothing.
        if (ratio < 0 || ratio > 1) ratio = 0.2f;
        int srcBmWidth = srcBm.getWidth();
        int srcBmHeight = srcBm.getHeight();
        int logoBmWidth = logoBm.getWidth();
        int logoBmHeight = logoBm.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(srcBmWidth, srcBmHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBm, 0, 0, null);
        int cx = srcBmWidth / 2;
        int cy = srcBmHeight / 2;
        // Scaling about the centre makes the logo's drawn width srcWidth * ratio whatever its own
        // size. Example: a 400-pixel code, a 100-pixel logo and ratio 0.2 give scale 0.8. The logo
        // is drawn from 150 to 250, which the scale maps to 160..240, an 80-pixel square in the
        // middle.
        canvas.scale(srcBmWidth * ratio / logoBmWidth, srcBmHeight * ratio / logoBmHeight, cx, cy);
        canvas.drawBitmap(logoBm, cx - logoBmWidth / 2, cy - logoBmHeight / 2, null);
        return bitmap;
    }

    /**
     * 创建条形码
     *
     * @param context    这个参数是用在创建有文字的条形码时 实现textView 的生成
     * @param s          条形码的内容
     * @param codeWidth  条形码的宽
     * @param codeHeight 条形码的高
     * @param isShow     条形码下面是否显示文字
     * @return 图片
     */
    public static Bitmap createBarCodeBitmap(Context context, String s, int codeWidth, int codeHeight, boolean isShow) {
        BarcodeFormat formatCode128 = BarcodeFormat.CODE_128;
        Bitmap bm;
        if (isShow) {
            // The bars always get codeHeight - 20 rows, with or without text; for example,
            // codeHeight 100 gives 80-pixel bars. The text strip is as tall as the measured
            // TextView.
            Bitmap codeBitmap = encodeAsBitmap(s, formatCode128, codeWidth, codeHeight - 20, isShow);
            if (codeBitmap == null) return null;
            bm = createCodeBitmap(s, codeWidth, 20, context);
            // The text strip is placed directly under the bars, at a y equal to the bar bitmap's
            // height.
            bm = mixtureBitmap(codeBitmap, bm, new PointF(0, codeBitmap.getHeight()));
        } else {
            bm = encodeAsBitmap(s, formatCode128, codeWidth, codeHeight - 20, isShow);
        }
        return bm;
    }

    /**
     * @param content    内容,String
     * @param format     条形码的格式
     * @param imgWidth   条形码的宽度
     * @param imgHeight  条形码的高度
     * @param isShowText 是否显示文字
     */
    protected static Bitmap encodeAsBitmap(String content,
                                           BarcodeFormat format, int imgWidth, int imgHeight, boolean isShowText) {

        BitMatrix result = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // Any exception, such as content the format cannot encode, gives null.
            result = writer.encode(content, format, imgWidth, imgHeight, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap takes the matrix's dimensions, not imgWidth and imgHeight.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // The top 5 rows are forced white whatever the matrix holds. Without text, the
                // bottom 6 rows are forced white as well, framing the bars.
                if (y < 5) {//上边留白5个像素
                    pixels[offset + x] = 0xFFFFFFFF;
                    continue;
                } else if (!isShowText && y >= height - 6) {//不显示文字时下边留白6个像素
                    pixels[offset + x] = 0xFFFFFFFF;
                    continue;
                }
                pixels[offset + x] = result.get(x, y) ? 0xFF000000
                        : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 生成文字图片
     */
    protected static Bitmap createCodeBitmap(String contents, int width, int height, Context context) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(contents);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setWidth(width);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        // Measuring and laying out the detached TextView gives it a size, which buildDrawingCache
        // needs. setWidth fixes the width, so the centred text lines up with a bar code of the
        // same width.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        Bitmap bitmapCode = tv.getDrawingCache();
        return bitmapCode;
    }

    /**
     * 混合Bitmap，生成组合Bitmap
     */
    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second, PointF fromPoint) {
        // Any null argument gives null.
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        // The output has first's width and the sum of both heights; any part of second wider than
        // first is clipped. ARGB_4444 stores 4 bits per channel.
        Bitmap newBitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, 0, 0, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        cv.save();
        cv.restore();
        return newBitmap;
    }


}
