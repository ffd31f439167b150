package com.rensatec.component.ui.welcome.pager;

import java.util.List;
import java.util.Map;

/**
 * Binds the dynamic properties of a {@link WelcomePager} (route JSON names) to its model:
 * {@code pages}, {@code modes} and {@code mode}.
 */
final class WelcomePagerDynamicPropertyBinder {

    private WelcomePagerDynamicPropertyBinder() {
    }

    static void bind(WelcomePager view, WelcomePagerViewModel viewModel) {
        viewModel.<List<Map<String, Object>>>newProperty("pages", view::setupPages);
        viewModel.<List<Map<String, Object>>>newProperty("modes", view::setupModes);
        viewModel.<String>newProperty("mode", view::setMode);
    }
}
