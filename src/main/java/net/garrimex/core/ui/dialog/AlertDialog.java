/*
 * A Dialog built from a Builder: each create inflates the chosen layout without a parent, sets it
 * as content, applies the outside-touch rule and, when asked, sizes the window to the screen.
 * getView and setOnClickListener then reach views in that layout by id.
 */
package net.garrimex.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AlertDialog extends Dialog {

    private final View contentView;

    private AlertDialog(Builder builder) {
        super(builder.context);
        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(builder.cancelableOutside);
        if (builder.widthByDevice) {
            // 85% of the screen width in pixels, height following the content; for example a 1080
            // px wide screen gives 918 px.
            int width = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public View getView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // The id must exist in the inflated layout, or findViewById gives null and this call
        // throws.
        getView(viewId).setOnClickListener(listener);
    }

    public static class Builder {

        private final Context context;
        private int layoutId;
        private boolean cancelableOutside;
        private boolean widthByDevice;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setCancelableOntheOutside(boolean cancelable) {
            this.cancelableOutside = cancelable;
            return this;
        }

        public Builder setWidthByDevice() {
            this.widthByDevice = true;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(this);
        }
    }
}
