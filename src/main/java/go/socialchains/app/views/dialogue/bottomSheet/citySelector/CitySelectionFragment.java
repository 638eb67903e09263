/*
 * Bottom sheet that lists the cities of one state, with a text box that narrows the list as the
 * user types. The state name travels in the fragment arguments and is read back in onCreate. It is
 * then handed, along with this fragment, to CitySelectionAdapter when the view is first built.
 */
package go.socialchains.app.views.dialogue.bottomSheet.citySelector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import go.socialchains.app.R;

public class CitySelectionFragment extends BottomSheetDialogFragment {
    private View pView;
    private ViewHolder holder;

    private String stateName;

    /**
     * For the system, which re-creates the sheet (rotation, process restore) with this constructor;
     * stateName then comes back from the arguments in onCreate.
     */
    public CitySelectionFragment() {
    }

    /**
     * stateName is kept in the arguments and handed to the adapter once, when the view is first
     * inflated.
     */
    public CitySelectionFragment(String stateName) {
        Bundle args = new Bundle();
        args.putString("stateName", stateName);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, because requireArguments throws when there are
        // none. A missing key gives a null stateName.
        stateName = requireArguments().getString("stateName");
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.bottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring run only while pView is null. So one instance builds its adapter
        // and listener once and returns the same view on later calls.
        if (pView == null) {
            pView = inflater.inflate(R.layout.dialogue_city_selection, container, false);
            holder = new ViewHolder();
            holder.searchView = pView.findViewById(R.id.searchView);
            // List
            holder._rvList = pView.findViewById(R.id._rvList);
            // Adds a divider line between consecutive rows.
            holder._rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            holder.adapter = new CitySelectionAdapter(getActivity(), CitySelectionFragment.this, stateName);
            holder._rvList.setAdapter(holder.adapter);
            holder.searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The filter gets the full text on every change. For example, typing "Spr"
                    // filters three times, with "S", "Sp" and "Spr".
                    holder.adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            pView.setTag(holder);
        } else {
            holder = (ViewHolder) pView.getTag();
        }
        return pView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Keeps the views and the adapter together so they can be stored as the root view's tag and
     * recovered on a later onCreateView.
     */
    static final class ViewHolder {
        EditText searchView;
        CitySelectionAdapter adapter;
        RecyclerView _rvList;
    }
}
