/*
 * Renders a list of Subject rows as a progression track, each showing a name, a score out of 18,
 * six lesson markers and a lock, unlock or finished badge. Callers fill the list through addItems
 * and empty it with clearItems, and both notify the attached list so it redraws. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. It reads the previous Subject to pick
 * the current row's badge, logo and background, with its own numbered artwork for each of the
 * first nine positions.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.rank.Subject;
import app.toolkit.StringUtils;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class CurriculumAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView; it is public, so editing it directly
     * bypasses the change notification that addItems and clearItems send.
     */
    public ArrayList<Subject> items = new ArrayList<Subject>();
    /**
     * Built once from the constructor's context and used to inflate every new row.
     */
    public LayoutInflater inflater;

    public CurriculumAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each Subject twice; call
     * clearItems first to reload.
     */
    public void addItems(ArrayList<Subject> items) {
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
     * Returns 0 for every position; no id is derived from the Subject.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups; courseViews
     * holds exactly six markers, one per lesson a Subject can complete.
     */
    public class ViewHolder {
        public View[] courseViews = new View[6];
        public LinearLayout contentLayout;
        public ImageView bigLogo, smallLogo;
        public TextView nameView, nowScoreView;
    }

    /**
     * Binds the Subject at position into a row: it inflates and caches views when no recycled view
     * is given, otherwise reuses the cached holder, then sets the text, the lesson markers and the
     * badge state for that position.
     */
    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated with a null parent; the holder is stored as the view's tag below so later
            // binds of this view skip these lookups.
            convertView = inflater.inflate(R.layout.list_item_game_curriculum, null);
            vh.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_curriculum_content_layout);
            vh.bigLogo = (ImageView) convertView.findViewById(R.id.item_curriculum_big_logo);
            vh.nameView = (TextView) convertView.findViewById(R.id.item_curriculum_name);
            vh.nowScoreView = (TextView) convertView.findViewById(R.id.item_curriculum_now_score);
            vh.courseViews[0] = convertView.findViewById(R.id.item_curriculum_01_course);
            vh.courseViews[1] = convertView.findViewById(R.id.item_curriculum_02_course);
            vh.courseViews[2] = convertView.findViewById(R.id.item_curriculum_03_course);
            vh.courseViews[3] = convertView.findViewById(R.id.item_curriculum_04_course);
            vh.courseViews[4] = convertView.findViewById(R.id.item_curriculum_05_course);
            vh.courseViews[5] = convertView.findViewById(R.id.item_curriculum_06_course);
            vh.smallLogo = (ImageView) convertView.findViewById(R.id.item_curriculum_small_logo);
            convertView.setTag(vh);
        } else vh = (ViewHolder) convertView.getTag();

        Subject subject = items.get(position);
        // Stays null for the first row, and case 0 is the only branch below that never reads it.
        Subject preSubject = null;
        if (position != 0)
            preSubject = items.get(position - 1);
        // Score is shown against a fixed maximum, e.g. totalStages 12 shows "12/18".
        vh.nowScoreView.setText(subject.totalStages + "/18");
        // A missing or empty subName adds nothing; otherwise it is wrapped in parentheses, so name
        // "Basics" with subName "Intro" shows "Basics(Intro)".
        String subName = StringUtils.isEmpty(subject.subName) ? "" : "(" + subject.subName + ")";
        vh.nameView.setText(subject.name + subName);

        // Markers before lessonCount are drawn pressed and the rest normal, e.g. lessonCount 4
        // presses markers 0 to 3 and leaves 4 and 5 normal. A zero or negative count takes the
        // else branch, which paints all six normal. Both branches repaint all six markers, so a
        // recycled row never keeps another subject's progress.
        if (subject.lessonCount > 0) {
            for (int i = 0; i < 6; i++) {
                vh.courseViews[i].setBackgroundResource(i < subject.lessonCount ? R.drawable.shape_bg_game_curriculum_pressed : R.drawable.shape_bg_game_curriculum_normal);
            }
        } else {
            for (int i = 0; i < 6; i++) {
                vh.courseViews[i].setBackgroundResource(R.drawable.shape_bg_game_curriculum_normal);
            }
        }

        // A course is unlocked once the previous one has all six lessons done.
        switch (position) {
            // The first row is never locked. With fewer than six lessons it shows the unlock badge
            // and pressed logo. With all six it shows the finished badge, and its logo stays
            // pressed only if totalStages has also reached 18; otherwise it switches to the normal
            // logo.
            case 0:
                if (subject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    if (subject.totalStages == 18) {
                        vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_01_pressed);
                    } else vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_01_normal);
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_01_pressed);
                }
                // The first row's background is pressed in every state.
                vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                break;
            // Positions 1 to 8 share one pattern with their own numbered logo: open rows get a
            // pressed background and logo, locked rows get the lock badge, a normal logo and a
            // normal background. For example, position 3 with a previous lessonCount of 6 and its
            // own lessonCount of 2 shows the unlock badge with the 04 pressed logo.
            case 1:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_02_pressed);
                    // The unlock badge set above is replaced here, so a finished row that follows
                    // a finished row shows the finished badge.
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_02_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 2:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_03_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_03_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 3:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_04_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_04_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 4:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_05_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_05_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 5:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_06_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_06_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 6:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_07_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_07_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 7:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_08_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_08_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
            case 8:
                if (preSubject.lessonCount == 6) {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_unlock);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_pressed);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_09_pressed);
                    if (subject.lessonCount == 6) {
                        vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_over);
                    }
                } else {
                    vh.smallLogo.setImageResource(R.mipmap.ic_curriculum_lock);
                    vh.bigLogo.setImageResource(R.mipmap.ic_curriculum_09_normal);
                    vh.contentLayout.setBackgroundResource(R.mipmap.bg_curriculum_normal);
                }
                break;
        }

        // When a recycled view was passed in, this is that same instance, now rebound.
        return convertView;
    }
}
