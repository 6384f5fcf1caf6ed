// Stand-in for the camera barcode scanner (a device; not served here): it asks in a plain dialog
// for the code the camera would read and hands it to the result listener.
package com.edwardvanraak.materialbarcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {
    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    private final MaterialBarcodeScannerBuilder builder;

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    public void startScan() {
        final EditText input = new EditText(builder.activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(builder.activity)
                .setTitle(builder.text)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onResult(new Barcode(input.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
