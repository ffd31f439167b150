package com.rensatec.component.ui.loader;

import java.util.List;
import java.util.Map;

/**
 * Binds the dynamic properties of a {@link LoaderView} (route JSON names) to its model, so
 * setting one on the model calls the view's method of the same name.
 */
final class LoaderViewDynamicPropertyBinder {

    private LoaderViewDynamicPropertyBinder() {
    }

    static void bind(LoaderView view, LoaderViewModel viewModel) {
        viewModel.<String>newProperty("progressIndicatorLottie", view::progressIndicatorLottie);
        viewModel.<String>newProperty("lockLottie", view::lockLottie);
        viewModel.<Map<String, String>>newProperty("backgroundColor", view::backgroundColor);
        viewModel.<Map<String, String>>newProperty("foregroundColor", view::foregroundColor);
        viewModel.<List<Map<String, String>>>newProperty("messages", view::messages);
    }
}
