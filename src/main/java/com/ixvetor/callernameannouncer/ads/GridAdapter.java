package com.ixvetor.callernameannouncer.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvetor.callernameannouncer.R;

import java.util.List;

/**
 * Shows one icon per ExitBean, with each cell pulsing through the zooming animation. All cells
 * share the single Animation loaded in the constructor.
 */
public class GridAdapter extends ArrayAdapter<ExitBean> {

    Context context;
    LayoutInflater mInflater;
    List<ExitBean> objects;
    ImageView ExitAppIcon;
    ExitBean bean;
    RelativeLayout relative_layout;
    int i = 1;
    RelativeLayout relativeLayout;
    Animation Zooming;
    AnimationListener mListener;

    public GridAdapter(Context context, int textViewResourceId, List<ExitBean> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.objects = objects;
        Zooming = AnimationUtils.loadAnimation(context,R.anim.zooming);

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.single_grid, parent, false);

        }
        // Looked up on every call because a recycled convertView may have held another position.
        ExitAppIcon = (ImageView) convertView.findViewById(R.id.imageView1);

        relativeLayout=(RelativeLayout)convertView.findViewById(R.id.relative);

        bean = objects.get(position);



        ExitAppIcon.setImageBitmap(bean.getImageIcon());

        relativeLayout.startAnimation(Zooming);


        // Restarts the zoom animation each time it ends
        mListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                Zooming.setAnimationListener(this);
                relativeLayout.startAnimation(Zooming);
            }
        };
        Zooming.setAnimationListener(mListener);


        return convertView;
    }
}
