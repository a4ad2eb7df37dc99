/*
 * Draws a scrolling bar graph of recent volume values. Each setVolume call appends a value, trims
 * the oldest once more than 50 are held, redraws, and scrolls so that the newest bar sits at the
 * right edge. Bar i is 5 dp wide, starts at 8·i dp, has its bottom at 158 dp and is (value + 5) dp
 * tall, so values are treated as dp heights.
 */
package com.fennebex.xingfu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WaveView extends View {


    private Context mContext;
    private Paint mPaint;
    private int volum;

    private ArrayList<Integer> voiceList = new ArrayList<>();

    public WaveView(Context context) {
        this(context, null, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView( ) {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#67686d"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1.2f);

    }


    public void setVolume(int pVolum) {
        volum = pVolum;
        // The list grows to 51 entries, and after that each call adds one value and drops one: at
        // size 51 it goes to 52 and back to 51.
        if (voiceList.size() > 50) {
            voiceList.add(volum);
            voiceList.remove(0);
        } else {
            voiceList.add(volum);
        }
        invalidate();
        // scrollX equals the bar spacing times the count minus the view width. At density 2 with
        // 51 bars and a width of 600, this gives 816 - 600 = 216; with fewer bars than fit, the
        // offset is negative and the bars sit toward the right.
        scrollTo(dip2px(8)*voiceList.size() - getCurveViewWidth(), 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (voiceList.size() > 50) {
            for (int i = 0; i < voiceList.size(); i++) {
                // Top edge example at density 1 for value 20: 158 - 20 - 5 = 133, so the bar spans
                // 133 to 158 px.
                canvas.drawRect((dip2px(8) * i), dip2px(158) - dip2px(voiceList.get(i)) - dip2px(5), (dip2px(8) * i) + dip2px(5), dip2px(158), mPaint);
            }
        } else {
            for (int i = 0; i < voiceList.size(); i++) {
                canvas.drawRect((dip2px(8) * i), dip2px(158) - dip2px(voiceList.get(i)) - dip2px(5), (dip2px(8) * i) + dip2px(5), dip2px(158), mPaint);
            }
        }
    }

    public int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dipValue * scale + 0.5f);
    }

    private int getCurveViewWidth() {
        return this.getWidth();
    }
}
