package ca.telbetor.nickelnavigator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * A Fragment subclass that displays the user guide (instructions).
 *
 */
@SuppressWarnings("unused")
public class InstructionsFragment extends Fragment {

    // Required empty public constructor
    public InstructionsFragment() {}

    /**
     * Use this factory method to create a new instance
     * @return A new instance of fragment InstructionsFragment.
     */
    @SuppressWarnings("SameReturnValue")
    public static InstructionsFragment newInstance() {
        return new InstructionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title of this fragment
        getActivity().setTitle(getResources().getString(R.string.userGuideTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_instructions, container, false);

        WebView wv = view.findViewById(R.id.webview);

        int textSizeMultiplier = 110;
        // Text zoom is a percentage: the system font scale times 110, truncated to int. For
        // example, 1.0 gives 110 and 1.15 gives 126.
        wv.getSettings().setTextZoom((int) ((getResources().getConfiguration().fontScale) * textSizeMultiplier));
        wv.setBackgroundColor(Color.WHITE);
        wv.loadUrl("file:///android_asset/" + "userGuide_Ni.html");

        return view;
    }
}
