/*
 * Renders a PDF into bitmaps with Android's PdfRenderer. openFromAssets copies an asset into the
 * cache directory, since PdfRenderer reads from a file descriptor, and openFile then opens it
 * read-only. renderAllPages renders each page to a 1080-pixel-wide bitmap and keeps them in a list
 * the helper owns. close recycles that list and releases the renderer and the descriptor. A helper
 * can be reopened, because openFile closes the previous document first.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfRenderHelper {
    /**
     * Set together by openFile and nulled together by close; null means no document is open.
     */
    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor fileDescriptor;
    private List<Bitmap> pageBitmaps = new ArrayList<>();

    // 从assets加载PDF
    public boolean openFromAssets(Context context, String fileName) {
        try {
            // The cache file takes the asset's name, and if it already exists it is reused as is.
            File file = new File(context.getCacheDir(), fileName);

            // 复制到缓存目录（PdfRenderer需要文件描述符）
            if (!file.exists()) {
                // Both streams close even if a read or write throws, and a partial file is
                // removed so the next open copies again.
                try (InputStream inputStream = context.getAssets().open(fileName);
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    // Copies 1024 bytes at a time until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
            }
            return openFile(file);
        } catch (IOException e) {
            Log.e("PdfRenderHelper", "加载失败", e);
            return false;
        }
    }

    // 打开文件
    public boolean openFile(File file) {
        try {
            // Closing first also recycles the bitmaps rendered from the previous document.
            close(); // 关闭之前打开的

            fileDescriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            // If the file is not a readable PDF this throws and false is returned. The descriptor
            // already opened is released by the next close.
            pdfRenderer = new PdfRenderer(fileDescriptor);
            return true;
        } catch (IOException e) {
            Log.e("PdfRenderHelper", "打开失败", e);
            return false;
        }
    }

    // 渲染单页
    public Bitmap renderPage(int pageIndex) {
        // Returns null when nothing is open or the index is past the last page.
        if (pdfRenderer == null || pageIndex >= getPageCount()) {
            return null;
        }
        PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);

        // 按目标宽度等比计算高度
        int targetWidth = 1080; // 目标宽度
        // The height keeps the page's aspect ratio. For example, a 595 by 842 page gives a scale
        // of 1080/595 ≈ 1.815 and a height of (int)(842 × 1.815) = 1528.
        float scale = (float) targetWidth / page.getWidth();
        int targetHeight = (int) (page.getHeight() * scale);

        // 创建图片
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        // With no clip rectangle and no matrix, the whole page is scaled to fill the bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so each page is closed before the next
        // one opens.
        page.close();

        return bitmap;
    }

    // 渲染所有页
    public synchronized List<Bitmap> renderAllPages() {
        // Returns the internal list itself, so a later close or render changes what callers hold.
        // Synchronized with close, so a screen closing while its worker renders waits for it.
        pageBitmaps.clear();
        // The page count is zero when nothing is open, which yields an empty list.
        for (int i = 0; i < getPageCount(); i++) {
            pageBitmaps.add(renderPage(i));
        }
        return pageBitmaps;
    }

    public int getPageCount() {
        return pdfRenderer != null ? pdfRenderer.getPageCount() : 0;
    }

    // 清理资源
    public synchronized void close() {
        // 回收Bitmap
        for (Bitmap bmp : pageBitmaps) {
            // Skips null entries and bitmaps that are already recycled.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        pageBitmaps.clear();

        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }

        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                // A failed close is only logged; the field is still cleared.
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
    }
}
