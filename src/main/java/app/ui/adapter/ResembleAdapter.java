/*
 * Lists Morphology entries, each shown as a name, a remark and an image loaded from its icon
 * value. addItems appends rows and notifies the list; this adapter has no method to remove them.
 * getView reuses inflated rows through a ViewHolder kept in the view's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.model.rank.Morphology;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class ResembleAdapter extends BaseImageAdapter {

    public LayoutInflater inflater;
    public ArrayList<Morphology> items = new ArrayList<Morphology>();

    public ResembleAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void addItems(ArrayList<Morphology> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns 0 for every position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public TextView name, introduce;
        public ImageView image;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_resemble_k_line, null);
            vh.name = (TextView) convertView.findViewById(R.id.item_resemble_name);
            vh.introduce = (TextView) convertView.findViewById(R.id.item_resemble_introduce);
            vh.image = (ImageView) convertView.findViewById(R.id.item_resemble_img);
            convertView.setTag(vh);
        } else vh = (ViewHolder) convertView.getTag();

        Morphology morphology = items.get(position);
        vh.name.setText(morphology.name);
        vh.introduce.setText(morphology.remark);
        // Loads the image through displayImage, inherited from BaseImageAdapter, with that class's
        // loadingOptions; the icon value is passed in unchanged.
        displayImage(morphology.icon, vh.image, loadingOptions);
        return convertView;
    }

}
