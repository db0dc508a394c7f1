/*
 * A row view that shows one tour component and, in an editable process, offers a three-entry menu:
 * edit, delete, sort. bind picks one of two layouts. Type "001100" gets the transcoding layout
 * with transcoding status and movie duration, and every other type gets the generic layout with a
 * menu button. Both layouts show the required or optional label, the icon and the name.
 * OpenMenuOnClickListener is given this view as its dialog click handler, so the chosen index
 * comes back to onClick. Index 0 starts an edit activity for result, while 1 and 2 go to the
 * optional callback.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.OpenMenuOnClickListener;
import kr.co.fensaza.tourmaker.listener.common.ListEditCallback;
import kr.co.fensaza.tourmaker.util.ComponentUtil;

public class TourComponentItemView extends LinearLayout implements DialogInterface.OnClickListener {
    public TourProcessData processData;
    public TourComponentData componentData;
    public ListEditCallback callback;

    /**
     * processData must be non-null because bind reads it at once; callback may be null.
     */
    public TourComponentItemView(Context context, TourProcessData processData, TourComponentData componentData, ListEditCallback callback) {
        super(context);

        // Inflation must come before bind, which looks up the inflated children by ID.
        this.inflate(getContext(), R.layout.item_tour_component, this);
        this.callback = callback;
        // Assigned before bind, which calls processData.isEditableProcess().
        this.processData = processData;
        bind(componentData);
    }

    public final void bind(TourComponentData componentData) {
        this.componentData = componentData;


        // The array order fixes the indices onClick switches on: 0 edit, 1 delete, 2 sort.
        String[] popupMenuItems = new String[3];
        popupMenuItems[0] = getContext().getString(R.string.tour_menu_edit);
        popupMenuItems[1] = getContext().getString(R.string.tour_menu_delete);
        popupMenuItems[2] = getContext().getString(R.string.tour_menu_sort);
        final OpenMenuOnClickListener menuOnClickListener = new OpenMenuOnClickListener(popupMenuItems, this);
        // getRootView walks up to the topmost ancestor; while the view has no parent, as during
        // the constructor's call, that is this row itself. Passing null in a non-editable process
        // clears any earlier long-click listener.
        getRootView().setOnLongClickListener(processData.isEditableProcess() ? menuOnClickListener : null);

        // Type code "001100" shows the transcoding layout and hides the generic one; every other
        // type keeps the generic layout.
        if ("001100".equals(componentData.getComponentType())) {
            findViewById(R.id.item_layout_tour_component).setVisibility(GONE);
            findViewById(R.id.item_layout_transcoding).setVisibility(VISIBLE);
            // In this layout a plain click on the whole row opens the menu, in addition to the
            // long click.
            findViewById(R.id.item_layout_transcoding).setOnClickListener(processData.isEditableProcess() ? menuOnClickListener : null);

            // select require state
            TextView requireView = (TextView) findViewById(R.id.textview_component_movie_item_require);
            boolean isRequired = componentData.isRequirement();
            setRequireState(requireView, isRequired);

            ImageView iconView = (ImageView) findViewById(R.id.imageview_component_movie_item_icon);
            iconView.setImageResource(ComponentUtil.getComponentIconRes(componentData.getComponentType()));

            TextView titleView = (TextView) findViewById(R.id.textview_component_movie_item_name);
            titleView.setText(componentData.getName());

            // set transcoding state
            if (componentData.getUploadFileUrl() != null && componentData.getUploadFileUrl().startsWith("TRANS")) {
                if ("실패".equals(componentData.getTranscodingStateDisplay())) {
                    ((TextView) findViewById(R.id.textview_component_movie_status)).setText(R.string.tour_transcoding_state_error);
                    ((TextView) findViewById(R.id.textview_component_movie_status)).setTextColor(Color.RED);
                } else if ("변환중".equalsIgnoreCase(componentData.getTranscodingStateDisplay())) {
                    ((TextView) findViewById(R.id.textview_component_movie_status)).setText(R.string.tour_transcoding_state_trans);

                }
            }

            // set movie duration
            if (!TextUtils.isEmpty(componentData.getMovieDuration())) {
                findViewById(R.id.textview_component_movie_duration).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textview_component_movie_duration)).setText(componentData.getMovieDuration());
            } else {
                findViewById(R.id.textview_component_movie_duration).setVisibility(View.GONE);
            }
        } else {
            // select require state
            TextView requireView = (TextView) findViewById(R.id.textview_component_item_require);
            boolean isRequired = componentData.isRequirement();
            setRequireState(requireView, isRequired);

            ImageView iconView = (ImageView) findViewById(R.id.imageview_component_item_icon);
            iconView.setImageResource(ComponentUtil.getComponentIconRes(componentData.getComponentType()));

            TextView titleView = (TextView) findViewById(R.id.textview_component_item_name);
            titleView.setText(componentData.getName());

            // The menu button is shown and wired only for an editable process; otherwise it is
            // hidden and keeps any old listener.
            if(processData.isEditableProcess()) {
                findViewById(R.id.button_component_item_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.button_component_item_menu).setOnClickListener(menuOnClickListener);
            } else {
                findViewById(R.id.button_component_item_menu).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A required component gets the required text and color; an optional one gets the selectable
     * text and color. Colors are resolved with no theme.
     */
    public final void setRequireState(TextView requireView, boolean isRequired) {
        if (isRequired) {
            requireView.setText(R.string.tour_mustbe_require);
            requireView.setTextColor(ResourcesCompat.getColor(requireView.getResources(), R.color.tour_mustbe_require_color, null));
        } else {
            requireView.setText(R.string.tour_selectable_require);
            requireView.setTextColor(ResourcesCompat.getColor(requireView.getResources(), R.color.tour_selectable_require_color, null));
        }
    }

    @Nullable
    public Activity getActivity() {
        // findViewById searches only this view and its descendants, so this branch succeeds only
        // if the row contains the content frame.
        View v = findViewById(android.R.id.content);
        if(v != null) {
            return (Activity)v.getContext();
        }

        Context context = getContext();
        // This unwraps nested ContextWrappers until an Activity is found. For example, an Activity
        // wrapped in a theme wrapper resolves in two steps. It returns null if the chain ends
        // first.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                // The target activity class is chosen from the component type.
                Intent intent = new Intent(getContext(), ComponentUtil.getActivityByType(componentData.getComponentType()));
                intent.putExtra("_intent_key_process_data", processData);
                intent.putExtra("_intent_key_process_code", componentData.getProcessCode());
                intent.putExtra("_intent_key_component_item", componentData);
                // This needs getActivity() to find an Activity; the result comes back to that
                // Activity's onActivityResult under COMPONENT_RESULT.
                getActivity().startActivityForResult(intent, IntentKey.RScode.COMPONENT_RESULT);
            }
            break;
            case 1:
                // With no callback, delete and sort do nothing.
                if (callback != null) {
                    callback.delete(componentData);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.sort();
                }
                break;
        }
    }
}
