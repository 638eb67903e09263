/*
 * Bottom sheet that lets the user pick from a list of strings the caller supplies, shown as a
 * sideways-scrolling grid with a search box and a close button. The listener, the list and a TYPE
 * value (SPORTS or INTERESTS) are held in fields. All three are passed, with this fragment, to
 * CommonItemSelectionAdapter when the view is first built, so picks are reported by the adapter
 * rather than by this class. Typing filters the adapter, and the close button dismisses the sheet.
 */
package go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import go.socialchains.app.R;

import java.util.List;

public class CommonItemSelectionFragment extends BottomSheetDialogFragment {
    private View pView;
    private ViewHolder holder;

    /**
     * Passed straight to the adapter; this class never calls it itself.
     */
    CommonItemSelectionAdapter.CommonItemSelectionListner listner;

    /**
     * The choices to show, handed to the adapter unchanged.
     */
    List<String> dataChoices;
    private TYPE DIALOGUE_TYPE;

    public enum TYPE {
        SPORTS,
        INTERESTS
    }

    /**
     * For the system, which re-creates the sheet (rotation, process restore) with this constructor.
     * The caller's listener is not kept, so such a sheet closes itself in onCreate.
     */
    public CommonItemSelectionFragment() {
    }

    public CommonItemSelectionFragment(CommonItemSelectionAdapter.CommonItemSelectionListner listner,
                                       List<String> _dataChoices, TYPE Dialogue_Type) {

        this.listner = listner;
        this.dataChoices = _dataChoices;
        this.DIALOGUE_TYPE = Dialogue_Type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.bottomSheetStyle);
        // A missing listener marks an instance re-created by the system. Such an instance has also
        // lost dataChoices and DIALOGUE_TYPE, since none of the three is saved to the arguments.
        if (listner == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once per instance. Repeated calls reuse it and take the holder back
        // from its tag.
        if (pView == null) {
            pView = inflater.inflate(R.layout.dialogue_profile_item_selection, container, false);
            holder = new ViewHolder();
            holder._btnClose = pView.findViewById(R.id._btnClose);
            holder.searchView = pView.findViewById(R.id.searchView);
            // List
            holder._rvList = pView.findViewById(R.id._rvList);
            holder.adapter = new CommonItemSelectionAdapter(getActivity(), CommonItemSelectionFragment.this, listner, dataChoices, this.DIALOGUE_TYPE);
            // Lays items out in five spans that act as rows, with the grid scrolling sideways;
            // each item goes into whichever row is currently shortest.
            holder._rvList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.HORIZONTAL));
            holder._rvList.setAdapter(holder.adapter);
            holder.searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke sends the complete current text, not just the characters that
                    // changed.
                    holder.adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Closes the sheet without this class reporting any choice to the listener.
            holder._btnClose.setOnClickListener(view -> {
                dismiss();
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

    static final class ViewHolder {
        RelativeLayout _btnClose;
        EditText searchView;
        CommonItemSelectionAdapter adapter;
        RecyclerView _rvList;
    }
}
