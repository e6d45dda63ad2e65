// Stand-in for Leanback's GuidedStepFragment: the guidance (icon, breadcrumb, title, description) on
// the left and the actions, in order, on the right; a click on an action calls onGuidedActionClicked.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GuidedStepFragment extends Fragment {

    /** Shows the step on the activity's content area. */
    public static int add(FragmentManager fragmentManager, GuidedStepFragment fragment) {
        return fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    }

    public int onProvideTheme() {
        return -1;
    }

    public void onGuidedActionClicked(GuidedAction action) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = onProvideTheme() == -1 ? getActivity()
                : new ContextThemeWrapper(getActivity(), onProvideTheme());
        GuidanceStylist.Guidance guidance = onCreateGuidance(savedInstanceState);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(guidance.getIconDrawable());
        panel.addView(icon);
        addText(panel, guidance.getBreadcrumb());
        addText(panel, guidance.getTitle());
        addText(panel, guidance.getDescription());

        List<GuidedAction> actions = new ArrayList<>();
        onCreateActions(actions, savedInstanceState);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final GuidedAction action : actions) {
            // Leanback's add replaces the content with the step and records a back-stack entry, so
            // back pops the step there; this stub only commits a plain add with no back-stack
            // entry.
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(0, 8, 0, 8);
            item.setFocusable(true);
            item.setOnClickListener(v -> onGuidedActionClicked(action));
            addText(item, action.getTitle());
            addText(item, action.getDescription());
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);

        LinearLayout box = new LinearLayout(context);
        box.addView(panel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        box.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        FrameLayout root = new FrameLayout(context);
        root.addView(box);
        return root;
    }

    private static void addText(ViewGroup parent, CharSequence text) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        parent.addView(view);
    }
}
