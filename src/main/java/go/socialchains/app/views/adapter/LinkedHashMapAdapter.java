package go.socialchains.app.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Spinner/list adapter over a LinkedHashMap, in the map's insertion order. Each row shows the
 * entry's value; getItem returns the Map.Entry, so a selection gives both the key (the code sent
 * to the server) and the value (the label shown).
 */
public class LinkedHashMapAdapter<K, V> extends BaseAdapter implements SpinnerAdapter {

    private final Context context;
    private final int resource;
    private final List<Map.Entry<K, V>> entries;

    /**
     * resource is the row layout, used for both the closed spinner and its drop-down. It should be
     * a TextView, or hold one with id android.R.id.text1; otherwise the first TextView in it is
     * used.
     */
    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> map) {
        this.context = context;
        this.resource = resource;
        this.entries = new ArrayList<>(map.entrySet());
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Map.Entry<K, V> getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(resource, parent, false);
        TextView label = findLabel(view);
        if (label != null) {
            V value = getItem(position).getValue();
            label.setText(value != null ? value.toString() : "");
        }
        return view;
    }

    private static TextView findLabel(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        View text1 = view.findViewById(android.R.id.text1);
        if (text1 instanceof TextView) {
            return (TextView) text1;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView child = findLabel(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
