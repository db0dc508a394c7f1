/*
 * A row that lets the user set one component as required or selectable by tapping either option's
 * icon or text. Each tap works out the chosen value from the tapped view's ID. If a listener is
 * set, it is asked first and can refuse. updateRequirement writes the value into componentData and
 * then updates both icons and both text colors, so the data and the display stay in step. When
 * editable is false, no click handlers are attached and the row is read-only.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.ComponentUtil;

public class TourComponentSettingView extends LinearLayout {
    public TourComponentData componentData;
    /**
     * Optional; when null, every tap is applied directly with no check.
     */
    public RequireChangeListener listener;
    public boolean editable;

    public CommonOnClickListener clickListener = new CommonOnClickListener() {
        @Override
        public void click(View v) {
            // Either view of the required pair means true, and any other clicked view (the
            // selectable pair) means false.
            boolean isRequire = v.getId() == R.id.imageview_mustebe_icon
                    || v.getId() == R.id.textview_component_mustbe;

            if (listener != null) {
                // With a listener, tapping the option that is already chosen does nothing and the
                // listener is not asked. A changed value is applied only if onChangeListener
                // returns true.
                if (isRequire != componentData.isRequirement()) {
                    if (listener.onChangeListener(isRequire)) {
                        updateRequirement(isRequire);
                    }
                }
            } else {
                // Without a listener, even an unchanged choice is applied again, which simply
                // repeats the same state.
                updateRequirement(isRequire);
            }
        }
    };

    public TourComponentSettingView(Context context, TourComponentData componentData, boolean editable, RequireChangeListener listener) {
        super(context);

        this.inflate(getContext(), R.layout.item_tour_component_require, this);
        this.componentData = componentData;
        this.listener = listener;
        this.editable = editable;
        // This runs after the fields are set, because initViews reads componentData and editable.
        initViews();
    }

    public final void initViews() {
        ImageView iconView = (ImageView) findViewById(R.id.imageview_component_item_icon);
        iconView.setImageResource(ComponentUtil.getComponentIconRes(componentData.getComponentType()));

        TextView titleView = (TextView) findViewById(R.id.textview_component_item_name);
        titleView.setText(componentData.getName());

        // The initial state goes through updateRequirement, which also writes the same value back
        // into componentData.
        updateRequirement(componentData.isRequirement());

        if (editable) {
            findViewById(R.id.imageview_mustebe_icon).setOnClickListener(clickListener);
            findViewById(R.id.textview_component_mustbe).setOnClickListener(clickListener);


            findViewById(R.id.imageview_selectable_icon).setOnClickListener(clickListener);
            findViewById(R.id.textview_component_selectable).setOnClickListener(clickListener);
        }
    }

    public final void updateRequirement(boolean isRequire) {
        // The data is updated before the views, so getItem reflects the choice at once.
        componentData.setRequirement(isRequire);

        if (isRequire) {
            findViewById(R.id.imageview_mustebe_icon).setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
            // shift when the choice flips.
            findViewById(R.id.imageview_selectable_icon).setVisibility(INVISIBLE);
            ((TextView) findViewById(R.id.textview_component_mustbe)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.tour_notice_orange_color, null));
            ((TextView) findViewById(R.id.textview_component_selectable)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.tour_info_text_color, null));
        } else {
            findViewById(R.id.imageview_mustebe_icon).setVisibility(INVISIBLE);
            findViewById(R.id.imageview_selectable_icon).setVisibility(VISIBLE);

            ((TextView) findViewById(R.id.textview_component_mustbe)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.tour_info_text_color, null));
            ((TextView) findViewById(R.id.textview_component_selectable)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.tour_notice_orange_color, null));
        }
    }

    /**
     * This is the same object the constructor received, with the requirement flag changed in
     * place.
     */
    public TourComponentData getItem() {
        return componentData;
    }

    public interface RequireChangeListener {
        /**
         * Returning true accepts the new value; false keeps the old one.
         */
        boolean onChangeListener(boolean nowValue);
    }
}
