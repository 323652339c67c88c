/*
 * Shows one tappable section title in the swap area and reports taps to SwapFlowHandler. Its area,
 * position and selected state come from the arguments bundle read in onCreate.
 */
package app.swap.area;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.icalciatori.fragments.swap_area.beans.AreaBean;

import app.swap.handler.SwapFlowHandler;

public class SwapSectionTitleFragment extends Fragment implements View.OnClickListener {
    public int position;
    public boolean selected;
    public AreaBean area;

    public SwapSectionTitleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        // Each tap sends code 2 with the area as obj and the position as arg1, so the handler
        // knows which section was chosen.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = area;
        msg.arg1 = position;
        SwapFlowHandler.getInstance().sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the area stays null, yet onCreateView reads its title, so this
        // fragment must be created with arguments.
        if (getArguments() != null) {
            area = (AreaBean) getArguments().getSerializable("FIGURINE");
            position = getArguments().getInt("INT");
            selected = getArguments().getBoolean("BOOLEAN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_swap_section_title, container, false);
        ((HMediumTextView) view.findViewById(R.id.title_section)).setText(area.resTitle);
        view.setOnClickListener(this);
        // The selected state comes only from the arguments; a tap here does not change it.
        if (selected) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        return view;
    }
}
