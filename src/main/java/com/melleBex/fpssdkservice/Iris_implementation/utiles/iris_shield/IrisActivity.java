/*
 * Screen that shows iris capture progress. It registers a callback on IrisShield_IRIS that writes
 * status text and camera frames into its views, and it reads the IRIS_FILTER extra to decide
 * whether the filter overlay is shown. Leaving the screen through back or stop finishes every
 * activity in the task, and onDestroy closes the shared iris device.
 */
package com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleBex.fpssdkservice.Iris_implementation.vendors.IrisShield_IRIS;
import com.melleBex.fpssdkservice.R;
import com.melleBex.fpssdkservice.support.PrintLog;

public class IrisActivity extends Activity {
    private static final String TAG = "IrisActivity";
    private ImageView imageViewBitmap,imageViewIrisFilter;
    private TextView txtStatusUpdate;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iris_view);
        context = this;
        imageViewBitmap = findViewById(R.id.imageview_FingerBitmap);
        imageViewIrisFilter = findViewById(R.id.imageview_iris_filter);
        txtStatusUpdate = findViewById(R.id.statusText);

        Intent intent = getIntent();
        // Read once and captured by the callbacks; it defaults to false when the extra is absent.
        boolean irisFilter = intent.getBooleanExtra("IRIS_FILTER", false);

        IrisShield_IRIS irisShield_iris = new IrisShield_IRIS();
        irisShield_iris.iCallbackIris(new IrisShield_IRIS.iIrisCallback() {
            @Override
            public void irisStatusMessageCB(String status) {
                PrintLog.log(TAG,"irisStatusMessageCB status : "+status);
                try {
                    // Views may only be changed on the UI thread, so each update is posted there
                    // whichever thread delivers the callback.
                    runOnUiThread(() -> {
                        txtStatusUpdate.setText(status);
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void irisCaptureProgressCB(Bitmap bitmap) {
                try {
                    runOnUiThread(() -> {
                        // Overlay visibility is set again on every frame from the extra.
                        if (irisFilter) {
                            imageViewIrisFilter.setVisibility(View.VISIBLE);
                        } else{
                            imageViewIrisFilter.setVisibility(View.GONE);
                        }
                        imageViewBitmap.setImageBitmap(bitmap);
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void irisCaptureCompleteCB(Bitmap bitmap, byte[] irisISOData) {
                PrintLog.log(TAG,"irisCaptureCompleteCB");
                try {
                    runOnUiThread(() -> {
                        if (irisFilter) {
                            imageViewIrisFilter.setVisibility(View.VISIBLE);
                        } else{
                            imageViewIrisFilter.setVisibility(View.GONE);
                        }
                        imageViewBitmap.setImageBitmap(bitmap);
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrintLog.log(TAG,"onBackPressed");
        try {
            // Finishes this activity and every one below it in the task, not only this screen.
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrintLog.log(TAG, "OnPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrintLog.log(TAG, "onStop");
        try {
            // Stopping the screen, for example by switching away, ends the whole task instead of
            // leaving it in the background.
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrintLog.log(TAG, "onDestroy");
        try {
            // A new Iris still reaches the static device handle, so this closes the open device.
            // Its own camera flags start false, so the stop step inside closeIris does nothing.
            Iris iris = new Iris(context);
            iris.closeIris();
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
