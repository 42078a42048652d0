/*
 * Lists theme thumbnails for a horizontal picker: each ThemeInfo becomes a theme_cell showing its
 * drawable, with a check overlay shown only when themeChecked is true. The adapter keeps no
 * selection of its own, so whoever flips themeChecked must call notifyDataSetChanged to redraw the
 * overlays.
 */
package am.itsoft.youtomp3.themes;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.ThemeInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ThemesRva extends RecyclerView.Adapter<ThemesRva.MyViewHolder> {


    private PrepareActivity context;
    private ArrayList<ThemeInfo> themesInfo = new ArrayList<>();

    public ThemesRva(PrepareActivity context) {
        this.context = context;
    }


    public void clear() {
        themesInfo.clear();
    }

    /**
     * Appends to the current list. Replacing the list needs clear first, and neither method
     * notifies the view.
     */
    public void addAll(ArrayList<ThemeInfo> _themesInfo) {
        themesInfo.addAll(_themesInfo);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemesRva.MyViewHolder holder, int position) {


        ThemeInfo t = themesInfo.get(position);

        holder.img.setImageResource(t.themeDrawable);
        // Both branches set visibility because recycled holders keep the previous item's state.
        if (t.themeChecked) {
            holder.checkedLyt.setVisibility(View.VISIBLE);
        } else {
            holder.checkedLyt.setVisibility(View.GONE);
        }

        // The cell root carries its ThemeInfo as a tag, so a listener on that view can read which
        // theme it shows.
        holder.mainLyt.setTag(t);


    }

    @Override
    public int getItemCount() {
        return themesInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private LinearLayout checkedLyt;
        private RelativeLayout mainLyt;

        MyViewHolder(View view) {
            super(view);

            mainLyt = view.findViewById(R.id.themeCellMainLyt);
            img = view.findViewById(R.id.themeCellImg);
            checkedLyt = view.findViewById(R.id.themeCellCheckedLyt);
        }
    }
}
