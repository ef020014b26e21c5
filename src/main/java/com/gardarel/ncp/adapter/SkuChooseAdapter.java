/*
 * Shows a set of SKU option names as buttons, with at most one highlighted as selected. The set is
 * copied to an array once at construction, which fixes the display order. A click recolors the
 * tapped button, restores the previous one, records the position so later binds keep the
 * highlight, and posts a message to the given handler with what set to flag and obj set to the
 * button text.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.gardarel.ncp.R;

import java.util.Set;

public class SkuChooseAdapter extends BaseAdapter {
    /**
     * Reused by every getView call; it only ever holds the holder of the row being bound.
     */
    ListViewHolder lvHolder = null;
    private LayoutInflater layoutInflater;
    private Set<String> skuName;
    private Context context;
    private Handler handler;
    private int flag;
    private String[] setArray;

    public SkuChooseAdapter(Context ctx, Set<String> name, Handler handler, int flag) {
        layoutInflater = LayoutInflater.from(ctx);
        skuName = name;
        this.context = ctx;
        this.handler = handler;
        this.flag = flag;
        // Snapshot of the set in its iteration order; getItem and getView index into it while
        // getCount reads the set, so the set must not change after construction.
        setArray = skuName.toArray(new String[skuName.size()]);
    }

    @Override
    public int getCount() {
        return skuName.size();
    }

    @Override
    public Object getItem(int position) {
        return setArray[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sku_item, null);
            lvHolder = new ListViewHolder();
            lvHolder.skuName = (Button) convertView.findViewById(R.id.sku_name);
            convertView.setTag(lvHolder);
        } else {
            lvHolder = (ListViewHolder) convertView.getTag();
        }
        lvHolder.skuName.setText(setArray[position]);
        // Copied into a final local so the click listener can record which position was tapped.
        final int pos = position;
        if (position == selectedPosition) {
            lvHolder.skuName.setBackgroundColor(context.getResources().getColor(R.color.font_color_green));
            lvHolder.skuName.setTextColor(context.getResources().getColor(R.color.font_color_ff));
            preView = lvHolder.skuName;
        } else {
            lvHolder.skuName.setBackgroundColor(context.getResources().getColor(R.color.font_color_f0));
            lvHolder.skuName.setTextColor(context.getResources().getColor(R.color.font_color_6f));
            // When a recycled button now shows an unselected item, preView is cleared so a later
            // click will not recolor it as if it were still the selected one.
            if (preView == lvHolder.skuName) {
                preView = null;
            }
        }
        lvHolder.skuName.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setBackgroundColor(context.getResources()
                                .getColor(R.color.font_color_green));
                        ((Button) v).setTextColor(context.getResources().getColor(R.color.font_color_ff));
                        // Tapping the button that is already selected leaves it highlighted
                        // instead of resetting it.
                        if (preView != null && preView != v) {
                            preView.setBackgroundColor(context.getResources().getColor(R.color.font_color_f0));
                            ((Button) preView).setTextColor(context.getResources().getColor(R.color.font_color_6f));
                        }
                        preView = v;
                        selectedPosition = pos;
                        Message msg = Message.obtain();
                        msg.what = flag;
                        msg.obj = ((Button) v).getText();
                        handler.sendMessage(msg);
                    }
                });
        return convertView;
    }

    /**
     * Button currently highlighted as selected, or null when no selected button is on screen.
     */
    private View preView;
    /**
     * Position of the selected option; -1 means nothing is chosen. After tapping row 2 it is 2,
     * and only row 2 binds green.
     */
    private int selectedPosition = -1;

    class ListViewHolder {
        Button skuName;
    }

}
