/*
 * onDraw does all the work. It scales every threshold against the largest one, so the largest
 * always sits at the right end. It then draws a grey track, an orange fill up to the invite count,
 * and one dot and label per threshold. Neither setter asks for a redraw, so new values appear only
 * at the next draw.
 */
package com.qualevel.gamesdk.crop.facebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite progress of the awards center: a bar filled up to the accepted-invite count, with a
 * dot and its number for each award threshold, coloured when the count has reached it.
 */
public class DotProgressBar extends View {
    private static final int REACHED = Color.rgb(0xF5, 0x9E, 0x0B);
    private static final int OPEN = Color.rgb(0xCF, 0xD4, 0xDA);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentInvitedNum;
    /**
     * Kept non-null, by this default and by setAwardNumList, so onDraw can loop over it without a
     * check.
     */
    private List<Double> awardNumList = new ArrayList<Double>();

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentInvitedNum(int currentInvitedNum) {
        this.currentInvitedNum = currentInvitedNum;
    }

    public void setAwardNumList(List<Double> awardNumList) {
        // The caller's list is kept by reference, not copied, so later changes to it show up at
        // the next draw.
        this.awardNumList = awardNumList == null ? new ArrayList<Double>() : awardNumList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The ends are inset by one radius (6dp) so the first and last dots stay inside the
        // padding. lineY puts the dots' top edge on the top padding.
        float radius = 6 * density;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float lineY = getPaddingTop() + radius;
        // max starts at 0, so thresholds of zero or below never raise it.
        double max = 0;
        for (Double num : awardNumList) {
            max = Math.max(max, num);
        }
        // Nothing is drawn before layout gives a usable width, or when there is no positive
        // threshold. This also keeps the divisions by max below from dividing by zero.
        if (right <= left || max <= 0) {
            return;
        }
        float span = right - left;

        paint.setStrokeWidth(3 * density);
        paint.setColor(OPEN);
        canvas.drawLine(left, lineY, right, lineY, paint);
        paint.setColor(REACHED);
        // The fill is capped at the full track. With thresholds 5, 10 and 20, max is 20: 7 invites
        // fill 7/20 = 35% of the span, and 30 invites fill 100%.
        canvas.drawLine(left, lineY, left + span * (float) Math.min(1, currentInvitedNum / max), lineY, paint);

        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Double num : awardNumList) {
            // Dots are placed in proportion to their value, not evenly. With max 20, a threshold
            // of 10 lands at mid-span and 5 at a quarter.
            float x = left + span * (float) (num / max);
            // The dot is reached once the count equals the threshold: 10 invites colour the 10
            // dot.
            paint.setColor(currentInvitedNum >= num ? REACHED : OPEN);
            canvas.drawCircle(x, lineY, radius, paint);
            paint.setColor(Color.DKGRAY);
            // The label is centred under the dot, 2dp below it. intValue truncates, so 2.5 shows
            // as "2".
            canvas.drawText(String.valueOf(num.intValue()), x, lineY + radius + paint.getTextSize() + 2 * density, paint);
        }
    }
}
