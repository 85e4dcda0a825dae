/*
 * Displays the bundled asset yinsixieyi.pdf as a vertical list of page images. onCreate opens it
 * through PdfRenderHelper and renders every page on a worker thread. It then installs
 * PDFActivity.PdfAdapter with the bitmaps on the main thread. onDestroy closes the helper, which
 * recycles those bitmaps and frees the renderer. The WebXY area leads back to
 * SettingUpEmbranchment.
 */
package com.dalvivo.user.embranchment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivo.user.R;

import java.io.IOException;
import java.util.List;

public class PrivacyPDF extends AppCompatActivity {
    private LinearLayout WebXY;
    private RecyclerView recyclerView;
    private PdfRenderHelper pdfHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_pdf);
        WebXY  = findViewById(R.id.WebXY);
        WebXY.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacyPDF.this, SettingUpEmbranchment.class);
                // An existing SettingUpEmbranchment in the task is brought forward and the screens
                // above it are finished, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Passing zero for both resources disables the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        //显示assets 文件夹下的文件 PDF显示
        AssetManager assetManager = getAssets();
        try {
            // Logs the asset root only; nothing uses the list afterwards.
            String[] files = assetManager.list("");
            for (String file : files) {
                Log.d("Assets", "File: " + file);
            }
            // Opened stream is closed at once; failure only logs and rendering still proceeds.
            getResources().getAssets().open("yinsixieyi.pdf").close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The list stays empty until the worker sets the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 初始化PDF助手
        pdfHelper = new PdfRenderHelper();
        String pdfFileName = "yinsixieyi.pdf";
        // 加载PDF
        if (pdfHelper.openFromAssets(this, pdfFileName)) {
            // 在后台线程渲染PDF
            new Thread(() -> {
                // renderAllPages is synchronized with close, so a close during rendering waits for
                // it to finish.
                List<Bitmap> bitmaps = pdfHelper.renderAllPages();
                // View changes must happen on the main thread.
                runOnUiThread(() -> {
                    // 设置适配器
                    recyclerView.setAdapter(new PDFActivity.PdfAdapter(bitmaps));
                });
            }).start();


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the renderer, the descriptor and the rendered page bitmaps.
        if (pdfHelper != null) {
            pdfHelper.close();
        }
    }

    /**
     * Builds one item_pdf_page row per bitmap, using PDFActivity's holder type.
     */
    static class PdfAdapter extends RecyclerView.Adapter<PDFActivity.PdfAdapter.ViewHolder> {
        private List<Bitmap> bitmaps;

        PdfAdapter(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public PDFActivity.PdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_page, parent, false);
            return new PDFActivity.PdfAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PDFActivity.PdfAdapter.ViewHolder holder, int position) {
            holder.imageView.setImageBitmap(bitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return bitmaps != null ? bitmaps.size() : 0;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(View itemView) {
                super(itemView);
                // The image view is found once per holder, not on every bind.
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
