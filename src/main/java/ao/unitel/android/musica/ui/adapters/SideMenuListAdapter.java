/*
 * Builds the side menu from the parallel arrays in SideMenuConstants: the text array gives the row
 * count and labels, while the icon and background arrays style each row. One index is marked
 * selected; setSelectedItem changes it and redraws, so the old row takes the normal style and the
 * new one the selected background, icon and arrow. Rows are recycled through a holder kept in the
 * view's plain tag.
 */
package ao.unitel.android.musica.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ao.unitel.android.musica.R;
import ao.unitel.android.musica.config.constants.SideMenuConstants;

public class SideMenuListAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    
    /**
     * Starts at 0, so the first option shows as selected until setSelectedItem is called; an index
     * outside the menu leaves no row selected.
     */
    private int mSelectedOption = 0;

    public SideMenuListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectedItem(int index) {
        mSelectedOption = index;
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The text array sets the count, so every icon and selected-background array must be at
        // least as long or getView would index past its end.
        return SideMenuConstants.SIDE_MENU_TEXTS.length;
    }

    @Override
    public Object getItem(int position) {
        return SideMenuConstants.SIDE_MENU_TEXTS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_side_menu_option, parent, false);

            holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_option_item);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_option_name);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_option_icon);

            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_option_arrow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(SideMenuConstants.SIDE_MENU_TEXTS[position]);
        
        // E.g. after setSelectedItem(2), row 2 uses SIDE_MENU_BGS_SELECTED[2] and
        // SIDE_MENU_ICONS_SELECTED[2], while every other row uses its SIDE_MENU_ICONS entry on the
        // shared black bar.
        if (mSelectedOption == position) {
            // Selected rows take a per-option background while unselected ones share one; each
            // branch sets all three views, so a recycled row never keeps the other state's look.
            holder.rlRoot.setBackgroundResource(SideMenuConstants.SIDE_MENU_BGS_SELECTED[position]);
            
            holder.ivIcon.setBackgroundResource(SideMenuConstants.SIDE_MENU_ICONS_SELECTED[position]);
            
            holder.ivArrow.setImageResource(R.drawable.menu_arrow_over);
        } else {
            holder.ivIcon.setBackgroundResource(SideMenuConstants.SIDE_MENU_ICONS[position]);
            
            holder.rlRoot.setBackgroundResource(R.drawable.menu_bar_black);
            
            holder.ivArrow.setImageResource(R.drawable.selector_menu_arrow);
        }

        return convertView;
    }

    static class ViewHolder {
        public RelativeLayout rlRoot;
        
        public TextView tvName;
        
        public ImageView ivIcon;
        
        public ImageView ivArrow;
    }

}
