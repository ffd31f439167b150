package com.rensatec.cellscore.web.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.web.WebController;

/**
 * The place of the web page in a layout: it takes the shared InternalWebView from the web
 * controller, moving it out of the screen that showed it before.
 */
public class CellsWebView extends FrameLayout {

    public CellsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebController controller = (WebController) ComponentManager.get(WebController.ID);
        if (controller != null) {
            InternalWebView webView = controller.getWebView();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
