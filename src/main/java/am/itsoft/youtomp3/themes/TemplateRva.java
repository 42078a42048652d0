/*
 * Shows a fixed list of template rows, each bound from a TemplateInfo into the template_cell
 * layout: an image loaded by Picasso from photoUrl, plus the duration and name texts. Items only
 * accumulate through addAll, which does not notify the view, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package am.itsoft.youtomp3.themes;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.TemplateInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TemplateRva extends RecyclerView.Adapter<TemplateRva.MyViewHolder> {


    private PrepareActivity context;
    private ArrayList<TemplateInfo> templatesInfo = new ArrayList<>();
    /**
     * One Picasso instance, taken from the library's global singleton, serves every bind.
     */
    private Picasso picasso = Picasso.get();


    public TemplateRva(PrepareActivity context) {
        this.context = context;
    }

    /**
     * Appends without clearing, so calling it twice repeats the rows.
     */
    public void addAll(ArrayList<TemplateInfo> _templatesInfo) {
        templatesInfo.addAll(_templatesInfo);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateRva.MyViewHolder holder, int position) {


        TemplateInfo t = templatesInfo.get(position);

        picasso.load(t.photoUrl).into(holder.photo);
        holder.duration.setText(t.duration);
        holder.name.setText(t.name);


    }

    @Override
    public int getItemCount() {
        return templatesInfo.size();
    }

    /**
     * Looks up the three views once per inflated cell, so binding only sets their content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView name, duration;
        private ImageView photo;

        MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.templateCellName);
            duration = view.findViewById(R.id.templateCellDuration);
            photo = view.findViewById(R.id.templateCellPhoto);


        }
    }
}
