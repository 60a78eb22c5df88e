/*
 * Measures an image view from the drawable's aspect ratio at the offered width, capping the height
 * at maxHeight and shrinking the width by the same factor to keep the ratio. With useMaxHeight,
 * the cap is the screen width times widthToHeight; otherwise the cap is so large that it never
 * applies in practice.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.calterix.android.meplan.MainActivity;

/**
 * Ein ImageView, das waehrend onMeasure korrekt skaliert wird
 *
 */
public class ResizableImageView extends ImageView {
    /**
     * This ratio is used only to derive the height cap in the constructor.
     */
    private float widthToHeight=2f/3f;
    private int maxWidth;
    private int maxHeight;

    /**
     * Constructor
     *
     * @param context           Context
     * @param attrs             Attrs
     * @param useMaxHeight      boolean, ob die maximale Bildhoehe verwendet werden soll
     */
    public ResizableImageView(Context context, AttributeSet attrs, boolean useMaxHeight) {
        super(context, attrs);

        if(!useMaxHeight) {
            maxHeight = 9999999;
        }else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            maxWidth=displaymetrics.widthPixels;
            // For example, a 1080-pixel-wide display gives a cap of (int)(1080 * 2/3) = 720.
            maxHeight = (int)(maxWidth*widthToHeight);
        }
    }

    /**
     * Constructor
     *
     * @param context           context
     * @param attrs             attributes
     */
    public ResizableImageView(Context context, AttributeSet attrs) {
        this(context,attrs,false);
    }

    /**
     * onMeasure, welche MaxSizes nach acht nimmt
     * @param widthMeasureSpec      Width Measure Spec
     * @param heightMeasureSpec     Height Measure Spec
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();
        if(d!=null){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the drawable's ratio and is rounded up: width 1080 with a 1080x608
            // drawable gives 608.
            int height = (int)Math.ceil((float)width * (float)d.getIntrinsicHeight() / (float)d.getIntrinsicWidth());
            if(height>maxHeight){
                // Example: a cap of 720 and a computed height of 900 give k = 0.8, so a width of
                // 1080 becomes 864.
                float k = (float)maxHeight/(float)height;
                width = (int)(width * k);
                height = maxHeight;
            }
            setMeasuredDimension(width, height);
        }else{
            // Without a drawable, only a height spec above the cap is scaled down; the spec modes
            // are kept and the default measuring runs.
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if(heightSize>maxHeight){
                float k = (float)maxHeight/(float)heightSize;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) * k), MeasureSpec.getMode(widthMeasureSpec));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
