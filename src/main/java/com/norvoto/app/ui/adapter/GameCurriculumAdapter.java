/*
 * Feeds a list view with curriculum rows, each showing a name with an optional sub-name in
 * brackets, a star score out of 18, six course markers and a lock, unlock or finished badge.
 * Callers append rows with addItems or empty them with clear, and both notify the view to rebind.
 * While binding a row, getView also reads the row before it, because any row after the first is
 * unlocked only when the previous row's passNumber is 6.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CurrriculumElement;

import java.util.ArrayList;

public class GameCurriculumAdapter extends BaseAdapter {

    /**
     * Row order matters: getView uses each row's index both to pick its numbered artwork and to
     * find the previous row that decides its lock state.
     */
    private ArrayList<CurrriculumElement> dataArr = new ArrayList<>();

  	/**
  	 * Public paging flags; nothing in this class reads or changes them after they start as false,
  	 * 1 and true.
  	 */
  	public boolean isLoading = false;
  	public int nowPage = 1;
  	public boolean hasNext = true;

  	/**
  	 * Built once from the constructor's context and used to inflate every new row.
  	 */
  	private LayoutInflater inflater;

  	public GameCurriculumAdapter(Context ctx) {
      inflater = LayoutInflater.from(ctx);
    }

  	public void addItems(ArrayList<CurrriculumElement> elements) {

  		dataArr.addAll(elements);
  		notifyDataSetChanged();
  	}

  	public void clear() {
  		dataArr.clear();
  		notifyDataSetChanged();
  	}

  	@Override
  	public int getCount() {
  		return dataArr.size();
  	}

  	@Override
  	public Object getItem(int arg0) {
  		return dataArr.get(arg0);
  	}

  	@Override
  	public long getItemId(int arg0) {
  		return 0;
  	}

  	@Override
  	public View getView(final int position, View convertView, ViewGroup parent) {
  		ViewHolder holder;
  		// New rows are inflated and their views found once, including the six course markers in
  		// order, then kept in a ViewHolder on the row's tag for reuse.
  		if (convertView == null) {
  			holder = new ViewHolder();
  			convertView = inflater.inflate(R.layout.list_item_game_curriculum, null);
        holder.itemContentLayout = (LinearLayout) convertView.findViewById(R.id.item_curriculum_content_layout);
        holder.itemLogoBig = (ImageView) convertView.findViewById(R.id.item_curriculum_big_logo);
        holder.itemName = (TextView) convertView.findViewById(R.id.item_curriculum_name);
        holder.itemScore = (TextView) convertView.findViewById(R.id.item_curriculum_now_score);
        holder.itemSpeed[0] = convertView.findViewById(R.id.item_curriculum_01_course);
        holder.itemSpeed[1] = convertView.findViewById(R.id.item_curriculum_02_course);
        holder.itemSpeed[2] = convertView.findViewById(R.id.item_curriculum_03_course);
        holder.itemSpeed[3] = convertView.findViewById(R.id.item_curriculum_04_course);
        holder.itemSpeed[4] = convertView.findViewById(R.id.item_curriculum_05_course);
        holder.itemSpeed[5] = convertView.findViewById(R.id.item_curriculum_06_course);
        holder.itemLogoSmall = (ImageView) convertView.findViewById(R.id.item_curriculum_small_logo);

        convertView.setTag(holder);
  		}
  		else
  			holder = (ViewHolder) convertView.getTag();

  		final CurrriculumElement element = dataArr.get(position);

      // Stays null for the first row; only the cases for positions 1 and up read it, so position 0
      // never touches it.
      CurrriculumElement element_befor=null;

      if(position!=0)
        element_befor = (CurrriculumElement) dataArr.get(position-1);
      // The score is totalStar over a fixed 18, e.g. 12 stars gives "12/18".
      holder.itemScore.setText(element.totalStar + "/18");
      // When StringTools.isNull accepts the sub-name nothing is added; otherwise it follows in
      // brackets, e.g. name "Basics" with sub-name "Part 1" gives "Basics(Part 1)".
      holder.itemName.setText(element.mCurriculumName + (StringTools.isNull(element.mCurriculumSubName) ? "" : "(" + element.mCurriculumSubName + ")"));

      // passNumber counts how many of the six markers are filled, so it must lie in 0 to 6: with
      // 4, markers 0 to 3 get the pressed shape and markers 4 and 5 the normal one. Every marker
      // is set on each bind, so a recycled row never keeps old fills.
      if(element.passNumber>0)
      {
        for(int i=0;i<element.passNumber;i++)
        {
            holder.itemSpeed[i].setBackgroundResource(R.drawable.shape_bg_game_curriculum_pressed);
        }
        // recycled rows may still show more passed courses
        for(int i=element.passNumber;i<6;i++)
        {
            holder.itemSpeed[i].setBackgroundResource(R.drawable.shape_bg_game_curriculum_normal);
        }
      }
      else
      {
        for(int i=0;i<6;i++)
        {
          holder.itemSpeed[i].setBackgroundResource(R.drawable.shape_bg_game_curriculum_normal);
        }
      }

      // Each position from 0 to 8 has its own numbered artwork; every case ends in break on both
      // branches, so no case falls through into the next.
      switch (position)
      {
        // The first row is always unlocked with the pressed background. When its own passNumber is
        // 6 the badge becomes the finished icon, and the big logo stays pressed only with all 18
        // stars; e.g. passNumber 6 with 15 stars gives the finished badge over the normal logo.
        case 0:
            if(element.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_01_pressed);
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              if(element.totalStar==18)
              {
                holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_01_pressed);
              }
              else
              {
                holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_01_normal);
              }
              
            }
            holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
            break;
        // From here on the lock state comes from the previous row: if its passNumber is not 6 this
        // row shows the lock badge with its normal logo and background; otherwise it is unlocked
        // with its pressed logo and background.
        case 1:
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_02_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_02_pressed);
              // Replaces the unlock badge set just above, so a row that is both unlocked and fully
              // passed ends with the finished icon.
              if(element.passNumber==6)
              {
                  holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              
              break;
            }
        case 2:
            // Same rule as position 1 with the third artwork set: a previous row with 4 passes
            // gives the lock badge, normal logo and normal background, however many passes this
            // row has.
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_03_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_03_pressed);
              if(element.passNumber==6)
              {
                  holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }

          
        case 3:
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_04_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {           
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_04_pressed);
              if(element.passNumber==6)
              {
                holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }

        case 4:   
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_05_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_05_pressed);
              if(element.passNumber==6)
              {
                holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }

        case 5:
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_06_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_06_pressed);
              if(element.passNumber==6)
              {
                holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }
          
        case 6:
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_07_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_07_pressed);
              if(element.passNumber==6)
              {
                holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }
          
        case 7:      
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_08_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_08_pressed);
              if(element.passNumber==6)
              {
                holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }

        // The last handled position uses the ninth artwork set under the same rule: the previous
        // row's passNumber of 6 unlocks it, and this row's own 6 shows the finished badge.
        case 8:  
            if(element_befor.passNumber!=6)
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_lock);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_09_normal);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
              break;
            }
            else
            {
              holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_unlock);
              holder.itemContentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
              holder.itemLogoBig.setImageResource(R.mipmap.ic_curriculum_09_pressed);
              if(element.passNumber==6)
              {
                holder.itemLogoSmall.setImageResource(R.mipmap.ic_curriculum_over);
              }
              break;
            }

      }

  		return convertView;
  	}

  	/**
  	 * Holds the row's child views so getView can rebind without searching the layout again;
  	 * itemSpeed keeps the six course markers in the order the pass count fills them.
  	 */
  	private class ViewHolder {
          LinearLayout itemContentLayout;
            ImageView itemLogoBig;
          TextView itemName;
          TextView itemScore;
          View[] itemSpeed = new View[6];
          ImageView itemLogoSmall;
  	}

}
