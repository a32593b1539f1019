/*
 * Keeps one Matrix as the image's whole transform: the fit sets it when the bitmap arrives,
 * pinches change it through postScale and one-finger moves through postTranslate, and it is pushed
 * to the ImageView after every touch event. lastX and lastY hold the previous touch point, so each
 * move adds only the distance since the last event. Each touch event goes to the scale detector
 * first, so its in-progress flag is current when a move is handled.
 */
package dravadex.infofunerais.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import dravadex.infofunerais.R;
import dravadex.infofunerais.app.AppController;

/**
 * Shows the image at the extra "imagemurl" under the title "titulofalecimento". The image starts
 * fitted to the screen and can be dragged with one finger and zoomed with two.
 */
public class ImageTiltDrag extends AppCompatActivity {

    private ImageView imageView;
    /**
     * Shared by the fit, the pinch and the drag; postScale and postTranslate build on the current
     * value, so the order of gestures matters.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Previous pointer position in view pixels, updated on every down, move and pointer-up.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_tilt_drag);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String imagemurl = "";
        String titulofalecimento = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagemurl = extras.getString("imagemurl");
            titulofalecimento = extras.getString("titulofalecimento");
        }

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(titulofalecimento);

        imageView = (ImageView) findViewById(R.id.imagem);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(imagemurl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // When the image is not cached, Volley can call this first with isImmediate true
                // and no bitmap, then again once it has loaded; the null check skips the empty
                // call.
                final Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // Fit once the view has its size.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // CENTER scales both axes by the smaller ratio and centres the result:
                            // a 1000x500 bitmap in a 500x800 view scales by 0.5 to 500x250 and
                            // shifts down by 275. It replaces the whole matrix, so any drag or
                            // zoom made before the load is lost.
                            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()),
                                    Matrix.ScaleToFit.CENTER);
                            imageView.setImageMatrix(matrix);
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_erro_imagem), Toast.LENGTH_LONG).show();
            }
        });

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the previous event, applied around the fingers'
                // midpoint, so calls compound: 1.1 then 1.1 gives 1.21.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Skipped while pinching or with more than one finger down, so a pinch
                        // does not also pan; lastX and lastY still update, so the next drag starts
                        // without a jump.
                        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Go on dragging with the finger that stays down.
                        int index = event.getActionIndex() == 0 ? 1 : 0;
                        // With two fingers, lifting index 0 picks index 1; lifting any other index
                        // picks 0.
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                        break;
                }

                imageView.setImageMatrix(matrix);
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
