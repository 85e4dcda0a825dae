/*
 * Displays the bundled asset yinsixieyi.pdf as a vertical list of page images. onCreate copies and
 * opens the PDF through PdfRenderHelper and renders every page on a worker thread. It then hands
 * the bitmaps to PDFActivity.PdfAdapter on the main thread. The helper owns those bitmaps, and
 * onDestroy closes it, which recycles them and releases the renderer. The WebXY area leads back to
 * Login.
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

import com.dalvivo.user.Login;
import com.dalvivo.user.R;

import java.io.IOException;
import java.util.List;

public class LoginPDF extends AppCompatActivity {
    private LinearLayout WebXY;
    private RecyclerView recyclerView;
    private PdfRenderHelper pdfHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pdf);
        WebXY  = findViewById(R.id.WebXY);
        WebXY.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginPDF.this, Login.class);
                // With both flags, an existing Login in this task is brought forward and the
                // activities above it are finished. That Login gets onNewIntent instead of being
                // recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Passing zero for both resources turns off the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        //显示assets 文件夹下的文件 PDF显示
        AssetManager assetManager = getAssets();
        try {
            // Lists the top level of assets to logcat only; nothing below uses this listing.
            String[] files = assetManager.list("");
            for (String file : files) {
                Log.d("Assets", "File: " + file);
            }
            // Opened stream is closed at once; an IOException here only logs and rendering still
            // proceeds.
            getResources().getAssets().open("yinsixieyi.pdf").close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The list stays empty until the worker thread sets the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 初始化PDF助手
        pdfHelper = new PdfRenderHelper();
        String pdfFileName = "yinsixieyi.pdf";
        // 加载PDF
        if (pdfHelper.openFromAssets(this, pdfFileName)) {
            // 在后台线程渲染PDF
            new Thread(() -> {
                // Runs off the main thread; renderAllPages and close share the helper's lock.
                List<Bitmap> bitmaps = pdfHelper.renderAllPages();
                // Views may only be touched on the main thread, so the adapter is set there.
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
        // Releases the renderer, the file descriptor and the rendered bitmaps held by the helper.
        if (pdfHelper != null) {
            pdfHelper.close();
        }
    }

    /**
     * Turns each bitmap into one item_pdf_page row, reusing PDFActivity's holder type.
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
            // A null list counts as zero rows.
            return bitmaps != null ? bitmaps.size() : 0;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(View itemView) {
                super(itemView);
                // The page image view is looked up once, when the holder is made.
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
