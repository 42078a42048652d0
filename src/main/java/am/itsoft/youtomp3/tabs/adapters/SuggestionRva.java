/*
 * Shows a list of suggestion strings in a RecyclerView, one word per cell. Callers replace the
 * list with clear and addAll, neither of which notifies the RecyclerView. Each bound string is
 * also set as the tag of the cell's main layout.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SuggestionRva extends RecyclerView.Adapter<SuggestionRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<String> suggestions;

    public SuggestionRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.suggestions = new ArrayList<>();

        this.context = context;
    }

    public void clear() {
        suggestions.clear();
    }

    /**
     * Appends in order and keeps duplicates, so the same word can appear in more than one cell.
     */
    public void addAll(ArrayList<String> objects) {
        suggestions.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final String suggestionInfo = suggestions.get(position);

        holder.suggestedWord.setText(suggestionInfo);
        // The tag is the string itself, so a listener on the cell gets the suggested word with
        // getTag.
        holder.mainLyt.setTag(suggestionInfo);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;

        private TextView suggestedWord;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.suggestionCellMainLyt);
            suggestedWord = cell.findViewById(R.id.suggestionCellWord);
        }
    }
}
