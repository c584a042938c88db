package com.gardavik.dimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.gardavik.bluetooth.BTMngr;

/**
 * SelectorView class
 * This class implements the functionality wheel dimmer selector display
 * And also sends set value commands to the dimmer through BTMngr
 * 
 * @see			IShowValue
 * @see			BTMngr
 */
public class SelectorView extends ImageView
{
	private float sX, sY;
	private float ANGULO_DE_CAMBIO = 5;	/** Angle by a change in percent */

	private float mCenterX;				/** Center X dimmer display */
	private float mCenterY;				/** Center Y dimmer display */
	public float mOrientacion = 0;		/** Angle of view of the wheel*/	
	public float mOrientacionAnt = 0;	/** Previous rotation angle requested wheel*/
	private float mOrientacionInicial = 0;	/** Initial angle of rotation of the wheel */
	private int mPercent = -1;			/** Percentage of brightness of lighting dimmer */
	boolean mBloqueado = false;			/** Lock the rotation of the wheel */

	private IShowValue mDimmerDisplay = null;

    public SelectorView (Context context, AttributeSet attrs) {
        super(context, attrs);
     }
    
    /**
     * Method to set the dimmer display to the wheel selector
     * @param lDimDis the dimmer display showed to the user
     */
    public void setDimmerDisplay(IShowValue lDimDis)
    {
    	mDimmerDisplay = lDimDis;
    }
    
    // Handles the start of a touch gesture
    private void touchStart(float x, float y) {
    	// Halved with integer division before widening, so an odd width of 301 gives a centre of
    	// 150.
    	mCenterX = getWidth() / 2;
    	mCenterY = getHeight() / 2;

    	// Start point of the gesture
    	sX = x;
    	// The start point stays fixed for the whole gesture, so each move measures the total angle
    	// from the finger-down point.
    	sY = y;
    }
    
    private void touchMove(float x, float y) {
    	// Angle of move
        float angle = (float) angleBetween2Lines(mCenterX, mCenterY, sX, sY, x, y);
        // Angle of move (graphically), relative to the wheel's initial angle
        mOrientacion = ((float)Math.toDegrees(angle) * -1 + mOrientacionInicial - 3);
        // Convert to positives angles values
        if (mOrientacion >= 360)
        	mOrientacion-=360;
        else if (mOrientacion < 0)
        	mOrientacion+=360;
        
        // Changes to display in dimmer some 5 degrees for each change
        if (mDimmerDisplay != null)
        {
        	// Difference angle between initial angle and current angle
        	float lDifAngulo;
        	// Crossing 0 going forward: from 350 to 10 gives 360 - 350 + 10 = 20 degrees, which is
        	// +4 percent.
        	if (mOrientacionAnt > 270 && mOrientacion < 90)
        	{
        		lDifAngulo = 360 - mOrientacionAnt + mOrientacion;
        	}
        	else if(mOrientacion > 270 && mOrientacionAnt < 90)
        	{
        		// Crossing 0 going backward: from 10 to 350 gives -10 - 10 = -20 degrees, which is
        		// -4 percent.
        		lDifAngulo = (mOrientacion - 360) - mOrientacionAnt;
        	}
        	else
        		lDifAngulo = mOrientacion - mOrientacionAnt;
        		
        	// Calculate the difference in percentage equivalent to this rotation angle
        	int lDifPercent = (int) (lDifAngulo / ANGULO_DE_CAMBIO);
        	// Avoid rotation into a same angle to add luminosity in dimmer (dimmer brightness is limited to 100%)
        	if (lDifPercent != 0)
        	{
        		// The result is clamped to 0..100 before it is sent or shown.
        		if (mPercent + lDifPercent > 100)
        		{
    				mPercent = 100;
    			}
        		else if (mPercent + lDifPercent < 0)
        		{
    				mPercent = 0;
    			}
    			else
    			{
    				mPercent += lDifPercent;
    			}
    		   	// Send command 
        		BTMngr.sendSetValue(mPercent);
        		// Show value on dimmer
        		mDimmerDisplay.showValue(mPercent);
    			// Actualize the last angle requested to wheel
    			mOrientacionAnt = mOrientacion;
        	}
        }
        
        invalidate();
    }
    
    /**
     * Sets the current dimmer backlight value
     * @param lValor the value for the dimmer backlight
     */
    public void setValor(int lValor)
    {
    	mCenterX = getWidth() / 2;
    	mCenterY = getHeight() / 2;
    	// Taken as given, with no clamping. touchMove then adds or subtracts steps from this
    	// value.
    	mPercent = lValor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating before super.onDraw draws the image turned about the centre found in touchStart
        // or setValor.
        canvas.rotate(mOrientacion, mCenterX, mCenterY);
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                // Set while a finger is on the wheel and cleared on ACTION_UP or ACTION_CANCEL.
                BTMngr.mDimmerEnMovimiento = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	// Update orientation angle
            	mOrientacionInicial = mOrientacionAnt = mOrientacion;
            	BTMngr.mDimmerEnMovimiento = false;
                break;
        }
        // Returning true for every action keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }
	
    /**
     * Calculate the angle between two straight lines from the initial X1, Y1 initials final X2, Y2
     * around the center point given by centerX, centerY
     * @param centerX coordinate X center wheel
     * @param centerY coordinate Y center wheel
     * @param x1      coordinate initial touch X
     * @param y1      coordinate initial touch Y
     * @param x2      coordinate final touch X
     * @param y2      coordinate final touch Y
     * @return        angle between the two lines in radians
     */
    private double angleBetween2Lines(float centerX, float centerY, float x1, float y1, float x2, float y2)
    {
        double angle1 = Math.atan2(y1 - centerY, x1 - centerX);
        double angle2 = Math.atan2(y2 - centerY, x2 - centerX);
        // Each atan2 value lies in -π..π, so the difference ranges from -2π to 2π radians.
        return angle1 - angle2;
    }
    
    /**
     * Get the percent value of dimmer brightness
     * @return return the percent value of dimmer brightness
     */
    public int getPercent()
    {
    	return mPercent;
    }
}
