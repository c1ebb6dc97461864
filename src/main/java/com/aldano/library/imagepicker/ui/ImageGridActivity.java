/*
 * Lets the user pick one image and crop it. onCreate reads every image path from the media store,
 * newest first, and shows them in a three-column grid whose first cell is a camera shortcut when
 * the picker asks for one. Tapping a photo, or returning from the camera, decodes a downscaled
 * bitmap and swaps the whole content view for a crop screen. Back on the crop screen returns to
 * the same grid, while Done writes the crop to a cache file and finishes with that file as the
 * single result item.
 */
package com.aldano.library.imagepicker.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldano.library.imagepicker.ImagePicker;
import com.aldano.library.imagepicker.bean.ImageItem;
import com.aldano.library.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 单选图片：网格列出相册图片（首格拍照），选中后裁剪，
 * 以 ImagePicker.RESULT_CODE_ITEMS 和 EXTRA_RESULT_ITEMS 返回裁剪后的图片文件。
 */
public class ImageGridActivity extends Activity {

    /**
     * Matched in onActivityResult to recognise the camera's result.
     */
    private static final int REQUEST_CAMERA = 1001;

    private ImagePicker picker;
    /**
     * Filled once in onCreate. The adapter indexes it after subtracting the camera-cell offset.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    private GridView gridView;
    private CropImageView cropView;
    /**
     * Media-store row created before launching the camera. It receives the photo and is deleted
     * again if the capture does not succeed.
     */
    private Uri cameraUri;
    /**
     * One third of the screen width in pixels, so three square cells span a row. On a 1080 px wide
     * screen each cell is 360 px.
     */
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        // Only the file path column is requested, and rows come sorted by DATE_ADDED descending,
        // so paths.get(0) is the most recently added image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid with no photos, only the camera cell if it is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.BLACK);
        gridView.setAdapter(new GridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, position 0 opens the camera. Every other position
                // maps through the adapter to a path, for example position 1 to paths.get(0).
                if (picker.isShowCamera() && position == 0) {
                    takePicture();
                } else {
                    // getItemAtPosition returns the adapter's getItem, which is a path String for
                    // photo cells.
                    showCrop(decode(Uri.fromFile(new File((String) parent.getItemAtPosition(position)))));
                }
            }
        });
        setContentView(gridView);
    }

    private void takePicture() {
        try {
            // An empty inserted row gives the camera app a content URI to write into. Any failure,
            // including no app handling the capture intent, ends in a toast.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a camera return with no row, are ignored.
        if (requestCode == REQUEST_CAMERA && cameraUri != null) {
            if (resultCode == RESULT_OK) {
                showCrop(decode(cameraUri));
            } else {
                // Removes the empty row inserted for a capture that was cancelled or failed.
                getContentResolver().delete(cameraUri, null, null);
            }
        }
    }

    /** 按采样率解码，长宽不大于约 2048 */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions: with inJustDecodeBounds the decode returns
            // no bitmap and fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit within 2048. A 5000 x 3000 photo goes
            // through 1 (5000 wide), 2 (2500 wide) and 4, and decodes at about 1250 x 750.
            while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            // The stream is opened again because the first pass consumed it.
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // A null return makes showCrop show a failure toast instead of opening the crop
            // screen.
            return null;
        }
    }

    private void showCrop(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh crop view is built for each image. Its frame size is set before the bitmap, and
        // it lays itself out again once it is sized.
        cropView = new CropImageView(this);
        cropView.setFocusSize(picker.getFocusWidth(), picker.getFocusHeight());
        cropView.setImageBitmap(bitmap);
        cropView.setBackgroundColor(Color.BLACK);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, which returns to the grid rather than closing the
                // screen.
                onBackPressed();
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the crop view all the height left after the button bar.
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // gridView stays in its field while the crop screen is shown, so Back can show it again.
        setContentView(root);
    }

    /** 裁剪图写入缓存目录（每次覆盖同一个文件），返回给调用方 */
    private void saveCrop() {
        // Renders the area under the crop frame at the picker's output size, which is 800 x 800 by
        // default.
        Bitmap bitmap = cropView.getCropBitmap(picker.getOutPutX(), picker.getOutPutY());
        File file = new File(getCacheDir(), "imagepicker_crop.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        // The caller receives RESULT_CODE_ITEMS, not RESULT_OK, with a list holding exactly one
        // item.
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the crop screen is up, Back drops it and shows the grid again. Back closes the
        // activity only from the grid.
        if (cropView != null) {
            cropView = null;
            setContentView(gridView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Prepends a camera cell when the picker asks for one, and offset() shifts every photo
     * position by that one cell.
     */
    private class GridAdapter extends BaseAdapter {

        private int offset() {
            return picker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return paths.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // The camera cell has no item. With the camera shown, position 3 returns paths.get(2).
            return position < offset() ? null : paths.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled camera cell, whose scale type and background differ,
            // from being reused for a photo.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always ImageViews created below, so the cast holds.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (position < offset()) {
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setBackgroundColor(Color.DKGRAY);
                view.setImageResource(android.R.drawable.ic_menu_camera);
            } else {
                // Asks the loader set in ImagePicker for a cell-sized image, so the loader must
                // not be null.
                picker.getImageLoader().displayImage(ImageGridActivity.this, paths.get(position - offset()), view, cellSize, cellSize);
            }
            return view;
        }
    }
}
