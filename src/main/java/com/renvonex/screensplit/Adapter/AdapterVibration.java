/*
 * Shows the vibration lengths as radio rows and checks the row whose duration equals the stored
 * one, defaulting to 200. A tap saves that length, rebinds every row so only the new one shows
 * checked, then hands the model to the caller's callback. The checked state is never kept in the
 * adapter: each bind reads it back from the pref, so the radio buttons always follow the stored
 * value.
 */
package com.renvonex.screensplit.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.Prefs;

import java.util.List;

/**
 * The vibration choices. A tap stores the choice's length as PREF_VIBRATION_DURATION, the long
 * that AccessibilityService vibrates for.
 */
public class AdapterVibration extends RecyclerView.Adapter<AdapterVibration.ViewHolder> {
    private final List<ModelVibration> list;
    private final ItemModelInterface itemModelInterface;
    /**
     * Prefs.get gives the same preferences file that the service reads, so a saved choice reaches
     * it without any extra call.
     */
    private final SharedPreferences sp;

    public AdapterVibration(Context context, List<ModelVibration> list, ItemModelInterface itemModelInterface) {
        this.list = list;
        this.itemModelInterface = itemModelInterface;
        sp = Prefs.get(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vibration, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ModelVibration model = list.get(position);
        holder.radio_vibration.setText(model.name);
        // The match is exact. With nothing stored, the default 200 checks "Normal (200 ms)" from
        // AppUtil.vibrationData. A stored length that is not in the list leaves every row
        // unchecked.
        holder.radio_vibration.setChecked(sp.getLong("PREF_VIBRATION_DURATION", 200) == model.duration);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp.edit().putLong("PREF_VIBRATION_DURATION", model.duration).apply();
                // Each row has its own radio button, so the previously checked one only clears
                // when every row is rebound and re-reads the pref.
                notifyDataSetChanged();
                // The callback runs after the pref is written, so a handler that reads
                // PREF_VIBRATION_DURATION already sees the new length.
                itemModelInterface.vibrateModel(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton radio_vibration;

        ViewHolder(View itemView) {
            super(itemView);
            radio_vibration = itemView.findViewById(R.id.radio_vibration);
        }
    }

    /**
     * The name is the row label; the duration is in milliseconds and is the exact value compared
     * with the pref.
     */
    public static class ModelVibration {
        public final String name;
        public final long duration;

        public ModelVibration(String name, long duration) {
            this.name = name;
            this.duration = duration;
        }
    }

    public interface ItemModelInterface {
        void vibrateModel(ModelVibration model);
    }
}
