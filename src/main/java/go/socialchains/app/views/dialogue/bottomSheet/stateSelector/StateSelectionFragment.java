/*
 * Bottom sheet that lists the states of one country, with a search box that narrows the list as
 * the user types. The country name is stored in the arguments and read back in onCreate. It is
 * then given, with this fragment, to StateSelectionAdapter when the view is first inflated. Each
 * text change sends the whole current text to the adapter's filter.
 */
package go.socialchains.app.views.dialogue.bottomSheet.stateSelector;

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

public class StateSelectionFragment extends BottomSheetDialogFragment {
    private View pView;
    private ViewHolder holder;

    private String selectedCountry;

    /**
     * For the system, which re-creates the sheet (rotation, process restore) with this constructor;
     * selectedCountry then comes back from the arguments in onCreate.
     */
    public StateSelectionFragment() {
    }

    /**
     * The country is kept in the arguments. selectedCountry is read once, when the adapter is
     * built on first inflation, so the list stays tied to that country for this instance.
     */
    public StateSelectionFragment(String country) {
        Bundle args = new Bundle();
        args.putString("selectedCountry", country);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments, not from a field set in the constructor, is what lets a
        // sheet re-created by the system get its country back. requireArguments throws if no
        // arguments were set, and an absent key leaves selectedCountry null.
        selectedCountry = requireArguments().getString("selectedCountry");
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.bottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wiring runs once per instance. A later call returns the cached view and recovers the
        // holder from its tag, so the adapter is not rebuilt.
        if (pView == null) {
            pView = inflater.inflate(R.layout.dialogue_state_selection, container, false);
            holder = new ViewHolder();
            holder.searchView = pView.findViewById(R.id.searchView);
            // List
            holder._rvList = pView.findViewById(R.id._rvList);
            // Adds a divider line between rows.
            holder._rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            holder.adapter = new StateSelectionAdapter(getActivity(), StateSelectionFragment.this, selectedCountry);
            holder._rvList.setAdapter(holder.adapter);
            holder.searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For example, typing "New" filters three times, with "N", "Ne" and then
                    // "New".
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
     * Tag object that ties the search box, adapter and list to the root view.
     */
    static final class ViewHolder {
        EditText searchView;
        StateSelectionAdapter adapter;
        RecyclerView _rvList;
    }
}
