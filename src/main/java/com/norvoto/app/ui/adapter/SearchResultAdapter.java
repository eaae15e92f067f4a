/*
 * Shows stock search results in a ListView and marks which results are already in the user's own
 * stock list. setSelfArr fills a map keyed by stock code, and checkInSelf flags every result whose
 * code is in that map, then refreshes the list. The list form of addItem runs that check by
 * itself. The single-element form neither checks nor refreshes, so the caller must call
 * checkInSelf or notifyDataSetChanged afterwards. setOnClickListener must be called before rows
 * are inflated, and each row's add button carries its SymbolElement as a tag so the listener can
 * tell which result was tapped.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 股票搜索列表
 */
public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<SymbolElement> dataArr = new ArrayList<>();
    private boolean isShowAdd;
    private View.OnClickListener lstn;

    /**
     * Keyed by stockcode; if two elements share a code, the later one replaces the earlier.
     */
    private HashMap<String, StockElement> selfHash = new HashMap<>();

    public SearchResultAdapter(Context context, boolean isShowAdd) {
        super();
        inflater = LayoutInflater.from(context);
        this.isShowAdd = isShowAdd;
    }

    public void setOnClickListener(View.OnClickListener lstn) {
        this.lstn = lstn;
    }

    /**
     * The check runs over the whole list, not only the new elements, and its notifyDataSetChanged
     * refreshes the view.
     */
    public void addItem(ArrayList<SymbolElement> arr) {
        dataArr.addAll(arr);
        checkInSelf();
    }

    public void addItem(SymbolElement element) {
        dataArr.add(element);
    }

    /**
     * 设置自选股票列表,用来匹配是否已经添加
     *
     * @param arr1
     */
    public void setSelfArr(ArrayList<StockElement> arr1) {
        // Replacing the map does not touch flags that results already carry, so call checkInSelf
        // afterwards to mark the current results against the new list.
        selfHash.clear();
        for (StockElement element : arr1) {
            selfHash.put(element.stockcode, element);
        }
    }

    /**
     * 匹配列表中的item是否已经添加
     */
    public void checkInSelf() {
        // Flags are only ever set to true here, never cleared, so a result stays marked even if
        // its code later leaves the map.
        for (SymbolElement element : dataArr) {
            if (selfHash.containsKey(element.stockcode)) {
                element.isExsit = true;
            }
        }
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
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_search_result, null);
            holder.itemSingle = convertView.findViewById(R.id.item_single);
            holder.itemIcon = convertView.findViewById(R.id.item_icon);
            holder.itemName = convertView.findViewById(R.id.item_name);
            holder.itemCode = convertView.findViewById(R.id.item_code);

            holder.itemAddLayout = convertView.findViewById(R.id.item_add_layout);

            holder.itemRight = convertView.findViewById(R.id.item_add_right_layout);

            holder.itemStatus = convertView.findViewById(R.id.item_status);
            holder.itemAdd = convertView.findViewById(R.id.item_add);

            // The listener is attached only when a row is first inflated, so rows inflated before
            // setOnClickListener keep the old or null listener.
            holder.itemAdd.setOnClickListener(lstn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SymbolElement element = dataArr.get(position);
        holder.itemName.setText(element.stockname);

        // stockType "0" is labelled as an index, and the first two characters of the code are
        // dropped, so "ab123456" displays as "123456".
        if(element.stockType.equals("0")) {
            holder.itemSingle.setText("指数");
            holder.itemCode.setText(element.stockcode.substring(2));
        }else if (element.single != null) {
            // With single "1", the market label and code format depend on gcode. sz uses
            // startsWith, so any gcode beginning with "sz" matches. us keeps the full code. A
            // gcode outside these four leaves both texts unchanged.
            if (element.single.equalsIgnoreCase("1")) {

                if (element.gcode.equals("sh")) {
                    holder.itemSingle.setText("沪A");
                    holder.itemCode.setText(element.stockcode.substring(2));
                } else if (element.gcode.startsWith("sz")) {
                    holder.itemSingle.setText("深A");
                    holder.itemCode.setText(element.stockcode.substring(2));
                } else if (element.gcode.equals("us")) {
                    holder.itemSingle.setText("美股");
                    holder.itemCode.setText(element.stockcode);
                } else if (element.gcode.equals("bj")) {
                    holder.itemSingle.setText("北交");
                    holder.itemCode.setText(element.stockcode.substring(2));
                }
            } else {
                // Any other single value is labelled as an index. The code loses its two leading
                // characters for sh, sz and bj, and is shown whole otherwise.
                holder.itemSingle.setText("指数");
                if (element.gcode.equals("sh")) {
                    holder.itemCode.setText(element.stockcode.substring(2));
                } else if (element.gcode.startsWith("sz")) {
                    holder.itemCode.setText(element.stockcode.substring(2));
                } else if (element.gcode.equals("us")) {
                    holder.itemCode.setText(element.stockcode);
                } else if (element.gcode.equals("bj")) {
                    holder.itemCode.setText(element.stockcode.substring(2));
                } else {
                    holder.itemCode.setText(element.stockcode);
                }
            }
        }


        // In add mode the row shows either the add button or the already-added status, depending
        // on the isExsit flag. Otherwise it shows only the right-hand layout.
        if (isShowAdd) {
            holder.itemAddLayout.setVisibility(View.VISIBLE);
            holder.itemRight.setVisibility(View.GONE);
            if (element.isExsit) {
                holder.itemAdd.setVisibility(View.GONE);
                holder.itemStatus.setVisibility(View.VISIBLE);
            } else {
                holder.itemAdd.setVisibility(View.VISIBLE);
                holder.itemStatus.setVisibility(View.GONE);
            }
        } else {
            holder.itemAddLayout.setVisibility(View.GONE);
            holder.itemRight.setVisibility(View.VISIBLE);
        }
        // The tag is reset on every bind, so a recycled button always refers to the element now in
        // its row.
        holder.itemAdd.setTag(element);
        return convertView;
    }

    private class ViewHolder {
        ImageView itemIcon;
        TextView itemSingle;
        TextView itemName;
        TextViewRegular itemCode;


        RelativeLayout itemAddLayout;
        ImageView itemRight;
        TextView itemStatus;
        ImageView itemAdd;
    }
}
