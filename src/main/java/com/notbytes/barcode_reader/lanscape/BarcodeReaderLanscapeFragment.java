package com.notbytes.barcode_reader.lanscape;

import com.notbytes.barcode_reader.BarcodeReaderFragment;
import com.notbytes.barcode_reader.R;

/**
 * The reader for the landscape screen: the same scanning, with the preview and the buttons side
 * by side so they fit under the countdown.
 */
public class BarcodeReaderLanscapeFragment extends BarcodeReaderFragment {

    public static BarcodeReaderLanscapeFragment newInstance(boolean autoFocus, boolean useFlash) {
        BarcodeReaderLanscapeFragment fragment = new BarcodeReaderLanscapeFragment();
        fragment.setArguments(createArguments(autoFocus, useFlash));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_barcode_reader_lanscape;
    }
}
