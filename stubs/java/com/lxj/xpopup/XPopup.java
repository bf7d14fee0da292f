// Stand-in for XPopup (not served): the builder that shows a custom popup view.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder moveUpToKeyboard(boolean move) {
            return this;
        }

        public Builder enableDrag(boolean enable) {
            return this;
        }

        public Builder isDestroyOnDismiss(boolean destroy) {
            return this;
        }

        /**
         * Options are dropped; XPopup attaches them to the popup here.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }
    }
}
