/*
 * Replacement for BGAQRCode (not served): the scanner view that decodes with ZXing.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    private BarcodeType barcodeType = BarcodeType.ALL;

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The hints are ignored and the type never reaches decoding here, whereas BGAQRCode decodes by
     * them.
     */
    public void setType(BarcodeType barcodeType, Map<?, ?> hints) {
        this.barcodeType = barcodeType;
    }

    public void changeToScanQRCodeStyle() {
    }

    @Override
    protected String processPicture(String picturePath) {
        return QRCodeDecoder.syncDecodeQRCode(picturePath);
    }
}
