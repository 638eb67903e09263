package go.socialchains.app.views.Fragments.WalkThrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import go.socialchains.app.R;

/**
 * Third walkthrough page: chatting and sharing. It shows a title and a short text; the
 * walkthrough activity supplies the paging, the dots and the skip link.
 */
public class WalkThrough4 extends Fragment {

    public WalkThrough4() {
        // Required empty public constructor, used when the pager restores the fragment.
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.walk_through_4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.walkthrough_title);
        TextView text = view.findViewById(R.id.walkthrough_text);
        title.setText(R.string.walkthrough4_title);
        // The text may carry simple HTML such as <b>, like the other walkthrough strings.
        text.setText(HtmlCompat.fromHtml(getString(R.string.walkthrough4_text), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
