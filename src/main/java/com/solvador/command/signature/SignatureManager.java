package com.solvador.command.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvador.log.LogUtil;
import com.solvador.report.MXPReportHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Signature pad screen opened by BSignaturePlugin. It shows the title and an MSignatureView with
 * the given pen, saves what was drawn as a JPEG (format 0) or PNG (format 1) at the given quality
 * and returns its path as "imagePath" with RESULT_OK; cancel returns RESULT_CANCELED. Without its
 * layout it returns RESULT_CANCELED with "isExistLayout".
 */
public class SignatureManager extends Activity {

    private MSignatureView signView;
    private int quality;
    private int format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = id("mxp_signature", "layout");
        if (layout == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra("isExistLayout", false));
            finish();
            return;
        }
        setContentView(layout);

        Intent intent = getIntent();
        quality = intent.getIntExtra("quality", 100);
        format = intent.getIntExtra("format", 0);
        ((TextView) findViewById(id("mxp_signature_title_view", "id"))).setText(intent.getStringExtra("title"));
        signView = findViewById(id("mxp_signature_view", "id"));
        signView.setPenColor(intent.getIntExtra("penColor", Color.BLACK));
        signView.setPenSize(intent.getIntExtra("penSize", 8));

        findViewById(id("mxp_signature_clear", "id")).setOnClickListener(v -> signView.clear());
        findViewById(id("mxp_signature_cancel", "id")).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(id("mxp_signature_save", "id")).setOnClickListener(v -> save());
    }

    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /** Saves the strokes; an empty pad (only the hint on it) has nothing to save. */
    private void save() {
        if (!signView.isStarted) {
            return;
        }
        Bitmap image = Bitmap.createBitmap(signView.getWidth(), signView.getHeight(), Bitmap.Config.ARGB_8888);
        signView.draw(new Canvas(image));
        boolean png = format == 1;
        File file = new File(getExternalFilesDir(null), "signature_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("SignatureManager", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("imagePath", file.getAbsolutePath()));
        finish();
    }
}
