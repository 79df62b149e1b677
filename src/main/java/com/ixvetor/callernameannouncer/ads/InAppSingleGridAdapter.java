package com.ixvetor.callernameannouncer.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.callernameannouncer.R;

import java.util.List;

/**
 * Grid of promoted apps showing each icon with its name. It is capped at six cells whatever the
 * list size.
 */
public class InAppSingleGridAdapter extends ArrayAdapter<ExitBean> {

    Context context;
    LayoutInflater mInflater;
    List<ExitBean> objects;
    ExitBean bean;
    TextView tv;
    ImageView iv;

    public InAppSingleGridAdapter(Context context, int textViewResourceId, List<ExitBean> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.objects = objects;

    }

    @Override
    public int getCount() {
        // This is min(size, 6). For example, 10 beans show 6, 4 show 4, and an empty list shows
        // none, so getView never gets a position of 6 or more.
        return objects.size()<6 ? objects.size() : 6 ;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.inapp_single_grid, parent, false);

        }
        // Fetched on every call because a recycled convertView may belong to another position.
        iv=(ImageView)convertView.findViewById(R.id.imageLabel1);
        tv=(TextView)convertView.findViewById(R.id.textLabel1);

        bean = objects.get(position);

        Log.i("test","cmg inside" +objects.get(position));

        iv.setImageBitmap(bean.getImageIcon());
        tv.setText(bean.getAppname());

        return convertView;
    }
}
