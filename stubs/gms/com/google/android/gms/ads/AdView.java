// Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): a View of a banner's height
// (50dp) whose loadAd shows a plain bar in place of the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only paints a plain bar, unlike the real AdView, whose loadAd requests an ad and reports to
     * its AdListener.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0x45, 0x5a, 0x64));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
