/*
 * Bottom sheet that lists countries, with a search box that narrows the list as the user types.
 * Unlike the state and city sheets it takes no input, so the default constructor is enough and
 * CountrySelectionAdapter receives only the activity and this fragment. The view, divider, adapter
 * and text listener are set up once, on first inflation, and kept for the life of the fragment.
 */
package go.socialchains.app.views.dialogue.bottomSheet.countrySelector;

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

public class CountrySelectionFragment extends BottomSheetDialogFragment {
    ViewHolder holder;
    View pView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.bottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null pView means the view was already built. It is returned as it is, with its
        // holder taken from the tag.
        if (pView == null) {
            pView = inflater.inflate(R.layout.dialogue_country_selection, container, false);
            holder = new ViewHolder();
            holder.searchView = pView.findViewById(R.id.searchView);
            // List
            holder._rvList = pView.findViewById(R.id._rvList);
            holder._rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            holder.adapter = new CountrySelectionAdapter(getActivity(), CountrySelectionFragment.this);
            holder._rvList.setAdapter(holder.adapter);
            holder.searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Hands the full current text to the adapter's filter on each change, so the
                    // filter works on the box's latest contents.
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
     * Holds the search box, adapter and list so they can be stored as the root view's tag.
     */
    final class ViewHolder {
        EditText searchView;
        CountrySelectionAdapter adapter;
        RecyclerView _rvList;
    }
}
