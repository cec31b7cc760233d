/*
 * A custom view that draws a filled circle, a progress ring just outside it and the percentage as
 * centered text. The constructor reads styled attributes first and then builds paints from them,
 * so the order of those two calls matters. setProgress stores the value and calls postInvalidate,
 * which allows calls from any thread. onDraw then reads mProgress and lays everything out around
 * the view's current center.
 */
package com.sylerix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sylerix.sdk.ViewUtils;

public class TasksCompletedView extends View {
	// 圆心x坐标
    private int mXCenter;
    // 圆心y坐标
    private int mYCenter;
    // 总进度
    private int mTotalProgress = 100;
    // 当前进度
    private int mProgress;
    //半径
    private float mRadius;
    /**
     * Width of the ring stroke. The ring's center line sits half a stroke outside mRadius.
     */
    private float mStrokeWidth;
    
    // 圆圈半径
    private float mRingRadius;
  
    //中间进度百分比的字符串的宽度
    private float mTxtWidth;
  
    //中间进度百分比的字符串的高度
    private float mTxtHeight;
  
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mTextPaint;
    
    private int mCircleColor;
    private int mRingColor;

	public TasksCompletedView(Context context , AttributeSet attrs) {    
       super(context , attrs);    
       initAttrs(context , attrs);  
       initVariable();    
   }    
   
   private void initAttrs(Context context , AttributeSet attrs) {   
       TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs ,
    		   ViewUtils.getIdsByName(context , "styleable" , "TasksCompletedView") , 0 , 0);   
       // When an attribute is absent, the defaults 80 and 10 are used as raw pixels.
       mRadius = typeArray.getDimension(ViewUtils.getIdByName(context, "styleable", "TasksCompletedView_radius") , 80);   
       mStrokeWidth = typeArray.getDimension(ViewUtils.getIdByName(context, "styleable", "TasksCompletedView_strokeWidth") , 10);   
       mCircleColor = typeArray.getColor(ViewUtils.getIdByName(context, "styleable", "TasksCompletedView_circleColor") , 0xFFFFFFFF);    
       mRingColor = typeArray.getColor(ViewUtils.getIdByName(context, "styleable", "TasksCompletedView_ringColor") , 0xFFFFFFFF);
       // With radius 80 and stroke 10, the ring radius is 85, so the stroke spans 80 to 90 and
       // meets the filled circle's edge without overlapping it.
       mRingRadius = mRadius + mStrokeWidth / 2;
   }
   
   private void initVariable() {
	   mCirclePaint = new Paint();    
       mCirclePaint.setAntiAlias(true); 
       mCirclePaint.setColor(mCircleColor); 
       mCirclePaint.setStyle(Paint.Style.FILL); 

       mRingPaint = new Paint(); 
       mRingPaint.setAntiAlias(true);  
       mRingPaint.setColor(mRingColor); 
       mRingPaint.setStyle(Paint.Style.STROKE);
       mRingPaint.setStrokeWidth(mStrokeWidth); 
     
       mTextPaint = new Paint();    
       mTextPaint.setAntiAlias(true);    
       mTextPaint.setStyle(Paint.Style.FILL);
       mTextPaint.setARGB(255 , 255 , 255 , 255);
       // The text size is half the radius, for example 40 for a radius of 80.
       mTextPaint.setTextSize(mRadius / 2);
       
       
       Paint.FontMetrics fm = mTextPaint.getFontMetrics();
       // The full ascent-to-descent height, rounded up, is used below to place the baseline.
       mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
   }
   
   @Override
   protected void onDraw(Canvas canvas) {    
       // Draw Circle
       mXCenter = getWidth() / 2;
       mYCenter = getHeight() / 2;
       
       // The center is recomputed from the current size on every draw, so the layout follows size
       // changes.
       canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint); 
     
       // 当前进度不小于0时才画圆弧
       if(mProgress >= 0) {
           // 用于定义的圆弧的形状和大小的界限
           RectF oval = new RectF();    
           // These bounds form a square of side 2*mRingRadius centered on the view, so right
           // equals mXCenter + mRingRadius.
           oval.left = (mXCenter - mRingRadius);                  
           oval.top = (mYCenter - mRingRadius);     
           oval.right = mRingRadius * 2 + (mXCenter - mRingRadius); 
           oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
         
           // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise. For example, 25
           // of 100 gives 90 degrees. The value is not clamped, so anything above 100 sweeps past
           // 360.
           canvas.drawArc(oval, -90, ((float)mProgress / mTotalProgress) * 360 , false, mRingPaint);  //绘制进度圆弧
           
           String txt = mProgress + "%";
           mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());  
           // The x position is shifted left by half the text width to center it. The baseline is
           // dropped a quarter of the text height below the center.
           canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
       }   
       
   }  
   
   /**
    * 设置进度
    * 刷新界面调用postInvalidate()能在非UI线程刷新
    * @param progress
    */
   public void setProgress(int progress){
       
       // A negative value makes onDraw skip both the ring and the text, leaving only the circle.
       mProgress = progress;
       postInvalidate();
   } 
}
